package com.syratec.service.client.config;

import com.syratec.service.client.ServiceClientsFactoryBuilder;

/**
 * A bean of this type changes the builder of the ServiceClientsFactory.
 */
public interface ServiceClientsFactoryConfigOption {
    void apply(ServiceClientsFactoryBuilder builder);
}
