package com.baijiayun.livecore.wrapper.exception;

/**
 * Thrown when a stream id or media state the player is asked about is not one it knows.
 */
public class InvalidMediaStatusException extends RuntimeException {
    public InvalidMediaStatusException(String message) {
        super(message);
    }
}
