/*
 * Holds the SDK's process-wide state behind one static instance that each init replaces: the
 * application context, the stored preferences, the chosen server environment and a Toothpick scope
 * whose module binds the shared objects. The static helpers read sInstance to build server URLs.
 * They also work out which card reader the merchant's selected checkout preference uses, combined
 * with connection settings from the preferences. The controllers are created lazily and are
 * unregistered from a static event bus that outlives any instance, which is why a re-init
 * unregisters the previous ones first. Every static getter except getBus and the constant flags
 * dereferences sInstance, so it throws if init has not run.
 */
package com.fenvevo.merchant;

import android.content.Context;

import com.fenvevo.android.logging.Log;
import com.fenvevo.base.analytics.di.StubToothpickBaseAnalyticsModule;
import com.fenvevo.identity.auth.AuthManager;
import com.fenvevo.identity.di.IdentityModuleInjectionManager;
import com.fenvevo.merchant.Models.CheckoutPreference;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.controllers.CheckoutFlowController;
import com.fenvevo.merchant.controllers.PaymentController;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.managers.UserPreferencesManager;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.util.EnvironmentUtil;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.Serializable;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Module;

/**
 * The merchant SDK's hub: the application context, the event bus its controllers and screens talk
 * over, the user preferences, the selected environment (the servers' addresses) and the Toothpick
 * scope that injects the SDK's classes. The host's application creates it once with init.
 */
public class CoreState {

    /** The environment used until another one is selected (EnvironmentUtil.setSelectedEnvironment). */
    private static final String DEFAULT_ENVIRONMENT = "live";

    /**
     * Replaced by every init. Static getters dereference it, so calling them before init throws a
     * NullPointerException.
     */
    private static CoreState sInstance;
    /**
     * Static and created once, so it survives re-init. This is why the constructor unregisters the
     * old controllers instead of making a new bus.
     */
    private static final EventBus sBus = new EventBus();

    private final Context mContext;
    private final UserPreferencesManager mUserPreferences;
    /**
     * Opened under the CoreState class as its name, so only one such scope exists at a time. The
     * constructor closes the previous one before opening this.
     */
    private final Scope mScope;
    /**
     * Not final, because setEnvironment swaps it at runtime. The URL getters read it on every
     * call, so a switch applies to the next request.
     */
    private Environment mEnvironment;
    /**
     * Null until the first getter call. A later instance's constructor reads these two fields on
     * the old instance to unregister them.
     */
    private CheckoutFlowController mCheckoutFlowController;
    private PaymentController mPaymentController;

    /**
     * The instance is set before the scope is filled, so classes made by the scope that inject
     * themselves in their constructors (ReaderLibManager) already find it.
     */
    private CoreState(Context context) {
        // the controllers of an earlier init stop listening on the bus, which outlives it
        if (sInstance != null) {
            // Only controllers that were actually created need unregistering, since both getters
            // create them lazily.
            if (sInstance.mCheckoutFlowController != null) {
                sBus.unregister(sInstance.mCheckoutFlowController);
            }
            if (sInstance.mPaymentController != null) {
                sBus.unregister(sInstance.mPaymentController);
            }
        }
        sInstance = this;
        // The application context is kept rather than the caller's, so the static instance keeps
        // no activity alive.
        mContext = context.getApplicationContext();
        mUserPreferences = new UserPreferencesManager(mContext);
        // The scope keeps the context it was opened with: one left by an earlier init is closed.
        Toothpick.closeScope(CoreState.class);
        mScope = Toothpick.openScope(CoreState.class);
        // CoreModule's bindings read mContext and mUserPreferences, so both fields must be
        // assigned before this line.
        mScope.installModules(new StubToothpickBaseAnalyticsModule(), new CoreModule());
        // the reader module, whose location managers serve the checkout and the reader setup
        ReaderModuleCoreState.init(mContext, CoreState.class);
        // Reads the stored environment_name, falling back to live when none was stored, and lets
        // EnvironmentUtil turn the name into a server set.
        mEnvironment = EnvironmentUtil.getEnvironment(
                mUserPreferences.getKV("environment_name", DEFAULT_ENVIRONMENT));
    }

    /**
     * Every call builds a new instance that replaces the previous one, reopens the scope and drops
     * the old controllers. Anyone still holding the previous instance keeps its old scope and
     * bindings.
     */
    public static CoreState init(Context context) {
        Log.v("CoreState.init() called");
        return new CoreState(context);
    }

    /** Null until the host's application has called init. */
    public static CoreState Instance() {
        return sInstance;
    }

    public static EventBus getBus() {
        return sBus;
    }

