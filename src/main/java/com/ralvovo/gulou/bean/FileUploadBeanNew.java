/*
 * Same shape as FileUploadBean, but the field is named filePath, not path.
 */
package com.ralvovo.gulou.bean;

/**
 * 上传头像后服务端返回的文件地址。
 */
public class FileUploadBeanNew {
    private String filePath;

    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
}
