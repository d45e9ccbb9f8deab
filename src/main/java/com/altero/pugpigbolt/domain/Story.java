package com.altero.pugpigbolt.domain;

/**
 * A story of a feed; deep-link sources and analytics events carry it.
 */
public class Story {
}
