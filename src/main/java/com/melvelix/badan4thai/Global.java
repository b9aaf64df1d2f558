/*
 * Application subclass that installs multidex on attach and holds image URLs, their names and the
 * orientation mode shared by activities.
 */
package com.melvelix.badan4thai;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class Global extends Application {
    public int orientation = 0;
    public String[] Image;
    public String[] NameOfImage;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
