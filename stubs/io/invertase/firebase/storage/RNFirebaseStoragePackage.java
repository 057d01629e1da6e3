/* Stand-in for react-native-firebase's RNFirebaseStoragePackage: no modules, no view managers (see RNFirebasePackage). */
package io.invertase.firebase.storage;

import io.invertase.firebase.RNFirebasePackage;

/**
 * The library's package returns its storage module.
 */
public class RNFirebaseStoragePackage extends RNFirebasePackage {
}
