/*
 * Boots the app under Robolectric from its manifest and checks the wiring that MainApplication and
 * MainActivity set up: the JS component and bundle, the package list, Facebook result forwarding
 * and the push permission. LocationModuleTest reuses launch and call, because it needs the same
 * activity and the same host packages.
 */
package com.dalmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.dalmerex.location.LocationPackage;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.shell.MainReactPackage;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    /** Starts the launcher activity that the manifest names, as Android does. */
    public static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launcher through the package manager means the cast below fails if the
        // manifest stops naming MainActivity as the launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so onCreate (splash and React start) has finished
        // before the tests use the activity.
        return (MainActivity) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Calls one of the host's protected methods, as React Native's own code does. */
    public static Object call(ReactNativeHost host, String method) throws Exception {
        // The lookup is on ReactNativeHost with no parameter types, so only that class's
        // no-argument methods can be called. invoke still dispatches to MainApplication's
        // override, and setAccessible is what opens the protected ones.
        Method m = ReactNativeHost.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(host);
    }

    @Test
    public void startsTheBundledAppAndHandsResultsToFacebook() throws Exception {
        MainActivity activity = launch();

        assertEquals("dalmerex", activity.getMainComponentName());
        ReactNativeHost host = ((MainApplication) activity.getApplication()).getReactNativeHost();
        // With developer support off, React Native loads the bundled JS instead of asking a
        // packager for it.
        assertFalse(host.getUseDeveloperSupport());
        assertEquals("index", call(host, "getJSMainModuleName"));
        List<?> packages = (List<?>) call(host, "getPackages");
        // The count is exact, so adding or removing a package in MainApplication means updating
        // 22.
        assertEquals(22, packages.size());
        assertTrue(packages.get(0) instanceof MainReactPackage);
        assertTrue(packages.stream().anyMatch(p -> p instanceof LocationPackage));

        // A one-element array lets the lambda record the result, because a captured local variable
        // must stay effectively final.
        boolean[] received = {false};
        ((CallbackManagerImpl) MainApplication.getCallbackManager())
                .registerCallback(64206, (resultCode, data) -> received[0] = resultCode == Activity.RESULT_OK);
        activity.onActivityResult(64206, Activity.RESULT_OK, new Intent());
        assertTrue(received[0]);
    }

    @Test
    public void declaresAndUsesThePushPermission() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Manifest here is the generated class in com.dalmerex, not android.Manifest, so
        // C2D_MESSAGE is the permission the app defines itself.
        PermissionInfo info = pm.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, info.protectionLevel);
        // The app must both define the permission (signature level, so only apps signed with the
        // same key get it) and request it.
        String[] requested = pm.getPackageInfo("com.dalmerex", PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(requested).contains(Manifest.permission.C2D_MESSAGE));
    }
}
