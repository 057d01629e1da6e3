/*
 * Stand-in for react-native-onesignal's package: OneSignal's SDK is not served here, so, like the
 * Firebase stand-in it extends, it hands React Native no modules and no view managers.
 */
package com.geektime.rnonesignalandroid;

import io.invertase.firebase.RNFirebasePackage;

/**
 * The library's package returns its OneSignal module.
 */
public class ReactNativeOneSignalPackage extends RNFirebasePackage {
}
