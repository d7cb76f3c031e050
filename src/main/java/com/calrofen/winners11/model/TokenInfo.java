/*
 * Setter-only holder for the fields of an OAuth token reply: the access and refresh tokens, token
 * type, scope and lifetime in seconds. AdminDashboadActivity puts a new empty one into
 * Constants.tokenInfo before requesting an admin token.
 */
package com.calrofen.winners11.model;

public class TokenInfo {

    private String access_token;
    private String refresh_token;
    private String token_type;
    private String scope;
    private int expires_in;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }
}
