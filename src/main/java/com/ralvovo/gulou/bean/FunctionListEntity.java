/*
 * Holder for one home-screen function entry: five strings and an int flag.
 */
package com.ralvovo.gulou.bean;

/**
 * 首页功能图标：名称、图标 path、编码 code、H5 地址 url、是否可用 isvalid，isBind 为 1 时需要先绑定医院。
 */
public class FunctionListEntity {
    private String name;
    private String path;
    private String code;
    private String url;
    /**
     * isvalid is text, so a check must compare strings rather than booleans.
     */
    private String isvalid;
    /**
     * An int that reads 0 when absent; 0 is not 1, so a missing value means no hospital binding is
     * required.
     */
    private int isBind;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getIsvalid() { return isvalid; }
    public void setIsvalid(String isvalid) { this.isvalid = isvalid; }
    public int getIsBind() { return isBind; }
    public void setIsBind(int isBind) { this.isBind = isBind; }
}
