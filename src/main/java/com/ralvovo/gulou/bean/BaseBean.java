/*
 * The type parameter fixes what getData returns, so one class serves every response shape, such as
 * BaseBean<UserBean> or BaseBean<DoctorListDao>.
 */
package com.ralvovo.gulou.bean;

/**
 * 服务端返回的信封 {success, infoCode, message, data}；成功时 infoCode 为 200。
 */
public class BaseBean<T> {
    private boolean success;
    /**
     * success and infoCode are independent fields, and nothing here keeps them consistent; an
     * absent code reads 0.
     */
    private int infoCode;
    private String message;
    private T data;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public int getInfoCode() { return infoCode; }
    public void setInfoCode(int infoCode) { this.infoCode = infoCode; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
}
