/*
 * Toothpick module that wires the Firebase-backed remote configuration and tracker, the Mixpanel
 * flag and provider, and the Crashlytics crash tracker, each as one instance per scope.
 */
package com.fenvevo.base.analytics.di

import android.content.Context
import com.fenvevo.analyticskit.Analytics
import com.fenvevo.analyticskit.GreenRobotNotifier
import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.base.analytics.remoteconfig.FirebaseRemoteConfiguration
import com.fenvevo.base.analytics.reporting.CrashTracker
import com.fenvevo.base.analytics.reporting.CrashlyticsHelper
import com.fenvevo.base.analytics.tracking.FirebaseTracker
import com.fenvevo.base.analytics.tracking.MixpanelAnalyticsFlag
import com.fenvevo.base.analytics.tracking.MixpanelAnalyticsProvider
import org.greenrobot.eventbus.EventBus
import toothpick.config.Module

/**
 * This module provides base analytics depended services
 * @param isInternalBuild Whether the flavour of the build is internal or not
 */
class ToothpickBaseAnalyticsModule(
    context: Context,
    eventBus: EventBus,
    isInternalBuild: Boolean,
) : Module() {
    init {
        // Bind Analytics services
        bind(RemoteConfig::class.java)
            .toProviderInstance {
                // The lambda captures the constructor arguments, so the configuration is built on
                // first request and then reused for the scope, with the event bus wrapped in a
                // GreenRobotNotifier.
                FirebaseRemoteConfiguration(isInternalBuild,
                    eventBus.let(::GreenRobotNotifier)
                )
            }
            .providesSingletonInScope()
        // Bound to its own class with no target, so Toothpick constructs it itself, once per
        // scope.
        bind(MixpanelAnalyticsFlag::class.java).singletonInScope()
        bind(Analytics::class.java)
            .toProviderInstance { FirebaseTracker(context) }
            .providesSingletonInScope()
        bind(MixpanelAnalyticsProvider::class.java).singletonInScope()
        bind(CrashTracker::class.java).to(CrashlyticsHelper::class.java).singletonInScope()
    }
}
