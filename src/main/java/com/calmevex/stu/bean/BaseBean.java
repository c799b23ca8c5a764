package com.calmevex.stu.bean;

/**
 * The envelope every REST response shares: errorCode 0 is success, 102 an expired login. The
 * response beans that extend it add data, and the list beans their own total.
 */
public class BaseBean {
    public boolean success;
    public int errorCode;
    public String errorMessage;
    public String currentTime;
    /** Server time in milliseconds. */
    public long currentTimestamp;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getCurrentTimestamp() {
        return currentTimestamp;
    }
}
