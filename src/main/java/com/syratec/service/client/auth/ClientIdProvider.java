/*
 * Supplies the client id for the client-credentials Basic header.
 */
package com.syratec.service.client.auth;

public interface ClientIdProvider {
    String getClientId();
}
