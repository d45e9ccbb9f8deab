package com.altero.pugpigbolt.net.auth;

import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpigbolt.net.Auth;

/**
 * Stand-in for the third-party sign-in service, which is not rebuilt here. The user is signed out
 * until a test calls setSignedIn; each change is reported to Auth.
 */
public class SignInService implements Authorisation {
    private final Auth auth;
    private boolean signedIn = false;

    public SignInService(Auth auth) {
        this.auth = auth;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
        auth.notifyAuthChanged(ChangeType.userinfo);
    }

    @Override
    public boolean isAuthorised() { return signedIn; }
}
