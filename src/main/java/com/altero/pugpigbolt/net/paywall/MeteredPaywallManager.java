/*
 * A paywall manager that only passes its paywall configuration to the shared base class.
 */
package com.altero.pugpigbolt.net.paywall;

import com.altero.pugpigbolt.domain.BoltConfig;

public class MeteredPaywallManager extends PaywallManager {
    public MeteredPaywallManager(BoltConfig.Paywall paywall) {
        super(paywall);
    }
}
