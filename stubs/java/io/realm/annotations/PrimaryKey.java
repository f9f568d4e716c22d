// Stand-in for io.realm.annotations.PrimaryKey (Realm Java 5.x, not served by Maven Central).
// Kept at run time (the real one is CLASS-retained) because the in-memory Realm finds the field
// by reflection when Realm.createObject(Class, Object primaryKey) sets it.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
