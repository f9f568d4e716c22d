// Stand-in for io.realm.annotations.RealmModule (Realm Java 5.x, not served by Maven Central).
// The in-memory Realm keeps every model class, so a module selects nothing; the annotation only
// has to exist for the classes that carry it.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {
}
