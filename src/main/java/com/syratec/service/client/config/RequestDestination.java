/*
 * Values for a client's destination, whose annotation default is INTERNAL.
 */
package com.syratec.service.client.config;

public enum RequestDestination {
    INTERNAL, EXTERNAL
}
