package com.altero.pugpig.net.auth;

/**
 * An auth provider: something that can grant the user access.
 */
public interface Authorisation {
    enum ChangeType { userinfo }

    boolean isAuthorised();
}
