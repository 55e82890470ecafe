/*
 * Source of the FAT that the token exchange reads on each request.
 */
package com.syratec.service.client.auth;

public interface FatProvider {
    String getFat();
}
