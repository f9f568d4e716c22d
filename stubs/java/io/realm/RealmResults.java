// Stand-in for io.realm.RealmResults (Realm Java 5.x, not served by Maven Central; cannot load on
// the JVM). Live like the real one: every read runs its query again on the in-memory table, so
// objects added or deleted later show up (or disappear) in results fetched earlier.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.matches().get(location);
    }

    @Override
    public int size() {
        return query.matches().size();
    }

    public E first() {
        List<E> found = query.matches();
        if (found.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return found.get(0);
    }

    /** Deletes every object these results hold now; true if any was deleted. */
    public boolean deleteAllFromRealm() {
        return query.delete(query.matches());
    }
}
