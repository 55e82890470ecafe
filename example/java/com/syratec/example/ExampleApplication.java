/*
 * Runs a Spring Boot example that enables client scanning, serves the client id and secret from
 * the example.* properties as provider beans, and prints the echo reply to "hello" at startup.
 */
package com.syratec.example;

import com.syratec.service.client.annotation.EnableServiceClients;
import com.syratec.service.client.auth.ClientIdProvider;
import com.syratec.service.client.auth.ClientSecretProvider;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * Calls the stub server's echo through a service client and prints the answer.
 */
@SpringBootApplication
@EnableServiceClients
public class ExampleApplication {

    public static void main(String[] args) {
        // Closing the returned context ends the program once the command-line runners, printEcho
        // among them, have run.
        SpringApplication.run(ExampleApplication.class, args).close();
    }

    @Bean
    ClientIdProvider exampleClientId(@Value("${example.client-id}") String clientId) {
        return () -> clientId;
    }

    @Bean
    ClientSecretProvider exampleClientSecret(@Value("${example.client-secret}") String clientSecret) {
        return () -> clientSecret;
    }

    @Bean
    CommandLineRunner printEcho(EchoClient echoClient) {
        // execute() blocks on the calling thread; for a non-2xx reply Retrofit's body() is null,
        // so "null" is printed.
        return args -> System.out.println(echoClient.echo("hello").execute().body());
    }
}
