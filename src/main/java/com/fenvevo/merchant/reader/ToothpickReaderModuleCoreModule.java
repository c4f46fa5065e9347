/*
 * Declares the dependency bindings for the card reader core: context, HTTP client, location
 * services, image loading, reader controllers and helpers, shared preferences and a receipts
 * service. All binding happens in the constructor; classes marked singletonInScope are created
 * once per scope, the rest anew on each injection. The ImageLoader and receipts providers fetch
 * the HTTP client and IdentityModel through ReaderModuleCoreState.Instance(), so that state must
 * be set up before either provider first runs.
 */
package com.fenvevo.merchant.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fenvevo.base.common.config.model.Configuration;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper;
import com.fenvevo.merchant.reader.bluetooth.BtSmartScannerFactory;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.controllers.CardReaderBTSmartDiscoveryController;
import com.fenvevo.merchant.reader.controllers.CardReaderFirmwareUpdateController;
import com.fenvevo.merchant.reader.controllers.CardReaderPaymentFlowController;
import com.fenvevo.merchant.reader.controllers.CardReaderSetupController;
import com.fenvevo.merchant.reader.controllers.EmvCardReaderController;
import com.fenvevo.merchant.reader.controllers.PaymentController;
import com.fenvevo.merchant.reader.device.model.MobileDeviceInfo;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderMetricsHelper;
import com.fenvevo.merchant.reader.helpers.LocationHelper;
import com.fenvevo.merchant.reader.helpers.PermissionDialogHelper;
import com.fenvevo.merchant.reader.helpers.ReaderPreferencesMigrationHelper;
import com.fenvevo.merchant.reader.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.location.AndroidLocationManager;
import com.fenvevo.merchant.reader.location.GoogleLocationServicesManager;
import com.fenvevo.merchant.reader.location.LocationServicesHealthTracker;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.network.OkHttpImageDownloader;
import com.fenvevo.merchant.reader.network.SSLOkHttpClientFactory;
import com.fenvevo.merchant.reader.network.rpcManager;
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingContract;
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingPresenter;
import com.fenvevo.merchant.reader.troubleshooting.model.BtTroubleshootingModel;
import com.fenvevo.merchant.reader.util.PermissionUtils;
import com.fenvevo.receipts.core.ReceiptsAPI;
import com.fenvevo.receipts.core.ReceiptsService;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import toothpick.config.Module;

public class ToothpickReaderModuleCoreModule extends Module {