    /** This code runs as the SDK inside a host app, not as the merchant app. */
    public static boolean isSDK() {
        return true;
    }

    /** The SDK's debugging proxy; nothing in this build turns it on. */
    public static boolean isProxyMode() {
        return false;
    }

    /**
     * The result follows the current environment, so after setEnvironment the next request goes to
     * the new API server.
     */
    public static String getApiBaseUrl() {
        return sInstance.mEnvironment.getApiUrl();
    }

    /** The checkout API that the back end's directives name (TRIANGLE), on the environment's API server. */
    public static String getApiTriangleUrl() {
        return sInstance.mEnvironment.getApiUrl();
    }

    /** The transaction gateway, the environment's EMV server. */
    public static String getApiTransactionGatewayUrl() {
        return sInstance.mEnvironment.getEmvUrl();
    }

    /** The PIN+ reader of the merchant's checkout preference, or null when it uses none. */
    public static ReaderType getReaderType() {
        // GMX is checked before Air, so a preference listing both readers reports PINPLUS_GMX.
        // With no selected preference, for example before the user details load, the result is
        // null.
        CheckoutPreference preference = sInstance.get(UserModel.class).getSelectedCheckoutPreference();
        if (preference == null) {
            return null;
        }
        if (preference.includesPinPlusGmx()) {
            return ReaderType.PINPLUS_GMX;
        }
        if (preference.includesPinPlusAir()) {
            return ReaderType.PINPLUS_AIR;
        }
        return null;
    }

    /** A reader of the acquirer that the merchant's account came from before; none in the SDK. */
    public static boolean isPaylevenReaderType() {
        return false;
    }

    public static boolean isMiuraReaderSelected() {
        CheckoutPreference preference = sInstance.get(UserModel.class).getSelectedCheckoutPreference();
        // False when no preference is selected, because getSelectedCheckoutPreference then returns
        // null.
        return preference != null && preference.includesMiuraAdyenReader();
    }

    public static boolean isStoneReaderSelected() {
        CheckoutPreference preference = sInstance.get(UserModel.class).getSelectedCheckoutPreference();
        return preference != null && preference.includesPaxStoneReader();
    }

    /** The SDK prints no receipts: its host app has the printers. */
    public static boolean isPrintingEnabled() {
        return false;
    }

    public static boolean isPinPlusSelected() {
        ReaderType readerType = getReaderType();
        // Equivalent to getReaderType() being non-null, since that method returns only these two
        // types or null.
        return readerType == ReaderType.PINPLUS_GMX || readerType == ReaderType.PINPLUS_AIR;
    }

    /** The PIN+ (GMX) on the cable, talking the Manchester audio coding. */
    public static boolean isPinPlusGMXManchesterSelected() {
        // All three must hold: a GMX reader, a cable connection and the stored Manchester flag. An
        // Air, or a GMX on Bluetooth Smart, gives false.
        return getReaderType() == ReaderType.PINPLUS_GMX
                && sInstance.mUserPreferences.getPinPlusGmxConnectionMode() == ConnectionMode.CABLE
                && sInstance.mUserPreferences.getPinPlusUsesManchesterLib();
    }

    /** The Air always, the GMX when it was set up over Bluetooth Smart. */
    public static boolean isBluetoothReaderSelected() {
        ReaderType readerType = getReaderType();
        // For a GMX the answer depends on the stored connection mode. A GMX on cable gives false
        // here and may match isPinPlusGMXManchesterSelected instead.
        return readerType == ReaderType.PINPLUS_AIR || (readerType == ReaderType.PINPLUS_GMX
                && sInstance.mUserPreferences.getPinPlusGmxConnectionMode() == ConnectionMode.BLUETOOTH_SMART);
    }

    /** The SDK leaves a Bluetooth Smart reader asleep until a payment needs it. */
    public static boolean isWakeUpPinPlusBtSmartReader() {
        return false;
    }

    public Context getContext() {
        return mContext;
    }

    public UserPreferencesManager getUserPreferences() {
        return mUserPreferences;
    }

    /** The one controller of checkout calls, listening on the bus from its first use. */
    public synchronized CheckoutFlowController getCheckoutFlowController() {
        // Synchronized, so two threads calling at once still share a single controller.
        if (mCheckoutFlowController == null) {
            mCheckoutFlowController = new CheckoutFlowController();
        }
        return mCheckoutFlowController;
    }

    /** The one controller of card payment calls, listening on the bus from its first use. */
    public synchronized PaymentController getPaymentController() {
        if (mPaymentController == null) {
            mPaymentController = new PaymentController();
        }
        return mPaymentController;
    }

