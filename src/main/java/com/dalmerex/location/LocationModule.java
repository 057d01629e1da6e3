/*
 * Gives JavaScript a native module named LocationModule. startLocationService checks the device's
 * location settings and shows the system dialog if they need changing; the dialog's answer comes
 * back through the activity listener. getGeoLocation checks both location permissions, asks for
 * them if missing, and then requests high-accuracy updates, stopping after the first fix. Both
 * calls store their promise and a fresh result map in static fields, which the settings callbacks,
 * the static permission handler and the location callback read to answer JavaScript, so a later
 * call replaces the earlier promise. adjustLayout and the exported constants let JavaScript set
 * the window's soft input mode.
 */
package com.dalmerex.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationModule extends ReactContextBaseJavaModule {

    /**
     * Promise of the latest startLocationService or getGeoLocation call. It is static so the
     * static permission and location callbacks can resolve it, and only
     * onLocationSettingsActivityResult clears it.
     */
    private static Promise mPromise;
    /**
     * The callbacks put isGpsUsable or error into this map before resolving. Each call recreates
     * it, so keys from an earlier request don't carry over.
     */
    private static WritableMap params;
    private static final String LOGGER_NAME = "DALMEREX";
    /**
     * Request code for the settings dialog; onActivityResult acts only on this code.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;
    /**
     * Request code for the permission prompt, matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSIONS = 65000;
    /**
     * Set by getGeoLocation from the current activity and used by getLocationUpdate and its
     * callback to request and stop updates, so getGeoLocation has to run before them.
     */
    private static FusedLocationProviderClient mFusedLocationClient;

    public LocationModule(ReactApplicationContext reactContext) {
        // Add the listener for `onActivityResult`
        super(reactContext);
        // Field initializers run right after super, so mActivityEventListener is already set when
        // it is registered here.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Results with other request codes are ignored. The stored promise and map are passed
            // on, so the answer goes to the latest stored call.
            if (requestCode == REQUEST_CHECK_SETTINGS) {
                onLocationSettingsActivityResult(resultCode, data, mPromise, params);
            }
        }
    };

    /**
     * Resolves the settings dialog's answer. A cancel resolves with an error. OK resolves with
     * isGpsUsable true, or with an error if the states read from the intent say GPS is not usable.
     * Any other result code leaves the promise unresolved. No branch rejects, so JavaScript has to
     * check for the error key.
     */
    public void onLocationSettingsActivityResult(int resultCode, Intent data, Promise promise, WritableMap params) {
        if (promise != null) {
            try {
                if (resultCode == Activity.RESULT_CANCELED) {
                    params.putString("error", "location request cancelled");
                    promise.resolve(params);
                } else if (resultCode == Activity.RESULT_OK) {
                    LocationSettingsStates states = LocationSettingsStates.fromIntent(data);
                    if (states.isGpsUsable()) {
                        params.putBoolean("isGpsUsable", true);
                        promise.resolve(params);
                    } else {
                        params.putString("error", "unable to connect to gps");
                        promise.resolve(params);
                    }
                }
            } catch (Exception e) {
                Log.e(LOGGER_NAME, e.getMessage());
            }
        }
        // Cleared whether or not the promise was answered, so a later result with this code finds
        // null and resolves nothing.
        mPromise = null;
    }

    @ReactMethod
    public void startLocationService(Promise promise) {
        // The settings check and its dialog need an activity, so without one the call rejects at
        // once.
        if (getCurrentActivity() == null) {
            promise.reject(new Throwable("Activity does not exist"));
            return;
        }
        mPromise = promise;
        // A new map for each call; the task callbacks reach it through the field.
        params = Arguments.createMap();

        LocationRequest mLocationRequest = getLocationRequest();
        getCurrentLocationSettings(mLocationRequest, mPromise);
    }

    /**
     * High accuracy, with updates every 30000 ms (30 s) and none faster than 5000 ms (5 s). The
     * same request is used both for the settings check and for location updates.
     */
    public static LocationRequest getLocationRequest() {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(30000);
        mLocationRequest.setFastestInterval(5000);
        return mLocationRequest;
    }

    @ReactMethod
    public void adjustLayout(final int param) {
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // setSoftInputMode has to run on the UI thread, so it is posted there. param is expected
        // to be one of the constants exported below, such as ADJUST_RESIZE.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.getWindow().setSoftInputMode(param);
            }
        });
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // The platform's soft input adjust modes, for adjustLayout.
        constants.put("ADJUST_RESIZE", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        constants.put("ADJUST_NOTHING", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        constants.put("ADJUST_PAN", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return constants;
    }

    /**
     * Asks the settings client whether the device can serve the request. On success it resolves
     * with isGpsUsable taken from the reported states. A resolvable failure opens the system
     * dialog, and that answer arrives later through onActivityResult with REQUEST_CHECK_SETTINGS.
     * Any other failure, or a failure to open the dialog, resolves with the error message.
     * setAlwaysShow(true) asks for the dialog without a never option.
     */
    private void getCurrentLocationSettings(LocationRequest mLocationRequest, final Promise promise) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest).setAlwaysShow(true);
        SettingsClient client = LocationServices.getSettingsClient(getReactApplicationContext());
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        // The listeners are tied to the current activity, so the Task API drops them when that
        // activity stops and a later result is not delivered.
        task.addOnSuccessListener(getCurrentActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                try {
                    LocationSettingsStates states = locationSettingsResponse.getLocationSettingsStates();
                    params.putBoolean("isGpsUsable", states.isGpsUsable());
                    promise.resolve(params);
                } catch (Exception e) {
                    Log.e(LOGGER_NAME, e.getMessage());
                }
            }
        });
        task.addOnFailureListener(getCurrentActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException) {
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // The promise stays pending here; onLocationSettingsActivityResult
                        // resolves it when the dialog closes.
                        resolvable.startResolutionForResult(
                                getCurrentActivity(),
                                REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        Log.e(LOGGER_NAME, sendEx.getMessage());
                        params.putString("error", sendEx.getMessage());
                        promise.resolve(params);
                    }
                } else {
                    Log.e(LOGGER_NAME, e.getMessage());
                    params.putString("error", e.getMessage());
                    promise.resolve(params);
                }
            }
        });
    }

    @ReactMethod
    public void getGeoLocation(Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject(new Throwable("Activity does not exist"));
            return;
        }
        mPromise = promise;
        params = Arguments.createMap();
        // The fused client is stored before permission handling, because the later static steps
        // read it from the field.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        // handleGeolocation does not use these arguments; it works from the current activity and
        // the static fields.
        handleGeolocation(promise, mFusedLocationClient);
    }

    private static boolean hasLocationPermission(Activity activity) {
        int coarseResult = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineResult = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        // Both coarse and fine location must be granted; if either is missing, the result is
        // false.
        return coarseResult == PackageManager.PERMISSION_GRANTED && fineResult == PackageManager.PERMISSION_GRANTED;
    }

    public void handleGeolocation(Promise promise, FusedLocationProviderClient mFusedLocationClient) {
        handlePermissionRequest(() -> getLocationUpdate(getCurrentActivity()), getCurrentActivity());
    }

    /**
     * With permission, cb runs now. Otherwise the method asks for both permissions and returns,
     * and the work continues only when onRequestPermissionsResult receives code 65000 with both
     * granted and calls getLocationUpdate.
     */
    private static void handlePermissionRequest(CallBack cb, Activity activity) {
        if (hasLocationPermission(activity)) {
            cb.run();
        } else {
            String[] permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(activity, permission,
                    REQUEST_LOCATION_PERMISSIONS);
        }
    }

    /**
     * Static so it can be called without a module instance, with the activity's permission
     * results. A denial resolves the stored promise with a Permission denied error. An exception
     * is only logged, which leaves the promise pending.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LocationModule.REQUEST_LOCATION_PERMISSIONS) {
            try {
                // Index 0 is ACCESS_COARSE_LOCATION and 1 ACCESS_FINE_LOCATION, as requested; both
                // are needed.
                if ((grantResults.length > 1)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    getLocationUpdate(activity);
                } else {
                    params.putString("error", "Permission denied");
                    LocationModule.mPromise.resolve(params);
                }
            } catch (Exception e) {
                Log.e(LOGGER_NAME, e.getMessage());
            }
        }
    }

    @SuppressLint("MissingPermission")
    private static void getLocationUpdate(Activity activity) {
        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // One fix answers one call, so updates stop with the first result.
                mFusedLocationClient.removeLocationUpdates(this);
                try {
                    if (locationResult != null) {
                        List<Location> locationList = locationResult.getLocations();
                        // The newest location is last. For a batch of three, index 2 is used. An
                        // empty list gives -1, and the exception from get is caught and only
                        // logged.
                        int lastLocationIndex = locationList.size() - 1;
                        Location position = locationList.get(lastLocationIndex);
                        processPosition(position, activity);
                        return;
                    }
                    // A null result resolves with an error instead of a position.
                    params.putString("error", "Failled to retrieve location");
                    LocationModule.mPromise.resolve(params);
                } catch (Exception e) {
                    Log.e(LOGGER_NAME, e.getMessage());
                    e.printStackTrace();
                }
            }
        };
        // The null Looper means callbacks are delivered on the calling thread's looper.
        handlePermissionRequest(() -> mFusedLocationClient.requestLocationUpdates(
                getLocationRequest(),
                locationCallback,
                null /* Looper */), activity);
    }

    /**
     * On success, resolves with a new map holding only latitude and longitude. If position is
     * null, it resolves with the shared params map carrying an error instead.
     */
    public static void processPosition(Location position, Activity activity) {
        try {
            WritableMap positionMap = Arguments.createMap();
            if (position != null) {
                positionMap.putDouble("latitude", position.getLatitude());
                positionMap.putDouble("longitude", position.getLongitude());
                LocationModule.mPromise.resolve(positionMap);
            } else {
                params.putString("error", "Failled to retrieve location");
                LocationModule.mPromise.resolve(params);
            }
        } catch (Exception e) {
            Log.e(LOGGER_NAME, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        // The name JavaScript uses to look up this module among the native modules.
        return "LocationModule";
    }

    /**
     * A no-argument callback holding the work to run once permission is granted.
     */
    private interface CallBack {
        void run();
    }
}
