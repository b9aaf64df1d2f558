// Stand-in for Realm: a live view of all stored objects of one class; removing from it removes
// from the store (inside a transaction).
package io.realm;

import java.util.AbstractList;
import java.util.List;

public final class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final List<RealmObject> table;

    RealmResults(Realm realm, List<RealmObject> table) {
        this.realm = realm;
        this.table = table;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) table.get(index);
    }

    @Override
    public int size() {
        return table.size();
    }

    @Override
    public E remove(int index) {
        realm.checkInTransaction();
        E removed = get(index);
        table.remove(index);
        return removed;
    }
}
