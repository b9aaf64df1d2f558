/*
 * Builds the home screen: onCreate inflates the layout and sizes fonts, margins and the four menu
 * buttons from the screen measurements held by a Set, then wires each button to open its own
 * screen. On Android 6.0 and later the first three buttons need a runtime permission. Their
 * listeners record which button was pressed in click and go through CheckPermission. If the system
 * has to ask the user, the answer arrives in onRequestPermissionsResult, which reads click again
 * to pick the screen. The fourth button always opens its screen directly.
 */
package com.melvelix.badan4thai;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    /**
     * Screen measurements, built in onCreate before any of the sizing below reads them.
     */
    Set set;
    ImageView logo,
            menu_search, menu_map, menu_water, menu_message;
    LinearLayout layout, bt1, bt2, bt3, bt4;
    TextView text_logo1, text_logo2, text_logo3,
            text_menu1, text_menu2, text_menu3, text_menu4;
    Typeface tf;
    /**
     * Holds the menu number last passed to CheckPermission.
     */
    int menu = 0;
    /**
     * Which button was pressed last, 1 to 4. The permission callback depends on it because every
     * request uses the same request code.
     */
    int click = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must come before every set.width, set.height and set.size call below, since it reads the
        // display through this Activity's window manager.
        set = new Set(this);

        // Loaded once and applied in bold to all seven text views below.
        tf = Typeface.createFromAsset(getAssets(), "fonts/SukhumvitSet.ttc");

        text_logo1 = (TextView) findViewById(R.id.text_logo1);
        text_logo2 = (TextView) findViewById(R.id.text_logo2);
        text_logo3 = (TextView) findViewById(R.id.text_logo3);

        text_menu1 = (TextView) findViewById(R.id.text_menu1);
        text_menu2 = (TextView) findViewById(R.id.text_menu2);
        text_menu3 = (TextView) findViewById(R.id.text_menu3);
        text_menu4 = (TextView) findViewById(R.id.text_menu4);

        logo = (ImageView) findViewById(R.id.logo);

        menu_search = (ImageView) findViewById(R.id.menu_search);
        menu_map = (ImageView) findViewById(R.id.menu_map);
        menu_water = (ImageView) findViewById(R.id.menu_water);
        menu_message = (ImageView) findViewById(R.id.menu_message);
        layout = (LinearLayout) findViewById(R.id.layout);
        bt1 = (LinearLayout) findViewById(R.id.bt1);
        bt2 = (LinearLayout) findViewById(R.id.bt2);
        bt3 = (LinearLayout) findViewById(R.id.bt3);
        bt4 = (LinearLayout) findViewById(R.id.bt4);


        // bt1 keeps the params from its layout and only has its width and height overwritten, so
        // unlike bt2 to bt4 it gets no top margin. For example, a 1080 by 1920 px screen gives 720
        // by 174 px, since the integer division 1920 / 11 drops the fraction.
        bt1.getLayoutParams().width = (int) ((set.width / 1.5));
        bt1.getLayoutParams().height = set.height / 11;

        text_logo1.setTypeface(tf, Typeface.BOLD);
        text_logo2.setTypeface(tf, Typeface.BOLD);
        text_logo3.setTypeface(tf, Typeface.BOLD);

        text_menu1.setTypeface(tf, Typeface.BOLD);
        text_menu2.setTypeface(tf, Typeface.BOLD);
        text_menu3.setTypeface(tf, Typeface.BOLD);
        text_menu4.setTypeface(tf, Typeface.BOLD);

        // setTextSize takes scaled pixels, and set.size scales each base size by the screen height
        // in dp, so text grows on taller screens.
        text_logo1.setTextSize(set.size(33));
        text_logo2.setTextSize(set.size(15));
        text_logo3.setTextSize(set.size(15));

        text_menu1.setTextSize(set.size(18));
        text_menu2.setTextSize(set.size(18));
        text_menu3.setTextSize(set.size(18));
        text_menu4.setTextSize(set.size(18));

        text_logo1.setShadowLayer(2, 1, 1, Color.BLACK);
        text_logo2.setShadowLayer(2, 1, 1, Color.BLACK);
        text_logo3.setShadowLayer(2, 1, 1, Color.BLACK);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are fractions of the screen height in pixels, truncated to int; for example,
        // 1920 px gives a 75 px top margin here.
        lp1.topMargin = (int) (set.height * 0.0390625);

        layout.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.topMargin = (int) ((set.height * 0.010416666666666666));
        // One params object is shared by both views, so any later change to lp2 affects both.
        text_logo1.setLayoutParams(lp2);
        text_logo2.setLayoutParams(lp2);


        LinearLayout.LayoutParams lp3_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Also derived from height, not width: a 1920 px tall screen gives an 80 px indent for
        // each menu label.
        lp3_text.leftMargin = (int) (set.height * 0.041666666666666664);
        text_menu1.setLayoutParams(lp3_text);
        text_menu2.setLayoutParams(lp3_text);
        text_menu3.setLayoutParams(lp3_text);
        text_menu4.setLayoutParams(lp3_text);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Icon indent, again from height: 1920 px gives 70 px.
        lp3.leftMargin = (int) (set.height * 0.036458333333333336);
        menu_search.setLayoutParams(lp3);
        menu_map.setLayoutParams(lp3);
        menu_water.setLayoutParams(lp3);
        menu_message.setLayoutParams(lp3);

        // Gives bt2 to bt4 the same size as bt1 plus a top gap, which is 40 px on a 1920 px tall
        // screen.
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams((int) (set.width / 1.5), set.height / 11);
        lp4.topMargin = (int) ((set.height * 0.020833333333333332));

        bt2.setLayoutParams(lp4);
        bt3.setLayoutParams(lp4);
        bt4.setLayoutParams(lp4);

        // Before Android 6.0, permissions are granted at install time, so the map screen opens at
        // once. From 6.0 on, location access is checked first and 1 is passed as menu.
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click = 1;
                if (click == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        CheckPermission("android.permission.ACCESS_FINE_LOCATION", 1);
                    } else {
                        Intent i = new Intent(MainActivity.this, MapActivity.class);
                        startActivity(i);
                    }
                }
            }
        });

        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click = 2;
                if (click == 2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // bt2 and bt3 both need write access to external storage before their
                        // screens open.
                        CheckPermission("android.permission.WRITE_EXTERNAL_STORAGE", 2);
                    } else {
                        Intent i = new Intent(MainActivity.this, MappingActivity.class);
                        startActivity(i);
                    }
                }
            }
        });

        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click = 3;
                if (click == 3) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        CheckPermission("android.permission.WRITE_EXTERNAL_STORAGE", 3);
                    } else {
                        Intent i = new Intent(MainActivity.this, KnowledgeActivity.class);
                        startActivity(i);
                    }
                }
            }
        });

        // The contact screen needs no runtime permission, so it opens on every Android version.
        bt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click = 4;
                if (click == 4) {
                    Intent i = new Intent(MainActivity.this, ContactActivity.class);
                    startActivity(i);
                }
            }
        });

    }

    /**
     * Every request in this class uses code 123, so the code alone cannot tell which button asked.
     * Instead, click, which the listener set before the request, selects the screen. The
     * permission is checked again rather than read from grantResults. If it was denied, no screen
     * opens and nothing is shown. Any other request code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123: {
                if (click == 1) {
                    if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                        startActivity(new Intent(MainActivity.this, MapActivity.class));
                    }
                } else if (click == 2) {
                    if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                        startActivity(new Intent(MainActivity.this, MappingActivity.class));
                    }
                } else if (click == 3) {
                    if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                        startActivity(new Intent(MainActivity.this, KnowledgeActivity.class));
                    }
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Called from the listeners only on Android 6.0 and later, where checkSelfPermission and
     * requestPermissions exist on Activity. If the permission is already granted, it opens the
     * screen for click at once. Otherwise it starts the system prompt and
     * onRequestPermissionsResult finishes the job. Callers must set click before calling.
     */
    public void CheckPermission(String permission, int menu) {
        this.menu = menu;
        int permissionCheck = checkSelfPermission(permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, 123);
        } else {
            if (click == 1) {
                startActivity(new Intent(MainActivity.this, MapActivity.class));
            } else if (click == 2) {
                startActivity(new Intent(MainActivity.this, MappingActivity.class));
            } else if (click == 3) {
                startActivity(new Intent(MainActivity.this, KnowledgeActivity.class));
            }
        }
    }
}