    public ToothpickReaderModuleCoreModule(final Context context) {

        // The context is bound as given and is also captured by the providers below.
        bind(Context.class).toInstance(context);

        // providesSingletonInScope makes this body run once per scope, so all consumers share the
        // single client from SSLOkHttpClientFactory. If the factory throws
        // GeneralSecurityException or IOException, the stack trace is printed and the provider
        // yields null.
        bind(OkHttpClient.class).toProviderInstance(new Provider<OkHttpClient>() {
            @Override
            public OkHttpClient get() {
                try {
                    return SSLOkHttpClientFactory.get(context);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).providesSingletonInScope();

        // The system LocationManager is looked up now, when the module is constructed, not lazily.
        bind(LocationManager.class).toInstance(getLocationManager(context));
        bind(LocationServicesHealthTracker.class).singletonInScope();

        // Picks the location backend once: with the Google location API present and
        // isGooglePlayServicesAvailable returning SUCCESS, the fused provider and settings clients
        // are bound and GoogleLocationServicesManager serves the app's LocationManager. Any other
        // result, such as SERVICE_MISSING, or no Google API at all, falls back to
        // AndroidLocationManager and leaves those two clients unbound.
        if (LocationHelper.hasGoogleLocationServicesAPI()) {
            int playServicesAvailable =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (playServicesAvailable == ConnectionResult.SUCCESS) {
                bind(FusedLocationProviderClient.class).toInstance(
                    LocationServices.getFusedLocationProviderClient(context));
                bind(SettingsClient.class).toInstance(
                    LocationServices.getSettingsClient(context));

                // The fully qualified name separates the app's own LocationManager type from
                // android.location.LocationManager bound above.
                bind(com.fenvevo.merchant.reader.location.LocationManager.class).to(
                    GoogleLocationServicesManager.class).singletonInScope();
            } else {
                bind(com.fenvevo.merchant.reader.location.LocationManager.class).to(
                    AndroidLocationManager.class).singletonInScope();
            }
        } else {
            bind(com.fenvevo.merchant.reader.location.LocationManager.class).to(
                AndroidLocationManager.class).singletonInScope();
        }

        // The global ImageLoader is configured only the first time; if it was already initialised
        // elsewhere, that configuration is kept unchanged.
        bind(ImageLoader.class).toProviderInstance(new Provider<ImageLoader>() {
            @Override
            public ImageLoader get() {
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader.isInited()) {
                    return imageLoader;
                }
                // Create default options which will be used for every
                //  displayImage(...) call if no options will be passed to this method
                DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
                // Downloads go through OkHttpImageDownloader with the HTTP client fetched from
                // ReaderModuleCoreState, so that state must already resolve OkHttpClient when the
                // first ImageLoader is requested.
                ImageLoaderConfiguration config =
                    new ImageLoaderConfiguration.Builder(context)
                        .defaultDisplayImageOptions(defaultOptions)
                        .imageDownloader(new OkHttpImageDownloader(context,
                            ReaderModuleCoreState.Instance().get(OkHttpClient.class)))
                        .build();
                imageLoader.init(config);
                return imageLoader;
            }
        }).providesSingletonInScope();

        // Binding a class to itself with singletonInScope gives one shared instance per scope.
        bind(EmvCardReaderController.class).to(EmvCardReaderController.class).singletonInScope();
        bind(rpcManager.class).toProviderInstance(new Provider<rpcManager>() {
            @Override
            public rpcManager get() {
                return null;
            }
        });

        // No scope here: each injection calls ReaderCoreManager.getInstance(context), and whether
        // that returns a shared object is up to ReaderCoreManager.
        bind(ReaderCoreManager.class).toProviderInstance(new Provider<ReaderCoreManager>() {
            @Override
            public ReaderCoreManager get() {
                return ReaderCoreManager.getInstance(context);
            }
        });
        // Each of these classes is bound to itself as a scope singleton, so it is created once per
        // scope and shared by all its consumers.
        bind(ReaderPreferencesManager.class).singletonInScope();
        bind(IdentityPreferencesManager.class).singletonInScope();
        bind(IdentityModel.class).singletonInScope();
        bind(AffiliateModel.class).singletonInScope();
        bind(ReaderAffiliateHelper.class).singletonInScope();
        bind(ReaderConfigurationModel.class).singletonInScope();
        // Without singletonInScope, each injection of these controllers builds a new instance.
        bind(CardReaderSetupController.class).to(CardReaderSetupController.class);
        bind(CardReaderFirmwareUpdateController.class).to(CardReaderFirmwareUpdateController.class);
        bind(ReaderQualityIndicatorEventHandler.class).to(ReaderQualityIndicatorEventHandler.class)
            .singletonInScope();
        bind(BtTroubleshootingModel.class).to(BtTroubleshootingModel.class).singletonInScope();
        bind(CardReaderMetricsHelper.class).to(CardReaderMetricsHelper.class).singletonInScope();
        bind(BluetoothHelper.class).to(BluetoothHelper.class);
        bind(BluetoothStateChangeHelper.class).to(BluetoothStateChangeHelper.class)
            .singletonInScope();

        // No scope is set, so each injection calls getSharedPreferences again with the same file
        // name in private mode; every consumer reads and writes that one preference file.
        bind(SharedPreferences.class).toProviderInstance(
            new Provider<SharedPreferences>() {
                @Override
                public SharedPreferences get() {
                    return context.getSharedPreferences("kaching_user_preferences",
                        Context.MODE_PRIVATE);
                }
            });

        // Bare bindings with no target or scope let the injector build a fresh instance of the
        // class itself on each request.
        bind(BtSmartScannerFactory.class);
        bind(ReaderPreferencesMigrationHelper.class);

        bind(PaymentController.class).singletonInScope();
        bind(CardReaderBTSmartDiscoveryController.class).singletonInScope();
        bind(CardReaderHelper.class).singletonInScope();
        // The presenter interface is bound to its implementation without a scope, so each
        // injection gets a new presenter.
        bind(BtTroubleshootingContract.Presenter.class).to(BtTroubleshootingPresenter.class);

        bind(CardReaderPaymentFlowController.class).singletonInScope();

        // Receipts initialization
        bind(ReceiptsService.class)
            .toProviderInstance(new Provider<ReceiptsAPI>() {
                @Override
                public ReceiptsAPI get() {
                    // ReceiptsService is served by a ReceiptsAPI built once per scope; the access
                    // token and merchant code are read from IdentityModel only at that first
                    // request.
                    return initReceiptsApi(context);
                }
            }).providesSingletonInScope();

        bind(PermissionUtils.class).singletonInScope();
        bind(PermissionDialogHelper.class).singletonInScope();
    }

    /**
     * Casts the LOCATION_SERVICE system service; called once, from the constructor.
     */
    private LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Assembles the receipts client from three parts: the access token, receipts URL and merchant
     * code; device details from MobileDeviceInfo; and the shared OkHttpClient.
     */
    private ReceiptsAPI initReceiptsApi(Context context) {
        final IdentityModel identityModel =
            ReaderModuleCoreState.Instance().get(IdentityModel.class);

        Configuration configuration =
            new Configuration(identityModel.getAccessToken(),
                ReaderModuleCoreState.getReceiptsUrl(),
                identityModel.getMerchantCode());

        MobileDeviceInfo deviceInfo = new MobileDeviceInfo();
        DeviceInformation deviceInformation =
            new DeviceInformation.Builder(deviceInfo.getLanguage(),
                deviceInfo.getDeviceId(),
                deviceInfo.getDeviceManufacturer(),
                deviceInfo.getDeviceModel(),
                deviceInfo.getSystemName(),
                deviceInfo.getSystemVersion(),
                deviceInfo.getAppVersionName(context),
                deviceInfo.getBundleIdentifier(context))
                .build();

        // Fetched through ReaderModuleCoreState, the same route the ImageLoader provider uses,
        // rather than building a second client.
        OkHttpClient okHttpClient = ReaderModuleCoreState.Instance().get(OkHttpClient.class);

        return new ReceiptsAPI.Builder(configuration, deviceInformation, okHttpClient)
            .build();
    }
}
