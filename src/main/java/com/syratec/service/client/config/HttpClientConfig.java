/*
 * Optional OkHttp timeouts; a null one leaves the builder's existing value.
 */
package com.syratec.service.client.config;

import java.time.Duration;

import lombok.Data;

@Data
public class HttpClientConfig {
    private Duration connectTimeout;
    private Duration readTimeout;
    private Duration writeTimeout;
}
