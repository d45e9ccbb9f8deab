/*
 * A paywall manager that adds nothing beyond handing its paywall configuration to the base class.
 */
package com.altero.pugpigbolt.net.paywall;

import com.altero.pugpigbolt.domain.BoltConfig;

public class StandardPaywallManager extends PaywallManager {
    public StandardPaywallManager(BoltConfig.Paywall paywall) {
        super(paywall);
    }
}
