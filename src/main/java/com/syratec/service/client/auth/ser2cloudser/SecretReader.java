/*
 * Fetches a secret's text by project and key.
 */
package com.syratec.service.client.auth.ser2cloudser;

public interface SecretReader {
    String read(String projectId, String secretKey);
}
