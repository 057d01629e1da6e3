/*
 * Sets up the app process as a React Native host. One host object, created with the application
 * instance, gives React Native its release-mode setting, the list of native packages exposed to
 * JavaScript and the name of the entry module. onCreate loads the native libraries. A static
 * Facebook callback manager is created when the class loads. It is handed to the Facebook SDK
 * package in the package list and to other callers through its getter.
 */
package com.dalmerex;

import android.app.Application;

import com.BV.LinearGradient.LinearGradientPackage;
import com.RNFetchBlob.RNFetchBlobPackage;
import com.dalmerex.location.LocationPackage;
import com.facebook.CallbackManager;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.reactnative.androidsdk.FBSDKPackage;
import com.facebook.soloader.SoLoader;
import com.geektime.rnonesignalandroid.ReactNativeOneSignalPackage;
import com.imagepicker.ImagePickerPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.oblador.vectoricons.VectorIconsPackage;
import com.reactnativecommunity.clipboard.ClipboardPackage;
import com.rnfs.RNFSPackage;
import com.showlocationservicesdialogbox.LocationServicesDialogBoxPackage;
import com.wheelpicker.WheelPickerPackage;

import io.invertase.firebase.RNFirebasePackage;
import io.invertase.firebase.analytics.RNFirebaseAnalyticsPackage;
import io.invertase.firebase.auth.RNFirebaseAuthPackage;
import io.invertase.firebase.database.RNFirebaseDatabasePackage;
import io.invertase.firebase.messaging.RNFirebaseMessagingPackage;
import io.invertase.firebase.notifications.RNFirebaseNotificationsPackage;
import io.invertase.firebase.storage.RNFirebaseStoragePackage;
import io.underscope.react.fbak.RNAccountKitPackage;

import java.util.Arrays;
import java.util.List;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

public class MainApplication extends Application implements ReactApplication {
    /**
     * Created when the class loads, so the instance exists before any package or activity asks for
     * it. FBSDKPackage and callers of getCallbackManager all get this same object.
     */
    private static CallbackManager mCallbackManager = CallbackManager.Factory.create();
    protected static CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    /**
     * Built as a field initializer, so the host already exists before onCreate runs. React Native
     * asks it for its packages and entry module when it builds its instance.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Fixed at false, so the packaged JavaScript bundle is used instead of a development
            // server, and the developer menu stays off.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Each package registers its native modules and views with the bridge, and
            // MainReactPackage supplies the core ones. LocationPackage is the app's own location
            // package. FBSDKPackage gets the shared callback manager, so it and callers of
            // getCallbackManager use one instance.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new ClipboardPackage(),
                    new VectorIconsPackage(),
                    new RNFSPackage(),
                    new LocationPackage(),
                    new ReactNativeOneSignalPackage(),
                    new RNFetchBlobPackage(),
                    new RNDeviceInfo(),
                    new WheelPickerPackage(),
                    new LocationServicesDialogBoxPackage(),
                    new RNFirebasePackage(),
                    new RNFirebaseStoragePackage(),
                    new RNFirebaseAnalyticsPackage(),
                    new RNFirebaseAuthPackage(),
                    new RNFirebaseDatabasePackage(),
                    new RNFirebaseMessagingPackage(),
                    new RNFirebaseNotificationsPackage(),
                    new ImagePickerPackage(),
                    new LinearGradientPackage(),
                    new FBSDKPackage(mCallbackManager),
                    new RNAccountKitPackage(),
                    new SplashScreenReactPackage()
            );

        }
        @Override
        protected String getJSMainModuleName() {
            // Names the entry file, index, that the host loads as the JavaScript main module.
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Loads the native libraries React Native depends on; this has to happen before the host
        // builds its instance. The false argument turns off native exopackage loading.
        SoLoader.init(this, /* native exopackage */ false);
    }
}
