package com.melvelix.badan4thai;
import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.melnykov.fab.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.realm.Realm;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Map screen with a sliding detail panel, a three-level finder (province, then GetAmphor, then
 * GetTambon) and five category filters. Most sizes scale from set.height so proportions hold
 * across screen heights.
 */
public class MapActivity extends FragmentActivity implements OnMapReadyCallback {
    ServiceBadan serviceBadan;
    Detail detail;
    GetProvince getProvince;
    GetAmphor getAmphor;
    GetTambon getTambon;
    ProgressDialog pDialog;
    UI ui;
    TextView text_head, text_head_detail, text_badan, text_factory, text_observe, text_quality, text_watersupply,
            text_d_1, text_d_2, text_d_3, text_d_4, text_d_5, text_d_6, text_r_1, text_r_2, text_r_3, text_r_4, text_r_5, text_r_6,
            text_cancel, text_ok, text_find1, text_find2, text_find3, text_location;
    LinearLayout cancel_button, search_button, find_button1, find_button2, find_button3, layout_slide, layout_arrow, layout_find,
            layout_home, layout_click, layout_inmap;
    LinearLayout layout_filter1, layout_filter2, layout_filter3, layout_filter4, layout_filter5;
    ImageView ic_arrow1, ic_arrow2, ic_arrow3, ic_arrow, home;
    ImageView menu_badan, menu_factory, menu_observe, menu_quality, menu_watersupply;
    FloatingActionButton currentFloat, buttonFloat, buttonFloat2;
    ViewFlipper viewFlipper, viewFlipper2;
    Set set;
    ListView listView;
    /**
     * fil1 to fil5 are the five filter toggles, all on at start. Each filter click flips one and
     * runs setFilter again through a fresh UI task.
     */
    boolean openFind = false, LayoutExpland = false, ListMode = false, fil1 = true, fil2 = true, fil3 = true, fil4 = true,
            fil5 = true, FoundLocation = false, OnlyPolygon = false;
    int AmpherSelected, ProvinceSelect, ProvinceSelected;
    Realm realm;
    Typeface tf, tf_bold;
    Global global;
    int tabProvince = 0;
    Dialog SpinnerDialog;
    GoogleMap googleMap;
    SupportMapFragment supportMapFragment;
    Location location;
    String telnumber = "";
    /**
     * PointTypeID and PointWellId are read by list position, so they must stay index-aligned with
     * the rows shown in listView.
     */
    int PointTypeID[], PointWellId[];
    boolean find = false;
    String station_no[], SelectedWellID = "";
    String image_path[];

