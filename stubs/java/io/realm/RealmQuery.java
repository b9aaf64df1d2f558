// Stand-in for Realm: a query over one class of the stand-in Realm's store.
package io.realm;

import java.util.List;

public final class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final List<RealmObject> table;

    RealmQuery(Realm realm, List<RealmObject> table) {
        this.realm = realm;
        this.table = table;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, table);
    }
}
