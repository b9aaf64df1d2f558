/*
 * Gson fills this model from a contact JSON document: an id, an update stamp, a list of contacts
 * each holding phone entries in groups, and one address block. It holds data only, and keys
 * missing from the JSON leave their fields null.
 */
package com.melvelix.badan4thai.model;

import com.google.gson.annotations.SerializedName;

public class ContactAPI {

    @SerializedName("id")
    public String id;

    @SerializedName("lastUpdate")
    public String lastUpdate;

    /**
     * The JSON key is the singular "contact", though it fills an array.
     */
    @SerializedName("contact")
    public Contact[] contacts;

    @SerializedName("address")
    public Address address;

    public class Address {

        @SerializedName("id")
        public String id;

        @SerializedName("title")
        public String title;

        @SerializedName("email")
        public String email;

        @SerializedName("address")
        public String address;


    }

    public class Contact {

        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("tel_group")
        public TelGroup[] tel_groups;

        public class TelGroup {

            @SerializedName("id")
            public String id;

            @SerializedName("tel")
            public String tel;
        }

    }


}
