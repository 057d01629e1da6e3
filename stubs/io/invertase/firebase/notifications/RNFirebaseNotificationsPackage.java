/* Stand-in for react-native-firebase's RNFirebaseNotificationsPackage: no modules, no view managers (see RNFirebasePackage). */
package io.invertase.firebase.notifications;

import io.invertase.firebase.RNFirebasePackage;

/**
 * The library's package returns its notifications module.
 */
public class RNFirebaseNotificationsPackage extends RNFirebasePackage {
}
