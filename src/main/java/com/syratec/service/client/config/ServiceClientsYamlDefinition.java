package com.syratec.service.client.config;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/**
 * The clients under "apis.clients"; an entry's key is its name.
 */
@Data
public class ServiceClientsYamlDefinition {
    private Map<String, ServiceClientDefinition> clients = new LinkedHashMap<>();
}
