/*
 * Gives the bearer token; the auth interceptor calls it for each request.
 */
package com.syratec.service.client.auth;

public interface AuthTokenProvider {
    String getToken();
}
