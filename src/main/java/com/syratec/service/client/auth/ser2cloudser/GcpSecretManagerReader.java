/*
 * Fetches the latest version of a secret as UTF-8 text, opening and closing a new Secret Manager
 * client on each read. settings picks the default transport and credentials, or, when the system
 * property is set, an HTTP/JSON client at that endpoint with no credentials.
 */
package com.syratec.service.client.auth.ser2cloudser;

import com.google.api.gax.core.NoCredentialsProvider;
import com.google.cloud.secretmanager.v1.SecretManagerServiceClient;
import com.google.cloud.secretmanager.v1.SecretManagerServiceSettings;
import com.google.cloud.secretmanager.v1.SecretVersionName;
import com.syratec.service.client.ServiceClientRuntimeException;

import java.io.IOException;

/**
 * Reads the latest version of a secret from GCP Secret Manager. The system property
 * "secretmanager.endpoint" points it at another address, over REST and with no credentials.
 */
public class GcpSecretManagerReader implements SecretReader {

    @Override
    public String read(String projectId, String secretKey) {
        try (SecretManagerServiceClient client = SecretManagerServiceClient.create(settings())) {
            return client.accessSecretVersion(SecretVersionName.of(projectId, secretKey, "latest"))
                    .getPayload().getData().toStringUtf8();
        } catch (IOException e) {
            // Only IOException, from building the client, is wrapped; exceptions thrown by
            // accessSecretVersion itself are not caught here.
            throw new ServiceClientRuntimeException("Unable to read secret " + secretKey, e);
        }
    }

    private static SecretManagerServiceSettings settings() throws IOException {
        // The property is read on every call, so setting it later affects the next read.
        String endpoint = System.getProperty("secretmanager.endpoint");
        if (endpoint == null) {
            return SecretManagerServiceSettings.newBuilder().build();
        }
        return SecretManagerServiceSettings.newHttpJsonBuilder().setEndpoint(endpoint)
                .setCredentialsProvider(NoCredentialsProvider.create()).build();
    }
}
