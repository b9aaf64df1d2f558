package com.melvelix.badan4thai;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import badan.service.BadanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: the web service replacement on a free local port, the app pointed at it, and
 * MainActivity under Robolectric. Prints what the home screen shows. Run with
 * mvn -q test -Dtest=Launch (the default test run does not pick it up).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        BadanService service = BadanService.start();
        try {
            System.setProperty("badan.service", service.base());
            System.out.println("Web service replacement: " + service.base());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("Home screen of " + activity.getString(R.string.app_name) + ":");
            print(activity.getWindow().getDecorView());
        } finally {
            service.stop();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
