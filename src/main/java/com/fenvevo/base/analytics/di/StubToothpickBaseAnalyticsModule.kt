/*
 * Toothpick module that binds the remote config, analytics and crash tracking interfaces to their
 * stub classes, each created once and then shared within the scope the module is installed into.
 */
package com.fenvevo.base.analytics.di

import com.fenvevo.analyticskit.Analytics
import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.base.analytics.remoteconfig.RemoteConfigurationStub
import com.fenvevo.base.analytics.reporting.CrashTracker
import com.fenvevo.base.analytics.reporting.CrashTrackerStub
import com.fenvevo.base.analytics.tracking.AnalyticsTrackerStub
import toothpick.config.Module

class StubToothpickBaseAnalyticsModule : Module() {
    init {
        bind(RemoteConfig::class.java).to(RemoteConfigurationStub::class.java).singletonInScope()
        bind(Analytics::class.java).to(AnalyticsTrackerStub::class.java).singletonInScope()
        bind(CrashTracker::class.java).to(CrashTrackerStub::class.java).singletonInScope()
    }
}
