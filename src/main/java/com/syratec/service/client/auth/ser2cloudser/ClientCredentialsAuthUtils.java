/*
 * Shared helpers for token endpoints: two shortcuts build client-credentials factories with the
 * scope fixed to "provisioning" or "s2s", and requestToken posts a form and pulls out
 * access_token. Both the client-credentials and the token-exchange factories send their token
 * requests through the one static OkHttpClient and ObjectMapper here.
 */
package com.syratec.service.client.auth.ser2cloudser;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.service.client.ServiceClientRuntimeException;

import java.io.IOException;

import lombok.experimental.UtilityClass;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@UtilityClass
public class ClientCredentialsAuthUtils {
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static ClientCredentialsAuthTokenProviderFactory createProvisioningBasedFactory(String appName) {
        return new ClientCredentialsAuthTokenProviderFactory(appName, "provisioning");
    }

    public static ClientCredentialsAuthTokenProviderFactory createS2SBasedFactory(String appName) {
        return new ClientCredentialsAuthTokenProviderFactory(appName, "s2s");
    }

    /**
     * Posts the form to a token endpoint and gives the answer's access_token.
     */
    public static String requestToken(String url, Headers headers, FormBody form) {
        Request request = new Request.Builder().url(url).headers(headers).post(form).build();
        // try-with-resources closes the response on every path; a non-2xx status fails with its
        // code, e.g. "failed with 401".
        try (Response response = HTTP_CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new ServiceClientRuntimeException("Token request to " + url + " failed with " + response.code());
            }
            // A malformed JSON body throws JsonProcessingException, which is an IOException, so
            // the catch below wraps it.
            return OBJECT_MAPPER.readTree(response.body().string()).path("access_token").asText();
        } catch (IOException e) {
            throw new ServiceClientRuntimeException("Token request to " + url + " failed", e);
        }
    }
}
