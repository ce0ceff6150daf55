package com.garnotra.ec.common;

/**
 * An error handed to the request callbacks: a numeric code, its text form and a message.
 */
public class CommonErrorCode {
    private int code;
    private String codeText;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCodeText(String codeText) {
        this.codeText = codeText;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
