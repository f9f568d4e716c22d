// Stand-in for io.realm.RealmModel (Realm Java 5.x). Realm 5 is not served by Maven Central and
// its native library cannot load on the JVM, so the app runs on the in-memory store in this
// package. Marker interface: the bound of Realm.createObject/where, as in the real API.
package io.realm;

public interface RealmModel {
}