    /**
     * Runs LocationSetting again whenever location providers are switched on or off. It is
     * registered in onCreate.
     */
    public class GpsLocationReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                LocationSetting();
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog while setFilter is posted to the main thread.
     */
    private class UI extends AsyncTask<String, String, String> {

        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            pDialog.setMessage("กำลัง Render....");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // setFilter touches the views and the map, so it is posted to the main thread
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    setFilter();
                }
            };
            mainHandler.post(myRunnable);
            // onPostExecute ignores the result. Callers pass "" only so that params[0] exists; an
            // empty params array would throw here.
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
        }
    }

    GpsLocationReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        IntentFilter filter = new IntentFilter("android.location.PROVIDERS_CHANGED");
        receiver = new GpsLocationReceiver();
        registerReceiver(receiver, filter);
        set = new Set(this);
        realm = Realm.getInstance(this);
        tf = Typeface.createFromAsset(getAssets(), "fonts/SukhumvitSet.ttc");
        tf_bold = Typeface.createFromAsset(getAssets(), "fonts/semiBold.ttf");
        pDialog = new ProgressDialog(this);
        global = (Global) getApplicationContext();
        text_head = (TextView) findViewById(R.id.text_head);
        text_head_detail = (TextView) findViewById(R.id.text_head_detail);
        text_badan = (TextView) findViewById(R.id.text_badan);
        text_factory = (TextView) findViewById(R.id.text_factory);
        text_observe = (TextView) findViewById(R.id.text_observe);
        text_quality = (TextView) findViewById(R.id.text_quality);
        text_find1 = (TextView) findViewById(R.id.text_find1);
        text_find2 = (TextView) findViewById(R.id.text_find2);
        text_find3 = (TextView) findViewById(R.id.text_find3);
        text_location = (TextView) findViewById(R.id.text_location);

        text_watersupply = (TextView) findViewById(R.id.text_watersupply);
        text_d_1 = (TextView) findViewById(R.id.text_d_1);
        text_d_2 = (TextView) findViewById(R.id.text_d_2);
        text_d_3 = (TextView) findViewById(R.id.text_d_3);
        text_d_4 = (TextView) findViewById(R.id.text_d_4);
        text_d_5 = (TextView) findViewById(R.id.text_d_5);
        text_d_6 = (TextView) findViewById(R.id.text_d_6);
        text_r_1 = (TextView) findViewById(R.id.text_r_1);
        text_r_2 = (TextView) findViewById(R.id.text_r_2);
        text_r_3 = (TextView) findViewById(R.id.text_r_3);
        text_r_4 = (TextView) findViewById(R.id.text_r_4);
        text_r_5 = (TextView) findViewById(R.id.text_r_5);
        text_r_6 = (TextView) findViewById(R.id.text_r_6);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        viewFlipper2 = (ViewFlipper) findViewById(R.id.viewFlipper2);
        sliding_layout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        layout_find = (LinearLayout) findViewById(R.id.layout_find);
        layout_home = (LinearLayout) findViewById(R.id.layout_home);
        layout_click = (LinearLayout) findViewById(R.id.layout_click);
        find_button1 = (LinearLayout) findViewById(R.id.find_button1);
        find_button2 = (LinearLayout) findViewById(R.id.find_button2);
        find_button3 = (LinearLayout) findViewById(R.id.find_button3);
        cancel_button = (LinearLayout) findViewById(R.id.cancel_button);
        search_button = (LinearLayout) findViewById(R.id.search_button);
        layout_slide = (LinearLayout) findViewById(R.id.layout_slide);
        layout_arrow = (LinearLayout) findViewById(R.id.layout_arrow);
        layout_filter1 = (LinearLayout) findViewById(R.id.layout_filter1);
        layout_filter2 = (LinearLayout) findViewById(R.id.layout_filter2);
        layout_filter3 = (LinearLayout) findViewById(R.id.layout_filter3);
        layout_filter4 = (LinearLayout) findViewById(R.id.layout_filter4);
        layout_filter5 = (LinearLayout) findViewById(R.id.layout_filter5);
        layout_inmap = (LinearLayout) findViewById(R.id.layout_inmap);
        ic_arrow1 = (ImageView) findViewById(R.id.ic_arrow1);
        ic_arrow2 = (ImageView) findViewById(R.id.ic_arrow2);
        ic_arrow3 = (ImageView) findViewById(R.id.ic_arrow3);
        ic_arrow = (ImageView) findViewById(R.id.ic_arrow);
        home = (ImageView) findViewById(R.id.home);
        menu_badan = (ImageView) findViewById(R.id.menu_badan);
        menu_factory = (ImageView) findViewById(R.id.menu_factory);
        menu_observe = (ImageView) findViewById(R.id.menu_observe);
        menu_quality = (ImageView) findViewById(R.id.menu_quality);
        menu_watersupply = (ImageView) findViewById(R.id.menu_watersupply);

        text_cancel = (TextView) findViewById(R.id.text_cancel);
        text_ok = (TextView) findViewById(R.id.text_ok);
        listView = (ListView) findViewById(R.id.listView);
        buttonFloat = (FloatingActionButton) findViewById(R.id.buttonFloat);
        buttonFloat2 = (FloatingActionButton) findViewById(R.id.buttonFloat2);
        currentFloat = (FloatingActionButton) findViewById(R.id.currentFloat);
        // SpinnerDialog is built by setDialog before the find buttons can show it.
        supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        setDialog();
        supportMapFragment.getMapAsync(this);
        text_location.setSelected(true);
        // Panel height is 0.1901… (146/768) of set.height, e.g. 365 px when set.height is 1920.
        // The margins below use the same scaling: 0.015625 is 12/768, i.e. 30 px at 1920.
        sliding_layout.setPanelHeight((int) (set.height * 0.19010416666666666D));
        sliding_layout.setCoveredFadeColor(0x00000000);
        // Dragging is off by default. The layout_slide listener enables it only while a finger is
        // down there, and onPanelExpanded enables it while expanded, so elsewhere the panel does
        // not take touches.
        sliding_layout.setTouchEnabled(false);
        layout_slide.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sliding_layout.setTouchEnabled(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    sliding_layout.setTouchEnabled(false);
                }
                // Returning false leaves the event unconsumed, so the panel itself still receives
                // the drag.
                return false;
            }
        });
        // One white arrow bitmap is shared by all four arrow views.
        Bitmap bitmap = Util.changeImageColor(Util.convertDrawableToBitmap(getResources().getDrawable(R.mipmap.ic_arrow)), Color.parseColor("#ffffff"));
        ic_arrow1.setImageBitmap(bitmap);
        ic_arrow2.setImageBitmap(bitmap);
        ic_arrow3.setImageBitmap(bitmap);
        ic_arrow.setImageBitmap(bitmap);
        // ic_arrow_param is one shared object set on all six text_d views. Changing it later
        // changes all of them.
        LinearLayout.LayoutParams ic_arrow_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ic_arrow_param.bottomMargin = (int) (set.height * 0.005208333333333333D);
        ic_arrow_param.topMargin = (int) (set.height * 0.015625D);
        ic_arrow_param.leftMargin = (int) (set.height * 0.015625D);
        LinearLayout.LayoutParams float_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        float_param.bottomMargin = (int) (set.height * 0.005208333333333333D);
        float_param.topMargin = (int) (set.height * 0.015625D);
        float_param.leftMargin = (int) (set.height * 0.0010416666666666667D);
        text_d_1.setLayoutParams(ic_arrow_param);
        text_d_2.setLayoutParams(ic_arrow_param);
        text_d_3.setLayoutParams(ic_arrow_param);
        text_d_4.setLayoutParams(ic_arrow_param);
        text_d_5.setLayoutParams(ic_arrow_param);
        text_d_6.setLayoutParams(ic_arrow_param);
        text_r_1.setLayoutParams(float_param);
        text_r_2.setLayoutParams(float_param);
        text_r_3.setLayoutParams(float_param);
        text_r_4.setLayoutParams(float_param);
        text_r_5.setLayoutParams(float_param);
        text_r_6.setLayoutParams(float_param);
        text_d_1.setTextSize(set.size(13.0F));
        text_d_2.setTextSize(set.size(13.0F));
        text_d_3.setTextSize(set.size(13.0F));
        text_d_4.setTextSize(set.size(13.0F));
        text_d_5.setTextSize(set.size(13.0F));
        text_d_6.setTextSize(set.size(13.0F));
        text_r_1.setTextSize(set.size(13.0F));
        text_r_2.setTextSize(set.size(13.0F));
        text_r_3.setTextSize(set.size(13.0F));
        text_r_4.setTextSize(set.size(13.0F));
        text_r_5.setTextSize(set.size(13.0F));
        text_r_6.setTextSize(set.size(13.0F));
        text_d_1.setTypeface(tf, Typeface.BOLD);
        text_d_2.setTypeface(tf, Typeface.BOLD);
        text_d_3.setTypeface(tf, Typeface.BOLD);
        text_d_4.setTypeface(tf, Typeface.BOLD);
        text_d_5.setTypeface(tf, Typeface.BOLD);
        text_d_6.setTypeface(tf, Typeface.BOLD);
        text_r_1.setTypeface(tf, Typeface.BOLD);
        text_r_2.setTypeface(tf, Typeface.BOLD);
        text_r_3.setTypeface(tf, Typeface.BOLD);
        text_r_4.setTypeface(tf, Typeface.BOLD);
        text_r_5.setTypeface(tf, Typeface.BOLD);
        text_r_6.setTypeface(tf, Typeface.BOLD);
        text_d_1.setText("จำนวนบ่อ");
        text_d_2.setText("ความลึกเฉลี่ย");
        text_d_3.setText("ปริมาณน้ำบาดาล");
        text_d_4.setText("ค่าใช้จ่ายการขุดเจาะทำเอง");
        text_d_5.setText("ค่าใช้จ่ายการขุดเจาะจ้างทำ");
        text_d_6.setText("ระยะเวลาการขุดเจาะ");
        // This " : -" placeholder trims to 3 characters. The text_r_4 click needs more than 7, so
        // the placeholder never starts a copy.
        text_r_1.setText(" : " + "-");
        text_r_2.setText(" : " + "-");
        text_r_3.setText(" : " + "-");
        text_r_4.setText(" : " + "-");
        text_r_5.setText(" : " + "-");
        text_r_6.setText(" : " + "-");
        LinearLayout.LayoutParams LayoutBt2param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LayoutBt2param.bottomMargin = (int) (set.height * 0.020833333333333332D);
        LayoutBt2param.topMargin = (int) (set.height * 0.015625D);
        LayoutBt2param.leftMargin = (int) (set.height * 0.036458333333333336D);
        LayoutBt2param.rightMargin = (int) (set.height * 0.015625D);
        LayoutBt2param.weight = 1.0F;

        cancel_button.setLayoutParams(LayoutBt2param);
        LinearLayout.LayoutParams LayoutBtparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LayoutBtparam.bottomMargin = (int) (set.height * 0.020833333333333332D);
        LayoutBtparam.topMargin = (int) (set.height * 0.015625D);
        LayoutBtparam.leftMargin = (int) (set.height * 0.015625D);
        LayoutBtparam.rightMargin = (int) (set.height * 0.036458333333333336D);
        LayoutBtparam.weight = 1.0F;
        search_button.setLayoutParams(LayoutBtparam);
        LinearLayout.LayoutParams LayoutOpparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LayoutOpparam.bottomMargin = (int) (set.height * 0.005208333333333333D);
        LayoutOpparam.topMargin = (int) (set.height * 0.015625D);
        LayoutOpparam.leftMargin = (int) (set.height * 0.036458333333333336D);
        LayoutOpparam.rightMargin = (int) (set.height * 0.036458333333333336D);
        find_button1.setLayoutParams(LayoutOpparam);
        find_button2.setLayoutParams(LayoutOpparam);
        find_button3.setLayoutParams(LayoutOpparam);
        // Buttons 2 and 3 start dimmed. Their clicks act only once ProvinceSelected or
        // AmpherSelected is non-zero.
        find_button2.setBackgroundResource(R.drawable.black_sq_style);
        find_button3.setBackgroundResource(R.drawable.black_sq_style);
        text_find2.setTextColor(Color.parseColor("#BBBBBB"));
        text_find3.setTextColor(Color.parseColor("#BBBBBB"));
        findViewById(R.id.find_button1).getBackground().setAlpha(180);
        findViewById(R.id.find_button2).getBackground().setAlpha(180);
        findViewById(R.id.find_button3).getBackground().setAlpha(180);
        FrameLayout.LayoutParams buttonParam = new FrameLayout.LayoutParams(-2, -2);
        buttonParam.gravity = (Gravity.CENTER | Gravity.BOTTOM | Gravity.RIGHT);
        buttonParam.rightMargin = (int) (set.height * 0.0078125D);
        // Example at set.height 1920: currentFloat sits 580 px above the bottom, and buttonFloat2
        // sits 390 px above it (0.203125 is 156/768).
        buttonParam.bottomMargin = (int) (set.height * 0.3020833333333333D);
        currentFloat.setLayoutParams(buttonParam);
        currentFloat.setType(0);
        FrameLayout.LayoutParams buttonParam2 = new FrameLayout.LayoutParams(-2, -2);
        buttonParam2.gravity = (Gravity.CENTER | Gravity.BOTTOM | Gravity.RIGHT);
        buttonParam2.rightMargin = (int) (set.height * 0.0078125D);
        buttonParam2.bottomMargin = (int) (set.height * 0.203125D);
        buttonFloat2.setLayoutParams(buttonParam2);
        buttonFloat2.setType(0);
        text_head.setTypeface(tf, Typeface.BOLD);
        text_head_detail.setTypeface(tf, Typeface.BOLD);
        text_badan.setTypeface(tf, Typeface.BOLD);
        text_factory.setTypeface(tf, Typeface.BOLD);
        text_observe.setTypeface(tf, Typeface.BOLD);
        text_quality.setTypeface(tf, Typeface.BOLD);
        text_watersupply.setTypeface(tf, Typeface.BOLD);
        text_cancel.setTypeface(tf, Typeface.BOLD);
        text_ok.setTypeface(tf, Typeface.BOLD);
        text_find1.setTypeface(tf, Typeface.BOLD);
        text_find2.setTypeface(tf, Typeface.BOLD);
        text_find3.setTypeface(tf, Typeface.BOLD);
        text_location.setTypeface(tf, Typeface.BOLD);
        text_cancel.setTextSize(set.size(15.0F));
        text_ok.setTextSize(set.size(15.0F));
        text_head.setTextSize(set.size(20.0F));
        text_head_detail.setTextSize(set.size(15.0F));
        text_badan.setTextSize(set.size(10.0F));
        text_factory.setTextSize(set.size(10.0F));
        text_observe.setTextSize(set.size(10.0F));
        text_quality.setTextSize(set.size(10.0F));
        text_watersupply.setTextSize(set.size(10.0F));
        text_find1.setTextSize(set.size(15.0F));
        text_find2.setTextSize(set.size(15.0F));
        text_find3.setTextSize(set.size(15.0F));
        text_location.setTextSize(set.size(13.0F));
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(-2, -2);
        layoutParam.leftMargin = (int) (set.height * 0.015625D);
        text_head_detail.setLayoutParams(layoutParam);
        findViewById(R.id.layout_click).getBackground().setAlpha(200);
        text_find1.setText("ระยะรอบตัว 2 กม.");
        text_find1.setTextColor(Color.parseColor("#046ad9"));
        find_button1.setBackgroundResource(R.drawable.layout_selector_white_button);
        // This default finder state is the same one that buttonFloat2 restores.
        ic_arrow1.setColorFilter(ic_arrow1.getContext().getResources().getColor(R.color.Original), PorterDuff.Mode.SRC_ATOP);

        layout_filter1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!fil1) {
                    fil1 = true;
                    // fil1 swaps to a separate gray drawable. The other filters tint their own
                    // icon to #BABABA instead.
                    menu_badan.setImageResource(R.mipmap.menu_badan);
                } else {
                    fil1 = false;
                    menu_badan.setImageResource(R.mipmap.menu_badan_gray);
                }
                // Any running UI task is cancelled before a new one starts, so ui always refers to
                // the latest click.
                if (ui != null && ui.getStatus() == AsyncTask.Status.RUNNING) {
                    ui.cancel(true);
                }
                ui = new UI();
                ui.execute("");
            }
        });
        layout_filter2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!fil2) {
                    fil2 = true;
                    menu_factory.setImageResource(R.mipmap.menu_factory);
                } else {
                    fil2 = false;
                    Bitmap bitmap = Util.changeImageColor(Util.convertDrawableToBitmap(getResources().getDrawable(R.mipmap.menu_factory)), Color.parseColor("#BABABA"));
                    menu_factory.setImageBitmap(bitmap);
                }
                if (ui != null && ui.getStatus() == AsyncTask.Status.RUNNING) {
                    ui.cancel(true);
                }
                ui = new UI();
                ui.execute("");
            }
        });
        layout_filter3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!fil3) {
                    fil3 = true;
                    menu_observe.setImageResource(R.mipmap.menu_observe);
                } else {
                    fil3 = false;
                    Bitmap bitmap = Util.changeImageColor(Util.convertDrawableToBitmap(getResources().getDrawable(R.mipmap.menu_observe)), Color.parseColor("#BABABA"));
                    menu_observe.setImageBitmap(bitmap);
                }
                if (ui != null && ui.getStatus() == AsyncTask.Status.RUNNING) {
                    ui.cancel(true);
                }
                ui = new UI();
                ui.execute("");
            }
        });
        layout_filter4.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!fil4) {
                    fil4 = true;
                    menu_quality.setImageResource(R.mipmap.menu_quality);
                } else {
                    fil4 = false;
                    Bitmap bitmap = Util.changeImageColor(Util.convertDrawableToBitmap(getResources().getDrawable(R.mipmap.menu_quality)), Color.parseColor("#BABABA"));
                    menu_quality.setImageBitmap(bitmap);

                }
                // Only this filter sets OnlyPolygon, and nothing in these handlers clears it.
                OnlyPolygon = true;
                if (ui != null && ui.getStatus() == AsyncTask.Status.RUNNING) {
                    ui.cancel(true);
                }
                ui = new UI();
                ui.execute("");
            }
        });
        layout_filter5.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!fil5) {
                    fil5 = true;
                    menu_watersupply.setImageResource(R.mipmap.menu_watersupply);
                } else {
                    fil5 = false;
                    Bitmap bitmap = Util.changeImageColor(Util.convertDrawableToBitmap(getResources().getDrawable(R.mipmap.menu_watersupply)), Color.parseColor("#BABABA"));
                    menu_watersupply.setImageBitmap(bitmap);
                }
                if (ui != null && ui.getStatus() == AsyncTask.Status.RUNNING) {
                    ui.cancel(true);
                }
                ui = new UI();
                ui.execute("");
            }
        });
        buttonFloat.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Acts only in map mode. currentFloat and layout_home are the ways back.
                if (!ListMode) {
                    ListMode = true;
                    viewFlipper2.setInAnimation(MapActivity.this, R.anim.from_middle);
                    viewFlipper2.setOutAnimation(MapActivity.this, R.anim.to_middle);
                    viewFlipper2.setDisplayedChild(1);
                    currentFloat.setImageResource(R.mipmap.ic_map);
                    buttonFloat.setVisibility(View.GONE);
                    buttonFloat2.setVisibility(View.GONE);
                    Bitmap bitmap = Util.changeImageColor(Util.convertDrawableToBitmap(getResources().getDrawable(R.mipmap.ic_arrow)), Color.parseColor("#ffffff"));
                    home.setImageBitmap(bitmap);
                    home.setRotation(180);
                    // The find panel is closed on entering list mode.
                    if (openFind) {
                        openFind = false;
                        viewFlipper.setInAnimation(MapActivity.this, R.anim.slide_in_from_down);
                        viewFlipper.setOutAnimation(MapActivity.this, R.anim.slide_out_to_down);
                        viewFlipper.setDisplayedChild(0);
                    }
                    // Pushes both floats down by 0.2864… of set.height (220/768, e.g. 550 px at
                    // 1920). The map-mode handlers reset translation to 0.
                    currentFloat.animate().translationY((int) (set.height * 0.2864583333333333D)).setDuration(100L);
                    buttonFloat2.animate().translationY((int) (set.height * 0.2864583333333333D)).setDuration(100L);
                    // LayoutExpland is left true here. onPanelCollapsed clears it once the panel
                    // has collapsed.
                    if (LayoutExpland) {
                        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
            }
        });
        buttonFloat2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Restores the default finder label and style, clears the shown location, then
                // looks up the location again.
                text_find1.setText("ระยะรอบตัว 2 กม.");
                text_find1.setTextColor(Color.parseColor("#046ad9"));
                find_button1.setBackgroundResource(R.drawable.layout_selector_white_button);
                ic_arrow1.setColorFilter(ic_arrow1.getContext().getResources().getColor(R.color.Original), PorterDuff.Mode.SRC_ATOP);
                text_location.setText("");
                FoundLocation = false;
                LocationSetting();

            }
        });
        currentFloat.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (ListMode) {
                    ListMode = false;
                    viewFlipper2.setInAnimation(MapActivity.this, R.anim.from_middle);
                    viewFlipper2.setOutAnimation(MapActivity.this, R.anim.to_middle);
                    viewFlipper2.setDisplayedChild(0);
                    currentFloat.setImageResource(R.mipmap.ic_compass);
                    buttonFloat2.setVisibility(View.VISIBLE);
                    buttonFloat.setVisibility(View.VISIBLE);
                    home.setImageResource(R.mipmap.ic_home);
                    home.setRotation(0);
                    currentFloat.animate().translationY((int) (set.height * 0.0D)).setDuration(100L);
                    buttonFloat2.animate().translationY((int) (set.height * 0.0D)).setDuration(100L);
                } else {
                    // In map mode this recenters the camera at zoom 15 on the GPSTracker location.
                    GPSTracker gpsTracker = new GPSTracker(MapActivity.this);
                    Location location = gpsTracker.getLocation();
                    LatLng LatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng, 15.0F));
                }
            }
        });
        layout_find.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!openFind) {
                    openFind = true;
                    buttonFloat.setVisibility(View.GONE);
                    viewFlipper.setInAnimation(MapActivity.this, R.anim.slide_in_from_top);
                    viewFlipper.setOutAnimation(MapActivity.this, R.anim.slide_out_to_top);
                    viewFlipper.setDisplayedChild(1);
                    // The find panel and the expanded detail panel are exclusive. Opening find
                    // collapses the panel, and onPanelExpanded closes find.
                    if (LayoutExpland) {
                        LayoutExpland = false;
                        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                } else {
                    openFind = false;
                    buttonFloat.setVisibility(View.VISIBLE);
                    viewFlipper.setInAnimation(MapActivity.this, R.anim.slide_in_from_down);
                    viewFlipper.setOutAnimation(MapActivity.this, R.anim.slide_out_to_down);
                    viewFlipper.setDisplayedChild(0);
                }
            }
        });
        layout_home.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (ListMode) {
                    ListMode = false;
                    viewFlipper2.setInAnimation(MapActivity.this, R.anim.from_middle);
                    viewFlipper2.setOutAnimation(MapActivity.this, R.anim.to_middle);
                    viewFlipper2.setDisplayedChild(0);
                    currentFloat.setImageResource(R.mipmap.ic_menu);
                    buttonFloat2.setVisibility(View.VISIBLE);
                    home.setImageResource(R.mipmap.ic_home);
                    home.setRotation(0);
                    currentFloat.animate().translationY((int) (set.height * 0.0D)).setDuration(100L);
                    buttonFloat2.animate().translationY((int) (set.height * 0.0D)).setDuration(100L);
                } else {
                    // From map mode, home leaves the activity.
                    finish();
                }

            }
        });
        sliding_layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            public void onPanelSlide(View view, float v) {
            }

            public void onPanelCollapsed(View view) {
                LayoutExpland = false;
                sliding_layout.setTouchEnabled(false);
                // Type 1 is Animation.RELATIVE_TO_SELF, so the arrow turns about its own centre.
                // setFillAfter keeps it at the final angle.
                RotateAnimation rotateAnimation = new RotateAnimation(180F, 0F, 1, 0.5F, 1, 0.5F);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setDuration(100L);
                ic_arrow.startAnimation(rotateAnimation);
                // In list mode the floats keep their list-mode offset instead of returning to 0.
                if (!ListMode) {
                    currentFloat.animate().translationY((int) (set.height * 0.0D)).setDuration(100L);
                    buttonFloat2.animate().translationY((int) (set.height * 0.0D)).setDuration(100L);
                }
            }

            public void onPanelExpanded(View view) {
                LayoutExpland = true;
                sliding_layout.setTouchEnabled(true);
                RotateAnimation rotateAnimation = new RotateAnimation(0F, 180F, 1, 0.5F, 1, 0.5F);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setDuration(100L);
                ic_arrow.startAnimation(rotateAnimation);
                // Raises both floats by 0.234375 of set.height (180/768, e.g. 450 px at 1920)
                // while the panel is expanded.
                currentFloat.animate().translationY((int) (set.height * -0.234375D)).setDuration(100L);
                buttonFloat2.animate().translationY((int) (set.height * -0.234375D)).setDuration(100L);
                if (openFind) {
                    openFind = false;
                    buttonFloat.setVisibility(View.VISIBLE);
                    sliding_layout.setEnabled(true);
                    viewFlipper.setInAnimation(MapActivity.this, R.anim.slide_in_from_down);
                    viewFlipper.setOutAnimation(MapActivity.this, R.anim.slide_out_to_down);
                    viewFlipper.setDisplayedChild(0);
                }
            }

            public void onPanelAnchored(View view) {
            }

            public void onPanelHidden(View view) {
            }
        });
        layout_arrow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!LayoutExpland) {
                    LayoutExpland = true;
                    sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                } else {
                    LayoutExpland = false;
                    sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });

        find_button1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // tabProvince records which level (1, 2 or 3) the shared SpinnerDialog is picking
                // for.
                SpinnerDialog.show();
                tabProvince = 1;
                getProvince();
            }
        });
        find_button2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (ProvinceSelected != 0) {
                    tabProvince = 2;
                    SpinnerDialog.show();
                    // An older GetAmphor still running is cancelled, so getAmphor tracks only the
                    // newest task.
                    if (getAmphor != null && getAmphor.getStatus() == AsyncTask.Status.RUNNING) {
                        getAmphor.cancel(true);
                    }
                    getAmphor = new GetAmphor();
                    getAmphor.execute("");

                }


            }
        });
        find_button3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (AmpherSelected != 0) {
                    tabProvince = 3;
                    SpinnerDialog.show();
                    // An older GetTambon still running is cancelled, so getTambon tracks only the
                    // newest task.
                    if (getTambon != null && getTambon.getStatus() == AsyncTask.Status.RUNNING) {
                        getTambon.cancel(true);
                    }
                    getTambon = new GetTambon();
                    getTambon.execute("");

                }
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                openFind = false;
                buttonFloat.setVisibility(View.VISIBLE);
                viewFlipper.setInAnimation(MapActivity.this, R.anim.slide_in_from_down);
                viewFlipper.setOutAnimation(MapActivity.this, R.anim.slide_out_to_down);
                viewFlipper.setDisplayedChild(0);
            }
        });
        search_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                find = true;
                openFind = false;
                buttonFloat.setVisibility(View.VISIBLE);
                viewFlipper.setInAnimation(MapActivity.this, R.anim.slide_in_from_down);
                viewFlipper.setOutAnimation(MapActivity.this, R.anim.slide_out_to_down);
                viewFlipper.setDisplayedChild(0);
                // The pending ProvinceSelect is committed here. A value of 0 means none was
                // picked, so the search clears the location label and falls back to
                // LocationSetting.
                ProvinceSelected = ProvinceSelect;
                if (ProvinceSelected == 0) {
                    FoundLocation = false;
                    text_location.setText("");
                    LocationSetting();
                } else {
                    // An older ServiceBadan still running is cancelled, so serviceBadan tracks
                    // only the newest task.
                    if (serviceBadan != null && serviceBadan.getStatus() == AsyncTask.Status.RUNNING) {
                        serviceBadan.cancel(true);
                    }
                    serviceBadan = new ServiceBadan();
                    serviceBadan.execute("");
                }
            }
        });
        text_r_4.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (text_r_4.getText().toString().trim().length() > 7) {
                    // Below API 23 storage access is granted at install, so the copy starts
                    // directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                    } else {
                        CopyReadAssets();
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A previous Detail still running is cancelled before loading the tapped row.
                if (detail != null && detail.getStatus() == AsyncTask.Status.RUNNING) {
                    detail.cancel(true);
                }
                // SelectedWellID takes the point type of the row, while Detail receives the well
                // id. Both come from the same position.
                SelectedWellID = Integer.toString(PointTypeID[position]);
                detail = new Detail();
                detail.execute("" + PointWellId[position]);
            }

        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every request uses code 123, so this re-checks current grants instead of reading
        // grantResults. If storage is granted it copies the assets, even when the request was for
        // CALL_PHONE.
        switch (requestCode) {
            case 123: {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    CopyReadAssets();
                } else if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telnumber)));
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * call == 1 copies the assets. Any other value puts image_path and station_no into global and
     * opens ImageActivity.
     */
    public void CheckPermission(String Permission, int call) {
        if (checkSelfPermission(Permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Permission}, 123);
        } else {
            if (call == 1) {
                CopyReadAssets();
            } else {
                global.Image = image_path;
                global.NameOfImage = station_no;
                global.O = 0;
                startActivity(new Intent(MapActivity.this, ImageActivity.class));
            }
        }
    }


    /**
     * call is not read. Once CALL_PHONE is granted, this dials telnumber directly.
     */
    public void CheckPermission(String Permission, String call) {
        if (checkSelfPermission(Permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Permission}, 123);
        } else {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telnumber)));
        }
    }

    private void CopyReadAssets() {
        new LongOperation().execute("");
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the caller
     * owns both.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read = 0;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Opens downloadedfile.pdf from the external storage root only if some app handles
     * application/pdf and the file exists. Otherwise it opens a store listing for a PDF reader.
     */
    public void ReadPDF() {
        File file = new File(Environment.getExternalStorageDirectory(), "/downloadedfile.pdf");
        PackageManager packageManager = getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0 && file.isFile()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/pdf");
            startActivity(intent);
        } else {
            // The market: scheme needs a store app. Without one, ActivityNotFoundException falls
            // through to the web address.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.adobe.reader")));
            }
        }
    }

    /**
     * Declared here but assigned in onCreate before any listener can use it.
     */
    SlidingUpPanelLayout sliding_layout;

}
