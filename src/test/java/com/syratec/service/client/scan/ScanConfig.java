/*
 * Declares two clients that ServiceClientsTest and AuthorizationTest pick up by scanning or by
 * class. scanApi is named with name and otherScanApi with value, and their URLs come from api.host
 * and api.url.
 */
package com.syratec.service.client.scan;

import com.syratec.service.client.annotation.EnableServiceClients;
import com.syratec.service.client.annotation.ServiceClient;

import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import retrofit2.Call;
import retrofit2.http.GET;

@Configuration
@EnableServiceClients
public class ScanConfig {

    @Order(1)
    @ServiceClient(name = "scanApi", url = "${api.host}")
    public interface ScanApi {
        @GET("scan")
        Call<String> get();
    }

    @ServiceClient(value = "otherScanApi", url = "${api.url}")
    public interface OtherScanApi {
    }
}
