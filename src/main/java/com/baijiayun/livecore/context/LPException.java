package com.baijiayun.livecore.context;

/**
 * An SDK failure that carries its LPError code.
 */
public class LPException extends RuntimeException {
    private final int errorCode;

    public LPException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
