/* Stand-in for react-native-firebase's RNFirebaseDatabasePackage: no modules, no view managers (see RNFirebasePackage). */
package io.invertase.firebase.database;

import io.invertase.firebase.RNFirebasePackage;

/**
 * The library's package returns its database module.
 */
public class RNFirebaseDatabasePackage extends RNFirebasePackage {
}
