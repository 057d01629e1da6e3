/* Stand-in for react-native-firebase's RNFirebaseMessagingPackage: no modules, no view managers (see RNFirebasePackage). */
package io.invertase.firebase.messaging;

import io.invertase.firebase.RNFirebasePackage;

/**
 * The library's package returns its messaging module.
 */
public class RNFirebaseMessagingPackage extends RNFirebasePackage {
}
