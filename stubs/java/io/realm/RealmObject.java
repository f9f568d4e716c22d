// Stand-in for io.realm.RealmObject (Realm Java 5.x): base class of the app's models. Realm 5 is
// not served by Maven Central and cannot load on the JVM; here a model object created by
// Realm.createObject is itself the stored row, so its setters change the store directly.
package io.realm;

import java.util.List;

public abstract class RealmObject implements RealmModel {

    /** The table (all stored objects of this class) the object was created in; null if unmanaged. */
    transient List<Object> realmTable;

    /** Removes this object from the store it was created in. */
    public final void deleteFromRealm() {
        if (realmTable == null) {
            throw new IllegalStateException("Object is not managed by Realm, so it cannot be removed from it.");
        }
        RealmQuery.remove(realmTable, this);
    }
}
