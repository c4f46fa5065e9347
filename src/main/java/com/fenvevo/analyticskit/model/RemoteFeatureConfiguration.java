package com.fenvevo.analyticskit.model;

/**
 * A remote feature's configuration as RemoteConfig hands it out.
 */
public class RemoteFeatureConfiguration {
}
