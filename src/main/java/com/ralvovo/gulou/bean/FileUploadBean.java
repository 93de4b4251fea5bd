/*
 * Carries a single path string, null until the setter runs.
 */
package com.ralvovo.gulou.bean;

/**
 * 上传图片或语音后服务端返回的相对路径。
 */
public class FileUploadBean {
    private String path;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
}
