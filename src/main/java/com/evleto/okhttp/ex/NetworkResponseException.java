/*
 * An unchecked exception that carries only a message string.
 */
package com.evleto.okhttp.ex;

/**
 * 网络响应异常
 */

public class NetworkResponseException extends RuntimeException {
    public NetworkResponseException(String s) {
        super(s);
    }
}
