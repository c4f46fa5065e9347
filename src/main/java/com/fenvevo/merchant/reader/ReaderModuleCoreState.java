/*
 * Holds the reader module's process-wide instance, its application context and its Toothpick
 * scope, which is opened under the SDK's scope so that lookups missing here fall through to the
 * parent. init() must run before Instance(), inject() or get() are useful; it builds the instance,
 * opens the scope and installs ReaderModule. ReaderModule binds the module's preference-backed
 * managers plus a lazily built health tracker and location manager. Environment is a serializable
 * bundle of server base URLs handed in through setEnvironment.
 */
package com.fenvevo.merchant.reader;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.location.AndroidLocationManager;
import com.fenvevo.merchant.reader.location.GoogleLocationServicesManager;
import com.fenvevo.merchant.reader.location.LocationManager;
import com.fenvevo.merchant.reader.location.LocationServicesHealthTracker;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;

import java.io.Serializable;

import javax.inject.Provider;

import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Module;

/**
 * The reader module's hub: the application context and the Toothpick scope that injects the
 * module's classes. The SDK's core (CoreState) opens it as a child of its own scope, so the
 * module's classes get the SDK's analytics, crash tracker and remote configuration.
 */
public class ReaderModuleCoreState {

    /** The reader module's own settings on this device. */
    private static final String PREFERENCES = "kaching_user_preferences";

    /**
     * Set by the constructor, so each init() replaces it with the newest instance.
     */
    private static ReaderModuleCoreState sInstance;

    private final Context mContext;
    private final Scope mScope;
    private Environment mEnvironment;

    private ReaderModuleCoreState(Context context, Object parentScopeName) {
        sInstance = this;
        // The application context is kept, so no activity outlives its screen through this static
        // instance.
        mContext = context.getApplicationContext();
        // Opens parentScopeName (if not yet open) and a child scope named by this class beneath
        // it.
        mScope = Toothpick.openScopes(parentScopeName, ReaderModuleCoreState.class);
        mScope.installModules(new ReaderModule());
    }

    /** Opens the module's scope under the SDK's scope named parentScopeName. */
    public static ReaderModuleCoreState init(Context context, Object parentScopeName) {
        // Each call builds a new instance and installs the bindings again on the same named scope.
        return new ReaderModuleCoreState(context, parentScopeName);
    }

    /** Null until the SDK's core has opened the module. */
    public static ReaderModuleCoreState Instance() {
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public void inject(Object object) {
        // Fills the object's @Inject members from this scope, falling back to the parent scope.
        Toothpick.inject(object, mScope);
    }

    public <T> T get(Class<T> type) {
        return mScope.getInstance(type);
    }

    /** The module runs as part of the SDK inside a host app. */
    public boolean isSDK() {
        return true;
    }

    /** This is no register app (a till of the SDK's maker). */
    public boolean isRegisterApp() {
        return false;
    }

    public void setEnvironment(Environment environment) {
        mEnvironment = environment;
    }

    /**
     * What the module's classes in this build get injected. The location source is the fused one
     * of Google Play services where they are present, else the platform's location manager.
     */
    private class ReaderModule extends Module {
        /**
         * Runs when the scope is opened; mContext is already set because the constructor assigns
         * it first.
         */
        ReaderModule() {
            bind(Context.class).toInstance(mContext);
            // The three preference-backed classes share one file, so their keys must not collide.
            SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            bind(ReaderPreferencesManager.class).toInstance(new ReaderPreferencesManager(preferences));
            bind(IdentityPreferencesManager.class).toInstance(new IdentityPreferencesManager(preferences));
            bind(IdentityModel.class).toInstance(new IdentityModel(preferences));
            bind(ReaderConfigurationModel.class).toInstance(new ReaderConfigurationModel());
            // A provider defers building the tracker until it is first requested; Analytics comes
            // from mScope, which resolves it through the parent scope when it is not bound here.
            bind(LocationServicesHealthTracker.class).toProviderInstance(new Provider<LocationServicesHealthTracker>() {
                @Override
                public LocationServicesHealthTracker get() {
                    return new LocationServicesHealthTracker(mScope.getInstance(com.fenvevo.analyticskit.Analytics.class));
                }
            }).providesSingletonInScope();
            // providesSingletonInScope makes the choice below once per scope: the first request
            // decides the implementation for the scope's lifetime.
            bind(LocationManager.class).toProviderInstance(new Provider<LocationManager>() {
                @Override
                public LocationManager get() {
                    // Only a SUCCESS result selects Play services; any other status, such as
                    // services missing or needing an update, takes the platform path.
                    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext)
                            == ConnectionResult.SUCCESS) {
                        return new GoogleLocationServicesManager(LocationServices.getSettingsClient(mContext),
                                LocationServices.getFusedLocationProviderClient(mContext));
                    }
                    return new AndroidLocationManager((android.location.LocationManager)
                            mContext.getSystemService(Context.LOCATION_SERVICE));
                }
            }).providesSingletonInScope();
        }
    }

    /**
     * A set of the SDK's servers as the reader module knows them: the API, the hardware edge, the
     * EMV contactless gateway, the dashboard, the receipts and the authentication server. Custom
     * ones are kept serialized (EnvironmentUtil).
     */
    public static class Environment implements Serializable {

        /**
         * Fixed so that serialized custom environments stay readable by this class as long as its
         * fields stay compatible.
         */
        private static final long serialVersionUID = 1L;

        private final String mName;
        private final String mApiBaseUrl;
        private final String mHardwareBaseUrl;
        private final String mEmvContactlessBaseUrl;
        private final String mDashboardBaseUrl;
        private final String mReceiptsBaseUrl;
        private final String mAuthenticationBaseUrl;

        /**
         * Stores the values as given; nothing is checked, so nulls are kept.
         */
        public Environment(String name, String apiBaseUrl, String hardwareBaseUrl, String emvContactlessBaseUrl,
                           String dashboardBaseUrl, String receiptsBaseUrl, String authenticationBaseUrl) {
            mName = name;
            mApiBaseUrl = apiBaseUrl;
            mHardwareBaseUrl = hardwareBaseUrl;
            mEmvContactlessBaseUrl = emvContactlessBaseUrl;
            mDashboardBaseUrl = dashboardBaseUrl;
            mReceiptsBaseUrl = receiptsBaseUrl;
            mAuthenticationBaseUrl = authenticationBaseUrl;
        }
    }
}
