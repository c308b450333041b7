package com.baijiayun.livecore.wrapper.exception;

/**
 * Thrown when a media component is used before it has been initialised.
 */
public class NotInitializedException extends RuntimeException {
}
