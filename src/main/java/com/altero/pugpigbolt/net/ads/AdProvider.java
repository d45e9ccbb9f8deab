package com.altero.pugpigbolt.net.ads;

/**
 * The type of the ad provider that R.string.ad_provider names.
 */
public interface AdProvider {
}
