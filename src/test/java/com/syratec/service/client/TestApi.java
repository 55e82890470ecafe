/*
 * A sample API for the tests: three GETs of /path that return a raw String call, a call decoded
 * into Payload, and a Guava future.
 */
package com.syratec.service.client;

import com.google.common.util.concurrent.ListenableFuture;

import lombok.Data;
import retrofit2.Call;
import retrofit2.http.GET;

public interface TestApi {
    @GET("path")
    Call<String> get();

    @GET("path")
    Call<Payload> json();

    @GET("path")
    ListenableFuture<String> future();

    @Data
    class Payload {
        private String value;
    }
}
