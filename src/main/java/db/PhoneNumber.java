/*
 * Realm object that keeps one JSON string, read and written through its accessors.
 */
package db;

import io.realm.RealmObject;

public class PhoneNumber extends RealmObject {
    private String jsons;

    public String getJsons() {
        return this.jsons;
    }

    public void setJsons(String jsons) {
        this.jsons = jsons;
    }
}
