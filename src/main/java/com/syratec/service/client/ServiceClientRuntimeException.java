/*
 * Unchecked failure raised for unknown factory names, failed token requests and unreadable or
 * non-JSON secrets.
 */
package com.syratec.service.client;

public class ServiceClientRuntimeException extends RuntimeException {

    public ServiceClientRuntimeException(String message) {
        super(message);
    }

    public ServiceClientRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
