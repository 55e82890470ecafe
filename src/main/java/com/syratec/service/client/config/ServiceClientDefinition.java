package com.syratec.service.client.config;

import com.syratec.service.client.HttpClientType;

import java.util.List;

import lombok.Data;
import retrofit2.CallAdapter;
import retrofit2.Converter;

/**
 * One client, from @ServiceClient or from apis.clients. Unset values stay null so that a yml entry
 * only overrides what it gives.
 */
@Data
public class ServiceClientDefinition {
    private String name;
    private String url;
    private String apiClass;
    private HttpClientType clientType;
    private RequestDestination destination;
    private HttpClientConfig httpClientConfig;
    private InterceptorsConfig interceptors;
    private AuthorizationConfig authz;
    private Boolean enableTrace;
    private List<CallAdapter.Factory> callAdapters;
    private List<Converter.Factory> converters;
    private RequestLogLevel logLevel;
}