    public void setEnvironment(Environment environment) {
        // Only this instance's field changes and nothing is written to the preferences. A later
        // init therefore reads environment_name again.
        mEnvironment = environment;
    }

    public String getSelectedEnvironment() {
        return mEnvironment.getName();
    }

    public void inject(Object object) {
        // Fills the object's injected fields from this instance's scope. Since a new init opens a
        // new scope, objects injected earlier keep the old bindings.
        Toothpick.inject(object, mScope);
    }

    public <T> T get(Class<T> type) {
        // Bound instances come back as they were bound. Types marked singleton in scope are made
        // once per scope and then reused.
        return mScope.getInstance(type);
    }

    /**
     * What the SDK's classes get injected. Classes with a generated factory and no binding here
     * (BluetoothHelper, StoneLibManager, JsonRpcHttpClient) are made anew for each injection.
     */
    private class CoreModule extends Module {
        /**
         * Runs while the outer constructor installs modules, so mContext and mUserPreferences are
         * already set. The providers run only later, when something in the scope asks for their
         * type.
         */
        CoreModule() {
            bind(Context.class).toInstance(mContext);
            // One UserModel per scope, so a re-init starts with a fresh one that holds no loaded
            // details.
            bind(UserModel.class).toInstance(new UserModel(mUserPreferences));
            bind(EventTracker.class).toProviderInstance(new Provider<EventTracker>() {
                @Override
                public EventTracker get() {
                    // Made on the first request and then kept for the scope. It takes Analytics
                    // from this same scope, so that type must be bound there.
                    return new EventTracker(mScope.getInstance(com.fenvevo.analyticskit.Analytics.class));
                }
            }).providesSingletonInScope();
            // the back end knows the merchant by the identity module's access token
            bind(OkHttpClient.class).toInstance(new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        // The token is read on every request rather than when the client is built,
                        // so a login after init applies to the next call. With no identity module
                        // or no token, the request goes out without an Authorization header.
                        String token = accessToken();
                        if (token != null) {
                            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                        }
                        return chain.proceed(request);
                    }).build());
            bind(ImageLoader.class).toProviderInstance(new Provider<ImageLoader>() {
                @Override
                public ImageLoader get() {
                    ImageLoader loader = ImageLoader.getInstance();
                    // ImageLoader is a process-wide singleton that may already be configured. It
                    // is configured with defaults only when it is not.
                    if (!loader.isInited()) {
                        loader.init(ImageLoaderConfiguration.createDefault(mContext));
                    }
                    return loader;
                }
            }).providesSingletonInScope();
            // Built by its generated factory and kept, one per scope.
            bind(ReaderLibManager.class).singletonInScope();
            bind(LocationManager.class).toProviderInstance(new Provider<LocationManager>() {
                @Override
                public LocationManager get() {
                    // Hands out the reader module's own LocationManager. This relies on
                    // ReaderModuleCoreState.init in the constructor, which has always run before a
                    // provider is asked.
                    return ReaderModuleCoreState.Instance().get(com.fenvevo.merchant.reader.location.LocationManager.class);
                }
            }).providesSingletonInScope();
            bind(AdyenLibManager.class).toProviderInstance(new Provider<AdyenLibManager>() {
                @Override
                public AdyenLibManager get() {
                    // Made on the first request and kept for the scope.
                    return new AdyenLibManager();
                }
            }).providesSingletonInScope();
        }
    }

    private static String accessToken() {
        IdentityModuleInjectionManager identity = IdentityModuleInjectionManager.getInstance();
        // Null when the identity module has not been set up, which leaves outgoing requests
        // without authorization.
        return identity == null ? null : identity.get(AuthManager.class).getCachedToken();
    }

    /**
     * A set of the SDK's servers: the API, the EMV transaction gateway and the dashboard. Custom
     * ones are kept serialized (EnvironmentUtil).
     */
    public static class Environment implements Serializable {

        /**
         * Fixed, so serialized environments written earlier stay readable while the fields keep
         * their layout.
         */
        private static final long serialVersionUID = 1L;

        private final String mName;
        private final String mApiUrl;
        private final String mEmvUrl;
        private final String mDashboardUrl;
        private boolean mCustom;

        public Environment(String name, String apiUrl, String emvUrl, String dashboardUrl) {
            mName = name;
            mApiUrl = apiUrl;
            mEmvUrl = emvUrl;
            mDashboardUrl = dashboardUrl;
        }

        public String getName() {
            return mName;
        }

        public String getApiUrl() {
            return mApiUrl;
        }

        public String getEmvUrl() {
            return mEmvUrl;
        }

        public void setCustom(boolean custom) {
            mCustom = custom;
        }
    }
}
