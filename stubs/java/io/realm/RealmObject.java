// Stand-in for Realm: base class of the objects kept in the stand-in Realm's in-memory store.
package io.realm;

public abstract class RealmObject {
}
