package com.syratec.service.client;

/**
 * SHARED clients are built from the factory's base OkHttpClient and share its pool; DEDICATED ones
 * from a new builder.
 */
public enum HttpClientType {
    SHARED, DEDICATED
}
