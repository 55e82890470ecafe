/*
 * Supplies the client secret for the client-credentials Basic header.
 */
package com.syratec.service.client.auth;

public interface ClientSecretProvider {
    String getClientSecret();
}
