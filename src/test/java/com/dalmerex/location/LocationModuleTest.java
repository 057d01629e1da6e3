/*
 * Drives each JS-visible method of LocationModule and checks what reaches the Promise, the Play
 * services mocks and MainActivity's window. setUp opens the static mocks before the module exists,
 * so every client the module gets from LocationServices is a mock. tearDown closes them after
 * every test. Task listeners and window changes run on the main looper, so tests idle it before
 * verifying. The dialog and permission tests pass results through MainActivity itself, so they
 * also cover its forwarding.
 */
package com.dalmerex.location;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.WindowManager;

import com.dalmerex.MainActivity;
import com.dalmerex.MainApplication;
import com.dalmerex.MainApplicationTest;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the bridge's part: the module comes from the app's own LocationPackage with MainActivity as
 * the current activity, and a mocked Promise records what JS would receive. Arguments (a native
 * map) and the Play services clients (a program on the phone) are mocked.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationModuleTest {
    /**
     * The mocked LocationServices getters return these two clients; tests stub their calls and
     * verify them.
     */
    private final SettingsClient settings = mock(SettingsClient.class);
    private final FusedLocationProviderClient fused = mock(FusedLocationProviderClient.class);
    private final Promise promise = mock(Promise.class);
    /**
     * A static mock lasts one test; if one is left open, Mockito refuses to register another on
     * the same thread.
     */
    private MockedStatic<Arguments> arguments;
    private MockedStatic<LocationServices> services;
    private MainActivity activity;
    private ReactApplicationContext context;
    private LocationModule module;

    @Before
    public void setUp() throws Exception {
        arguments = mockStatic(Arguments.class);
        // thenAnswer gives each createMap call a fresh map; returning one shared instance would
        // mix the keys of separate results.
        arguments.when(Arguments::createMap).thenAnswer(invocation -> new JavaOnlyMap());
        services = mockStatic(LocationServices.class);
        services.when(() -> LocationServices.getSettingsClient(any(Context.class))).thenReturn(settings);
        // Only the Activity overload is stubbed, so a call to the Context overload would get null
        // from the static mock.
        services.when(() -> LocationServices.getFusedLocationProviderClient(any(Activity.class))).thenReturn(fused);
        activity = MainApplicationTest.launch();
        context = new ReactApplicationContext(activity.getApplication());
        // Makes MainActivity the context's current activity, which every module method needs;
        // onHostDestroy clears it again.
        context.onHostResume(activity);
        // The module is taken from the app's own package list, so if MainApplication stops listing
        // LocationPackage, module stays null and every test fails.
        for (Object p : (Iterable<?>) MainApplicationTest.call(
                ((MainApplication) activity.getApplication()).getReactNativeHost(), "getPackages")) {
            if (p instanceof LocationPackage) {
                module = (LocationModule) ((LocationPackage) p).createNativeModules(context).get(0);
            }
        }
    }

    @After
    public void tearDown() {
        arguments.close();
        services.close();
    }

    private static LocationSettingsStates states(boolean gpsUsable) {
        // The first argument is "GPS usable", the value that shows up as isGpsUsable in the
        // resolved map; the other flags stay fixed.
        return new LocationSettingsStates(gpsUsable, true, false, true, true, false);
    }

    /** The intent that Play services' location dialog returns. */
    private static Intent settingsResult(boolean gpsUsable) {
        Intent data = new Intent();
        // The states are stored under the extra key that LocationSettingsStates.fromIntent reads
        // them back from.
        SafeParcelableSerializer.serializeToIntentExtra(
                states(gpsUsable), data, "com.google.android.gms.location.LOCATION_SETTINGS_STATES");
        return data;
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void isReachableFromJsWithTheSoftInputConstants() {
        assertEquals("LocationModule", module.getName());
        // The map hands WindowManager's soft-input values to JS, which passes them back into
        // adjustLayout.
        Map<String, Object> constants = module.getConstants();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, constants.get("ADJUST_RESIZE"));
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, constants.get("ADJUST_PAN"));
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING, constants.get("ADJUST_NOTHING"));
    }

    @Test
    public void rejectsWithoutAnActivity() {
        // Clears the current activity, so both calls below take their no-activity path.
        context.onHostDestroy();
        module.startLocationService(promise);
        module.getGeoLocation(promise);
        // times(2) means each method rejects once, both with the same message.
        verify(promise, times(2)).reject(argThat((Throwable e) -> "Activity does not exist".equals(e.getMessage())));
    }

    @Test
    public void startLocationServiceResolvesWhenLocationIsOn() {
        LocationSettingsResponse response = mock(LocationSettingsResponse.class);
        when(response.getLocationSettingsStates()).thenReturn(states(true));
        // The task is already complete, but its listeners are posted to the main looper, hence the
        // idle before the verify.
        when(settings.checkLocationSettings(any())).thenReturn(Tasks.forResult(response));
        module.startLocationService(promise);
        shadowOf(getMainLooper()).idle();
        verify(promise).resolve(JavaOnlyMap.of("isGpsUsable", true));
    }

    @Test
    public void startLocationServiceResolvesAnErrorWhenLocationCannotBeTurnedOn() {
        // SETTINGS_CHANGE_UNAVAILABLE comes as a plain ApiException that cannot be resolved, so no
        // dialog is shown and JS still gets a resolved error map, not a rejection.
        when(settings.checkLocationSettings(any())).thenReturn(Tasks.forException(new ApiException(
                new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "unavailable"))));
        module.startLocationService(promise);
        shadowOf(getMainLooper()).idle();
        // Only the presence of the error key is checked, not its text.
        verify(promise).resolve(argThat((JavaOnlyMap m) -> m.hasKey("error")));
    }

    @Test
    public void startLocationServiceAsksTheUserAndResolvesTheDialogsResult() {
        PendingIntent dialog = PendingIntent.getActivity(activity, 0, new Intent("settings"), PendingIntent.FLAG_IMMUTABLE);
        // Every check fails with a resolvable status that carries the dialog's PendingIntent, so
        // each loop case reaches the dialog.
        when(settings.checkLocationSettings(any())).thenAnswer(invocation -> Tasks.forException(
                new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, null, dialog))));
        // Each row holds a result code, the dialog's intent and the map JS should get. OK with GPS
        // usable resolves isGpsUsable true; OK with GPS still unusable, or a cancel with no
        // intent, resolves an error map instead.
        Object[][] cases = {
                {Activity.RESULT_OK, settingsResult(true), JavaOnlyMap.of("isGpsUsable", true)},
                {Activity.RESULT_OK, settingsResult(false), JavaOnlyMap.of("error", "unable to connect to gps")},
                {Activity.RESULT_CANCELED, null, JavaOnlyMap.of("error", "location request cancelled")}};
        for (Object[] c : cases) {
            // A fresh Promise for each case, so each verify sees only that case's resolve.
            Promise js = mock(Promise.class);
            module.startLocationService(js);
            shadowOf(getMainLooper()).idle();
            // The module must start the dialog with request code 100, the code the results below
            // carry.
            assertEquals(100, shadowOf(activity).getLastIntentSenderRequest().requestCode);
            // MainActivity gets the result; the bridge hands it on to the React context.
            activity.onActivityResult(100, (int) c[0], (Intent) c[1]);
            // This context is not the one the app's React host owns, so the hand-off the bridge
            // would make is done here by hand.
            context.onActivityResult(activity, 100, (int) c[0], (Intent) c[1]);
            verify(js).resolve(c[2]);
        }
    }

    @Test
    public void getGeoLocationResolvesTheNewestFix() {
        // With both permissions already granted, the module requests updates straight away without
        // asking.
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        module.getGeoLocation(promise);
        ArgumentCaptor<LocationRequest> request = ArgumentCaptor.forClass(LocationRequest.class);
        ArgumentCaptor<LocationCallback> callback = ArgumentCaptor.forClass(LocationCallback.class);
        // The looper argument is null; the request and callback are captured to check them and to
        // feed in fixes.
        verify(fused).requestLocationUpdates(request.capture(), callback.capture(), isNull());
        // Updates come normally every 30 s and at most every 5 s, at high accuracy.
        assertEquals(30000, request.getValue().getInterval());
        assertEquals(5000, request.getValue().getFastestInterval());
        assertEquals(LocationRequest.PRIORITY_HIGH_ACCURACY, request.getValue().getPriority());
        // Three fixes arrive in one result; LocationResult counts the last one as newest, so (5,
        // 6) is resolved.
        callback.getValue().onLocationResult(LocationResult.create(Arrays.asList(at(1, 2), at(3, 4), at(5, 6))));
        verify(promise).resolve(JavaOnlyMap.of("latitude", 5.0, "longitude", 6.0));
        // Updates are removed after the first result, so one getGeoLocation call gives one fix.
        verify(fused).removeLocationUpdates(callback.getValue());
    }

    @Test
    public void getGeoLocationAsksForPermissionsThroughMainActivity() {
        // No permission is granted yet, so the module asks for both through the current activity.
        module.getGeoLocation(promise);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        // MainActivity forwards permission results to LocationModule, which acts on request code
        // 65000 in these tests.
        assertEquals(65000, request.requestCode);
        assertArrayEquals(new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, asked);
        int denied = PackageManager.PERMISSION_DENIED;
        // When both are denied, the promise resolves with an error map instead of being rejected.
        activity.onRequestPermissionsResult(65000, asked, new int[]{denied, denied});
        verify(promise).resolve(JavaOnlyMap.of("error", "Permission denied"));
        // Approximate location alone is denied too, without asking again.
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(65000, asked, new int[]{PackageManager.PERMISSION_GRANTED, denied});
        // The same request object as before shows that no new request reached the activity.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        // Both denials count against the one promise.
        verify(promise, times(2)).resolve(JavaOnlyMap.of("error", "Permission denied"));

        // Once both are granted, the third result starts updates by the same path as the
        // pre-granted test.
        shadowOf(activity.getApplication()).grantPermissions(asked);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(65000, asked, new int[]{granted, granted});
        verify(fused).requestLocationUpdates(any(LocationRequest.class), any(LocationCallback.class), isNull());
    }

    @Test
    public void adjustLayoutSetsTheSoftInputModeOfTheActivitysWindow() {
        // Passes the int that JS would read from getConstants.
        module.adjustLayout((int) module.getConstants().get("ADJUST_PAN"));
        // The mode is read only after the main looper runs its queued work.
        shadowOf(getMainLooper()).idle();
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        // With no activity, adjustLayout must return without throwing; the test passes as long as
        // no exception escapes.
        context.onHostDestroy();
        module.adjustLayout((int) module.getConstants().get("ADJUST_RESIZE"));
    }
}
