/*
 * Decides whether the auth login feature is on. It is off in the SDK and in release builds, and
 * otherwise needs both a local feature key and the remote boolean login_2_0.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin;

import com.fenvevo.analyticskit.RemoteConfig;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.util.FeatureUtils;
import com.fenvevo.merchant.reader.util.StringUtils;

import javax.inject.Inject;

public class IdentityAuthLoginFeatureFlag {

    private static final String SUMUP_READER_MODULE_AUTH_LOGIN = "sumup_reader_module_auth_login";
    @Inject RemoteConfig mRemoteConfiguration;

    @Inject
    public IdentityAuthLoginFeatureFlag() {
        ReaderModuleCoreState.Instance().inject(this);
    }

    public boolean isEnabled() {
        if (ReaderModuleCoreState.Instance().isSDK()) {
            return false;
        }
        // Checked before the flags, so a release build never consults local or remote
        // configuration.
        if (isReleaseBuild()) {
            return false;
        }
        // The && skips the remote lookup when the local feature is off.
        return FeatureUtils.isFeatureEnabled(SUMUP_READER_MODULE_AUTH_LOGIN)
                && mRemoteConfiguration.boolForIdentifier("login_2_0");
    }

    private boolean isReleaseBuild() {
        // First argument is the build type this library was built with
        return StringUtils.equalsIgnoreCase("release", "release");
    }
}
