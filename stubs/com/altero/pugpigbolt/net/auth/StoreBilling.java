package com.altero.pugpigbolt.net.auth;

import android.app.Activity;

import com.altero.pugpig.net.auth.Authorisation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. Every purchase is
 * answered unpaid: it is kept in purchaseRequests and grants nothing. Only a test's own call to
 * setPaid grants access.
 */
public class StoreBilling implements Authorisation {
    public final List<String> purchaseRequests = new ArrayList<>();
    private boolean paid = false;

    /**
     * Returns whether the purchase was paid: never.
     */
    public boolean purchase(Activity activity, String productId) {
        purchaseRequests.add(productId);
        return false;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public boolean isAuthorised() { return paid; }
}
