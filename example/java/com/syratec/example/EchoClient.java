/*
 * Retrofit interface that posts a string to echo/greeting and returns the reply text, declared as
 * client echoClient.
 */
package com.syratec.example;

import com.syratec.service.client.annotation.ServiceClient;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

@ServiceClient(name = "echoClient", url = "${example.stub-url}", logLevel = "BASIC")
public interface EchoClient {
    @POST("echo/greeting")
    Call<String> echo(@Body String body);
}
