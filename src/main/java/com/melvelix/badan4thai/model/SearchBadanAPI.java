/*
 * Gson model for an area search result: the area's id, update stamp, location text and colour, the
 * lat/lon vertices that outline it, a list of points each with ids, a type name, location text and
 * coordinates, and a block of drilling figures. It has no logic of its own, and Gson matches each
 * field to the key given in its annotation.
 */
package com.melvelix.badan4thai.model;

import com.google.gson.annotations.SerializedName;

public class SearchBadanAPI {

    @SerializedName("id")
    public String id;

    @SerializedName("lastUpdate")
    public String lastUpdate;

    @SerializedName("location")
    public String location;

    @SerializedName("areaColor")
    public String areaColor;

    /**
     * Vertices keep their JSON order, and a missing lat or lon reads as 0.0, not null, because the
     * fields are primitive doubles.
     */
    @SerializedName("areaPoint")
    public AreaPoint[] areaPoint;

    @SerializedName("point")
    public Point[] point;

    @SerializedName("detail")
    public Detail detail;

    public class AreaPoint {

        @SerializedName("lat")
        public double lat;

        @SerializedName("lon")
        public double lon;

    }

    public class Point {

        @SerializedName("wellId")
        public int wellId;

        @SerializedName("typeId")
        public int typeId;

        @SerializedName("typeName")
        public String typeName;

        @SerializedName("location")
        public String location;

        @SerializedName("lat")
        public double lat;

        @SerializedName("lon")
        public double lon;
    }

    /**
     * Every figure is a String, so callers must parse any value they use as a number.
     */
    public class Detail {

        @SerializedName("deepAVG")
        public String deepAVG;

        @SerializedName("potentialWater")
        public String potentialWater;

        @SerializedName("volumeWater")
        public String volumeWater;

        @SerializedName("durationDrilling")
        public String durationDrilling;

        @SerializedName("wellCount")
        public String wellCount;

        @SerializedName("costDrillingSelf")
        public String costDrillingSelf;

        @SerializedName("costDrillingPrivate")
        public String costDrillingPrivate;

    }
}
