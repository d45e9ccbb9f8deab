/*
 * Decides whether the user may read content by asking each registered Authorisation provider. It
 * also reads sign-in, store product and page settings from the config's auth object. addProviders
 * must run before isAuthorised sees any provider and before storePurchase uses billing. Listeners
 * registered by key are told of changes through notifyAuthChanged, which storePurchase also calls
 * after a successful purchase.
 */
package com.altero.pugpigbolt.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.auth.SignInService;
import com.altero.pugpigbolt.net.auth.StoreBilling;
import com.altero.pugpigbolt.ui.WebContentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Access to the content: the sign-in and billing providers, and the pages of the config's auth
 * settings.
 */
public class Auth {
    public interface OnAuthChanged {
        void onAuthChanged(Authorisation.ChangeType changeType);
    }

    private final Context context;
    private final List<Authorisation> providers = new ArrayList<>();
    /**
     * Keyed so that registering again with the same key replaces the earlier listener. Insertion
     * order is kept, so listeners are notified in the order they were first registered.
     */
    private final Map<Integer, OnAuthChanged> listeners = new LinkedHashMap<>();
    public SignInService signIn;
    public StoreBilling billing;

    public Auth(Context context) {
        this.context = context;
    }

    /**
     * Read on every call, so each lookup uses the auth object of whatever configuration
     * App.getConfig returns at that moment.
     */
    private JSONObject settings() { return App.getConfig().auth; }

    public void addProviders() {
        signIn = new SignInService(this);
        billing = new StoreBilling();
        // Providers are asked in this order, and any single authorised provider is enough for
        // isAuthorised.
        providers.add(signIn);
        providers.add(billing);
    }

    public boolean isAuthorised() {
        for (Authorisation provider : providers) {
            if (provider.isAuthorised()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAuthorisedByThirdParty() {
        // Only the sign-in service counts here; before addProviders, signIn is null and this
        // returns false.
        return signIn != null && signIn.isAuthorised();
    }

    public void addOnAuthChanged(int key, OnAuthChanged listener) {
        listeners.put(key, listener);
    }

    public void notifyAuthChanged(Authorisation.ChangeType changeType) {
        // Iterates over a copy, so a listener that registers another listener during the callback
        // does not cause a ConcurrentModificationException.
        for (OnAuthChanged listener : new ArrayList<>(listeners.values())) {
            listener.onAuthChanged(changeType);
        }
    }

    /**
     * Content needs a signed-in user when the config says so and nobody is authorised.
     */
    public boolean requiresLogin() {
        return settings().optBoolean("requires_login", false) && !isAuthorised();
    }

    @Nullable
    public String storeProductId(String feedId) {
        JSONObject products = settings().optJSONObject("store_products");
        // The null fallback makes a feed with no store product return null instead of an empty
        // string.
        return products == null ? null : products.optString(feedId, null);
    }

    public void storePurchase(Activity activity, JSONObject feedReference) {
        String productId = storeProductId(feedReference.optString("id"));
        // Relies on addProviders having set billing. Listeners are notified only when purchase
        // reports success.
        if (productId != null && billing.purchase(activity, productId)) {
            notifyAuthChanged(Authorisation.ChangeType.userinfo);
        }
    }

    public boolean isEligibleForStoreSubscriptionPurchase() {
        JSONArray products = settings().optJSONArray("subscription_products");
        // True only when at least one subscription product is configured and no provider is
        // authorised yet.
        return products != null && products.length() > 0 && !isAuthorised();
    }

    public Intent getLoginIntent(Context context) {
        return pageIntent(context, settings().optString("login_page"));
    }

    @Nullable
    public Intent getAuthRegisterIntent(Context context) {
        String page = settings().optString("register_page");
        // Returns null when no register page is configured, so callers can tell the option is
        // missing.
        return page.isEmpty() ? null : pageIntent(context, page);
    }

    public Intent getVoucherCodeIntent(Context context, String code) {
        // Uri.Builder encodes the code as a query parameter, so a code "AB 1" is added as
        // code=AB%201.
        return pageIntent(context, Uri.parse(settings().optString("voucher_page")).buildUpon().appendQueryParameter("code", code).toString());
    }

    private static Intent pageIntent(Context context, String page) {
        // Every page opens in WebContentActivity, with the page address carried as the intent's
        // data.
        return new Intent(context, WebContentActivity.class).setData(Uri.parse(page));
    }
}
