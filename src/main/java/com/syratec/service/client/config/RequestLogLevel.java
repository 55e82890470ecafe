package com.syratec.service.client.config;

/**
 * The OkHttp logging levels by name.
 */
public enum RequestLogLevel {
    NONE, BASIC, HEADERS, BODY
}
