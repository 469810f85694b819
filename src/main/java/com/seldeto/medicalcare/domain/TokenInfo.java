package com.seldeto.medicalcare.domain;

/**
 * Holds one token string, which is null until setToken is called.
 */
public class TokenInfo {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
