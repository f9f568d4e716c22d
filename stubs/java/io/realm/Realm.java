// Stand-in for io.realm.Realm (Realm Java 5.x). Realm 5 is not served by Maven Central and its
// native library (librealm-jni) cannot load on the JVM, so this keeps the objects in memory: one
// store per file (the app's files folder given to init + the configuration name) for the whole
// process, as the real one keeps one file, one table (list) per model class. As in the real one,
// getDefaultInstance hands each thread its one instance over a file and counts the calls; close
// counts down and closes the instance when the count reaches zero. Objects
// made by createObject are the stored rows themselves (no copies), queries read their fields by
// reflection. Write transactions are serialised by a lock on the store; an exception inside one
// propagates but is not rolled back, and writes outside a transaction are allowed.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<String, Map<Class<?>, List<Object>>> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;
    private static String directory = "";
    private static final ThreadLocal<Map<String, Realm>> threadInstances = ThreadLocal.withInitial(HashMap::new);

    private final Map<Class<?>, List<Object>> store;
    private final Map<String, Realm> thread;
    private final String path;
    private int count;
    private volatile boolean closed;

    private Realm(String path) {
        synchronized (stores) {
            Map<Class<?>, List<Object>> existing = stores.get(path);
            if (existing == null) {
                existing = new HashMap<>();
                stores.put(path, existing);
            }
            store = existing;
        }
        this.path = path;
        thread = threadInstances.get();
    }

    /** Like the real one, sets up the "default.realm" configuration unless one is already set. */
    public static synchronized void init(Context context) {
        directory = context.getFilesDir().getPath();
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /** This thread's instance over the store named by the default configuration, counted once more. */
    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        String path = directory + "/" + defaultConfiguration.name;
        Realm realm = threadInstances.get().get(path);
        if (realm == null) {
            realm = new Realm(path);
            threadInstances.get().put(path, realm);
        }
        realm.count++;
        return realm;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (store) {
            transaction.execute(this);
        }
    }

    /**
     * The real one runs the transaction on a worker thread. No caller passes completion callbacks,
     * so here it runs at once on the calling thread, which also makes its writes visible to the
     * next read.
     */
    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkOpen();
        E object = newInstance(clazz);
        add(clazz, object);
        return object;
    }

    /** Creates the object with its @PrimaryKey field set to primaryKeyValue. */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkOpen();
        E object = newInstance(clazz);
        Field key = null;
        for (Class<?> c = clazz; c != null && key == null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    key = f;
                }
            }
        }
        if (key == null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' does not have a primary key defined");
        }
        try {
            key.setAccessible(true);
            key.set(object, primaryKeyValue);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        add(clazz, object);
        return object;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz, table(clazz));
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Counts down one getDefaultInstance; at zero the instance closes (the store stays) and the
     * thread's next getDefaultInstance opens a new one.
     */
    public void close() {
        synchronized (Realm.class) {
            if (count > 0 && --count == 0) {
                closed = true;
                thread.remove(path);
            }
        }
    }

    private List<Object> table(Class<?> clazz) {
        synchronized (store) {
            List<Object> table = store.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                store.put(clazz, table);
            }
            return table;
        }
    }

    private void add(Class<?> clazz, Object object) {
        List<Object> table = table(clazz);
        synchronized (table) {
            table.add(object);
        }
        if (object instanceof RealmObject) {
            ((RealmObject) object).realmTable = table;
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + clazz.getName(), e);
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
