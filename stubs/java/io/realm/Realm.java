// Stand-in for Realm: an in-memory object store, one per application (a new Application object
// starts empty), kept as one list per class. Changes must happen inside a transaction.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class Realm {
    private static final Map<Context, Realm> STORES = new WeakHashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private boolean inTransaction;

    private Realm() {
    }

    public static Realm getInstance(Context context) {
        Context application = context.getApplicationContext();
        synchronized (STORES) {
            Realm realm = STORES.get(application);
            if (realm == null) {
                realm = new Realm();
                STORES.put(application, realm);
            }
            return realm;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, table(clazz));
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    /** Makes a new E with its no-argument constructor and adds it to the store. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        table(clazz).add(object);
        return object;
    }

    void checkInTransaction() {
        if (!inTransaction) throw new IllegalStateException("Not in a transaction");
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }
}
