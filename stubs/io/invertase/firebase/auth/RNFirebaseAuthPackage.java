/* Stand-in for react-native-firebase's RNFirebaseAuthPackage: no modules, no view managers (see RNFirebasePackage). */
package io.invertase.firebase.auth;

import io.invertase.firebase.RNFirebasePackage;

/**
 * The library's package returns its auth module.
 */
public class RNFirebaseAuthPackage extends RNFirebasePackage {
}
