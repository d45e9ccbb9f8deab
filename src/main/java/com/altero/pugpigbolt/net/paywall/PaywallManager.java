/*
 * Base for paywall managers; it keeps the paywall configuration given at construction for
 * subclasses to read.
 */
package com.altero.pugpigbolt.net.paywall;

import com.altero.pugpigbolt.domain.BoltConfig;

public abstract class PaywallManager {
    protected final BoltConfig.Paywall paywall;

    protected PaywallManager(BoltConfig.Paywall paywall) {
        this.paywall = paywall;
    }
}
