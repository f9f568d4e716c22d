// Stand-in for io.realm.RealmQuery (Realm Java 5.x, not served by Maven Central; the real one
// runs in the native library). Filters one in-memory table of the stand-in Realm by field values
// read through reflection, in the order the objects were created.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {

    private final Class<E> clazz;
    private final List<Object> table;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> clazz, List<Object> table) {
        this.clazz = clazz;
        this.table = table;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = null;
        for (Class<?> c = clazz; c != null && field == null; c = c.getSuperclass()) {
            try {
                field = c.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        if (field == null) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
        }
        field.setAccessible(true);
        fields.add(field);
        values.add(value);
        return this;
    }

    /** The first match, or null when nothing matches. */
    public E findFirst() {
        List<E> found = matches();
        return found.isEmpty() ? null : found.get(0);
    }

    /** Live results: they show the table as it is whenever they are read. */
    public RealmResults<E> findAll() {
        RealmQuery<E> copy = new RealmQuery<>(clazz, table);
        copy.fields.addAll(fields);
        copy.values.addAll(values);
        return new RealmResults<>(copy);
    }

    public long count() {
        return matches().size();
    }

    @SuppressWarnings("unchecked")
    List<E> matches() {
        List<E> found = new ArrayList<>();
        synchronized (table) {
            for (Object object : table) {
                boolean match = true;
                for (int i = 0; i < fields.size() && match; i++) {
                    try {
                        Object value = fields.get(i).get(object);
                        match = value != null && value.equals(values.get(i));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
                if (match) {
                    found.add((E) object);
                }
            }
        }
        return found;
    }

    /** Removes the given objects (by identity) from the table; true if any was there. */
    boolean delete(List<E> objects) {
        boolean removed = false;
        for (Object object : objects) {
            removed |= remove(table, object);
        }
        return removed;
    }

    /** Removes one object (by identity) from a table; true if it was there. */
    static boolean remove(List<Object> table, Object object) {
        boolean removed = false;
        synchronized (table) {
            for (int i = 0; i < table.size() && !removed; i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    removed = true;
                }
            }
        }
        if (object instanceof RealmObject) {
            ((RealmObject) object).realmTable = null;
        }
        return removed;
    }
}
