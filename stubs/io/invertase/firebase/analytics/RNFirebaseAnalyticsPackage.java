/* Stand-in for react-native-firebase's RNFirebaseAnalyticsPackage: no modules, no view managers (see RNFirebasePackage). */
package io.invertase.firebase.analytics;

import io.invertase.firebase.RNFirebasePackage;

/**
 * The library's package returns its analytics module.
 */
public class RNFirebaseAnalyticsPackage extends RNFirebasePackage {
}
