/*
 * Activity results go to the Facebook callback manager that MainApplication holds, and permission
 * results go to LocationModule's static handler. ReactActivity's own handling runs first in both
 * cases, so React Native's listeners still see every result.
 */
package com.dalmerex;

import android.content.Intent;
import android.os.Bundle;

import com.dalmerex.location.LocationModule;
import com.facebook.react.ReactActivity;

import org.devio.rn.splashscreen.SplashScreen;

/**
 * Launcher activity; shows the "dalmerex" JS component and hands activity and permission results on
 * to the native parts that wait for them.
 */
public class MainActivity extends ReactActivity {
    @Override
    protected String getMainComponentName() {
        // React Native starts the JS component registered under this name, so it must match the
        // bundle; MainApplicationTest checks for "dalmerex".
        return "dalmerex";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shown until JS hides it through SplashScreenReactPackage.
        SplashScreen.show(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result unchanged lets the Facebook login flow finish; MainApplicationTest
        // registers a callback and checks that it sees RESULT_OK.
        MainApplication.getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The call is static and takes the activity, so LocationModule can finish the permission
        // request it made (code 65000 in the tests) without keeping a reference of its own.
        LocationModule.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
