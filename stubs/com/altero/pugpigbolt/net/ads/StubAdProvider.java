package com.altero.pugpigbolt.net.ads;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ads.
 */
public class StubAdProvider implements AdProvider {
}
