package com.fenvevo.analyticskit;

/**
 * A notifier that tells no one.
 */
class NoopNotifier implements RemoteConfig.Notifier {
}
