/*
 * Supplies an injectable RemoteConfig that answers every query with false or null and ignores
 * fetch and setNotifier, so callers never see a configured value.
 */
package com.fenvevo.base.analytics.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.analyticskit.model.RemoteFeatureConfiguration;

import javax.inject.Inject;

/**
 * Stub definition of RemoteConfig
 */
public class RemoteConfigurationStub implements RemoteConfig {

    @Inject
    RemoteConfigurationStub() {
    }

    @Nullable
    @Override
    public Notifier getNotifier() {
        // Returns null rather than a notifier object, so callers of getNotifier must check for
        // null before using it.
        return null;
    }

    @Override
    public void setNotifier(@NonNull Notifier notifier) {
        //no-op
    }

    @Override
    public boolean boolForIdentifier(@NonNull String identifier) {
        return false;
    }

    @Nullable
    @Override
    public Long longForIdentifier(@NonNull String identifier) {
        return null;
    }

    @Nullable
    @Override
    public Double doubleForIdentifier(@NonNull String identifier) {
        return null;
    }

    @Nullable
    @Override
    public String stringForIdentifier(@NonNull String identifier) {
        return null;
    }

    @Nullable
    @Override
    public RemoteFeatureConfiguration remoteFeatureConfigurationForIdentifier(
        @NonNull String identifier) {
        return null;
    }

    @Override
    public void fetch(long cacheExpirationInSeconds) {
        //no-op
    }
}
