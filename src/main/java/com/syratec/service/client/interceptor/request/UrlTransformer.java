/*
 * Maps a request's URL to the URL it is sent to.
 */
package com.syratec.service.client.interceptor.request;

import okhttp3.HttpUrl;

public interface UrlTransformer {
    HttpUrl transform(HttpUrl url);
}
