/*
 * Immutable pair of a FAT and the domain sent with it as token-exchange audience.
 */
package com.syratec.service.client.auth;

import lombok.Value;

@Value
public class DomainFat {
    String domain;
    String fat;
}
