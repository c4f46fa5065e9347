/*
 * Sets the two injected fields of BaseBtSmartScanner, analytics and crash tracking, by asking the
 * given Toothpick scope for the instance of each type.
 */
package com.fenvevo.merchant.reader.bluetooth;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.base.analytics.reporting.CrashTracker;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class BaseBtSmartScanner$$MemberInjector implements MemberInjector<BaseBtSmartScanner> {
  @Override public final void inject(BaseBtSmartScanner target, Scope scope) {
    target.mAnalyticsTracker = scope.getInstance(Analytics.class);
    target.mCrashTracker = scope.getInstance(CrashTracker.class);
  }
}
