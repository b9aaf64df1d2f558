/*
 * Measures the display once, when it is built from an Activity, storing the pixel size, the size
 * in dp and the physical diagonal in inches. size scales text against a reference screen height
 * chosen by orientation and screen size. getService builds endpoint URLs from a configurable base.
 * getH and getW derive one side of a box from an aspect ratio. All results come from the values
 * stored by the constructor, so the object must be created after the Activity has its window
 * manager.
 */
package com.melvelix.badan4thai;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Set {

    /**
     * The two Diff fields hold the reference screen size in dp, chosen anew on every size call.
     */
    float widthDp, heightDp, widthDpi, heightDpi, widthInches, heightInches, DiffwidthDp, DiffheightDp;
    double diagonalInches;
    float scaleFactor;
    Activity activity;

    public Set(Activity activity) {
        this.activity = activity;

        final WindowManager windowManager = (WindowManager)
                activity.getSystemService(Context.WINDOW_SERVICE);

        // Pixel size of the default display; size compares these two values to decide orientation.
        width = windowManager.getDefaultDisplay().getWidth();
        height = windowManager.getDefaultDisplay().getHeight();


        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        heightPixels = displayMetrics.heightPixels;
        // density is pixels per dp, so a 1920 px tall screen at density 2.0 is 960 dp tall.
        scaleFactor = displayMetrics.density;


        widthPixels = displayMetrics.widthPixels;
        heightPixels = displayMetrics.heightPixels;

        // Find the ideal Dp w,h
        heightDp = heightPixels / scaleFactor;
        widthDp = widthPixels / scaleFactor;

        // Find the ideal inches w,h
        widthDpi = displayMetrics.xdpi;
        heightDpi = displayMetrics.ydpi;

        // xdpi and ydpi are physical pixel densities, so dividing pixels by them gives inches. For
        // example, 1080 by 1920 px at 480 dpi gives 2.25 by 4 inches and a diagonal of about 4.59
        // inches.
        widthInches = widthPixels / widthDpi;
        heightInches = heightPixels / heightDpi;

        diagonalInches = Math.sqrt((widthInches * widthInches)
                + (heightInches * heightInches));

    }

    /**
     * Field initializers run before the constructor body, so these zero defaults do not overwrite
     * the values the constructor assigns.
     */
    int width = 0, height = 0, widthPixels, heightPixels;

    public float getHeightDp() {
        return heightDp;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    // Scales a text size relative to a reference screen height in dp
    public float size(float textSize) {

        // Screens at most 800 px tall and under 6 inches diagonal use a reference height of 800 dp
        // in portrait or 560 dp in landscape; all other screens use 592 or 360. The text size is
        // multiplied by heightDp over that reference. For example, size(18) returns about 19.46
        // with heightDp 640 and reference 592, and returns 9 with heightDp 400 and reference 800.
        if (height >= width) {
            if (height < 801 && diagonalInches < 6.0) {
                DiffwidthDp = 560;
                DiffheightDp = 800;
            } else {
                DiffwidthDp = 360;
                DiffheightDp = 592;
            }
        } else {

            if (height < 801 && diagonalInches < 6.0) {
                DiffwidthDp = 800;
                DiffheightDp = 560;
            } else {
                DiffwidthDp = 592;
                DiffheightDp = 360;
            }
        }
        return (textSize / DiffheightDp) * heightDp;
    }


    /**
     * The base comes from the badan.service system property, or the built-in default when it is
     * unset. A known type, matched ignoring case, appends its path; any other type returns the
     * bare base. Mapping and Province give the same path.
     */
    public String getService(String type) {
        // The system property badan.service points the app at another server (runs and tests).
        String url = System.getProperty("badan.service", "http://badan.example/badan4thai");
        if (type.equalsIgnoreCase("PhoneNumber")) {
            url = url + "/contact";
        } else if (type.equalsIgnoreCase("Send")) {
            url = url + "/suggestion";
        } else if (type.equalsIgnoreCase("Mapping")) {
            url = url + "/ProvinceMapping";
        }else if (type.equalsIgnoreCase("Province")) {
            url = url + "/ProvinceMapping";
        } else if (type.equalsIgnoreCase("Knowledge")) {
            url = url + "/badanKnowledge";
        } else if (type.equalsIgnoreCase("SearchBadan")) {
            url = url + "/SearchBadan";
        } else if (type.equalsIgnoreCase("SpinProvince")) {
            url = url + "/badanProvince";
        } else if (type.equalsIgnoreCase("SpinAmphor")) {
            url = url + "/badanAmpher";
        } else if (type.equalsIgnoreCase("SpinTambon")) {
            url = url + "/badantambol";
        } else if (type.equalsIgnoreCase("Detail")) {
            url = url + "/wellDetail";
        } else if (type.equalsIgnoreCase("GeoLocate")) {
            url = url + "/geolocate";
        } else if (type.equalsIgnoreCase("DrillService")) {
            url = url + "/drillService";
        }
        return url;
    }

    /**
     * Height for a given width at ratioWidth to ratioHeight, truncated to int; 16, 9 and 1600 give
     * 900. A zero ratioWidth makes ratio 0, which returns width unchanged. Because the division is
     * in float, a zero ratioHeight throws nothing.
     */
    public int getH(int ratioWidth , int ratioHeight , int width){
        float ratio = (float) ratioWidth / ratioHeight;
        return ratio > 0 ? (int) (width / ratio) : width;
    }

    /**
     * Width for a given height at the same ratio; 16, 9 and 900 give 1600.
     */
    public int getW(int ratioWidth , int ratioHeight , int height){
        float ratio = (float) ratioWidth / ratioHeight;
        return ratio > 0 ? (int) (height * ratio) : height;
    }
}
