package com.fenrevia.puleysmart.model;

/**
 * Envelope of every cloud API answer: status 1 = ok, 0 = failed; info is the server's message,
 * data the payload.
 */
public class BaseResult<T> {
    public static final int STATUS_OK = 1;

    private int status;
    private String info;
    private T data;

    public boolean isSuccess() {
        return status == STATUS_OK;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
