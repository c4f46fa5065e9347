/*
 * Fills the three @Inject fields of a JsonRpcHttpClient by looking up Analytics, CrashTracker and
 * JsonRpcCallResultLogger in the given Toothpick scope. This must happen before doJSONRequest
 * runs, because its result and error paths use these fields.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.base.analytics.reporting.CrashTracker;
import com.fenvevo.merchant.reader.monitoring.JsonRpcCallResultLogger;

import toothpick.MemberInjector;
import toothpick.Scope;

@SuppressWarnings({"unchecked", "checked", "RedundantCast"})
public final class JsonRpcHttpClient$$MemberInjector implements MemberInjector<JsonRpcHttpClient>  {

  @Override public final void inject(JsonRpcHttpClient target, Scope scope) {
    target.mAnalyticsTracker = scope.getInstance(Analytics.class);
    target.mCrashTracker = scope.getInstance(CrashTracker.class);
    target.mJsonRpcCallResultLogger = scope.getInstance(JsonRpcCallResultLogger.class);
  }
}
