/*
 * Shows well locations and drilling data on a Google map and in a list, either around the device's
 * position or for a chosen province, district and subdistrict. Startup registers a provider-change
 * receiver and requests the map. onMapReady runs LocationSetting, whose fix starts ServiceBadan,
 * and that task fills the Point and Polygon arrays and the summary panel before the UI task
 * redraws the map through setFilter. Camera moves past zoom 10 ask a geolocation service which
 * province is in view and reload when it changes, while the spinner dialog and search button pick
 * an area directly. Marker titles carry well data joined by "l_l", which the info-window handlers
 * split to fetch details; long presses add pins that query a drilling service.
 */
package com.melvelix.badan4thai;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.melnykov.fab.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask.Status;
import android.provider.Settings;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;
import android.content.res.AssetManager;

import db.SpinProvince;

import io.realm.Realm;
import java.util.ArrayList;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;
import io.realm.RealmResults;
import java.net.MalformedURLException;
import java.net.URL;
import org.json.JSONArray;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.text.DecimalFormat;
import org.apache.http.HttpEntity;

public class MapActivity extends FragmentActivity implements OnMapReadyCallback {
    /**
     * The marker whose info window the last click opened. A second click on the same marker hides
     * the window and clears this field, so repeated clicks toggle the window.
     */
    Marker lastClicked;

    FloatingActionButton buttonFloat,buttonFloat2,currentFloat;

    GoogleMap googleMap;
    TileOverlay mTileOverlay;
    Realm realm;
    MyItem[] myItems;

    /**
     * Rebuilt by addItem on every marker redraw and set to null by ServiceBadan.onPreExecute
     * before each load, which is why both camera listeners test it for null before forwarding
     * camera changes.
     */
    ClusterManager<MyItem> mClusterManager;

    //ListView
    ListView listView;

    /**
     * Supplies set.height and set.width for every pixel size computed here, set.size for text
     * sizes, and getService for each service URL looked up by name.
     */
    Set set;
    /**
     * Parallel arrays filled by getProvince, GetProvince, GetAmphor and GetTambon: index i of a
     * name array lines up with index i of its code and id arrays, which maps a spinner row
     * position back to a code. Only the province arrays carry an extra entry 0 with code 0 for the
     * nearby mode.
     */
    int ampher_id[],ampher_code[],tambol_id[],tambol_code[],province_id[],province_code[];
    String ampher_name[],tambol_name[],province_name[];
    ListView list_spinner;
    /**
     * Codes of the current selection, with 0 meaning none. ServiceBadan sends a district or
     * subdistrict code only when it is non-zero, and ProvinceSelected 0 switches it to a search
     * around the device location.
     */
    int AmpherSelected;
    int TambolSelected;
    int ProvinceSelected;
    /**
     * The province code picked in the spinner; the search button copies it into ProvinceSelected,
     * overriding any value changeCamera wrote since the pick.
     */
    int ProvinceSelect;
    /**
     * Both dialogs are built once by setDialog and reused. SpinnerDialog lists provinces,
     * districts or subdistricts according to tabProvince; DetailDialog shows one well's details,
     * written by Detail.
     */
    Dialog DetailDialog,SpinnerDialog;

    GetAmphor getAmphor;
    GetTambon getTambon;
    GetProvince getProvince;
    TextView text_find1,text_find2,text_find3;
    ImageView ic_arrow,ic_arrow1,ic_arrow2,ic_arrow3;
    LinearLayout find_button1,find_button2,find_button3,search_button,cancel_button;

    LocationManager lm;

    /**
     * The last fix from getLocation or the my-location listener. ServiceBadan reads its latitude
     * and longitude whenever ProvinceSelected is 0.
     */
    Location location;
    /**
     * Area outline from ServiceBadan: PolygonLat[i] with PolygonLng[i] is point i. PolygonColor is
     * parsed as a color string, and an empty value falls back to a fixed green in setFilter.
     */
    String PolygonColor;
    double PolygonLat[],PolygonLng[];

    Detail detail;

    /**
     * One progress dialog shared by every task and network call here; each sets its own message,
     * shows it, and dismisses it when its work ends.
     */
    ProgressDialog pDialog;

    //Popup View
    TextView text_1,text_2,text_3,text_4,text_5,text_6,text_7,text_8;
    TextView text_r_1,text_r_2,text_r_3,text_r_4,text_r_5,text_r_6;
    TextView text_d_1,text_d_2,text_d_3,text_d_4,text_d_5,text_d_6;

    //Bottom_Menu
    ImageView menu_badan,menu_factory,menu_watersupply,menu_observe,menu_quality,home,graph_icon;
    TextView text_badan,text_factory,text_watersupply,text_observe,text_quality;
    LinearLayout layout_home;

    LinearLayout layout_pic;

    TextView text_head_detail;
    TextView text_head,text_heads,text_location,text_nocontent,text_pic;
    TextView text_ok,text_cancel,text_close;

    LinearLayout layout_inmap;
    LinearLayout layout_arrow,layout_click,layout_slide;
    LinearLayout layout_filter1,layout_filter2,layout_filter3,layout_filter4,layout_filter5;

    SlidingUpPanelLayout sliding_layout;

    ScrollView scrollView;
    LinearLayout Dlayout_content;

    ServiceBadan serviceBadan;
    /**
     * Station numbers from Detail's observerImage list, index-aligned with image_path. Detail
     * nulls both before each request, and both are handed to ImageActivity through global.
     */
    String[] station_no;

    DownloadFileFromURL downloadFileFromURL;
    String image_path[];

    ViewFlipper viewFlipper,viewFlipper2;

    /**
     * Pins added by long presses, in the order they were added. Each pin's tag is the list size at
     * the moment it was added; a map click removes the pins from the map but leaves the list
     * entries.
     */
    ArrayList<Marker> longClickMarker;

    /**
     * Which level the spinner dialog shows: 1 province, 2 district, 3 subdistrict. The spinner's
     * item handler branches on this value.
     */
    int tabProvince = 0;
    /**
     * Summary values from the detail object of ServiceBadan's reply, written in doInBackground and
     * shown in the text_r views by onPostExecute.
     */
    String volumeWater,wellCount,deepAVG,costDrilling,costDrilling2,potentialWater,durationDrilling;
    /**
     * Contact number from the drill dialog with its '-' separators removed, for example
     * "02-123-4567" becomes "021234567". The call confirmation, CheckPermission and
     * onRequestPermissionsResult all dial this value.
     */
    String telnumber="";

    /**
     * Label shown in text_location after a province search. The spinner sets it with a province
     * prefix, and changeCamera overwrites it with the service's province_name on every reply.
     */
    String NameOfProvince="";


    /**
     * Last results of LocationSetting's provider checks. Being fields, they keep their previous
     * values when a check throws.
     */
    boolean gps_enabled = false;
    boolean network_enabled = false;

    /**
     * True while viewFlipper shows the search panel (child 1) instead of child 0.
     */
    boolean openFind = false;

    /**
     * Set by the search button so the next addItem fits the camera to the shown points once;
     * addItem clears it after fitting.
     */
    boolean find = false;

    /**
     * Whether the sliding panel is expanded. The arrow click sets it when requesting a state, and
     * the panel callbacks set it again to the state the panel actually reaches.
     */
    boolean LayoutExpand = false;
    /**
     * True while viewFlipper2 shows the list (child 1) instead of the map (child 0).
     */
    boolean ListMode = false;
    /**
     * Marker and overlay filters, all on at start. fil1 covers point types 1, 4, 5 and 6, fil2
     * type 7, fil3 type 2, fil5 type 3, and fil4 the tile overlay.
     */
    boolean fil1 = true;
    boolean fil2 = true;
    boolean fil3 = true;
    boolean fil4 = true;
    boolean fil5 = true;
    /**
     * Set by the overlay filter so the next setFilter keeps the current markers and redraws only
     * the outline and overlay; setFilter resets it at its end.
     */
    boolean OnlyPolygon = false;

    LinearLayout layout_find,layout_close,layout_dissmis;
    SupportMapFragment supportMapFragment;

    /**
     * Parallel arrays from ServiceBadan's point list, one index per well: position, type id,
     * location text, type name and well id. They feed both the cluster items and the list view, so
     * list row i and point i are the same well.
     */
    double PointLat[],PointLng[];
    int PointTypeID[];
    String PointLocation[];
    String PointTypeName[];
    int PointWellId[];
    Marker markers[];
    /**
     * Holds the type id, as a string, of the well last opened from a marker or list row. Detail
     * shows the picture button only when it equals "2".
     */
    String SelectedWellID="";

    Typeface tf;
    Typeface tf_bold;

    /**
     * The render task. Each filter click and each successful ServiceBadan cancels a running one
     * and starts a new one.
     */
    UI ui;

    GpsLocationReceiver receiver;

    /**
     * Lets only the first my-location update after a reset through. buttonFloat2 and a nearby
     * search reset it before rerunning LocationSetting.
     */
    boolean FoundLocation = false;
    /**
     * The cached province JSON that getProvince read from Realm. GetProvince compares each reply
     * with it and saves the reply only when the two differ.
     */
    String OldJsonProvince = "";
    /**
     * Admin area from the last successful reverse geocode in getLocName, sent as the province
     * parameter of nearby searches.
     */
    String CurrentProvince = "";

    Global global;
    /**
     * Redraws the map behind the render dialog. doInBackground only posts setFilter to the main
     * looper and returns, so the dialog is shown in onPreExecute and dismissed in onPostExecute
     * around that main-thread work.
     */
    private class UI extends AsyncTask<String, String, String>
    {
        @Override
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
            // The filter touches the map, so it has to run on the main thread
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setFilter();
                }
            });
           // The runnable is queued on the main looper before this returns, so it runs ahead of
           // onPostExecute and the dialog closes after setFilter has finished.
           return params[0];
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();

        }
    }

    /**
     * Rechecks location whenever a provider is switched, so turning a provider on from the
     * settings screen that LocationSetting opened leads straight into getLocation.
     */
    public class GpsLocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // matches takes a regular expression; the dots in this pattern also match themselves,
            // so the exact action passes.
            if(intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                LocationSetting();
            }

        }
    }

    /**
     * Marker icons as addItem indexes them: type 1 uses index 0, type 7 index 1, type 2 index 2,
     * type 6 index 3, type 4 index 4, type 3 index 5 and type 5 index 6, matching the icons
     * ListAdapter picks by type id.
     */
    int ImageRes[] = {R.mipmap.ic_badan,R.mipmap.ic_factory,R.mipmap.ic_observe,R.mipmap.ic_agriculture,R.mipmap.ic_school,R.mipmap.ic_watersupply,R.mipmap.ic_consumer};

    /**
     * A cluster item: a fixed position, the "l_l"-joined title that the renderer copies onto the
     * marker, and an icon resource id.
     */
    public class MyItem implements ClusterItem {
        private final LatLng mPosition;
        String Title="";
        int Icon;

        public MyItem(double lat, double lng, String Title,int Icon) {
            mPosition = new LatLng(lat, lng);
            this.Title = Title;
            this.Icon = Icon;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        public String getTitle() {
            return Title;
        }

        public int getIcon() {
            return Icon;
        }
    }


    /**
     * Binds views, sizes and styles them from set, wires every click and panel listener, builds
     * the dialogs and requests the map. Data loading starts only later, in onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Registered before the map is requested, so a provider change at any time during the
        // activity's life reruns LocationSetting.
        IntentFilter filter = new IntentFilter("android.location.PROVIDERS_CHANGED");
        receiver = new GpsLocationReceiver();
        registerReceiver(receiver, filter);
        set = new Set(this);
        // Realm instance used by getProvince and GetProvince to keep one cached copy of the
        // province list.
        realm = Realm.getInstance(this);
        tf = Typeface.createFromAsset(getAssets(), "fonts/SukhumvitSet.ttc");
        tf_bold = Typeface.createFromAsset(getAssets(), "fonts/semiBold.ttf");
        pDialog = new ProgressDialog(this);
        // The application object, cast to Global, carries the observer image arrays to
        // ImageActivity.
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
        supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // setDialog must run before any handler that shows SpinnerDialog or fills DetailDialog,
        // and it reads tf, tf_bold and set, which are assigned above.
        setDialog();
        // onMapReady is called later with the map; until then googleMap is null and nothing here
        // touches it.
        supportMapFragment.getMapAsync(this);
        text_location.setSelected(true);
        // The collapsed panel height is a fixed share of set.height: with set.height 1000 it is
        // (int) 190.1, that is 190 pixels.
        sliding_layout.setPanelHeight((int) (set.height * 0.19010416666666666D));
        sliding_layout.setCoveredFadeColor(Color.TRANSPARENT);
        // Panel dragging is off by default. The slide handle's touch listener turns it on only
        // while a finger is down on the handle, and onPanelExpanded keeps it on.
        sliding_layout.setTouchEnabled(false);
        layout_slide.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sliding_layout.setTouchEnabled(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    sliding_layout.setTouchEnabled(false);
                }
                // Returning false leaves the event unconsumed so the panel still receives the drag
                // that follows.
                return false;
            }
        });
        // One white-tinted arrow bitmap is built once and shared by the four arrow images.
        Bitmap bitmap = Util.changeImageColor(Util.convertDrawableToBitmap(getResources().getDrawable(R.mipmap.ic_arrow)), Color.parseColor("#ffffff"));
        ic_arrow1.setImageBitmap(bitmap);
        ic_arrow2.setImageBitmap(bitmap);
        ic_arrow3.setImageBitmap(bitmap);
        ic_arrow.setImageBitmap(bitmap);
        // text_d_param is one shared object set on all six text_d views. Changing it later
        // changes all of them.
        LinearLayout.LayoutParams text_d_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        text_d_param.bottomMargin = (int) (set.height * 0.005208333333333333D);
        text_d_param.topMargin = (int) (set.height * 0.015625D);
        text_d_param.leftMargin = (int) (set.height * 0.015625D);
        // A separate shared params object for the six text_r views. Its left margin is a much
        // smaller share than text_d_param's: at set.height 1000 it is 1 pixel against 15.
        LinearLayout.LayoutParams text_r_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        text_r_param.bottomMargin = (int) (set.height * 0.005208333333333333D);
        text_r_param.topMargin = (int) (set.height * 0.015625D);
        text_r_param.leftMargin = (int) (set.height * 0.0010416666666666667D);
        text_d_1.setLayoutParams(text_d_param);
        text_d_2.setLayoutParams(text_d_param);
        text_d_3.setLayoutParams(text_d_param);
        text_d_4.setLayoutParams(text_d_param);
        text_d_5.setLayoutParams(text_d_param);
        text_d_6.setLayoutParams(text_d_param);
        text_r_1.setLayoutParams(text_r_param);
        text_r_2.setLayoutParams(text_r_param);
        text_r_3.setLayoutParams(text_r_param);
        text_r_4.setLayoutParams(text_r_param);
        text_r_5.setLayoutParams(text_r_param);
        text_r_6.setLayoutParams(text_r_param);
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
        // Placeholders until ServiceBadan succeeds. " : -" trims to 3 characters, which the
        // text_r_4 click handler rejects, so the PDF link only works after a successful load.
        text_r_1.setText(" : " + "-");
        text_r_2.setText(" : " + "-");
        text_r_3.setText(" : " + "-");
        text_r_4.setText(" : " + "-");
        text_r_5.setText(" : " + "-");
        text_r_6.setText(" : " + "-");
        // The cancel and search buttons get mirrored margins and weight 1 each, so they share the
        // row width equally; at set.height 1000 the outer margins are 36 pixels and the inner ones
        // 15.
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
        // The district and subdistrict buttons start dimmed with grey text, matching their click
        // handlers, which do nothing until a province and then a district are picked.
        find_button2.setBackgroundResource(R.drawable.black_sq_style);
        find_button3.setBackgroundResource(R.drawable.black_sq_style);
        text_find2.setTextColor(Color.parseColor("#BBBBBB"));
        text_find3.setTextColor(Color.parseColor("#BBBBBB"));
        // Alpha 180 of 255 leaves the three button backgrounds about 70 percent opaque.
        findViewById(R.id.find_button1).getBackground().setAlpha(180);
        findViewById(R.id.find_button2).getBackground().setAlpha(180);
        findViewById(R.id.find_button3).getBackground().setAlpha(180);
        // Both floating buttons sit at the bottom right; at set.height 1000 currentFloat is 302
        // pixels up and buttonFloat2 203 pixels up, before any translation from the panel or list
        // mode.
        FrameLayout.LayoutParams buttonParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        buttonParam.gravity = (Gravity.CENTER | Gravity.BOTTOM | Gravity.RIGHT);
        buttonParam.rightMargin = (int) (set.height * 0.0078125D);
        buttonParam.bottomMargin = (int) (set.height * 0.3020833333333333D);
        currentFloat.setLayoutParams(buttonParam);
        currentFloat.setType(FloatingActionButton.TYPE_NORMAL);
        FrameLayout.LayoutParams buttonParam2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        buttonParam2.gravity = (Gravity.CENTER | Gravity.BOTTOM | Gravity.RIGHT);
        buttonParam2.rightMargin = (int) (set.height * 0.0078125D);
        buttonParam2.bottomMargin = (int) (set.height * 0.203125D);
        buttonFloat2.setLayoutParams(buttonParam2);
        buttonFloat2.setType(FloatingActionButton.TYPE_NORMAL);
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
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.leftMargin = (int) (set.height * 0.015625D);
        text_head_detail.setLayoutParams(layoutParam);
        findViewById(R.id.layout_click).getBackground().setAlpha(200);
        // The first find button starts on the nearby option, the same label as entry 0 of the
        // province list, matching ProvinceSelected 0.
        text_find1.setText("ระยะรอบตัว 2 กม.");
        text_find1.setTextColor(Color.parseColor("#046ad9"));
        find_button1.setBackgroundResource(R.drawable.layout_selector_white_button);
        ic_arrow1.setColorFilter(ic_arrow1.getContext().getResources().getColor(R.color.Original), PorterDuff.Mode.SRC_ATOP);

        // Each filter click flips its flag and icon, then cancels any running render task and
        // starts a new one so setFilter redraws with the new flags.
        layout_filter1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!fil1) {
                    fil1 = true;
                    menu_badan.setImageResource(R.mipmap.menu_badan);
                } else {
                    fil1 = false;
                    menu_badan.setImageResource(R.mipmap.menu_badan_gray);
                }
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
                    // Filters two to five grey their icons by tinting the bitmap, while filter one
                    // swaps in a ready grey resource.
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
                // Only the overlay depends on fil4, so OnlyPolygon makes the next setFilter keep
                // the current markers and redraw just the outline and the tile overlay.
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
        // Enters list mode only; leaving it is done by currentFloat, layout_home or the back key,
        // which all restore the same views and offsets.
        buttonFloat.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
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
                    if (openFind) {
                        openFind = false;
                        viewFlipper.setInAnimation(MapActivity.this, R.anim.slide_in_from_down);
                        viewFlipper.setOutAnimation(MapActivity.this, R.anim.slide_out_to_down);
                        viewFlipper.setDisplayedChild(0);
                    }
                    // Moves the two remaining floating buttons down by a share of set.height, 286
                    // pixels at 1000; leaving list mode or collapsing the panel moves them back to
                    // 0.
                    currentFloat.animate().translationY((int) (set.height * 0.2864583333333333D)).setDuration(100L);
                    buttonFloat2.animate().translationY((int) (set.height * 0.2864583333333333D)).setDuration(100L);
                    // LayoutExpand is left true here. onPanelCollapsed clears it once the panel
                    // has collapsed.
                    if (LayoutExpand) {
                        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
            }
        });
        // Resets the search to the nearby option and reruns the location flow. Clearing
        // text_location and FoundLocation makes getLocation or the my-location listener start a
        // fresh nearby ServiceBadan.
        buttonFloat2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                text_find1.setText("ระยะรอบตัว 2 กม.");
                text_find1.setTextColor(Color.parseColor("#046ad9"));
                find_button1.setBackgroundResource(R.drawable.layout_selector_white_button);
                ic_arrow1.setColorFilter(ic_arrow1.getContext().getResources().getColor(R.color.Original), PorterDuff.Mode.SRC_ATOP);
                text_location.setText("");
                FoundLocation = false;
                LocationSetting();

            }
        });
        // Two roles: in list mode it returns to the map, otherwise it centers the camera on a new
        // GPSTracker fix at zoom 15.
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
                    GPSTracker gpsTracker = new GPSTracker(MapActivity.this);
                    Location location = gpsTracker.getLocation();
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0F));
                }
            }
        });
        // Toggles the search panel and hides buttonFloat while it is open; the cancel button, the
        // search button, an expanded panel and the back key also close it.
        layout_find.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!openFind) {
                    openFind = true;
                    buttonFloat.setVisibility(View.GONE);
                    viewFlipper.setInAnimation(MapActivity.this, R.anim.slide_in_from_top);
                    viewFlipper.setOutAnimation(MapActivity.this, R.anim.slide_out_to_top);
                    viewFlipper.setDisplayedChild(1);
                    // Opening the search panel collapses an expanded sliding panel;
                    // onPanelExpanded does the reverse and closes an open search panel.
                    if (LayoutExpand) {
                        LayoutExpand = false;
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
        // Leaves list mode like currentFloat does; outside list mode the home button ends the
        // activity.
        layout_home.setOnClickListener(new View.OnClickListener() {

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
                    finish();
                }

            }
        });
        // Keeps LayoutExpand, touch enabling, the arrow rotation and the floating button offsets
        // in step with the panel's real state, whichever way the change was triggered.
        sliding_layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            public void onPanelSlide(View view, float v) {
            }

            public void onPanelCollapsed(View view) {
                LayoutExpand = false;
                sliding_layout.setTouchEnabled(false);
                // RELATIVE_TO_SELF turns the arrow about its own centre. setFillAfter keeps it at
                // the final angle.
                RotateAnimation rotateAnimation = new RotateAnimation(180F, 0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setDuration(100L);
                ic_arrow.startAnimation(rotateAnimation);
                if (!ListMode) {
                    currentFloat.animate().translationY((int) (set.height * 0.0D)).setDuration(100L);
                    buttonFloat2.animate().translationY((int) (set.height * 0.0D)).setDuration(100L);
                }
            }

            public void onPanelExpanded(View view) {
                LayoutExpand = true;
                sliding_layout.setTouchEnabled(true);
                RotateAnimation rotateAnimation = new RotateAnimation(0F, 180F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setDuration(100L);
                ic_arrow.startAnimation(rotateAnimation);
                // Lifts the floating buttons above the expanded panel: at set.height 1000 they
                // move up 234 pixels.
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
        // Requests the other panel state; the panel callbacks then confirm LayoutExpand once the
        // move completes.
        layout_arrow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!LayoutExpand) {
                    LayoutExpand = true;
                    sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                } else {
                    LayoutExpand = false;
                    sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });

        // Opens the spinner on the province level. getProvince fills the list at once from the
        // Realm cache when one exists and refreshes it from the service in every case.
        find_button1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                SpinnerDialog.show();
                tabProvince = 1;
                getProvince();
            }
        });
        // The district list needs a province, so nothing happens while ProvinceSelected is 0.
        // GetAmphor posts ProvinceSelected as it stands when the task runs.
        find_button2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (ProvinceSelected != 0) {
                    tabProvince = 2;
                    SpinnerDialog.show();
                    if (getAmphor != null && getAmphor.getStatus() == AsyncTask.Status.RUNNING) {
                        getAmphor.cancel(true);
                    }
                    getAmphor = new GetAmphor();
                    getAmphor.execute("");

                }


            }
        });
        // Same rule one level down: subdistricts load only after a district is picked, and
        // GetTambon posts AmpherSelected.
        find_button3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (AmpherSelected != 0) {
                    tabProvince = 3;
                    SpinnerDialog.show();
                    if (getTambon != null && getTambon.getStatus() == AsyncTask.Status.RUNNING) {
                        getTambon.cancel(true);
                    }
                    getTambon = new GetTambon();
                    getTambon.execute("");

                }
            }
        });

        // Closes the search panel without running a search; every selection field stays as the
        // spinner set it.
        cancel_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                openFind = false;
                buttonFloat.setVisibility(View.VISIBLE);
                viewFlipper.setInAnimation(MapActivity.this, R.anim.slide_in_from_down);
                viewFlipper.setOutAnimation(MapActivity.this, R.anim.slide_out_to_down);
                viewFlipper.setDisplayedChild(0);
            }
        });
        // Runs the search with the current picks and sets find so addItem fits the camera to the
        // results once.
        search_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                find = true;
                openFind = false;
                buttonFloat.setVisibility(View.VISIBLE);
                viewFlipper.setInAnimation(MapActivity.this, R.anim.slide_in_from_down);
                viewFlipper.setOutAnimation(MapActivity.this, R.anim.slide_out_to_down);
                viewFlipper.setDisplayedChild(0);
                ProvinceSelected = ProvinceSelect;
                // Code 0 is the nearby entry, so the search reruns the location flow around the
                // device instead of querying by province.
                if (ProvinceSelected == 0) {
                    FoundLocation = false;
                    text_location.setText("");
                    LocationSetting();
                } else {
                    if (serviceBadan != null && serviceBadan.getStatus() == AsyncTask.Status.RUNNING) {
                        serviceBadan.cancel(true);
                    }
                    serviceBadan = new ServiceBadan();
                    serviceBadan.execute("");
                }
            }
        });
        // Opens the bundled PDF only when text_r_4 holds the underlined link set by a successful
        // load, a 16-character label, since the placeholder trims to 3. From Android 6 the storage
        // permission is checked first through CheckPermission with call 1.
        text_r_4.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (text_r_4.getText().toString().trim().length() > 7) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                    } else {
                        CopyReadAssets();
                    }
                }
            }
        });
        // Row i is point i, so its type id and well id come from the same index: the type id goes
        // to SelectedWellID and the well id to Detail, as for a marker click.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (detail != null && detail.getStatus() == AsyncTask.Status.RUNNING) {
                    detail.cancel(true);
                }
                SelectedWellID = Integer.toString(PointTypeID[position]);
                detail = new Detail();
                detail.execute("" + PointWellId[position]);
            }

        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every request uses code 123, so this re-checks current grants instead of reading
        // grantResults, and carries out the action that asked (click): 0 dials, 1 copies the
        // assets, 2 opens the observer pictures.
        switch (requestCode) {
            case 123: {
                if (click != 0 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, click);
                } else if (click == 0 && checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telnumber)));
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The action that asked for the last permission, as CheckPermission's call (0 for a phone call).
     */
    int click = 0;

    /**
     * Runs the storage-gated action: call 1 copies the PDF asset, any other value opens
     * ImageActivity with the current images. When WRITE_EXTERNAL_STORAGE is missing it requests it
     * with code 123 instead, and onRequestPermissionsResult calls back here with the stored click
     * after a grant.
     */
    public void CheckPermission(String Permission, int call) {
        click = call;
        if (checkSelfPermission(Permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Permission}, 123);
        } else {
            if (call == 1) {
                CopyReadAssets();
            } else {
                global.Image = image_path;
                global.NameOfImage = station_no;
                global.orientation = 0;
                startActivity(new Intent(MapActivity.this, ImageActivity.class));
            }
        }
    }


    /**
     * Dials telnumber with ACTION_CALL once CALL_PHONE is granted. Setting click to 0 tells
     * onRequestPermissionsResult to dial rather than run a storage action after a grant.
     */
    public void CheckPermission(String Permission, String call) {
        click = 0;
        if (checkSelfPermission(Permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Permission}, 123);
        } else {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telnumber)));
        }
    }

    /**
     * Copies and opens the PDF on a background task, so the asset copy does not run on the main
     * thread.
     */
    private void CopyReadAssets() {
        new LongOperation().execute("");
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; a 2500-byte input is written as 1024, 1024
     * and 452 bytes. It neither flushes nor closes, so the caller does both.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read = 0;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Opens downloadedfile.pdf in the external storage root with any app that handles
     * application/pdf. If no such app exists or the file is missing, it opens a store listing
     * instead, through the market scheme or, when nothing handles that scheme, the web store page.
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
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.adobe.reader")));
            }
        }
    }

    /**
     * Forces the Thai locale, configures the map and installs its click, long-click, info-window,
     * camera and marker listeners, then starts the location flow. addItem later replaces the
     * camera and marker listeners with cluster-aware versions.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {

        Resources res = this.getResources(); // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Locale.setDefault changes the process-wide default, not only this activity's resources,
        // so later default-locale formatting and the geocoder-free text all use Thai.
        Locale locale = new Locale("th");
        Locale.setDefault(locale);
        conf.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLayoutDirection(conf.locale);
        }
        res.updateConfiguration(conf, dm);

        this.googleMap = googleMap;
        // setMyLocationEnabled throws SecurityException unless a location permission has already
        // been granted, so without one the map has no my-location layer. The built-in button is
        // hidden, so recentering relies on other controls.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            this.googleMap.setMyLocationEnabled(true);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // The camera jumps to a fixed point and then animates out to zoom level 5 around the same
        // point, until a location fix moves it.
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(14.539617, 100.944725)));
        this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(14.539617, 100.944725), 5));

        // A plain map click removes every long-press pin from the map; the list keeps its entries,
        // so later pin tags keep counting up.
        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if(longClickMarker != null){
                    for(int i=0; i < longClickMarker.size() ; i++)
                        longClickMarker.get(i).remove();
                }
            }
        });

        // Each long press looks up the pressed point through the GeoLocate service and adds a pin
        // when the reply is HTTP 200; the loading dialog is shown after the request starts.
        this.googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(final LatLng latLng) {
                if(longClickMarker == null)  longClickMarker = new ArrayList<>();
                Connection connection = new Connection(set.getService("GeoLocate"));
                connection.addGETBody("lat", Double.toString(latLng.latitude));
                connection.addGETBody("lng", Double.toString(latLng.longitude));
                connection.setOnConnectionCallBackListener(new Connection.OnConnectionCallBackListener() {
                    @Override
                    public void onSuccess(String result, int responseCode) {
                        if(responseCode == 200) {
                            try {
                                JSONObject json = new JSONObject(result);
                                // A location of "null" or "" gives the no-data title and an empty
                                // snippet; otherwise the title is the location and the snippet
                                // invites a drill request. Neither contains "l_l", which is how
                                // later handlers tell pins from well markers.
                                Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(latLng.latitude, latLng.longitude))
                                        .snippet(json.getString("location").equalsIgnoreCase("null") ||
                                                        json.getString("location").equalsIgnoreCase("") ? "" : "ต้องการเจาะบ่อ คลิก" + "\n")
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pin))
                                        .title(json.getString("location").equalsIgnoreCase("null") ||
                                                json.getString("location").equalsIgnoreCase("") ? "ไม่มีข้อมูล" : json.getString("location")));
                                marker.setTag(longClickMarker.size());
                                // Setting an adapter on the map replaces the map-wide one,
                                // including the cluster manager's adapter set by addItem, until
                                // the next addItem sets it back.
                                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                                    @Override
                                    public View getInfoWindow(Marker marker) {
                                        // Returning null here keeps the default info window frame,
                                        // and getInfoContents below supplies only its inside.
                                        return null;
                                    }

                                    @Override
                                    public View getInfoContents(Marker marker) {

                                        View v = null;
                                        try {
                                            // Titles containing "l_l" belong to well markers: part
                                            // 0 is the type name and part 1 the location. Other
                                            // titles are pins, shown with their snippet in blue.
                                            if (marker.getTitle().split("l_l").length > 1) {
                                                v = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                                                TextView tv1 = (TextView) v.findViewById(R.id.tv_1);
                                                TextView tv2 = (TextView) v.findViewById(R.id.tv_2);
                                                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                textParams.topMargin = (int) (set.height * 0.005208333333333333);
                                                textParams.leftMargin = (int) (set.height * 0.005208333333333333);
                                                textParams.rightMargin = (int) (set.height * 0.005208333333333333);
                                                textParams.bottomMargin = (int) (set.height * 0.005208333333333333);

                                                String[] tokens = marker.getTitle().split("l_l");

                                                tv1.setLayoutParams(textParams);
                                                tv2.setLayoutParams(textParams);
                                                tv1.setText(tokens[0]);
                                                tv2.setText(tokens[1]);
                                                tv1.setTypeface(tf_bold, Typeface.BOLD);
                                                tv2.setTypeface(tf, Typeface.BOLD);
                                                tv1.setTextSize(set.size(17));
                                                tv2.setTextSize(set.size(13));
                                            } else {
                                                v = getLayoutInflater().inflate(R.layout.info_window_long_click, null);
                                                TextView tv1 = (TextView) v.findViewById(R.id.tv_1);
                                                TextView tv2 = (TextView) v.findViewById(R.id.tv_2);
                                                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                textParams.topMargin = (int) (set.height * 0.005208333333333333);
                                                textParams.leftMargin = (int) (set.height * 0.005208333333333333);
                                                textParams.rightMargin = (int) (set.height * 0.005208333333333333);
                                                textParams.bottomMargin = (int) (set.height * 0.005208333333333333);

                                                tv1.setLayoutParams(textParams);
                                                tv2.setLayoutParams(textParams);
                                                tv1.setText(marker.getTitle());
                                                tv2.setText(marker.getSnippet());
                                                tv1.setTypeface(tf_bold, Typeface.BOLD);
                                                tv2.setTypeface(tf, Typeface.BOLD);
                                                tv1.setTextSize(set.size(17));
                                                tv2.setTextSize(set.size(12));
                                                tv2.setTextColor(Color.parseColor("#090CED"));
                                            }
                                        } catch (Exception e) {
                                            // return whatever view was built so far
                                        }
                                        return v;
                                    }
                                });
                                // add at index size() appends, so each pin's position in the list
                                // matches the tag set above.
                                longClickMarker.add(longClickMarker.size(), marker);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Any response code dismisses the loading dialog; a JSON error only skips
                        // adding the pin.
                        pDialog.dismiss();
                    }
                });
                connection.execute();
                pDialog.setMessage("กำลังโหลดข้อมูล....");
                pDialog.setCancelable(false);
                pDialog.show();
            }
        });

        // Well markers open Detail with the ids from their title; pins query the DrillService for
        // the pressed point unless they carry the no-data title.
        this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(final Marker marker) {
                if (marker.getTitle().split("l_l").length > 1){
                    if (detail != null && detail.getStatus() == AsyncTask.Status.RUNNING)
                    {
                        detail.cancel(true);
                    }

                    // Parts 2 and 3 are the well id and type id in the order addItem joined them:
                    // name, place, 57 and 2 joined by "l_l" send well 57 to Detail and record type
                    // 2.
                    String[] tokens = marker.getTitle().split("l_l");
                    SelectedWellID = tokens[3];
                    detail = new Detail();
                    detail.execute(tokens[2]);
                }
                else{
                    // A pin whose lookup found no location opens nothing.
                    if(marker.getTitle().equalsIgnoreCase("ไม่มีข้อมูล")) return ;
                    Connection connection = new Connection(set.getService("DrillService"));
                    connection.addGETBody("lat", Double.toString(marker.getPosition().latitude));
                    connection.addGETBody("lng", Double.toString(marker.getPosition().longitude));
                    connection.setOnConnectionCallBackListener(new Connection.OnConnectionCallBackListener() {
                        @Override
                        public void onSuccess(final String result, int responseCode) {
                            pDialog.dismiss();
                            // -----------------------------------------------
                            //                 dialog show detail
                            // -----------------------------------------------
                            final Dialog LongDialog = new Dialog(MapActivity.this);
                            // A new dialog is built for every reply; its views are locals that
                            // shadow the activity fields of the same names, so DetailDialog is
                            // left untouched.
                            LongDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            LongDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_detail_long_click, null));
                            LongDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            LongDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                            TextView text_head = (TextView) LongDialog.findViewById(R.id.text_head);
                            LinearLayout layout_content = (LinearLayout) LongDialog.findViewById(R.id.layout_content);
                            LinearLayout layout_close = (LinearLayout) LongDialog.findViewById(R.id.layout_close);
                            TextView text_1 = (TextView) LongDialog.findViewById(R.id.text_1);
                            TextView text_2 = (TextView) LongDialog.findViewById(R.id.text_2);
                            TextView text_3 = (TextView) LongDialog.findViewById(R.id.text_3);
                            TextView text_4 = (TextView) LongDialog.findViewById(R.id.text_4);
                            TextView text_5 = (TextView) LongDialog.findViewById(R.id.text_5);
                            TextView text_1_d = (TextView) LongDialog.findViewById(R.id.text_1_d);
                            TextView text_2_d = (TextView) LongDialog.findViewById(R.id.text_2_d);
                            TextView text_3_d = (TextView) LongDialog.findViewById(R.id.text_3_d);
                            TextView text_4_d = (TextView) LongDialog.findViewById(R.id.text_4_d);
                            TextView text_5_d = (TextView) LongDialog.findViewById(R.id.text_5_d);
                            TextView text_contact = (TextView) LongDialog.findViewById(R.id.text_contact);
                            TextView text_who = (TextView) LongDialog.findViewById(R.id.text_who);
                            TextView text_telephone = (TextView) LongDialog.findViewById(R.id.text_telephone);
                            TextView text_close = (TextView) LongDialog.findViewById(R.id.text_close);
                            TextView text_nocontent = (TextView) LongDialog.findViewById(R.id.text_nocontent);
                            ScrollView scrollView = (ScrollView) LongDialog.findViewById(R.id.scrollView);
                            ImageView image_quality = (ImageView) LongDialog.findViewById(R.id.image_quality);
                            ImageView iv_telephone = (ImageView) LongDialog.findViewById(R.id.iv_telephone);

                            // Sizes come from set: at set.height 1450 and set.width 1125 the
                            // content box is 1000 by 1000 pixels and the close bar 126 pixels
                            // high.
                            layout_content.getLayoutParams().height = (int) (set.height / 1.45);
                            layout_content.getLayoutParams().width = (int) (set.width / 1.125);
                            layout_close.getLayoutParams().height = (int) (set.height / 11.5);
                            layout_close.getLayoutParams().width = (int) (set.width / 1.2535);
                            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            textParams.bottomMargin = (int) (set.height * 0.005208333333333333);
                            textParams.topMargin = (int) (set.height * 0.015625);
                            textParams.leftMargin = (int) (set.height * 0.020833333333333332);
                            textParams.rightMargin = (int) (set.height * 0.020833333333333332);
                            // Labels take the row's spare width through weight 1 and sit left,
                            // while the values below use right gravity, so each row reads label
                            // then value.
                            textParams.gravity = Gravity.LEFT | Gravity.CENTER;
                            textParams.weight = 1;

                            LinearLayout.LayoutParams textParams2 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            textParams2.bottomMargin = (int) (set.height * 0.005208333333333333);
                            textParams2.topMargin = (int) (set.height * 0.015625);
                            textParams2.leftMargin = (int) (set.height * 0.020833333333333332);
                            textParams2.rightMargin = (int) (set.height * 0.020833333333333332);
                            textParams2.gravity = Gravity.RIGHT | Gravity.CENTER;

                            LinearLayout.LayoutParams textParams3 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            textParams3.leftMargin = (int) (set.height * 0.020833333333333332);
                            textParams3.rightMargin = (int) (set.height * 0.020833333333333332);

                            LinearLayout.LayoutParams textParams4 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            textParams4.bottomMargin = (int) (set.height * 0.005208333333333333);
                            textParams4.topMargin = (int) (set.height * 0.015625);
                            textParams4.leftMargin = (int) (set.height * 0.020833333333333332);
                            textParams4.rightMargin = (int) (set.height * 0.020833333333333332);

                            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            imageParams.bottomMargin = (int) (set.height * 0.005208333333333333);
                            imageParams.topMargin = (int) (set.height * 0.015625);
                            imageParams.gravity = Gravity.RIGHT | Gravity.CENTER;

                            text_1.setLayoutParams(textParams);
                            text_2.setLayoutParams(textParams);
                            text_3.setLayoutParams(textParams);
                            text_4.setLayoutParams(textParams);
                            text_5.setLayoutParams(textParams);
                            text_contact.setLayoutParams(textParams3);
                            text_who.setLayoutParams(textParams4);
                            text_telephone.setLayoutParams(textParams4);
                            text_1_d.setLayoutParams(textParams2);
                            text_2_d.setLayoutParams(textParams2);
                            text_3_d.setLayoutParams(textParams2);
                            text_4_d.setLayoutParams(textParams2);
                            text_5_d.setLayoutParams(textParams2);
                            image_quality.setLayoutParams(imageParams);

                            text_head.setTextSize(set.size(18));
                            text_close.setTextSize(set.size(25));
                            text_1.setTextSize(set.size(13));
                            text_2.setTextSize(set.size(13));
                            text_3.setTextSize(set.size(13));
                            text_4.setTextSize(set.size(13));
                            text_5.setTextSize(set.size(13));
                            text_1_d.setTextSize(set.size(12));
                            text_2_d.setTextSize(set.size(12));
                            text_3_d.setTextSize(set.size(12));
                            text_4_d.setTextSize(set.size(12));
                            text_5_d.setTextSize(set.size(12));
                            text_contact.setTextSize(set.size(13));
                            text_who.setTextSize(set.size(12));
                            text_telephone.setTextSize(set.size(12));
                            text_nocontent.setTextSize(set.size(15));

                            text_head.setTypeface(tf_bold, Typeface.BOLD);
                            text_close.setTypeface(tf_bold, Typeface.BOLD);
                            text_1.setTypeface(tf, Typeface.BOLD);
                            text_2.setTypeface(tf, Typeface.BOLD);
                            text_3.setTypeface(tf, Typeface.BOLD);
                            text_4.setTypeface(tf, Typeface.BOLD);
                            text_5.setTypeface(tf, Typeface.BOLD);
                            text_1_d.setTypeface(tf, Typeface.BOLD);
                            text_2_d.setTypeface(tf, Typeface.BOLD);
                            text_3_d.setTypeface(tf, Typeface.BOLD);
                            text_4_d.setTypeface(tf, Typeface.BOLD);
                            text_5_d.setTypeface(tf, Typeface.BOLD);
                            text_contact.setTypeface(tf, Typeface.BOLD);
                            text_who.setTypeface(tf, Typeface.BOLD);
                            text_telephone.setTypeface(tf, Typeface.BOLD);
                            text_nocontent.setTypeface(tf, Typeface.BOLD);

                            layout_close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LongDialog.dismiss();
                                }
                            });
                            text_contact.setText("ติดต่อ");

                            // The detail list shows only for a 200 reply on a pin with a real
                            // title; any other case swaps in the no-content text instead of the
                            // scroll view.
                            if (responseCode == 200 && !marker.getTitle().equalsIgnoreCase("null") && !marker.getTitle().equalsIgnoreCase("")) {
                                text_nocontent.setVisibility(View.GONE);
                                scrollView.setVisibility(View.VISIBLE);

                                text_1.setText("ความลึกน้ำบาดาล");
                                text_2.setText("งบประมาณที่ใช้ในการเจาะ");
                                text_3.setText("เวลาที่ใช้ในการเจาะ");
                                text_4.setText("ปริมาณน้ำ");
                                text_5.setText("คุณภาพน้ำ");

                                // A JSON error keeps the fields written before it, and the phone
                                // number below is built from whatever text_telephone then shows.
                                try {
                                    JSONObject json = new JSONObject(result);
                                    text_head.setText(json.getString("location"));
                                    text_1_d.setText(json.getString("deep_drill"));
                                    text_2_d.setText(json.getString("deep_cost"));
                                    text_3_d.setText(json.getString("drill_time"));
                                    text_4_d.setText(json.getString("quantity"));
                                    text_5_d.setText(json.getString("quality"));
                                    JSONObject object = json.getJSONObject("contact");
                                    text_who.setText(object.getString("who"));
                                    text_telephone.setText(object.getString("telephone"));
                                    // An empty quality_image is replaced by a fixed fallback URL
                                    // before Picasso loads into image_quality.
                                    Picasso.with(MapActivity.this).load(json.getString("quality_image").equalsIgnoreCase("") ?
                                            "http://google.co.th" : json.getString("quality_image")).into(image_quality);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Drops the '-' separators: "02-123-4567" splits into three tokens
                                // that join to "021234567".
                                String[] tokens = text_telephone.getText().toString().trim().split("-");
                                telnumber = "";
                                for (int c = 0; c < tokens.length; c++)
                                    telnumber += tokens[c];

                                // Asks for confirmation before calling; from Android 6 the call
                                // goes through CheckPermission so CALL_PHONE is requested when
                                // missing.
                                iv_telephone.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
                                        builder.setMessage("โทร " + telnumber + " ใช่หรือไม่")
                                                .setCancelable(false)
                                                .setPositiveButton("โทร",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(final DialogInterface dialog, final int id) {
                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                                    CheckPermission(Manifest.permission.CALL_PHONE, telnumber);
                                                                } else {
                                                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telnumber));
                                                                    startActivity(intent);
                                                                }
                                                            }
                                                        })
                                                .setNegativeButton("ยกเลิก",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(final DialogInterface dialog, final int id) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                        final AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                });
                            } else {
                                text_nocontent.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.GONE);
                            }
                            LongDialog.show();
                            //------------------------------
                            //       end show detail
                            //------------------------------
                        }
                    });
                    connection.execute();
                    pDialog.setMessage("กำลังโหลดข้อมูล....");
                    pDialog.setCancelable(false);
                    pDialog.show();

                }
            }
        });

        // Forwards camera moves to the cluster manager when one exists and, above zoom 10, asks
        // changeCamera whether the province in view changed; zoom 10 or less triggers no lookup.
        this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                if (mClusterManager != null) mClusterManager.onCameraChange(position);

                if (position.zoom > 10) {
                    changeCamera(position);
                }
            }
        });

        // Returning false lets the map show the info window as usual; a second click on the same
        // marker hides it and returns true to stop the default handling.
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (lastClicked != null && lastClicked.equals(marker)) {
                    lastClicked = null;
                    marker.hideInfoWindow();
                    return true;
                } else {
                    lastClicked = marker;
                    return false;
                }
            }
        });

        // The location flow starts only now because getLocation moves the camera and may install a
        // listener on googleMap.
        LocationSetting();
    }


    /**
     * Looks up the province at the camera target and reloads with ServiceBadan when its code
     * differs from ProvinceSelected. With ProvinceSelected 10, a reply code 10 keeps the data and
     * 20 reloads province 20; an empty code counts as 0, the nearby mode, and reloads around the
     * device location.
     */
    public void changeCamera(CameraPosition cameraPosition) {

        Connection connection = new Connection(set.getService("GeoLocate"));
        connection.addGETBody("lat", Double.toString(cameraPosition.target.latitude));
        connection.addGETBody("lng", Double.toString(cameraPosition.target.longitude));
        connection.setOnConnectionCallBackListener(new Connection.OnConnectionCallBackListener() {
            @Override
            public void onSuccess(String response, int statusCode) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Tumbon and ampher codes are only validated, not kept
                    if (!jsonObject.getString("tumbon_code").equalsIgnoreCase("")) {
                        Integer.parseInt(jsonObject.getString("tumbon_code"));
                    }
                    if (!jsonObject.getString("ampher_code").equalsIgnoreCase("")) {
                        Integer.parseInt(jsonObject.getString("ampher_code"));
                    }
                    // An empty province_code becomes 0; any other value must parse as an integer,
                    // or the JSON catch is skipped and the parse exception escapes the callback.
                    int provinceCode = jsonObject.getString("province_code").equalsIgnoreCase("") ? 0 : Integer.parseInt(jsonObject.getString("province_code"));

                    // Overwritten on every reply, even when the province code stays the same.
                    NameOfProvince = jsonObject.getString("province_name");


                    if (ProvinceSelected != provinceCode) {



                        ProvinceSelected = provinceCode;

                        if (serviceBadan != null) {
                            if (serviceBadan.getStatus() == AsyncTask.Status.RUNNING) {
                                serviceBadan.cancel(true);
                            }
                        }
                        serviceBadan = new ServiceBadan();
                        serviceBadan.execute("");

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        connection.execute();


    }

    /**
     * Shows the cached province list from Realm at once when there is one and always starts
     * GetProvince to refresh it; without a cache the list appears only when GetProvince finishes.
     */
    public void getProvince() {
        RealmResults<SpinProvince> results = realm.where(SpinProvince.class).findAll();
        if (results.size() > 0) {
            OldJsonProvince = results.get(0).getJsons();
            try {
                JSONObject jsonObject = new JSONObject(OldJsonProvince);
                JSONArray jsonArray = jsonObject.getJSONArray("province_list");

                // Entry 0 is the nearby option with code 0 and id 0, and service entry k lands at
                // index k+1: three provinces from the service give four rows.
                province_name = new String[jsonArray.length() + 1];

                province_code = new int[jsonArray.length() + 1];

                province_id = new int[jsonArray.length() + 1];

                for (int i = 0; i < jsonArray.length() + 1; i++) {
                    if (i == 0) {
                        province_name[i] = "ระยะรอบตัว 2 กม.";

                        province_code[i] = 0;
                        province_id[i] = 0;
                    } else {
                        JSONObject data = jsonArray.getJSONObject(i - 1);
                        province_name[i] = data.getString("province_name");

                        province_code[i] = data.getInt("province_code");
                        province_id[i] = data.getInt("province_id");


                    }


                }


            } catch (Exception e) {
                // A parse error is only logged; if it came before province_name was allocated, the
                // null test below skips the adapter.
                Log.i("MapActivity", e.toString());
            }


            if (getProvince != null) {
                if (getProvince.getStatus() == AsyncTask.Status.RUNNING) {
                    getProvince.cancel(true);
                }
            }
            getProvince = new GetProvince();
            getProvince.execute("");


            // execute runs onPreExecute synchronously, so the dialog it just showed is dismissed
            // here at once and the cached list stays usable while the refresh runs.
            pDialog.dismiss();

            if (province_name != null)
                list_spinner.setAdapter(new ListSpinAdapter(MapActivity.this, province_name));

        } else {

            if (getProvince != null) {
                if (getProvince.getStatus() == AsyncTask.Status.RUNNING) {
                    getProvince.cancel(true);
                }
            }
            getProvince = new GetProvince();
            getProvince.execute("");
        }
    }

    /**
     * Wraps text in a SpannableString underlined over its full length; used for the detail link
     * placed in text_r_4.
     */
    public SpannableString UnderlineSpan(String text) {
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        return content;
    }

    /**
     * Builds a new cluster manager, points the map's camera, marker and info-window callbacks at
     * it, installs the custom renderer and a distance-based algorithm, then adds one item per
     * point whose type passes the filters. The renderer's constructor reads mClusterManager, so
     * the manager is assigned first.
     */
    public void addItem() {


        mClusterManager = new ClusterManager<MyItem>(this, googleMap);


        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (mClusterManager != null)
                    mClusterManager.onCameraChange(cameraPosition);
                if (cameraPosition.zoom > 10) {
                    changeCamera(cameraPosition);
                }
            }


        });
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The cluster manager sees every click first so its marker collections can react;
                // the toggle below still decides the return value.
                mClusterManager.onMarkerClick(marker);
                boolean consumed = false;
                if (lastClicked != null && lastClicked.equals(marker)) {
                    consumed = true;
                    lastClicked = null;
                    marker.hideInfoWindow();

                } else

                {
                    lastClicked = marker;
                }
                return consumed;
            }
        });

        // The cluster manager's marker manager becomes the map's info window adapter so each
        // marker collection's own adapter is used; the adapter below serves the item markers.
        googleMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        mClusterManager
                .setRenderer(new OwnIconRendered());
        mClusterManager.setAlgorithm(new NonHierarchicalDistanceBasedAlgorithm<MyItem>());
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker arg0) {

                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v = null;
                try {
                    if (marker.getTitle().split("l_l").length > 1) {
                        v = getLayoutInflater().inflate(R.layout.info_window_layout, null);

                        TextView tv_text1 = (TextView) v.findViewById(R.id.tv_1);
                        TextView tv_text2 = (TextView) v.findViewById(R.id.tv_2);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.topMargin = (int) (set.height * 0.005208333333333333);
                        params.leftMargin = (int) (set.height * 0.005208333333333333);
                        params.rightMargin = (int) (set.height * 0.005208333333333333);
                        params.bottomMargin = (int) (set.height * 0.005208333333333333);
                        String[] tokens = marker.getTitle().split("l_l");

                        tv_text1.setLayoutParams(params);
                        tv_text2.setLayoutParams(params);


                        tv_text1.setText(tokens[0]);
                        tv_text2.setText(tokens[1]);
                        tv_text1.setTypeface(tf_bold, Typeface.BOLD);
                        tv_text2.setTypeface(tf, Typeface.BOLD);
                        tv_text1.setTextSize(set.size(17));
                        tv_text2.setTextSize(set.size(13));
                    } else {
                        v = getLayoutInflater().inflate(R.layout.info_window_long_click, null);

                        TextView tv_text1 = (TextView) v.findViewById(R.id.tv_1);
                        TextView tv_text2 = (TextView) v.findViewById(R.id.tv_2);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.topMargin = (int) (set.height * 0.005208333333333333);
                        params.leftMargin = (int) (set.height * 0.005208333333333333);
                        params.rightMargin = (int) (set.height * 0.005208333333333333);
                        params.bottomMargin = (int) (set.height * 0.005208333333333333);


                        tv_text1.setLayoutParams(params);
                        tv_text2.setLayoutParams(params);


                        tv_text1.setText(marker.getTitle());
                        tv_text2.setText(marker.getSnippet());
                        tv_text1.setTypeface(tf_bold, Typeface.BOLD);
                        tv_text2.setTypeface(tf, Typeface.BOLD);
                        tv_text1.setTextSize(set.size(17));
                        tv_text2.setTextSize(set.size(12));
                        tv_text2.setTextColor(Color.parseColor("#090CED"));
                    }
                } catch (Exception e) {

                }
                return v;
            }
        });

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean have = false;
        // Only known types 1 to 7 whose filter is on are added, and each added point also widens
        // the bounds builder, so the fitted view covers exactly the shown items. With fil1 off,
        // type 4 points are skipped and leave the bounds unchanged.
        for (int i = 0; i < PointLat.length; i++) {
            if (PointTypeID[i] == 1) {
                if (fil1) {
                    have = true;
                    // The title joins type name, location, well id and type id with "l_l"; the
                    // info window shows parts 0 and 1 and the info-window click reads parts 2 and
                    // 3.
                    mClusterManager.addItem(new MyItem(PointLat[i], PointLng[i], PointTypeName[i] + "l_l" + PointLocation[i] + "l_l" + PointWellId[i] + "l_l" + PointTypeID[i], ImageRes[0]));
                    builder.include(new LatLng(PointLat[i], PointLng[i]));
                }
            } else if (PointTypeID[i] == 2) {
                if (fil3) {
                    have = true;
                    mClusterManager.addItem(new MyItem(PointLat[i], PointLng[i], PointTypeName[i] + "l_l" + PointLocation[i] + "l_l" + PointWellId[i] + "l_l" + PointTypeID[i], ImageRes[2]));
                    builder.include(new LatLng(PointLat[i], PointLng[i]));
                }
            } else if (PointTypeID[i] == 3) {
                if (fil5) {
                    have = true;
                    mClusterManager.addItem(new MyItem(PointLat[i], PointLng[i], PointTypeName[i] + "l_l" + PointLocation[i] + "l_l" + PointWellId[i] + "l_l" + PointTypeID[i], ImageRes[5]));
                    builder.include(new LatLng(PointLat[i], PointLng[i]));
                }
            } else if (PointTypeID[i] == 4) {
                if (fil1) {
                    have = true;
                    mClusterManager.addItem(new MyItem(PointLat[i], PointLng[i], PointTypeName[i] + "l_l" + PointLocation[i] + "l_l" + PointWellId[i] + "l_l" + PointTypeID[i], ImageRes[4]));
                    builder.include(new LatLng(PointLat[i], PointLng[i]));
                }
            } else if (PointTypeID[i] == 5) {
                if (fil1) {
                    have = true;
                    mClusterManager.addItem(new MyItem(PointLat[i], PointLng[i], PointTypeName[i] + "l_l" + PointLocation[i] + "l_l" + PointWellId[i] + "l_l" + PointTypeID[i], ImageRes[6]));
                    builder.include(new LatLng(PointLat[i], PointLng[i]));
                }
            } else if (PointTypeID[i] == 6) {
                if (fil1) {
                    have = true;
                    mClusterManager.addItem(new MyItem(PointLat[i], PointLng[i], PointTypeName[i] + "l_l" + PointLocation[i] + "l_l" + PointWellId[i] + "l_l" + PointTypeID[i], ImageRes[3]));
                    builder.include(new LatLng(PointLat[i], PointLng[i]));
                }
            } else if (PointTypeID[i] == 7) {

                if (fil2) {
                    have = true;
                    mClusterManager.addItem(new MyItem(PointLat[i], PointLng[i], PointTypeName[i] + "l_l" + PointLocation[i] + "l_l" + PointWellId[i] + "l_l" + PointTypeID[i], ImageRes[1]));
                    builder.include(new LatLng(PointLat[i], PointLng[i]));
                }
            }
            System.gc();
        }
        // have guards build(), which throws when no point was included. The 100-pixel padding
        // keeps edge markers inside the fitted view.
        if (have && find) {
            find = false;
            LatLngBounds bounds = builder.build();
            int padding = 100; // offset from edges of the map in pixels
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            googleMap.moveCamera(cu);

            googleMap.animateCamera(cu);

        }


    }

    /**
     * Redraws the map from the current data and flags: it clears and rebuilds the cluster markers
     * unless OnlyPolygon is set, draws the area outline as one or more polygons, and adds or
     * removes the tile overlay according to fil4. It touches the map, so it runs on the main
     * thread through UI.
     */
    public void setFilter() {

        try {
            // Clears the map when every marker filter is off or there are no points. While
            // PointLat is still null the length test throws, and the catch skips the clearing.
            if ((!fil1 && !fil2 && !fil3 && !fil5) || PointLat.length == 0) {
                googleMap.clear();
                if (mClusterManager != null)
                    mClusterManager.clearItems();
            }
        } catch (NullPointerException e) {

        }
        if (PointLat != null) {
            if (PointLat.length > 0) {

                if (fil1 || fil2 || fil3 || fil5) {
                    if (!OnlyPolygon) {
                        // clear removes markers, polygons and overlays alike, so the outline and
                        // overlay below are drawn again on every full redraw.
                        googleMap.clear();


                        addItem();

                        // cluster() renders the new items right away instead of waiting for the
                        // next camera change.
                        mClusterManager.cluster();

                    }
                }
            }
        }
        // Draw Polygon
        if (PolygonLat != null) {
            PolygonOptions rectOptions = new PolygonOptions();
            rectOptions.strokeWidth(8f);

            // Turn on geodesic
            rectOptions.geodesic(true);

            if (!PolygonColor.equalsIgnoreCase("")) {
                rectOptions.strokeColor(Color.parseColor(PolygonColor));
            } else {
                rectOptions.strokeColor(Color.parseColor("#17C717"));
            }
            rectOptions.fillColor(Color.TRANSPARENT);
            // Consecutive outline points 6000 metres or more apart start a new polygon, so a jump
            // is drawn as the start of another outline rather than as a joining edge. Points A, B
            // 100 m from A, C 10 km from B and D 50 m from C give the polygons A-B and C-D.
            double distance1 = 6000;
            double oldLat = 0;
            double oldLng = 0;
            boolean loop1 = false;
            for (int i = 0; i < PolygonLat.length; i++) {

                // loop1 was set by the previous step, whose far point was left out; that point,
                // still held in oldLat and oldLng, opens the new polygon.
                if (loop1) {
                    loop1 = false;
                    googleMap.addPolygon(rectOptions);


                    rectOptions = new PolygonOptions();
                    rectOptions.strokeWidth(8f);


                    // Turn on geodesic
                    rectOptions.geodesic(true);

                    if (!PolygonColor.equalsIgnoreCase("")) {
                        rectOptions.strokeColor(Color.parseColor(PolygonColor));
                    } else {
                        rectOptions.strokeColor(Color.parseColor("#17C717"));
                    }
                    rectOptions.fillColor(Color.TRANSPARENT);
                    rectOptions.add(
                            new LatLng(oldLat, oldLng)
                    );
                }


                if (i > 0) {


                    Location locationA = new Location("");
                    locationA.setLatitude(oldLat);
                    locationA.setLongitude(oldLng);

                    Location locationB = new Location("");
                    locationB.setLatitude(PolygonLat[i]);
                    locationB.setLongitude(PolygonLng[i]);


                    // distanceTo gives metres between the previous point and point i, compared
                    // with the 6000-metre limit.
                    float distance = locationA.distanceTo(locationB);
                    if (distance < distance1) {


                        rectOptions.add(
                                new LatLng(PolygonLat[i], PolygonLng[i])
                        );
                    } else {
                        loop1 = true;
                    }


                    // After step i, oldLat/oldLng hold point i, so the next distance is
                    // measured between consecutive points.
                    oldLat = PolygonLat[i];
                    oldLng = PolygonLng[i];
                } else {
                    rectOptions.add(
                            new LatLng(PolygonLat[i], PolygonLng[i])
                    );
                    oldLat = PolygonLat[i];
                    oldLng = PolygonLng[i];
                }


            }
            // Adds the final polygon, or the only one when no jump occurred.
            googleMap.addPolygon(rectOptions);
        }


        // Draw tile overlay
        if (fil4) {

            // Tiles are 256 by 256 pixels; the provider only builds URLs and the map fetches them.
            UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
                @Override
                public synchronized URL getTileUrl(int x, int y, int z) {

                    String uri = "http://badanmap.dgr.go.th/geoserver/gwc/service/tms/1.0.0/dgr:gwav_3857_Joh@Test_3857@png/%d/%d/%d.png";
                    // Flips the row for the TMS scheme, which counts y from the bottom: at zoom 2
                    // there are 4 rows, so tile y 0 becomes row 3 and y 3 becomes row 0.
                    String url = String.format(uri, z, x, (1 << z) - y - 1);
                    try {
                        return new URL(url);
                    } catch (MalformedURLException e) {
                        Log.e("MapActivity", e.toString());
                        // The template is fixed, so a MalformedURLException ends the tile request
                        // with an AssertionError.
                        throw new AssertionError(e);
                    }
                }
            };

            // Adding a tile overlay

            if (mTileOverlay == null) {
                // Transparency 0.5 draws the overlay half see-through, and fade-in blends new
                // tiles in.
                TileOverlayOptions tileOverlayOptions = new TileOverlayOptions().tileProvider(tileProvider).transparency(0.5f);
                mTileOverlay = googleMap.addTileOverlay(tileOverlayOptions);
                mTileOverlay.setFadeIn(true);
            } else {
                // The overlay a redraw without clear() still shows is replaced, not doubled.
                mTileOverlay.remove();
                TileOverlayOptions tileOverlayOptions = new TileOverlayOptions().tileProvider(tileProvider).transparency(0.5f);
                mTileOverlay = googleMap.addTileOverlay(tileOverlayOptions);
                mTileOverlay.setFadeIn(true);
            }
        } else {
            // Only the overlay held in mTileOverlay is removed here.
            if (mTileOverlay != null)
                mTileOverlay.remove();
        }
        // Reset so the next redraw, from any trigger, rebuilds the markers again.
        OnlyPolygon = false;
    }

    /**
     * Calls getLocation when the GPS or network provider is enabled; otherwise shows a
     * non-cancelable dialog that opens the location settings or finishes the activity. The
     * provider receiver calls this again on any change, so enabling a provider in settings resumes
     * the flow.
     */
    public void LocationSetting() {
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("เปิดการเข้าถึงตำแหน่ง");
        builder.setCancelable(false);
        builder.setPositiveButton("ตั้งค่า", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                MapActivity.this.startActivity(intent);
            }
        });
        builder.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                finish();
            }
        });
        try {
            // Either check may throw; the exception is ignored and the flag keeps its previous
            // value.
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {

        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        if (!gps_enabled && !network_enabled) {
            builder.show();
        } else {
            getLocation();
        }
    }

    /**
     * Uses an immediate GPSTracker fix when there is one, otherwise waits for the map's first
     * my-location update. Either way it stores the fix and moves the camera to zoom 15 there; only
     * when text_location is empty does it label the spot by reverse geocoding and start a nearby
     * ServiceBadan.
     */
    public void getLocation() {
        pDialog.setMessage("กำลังค้นหาตำแหน่งปัจจุบัน....");
        pDialog.setCancelable(true);
        pDialog.show();

        GPSTracker gps = new GPSTracker(MapActivity.this);
        Location location = gps.getLocation();
        if (location != null) {
            this.location = location;
            pDialog.dismiss();
            FoundLocation = true;
            // An empty label marks a fresh lookup: buttonFloat2 and a nearby search clear it
            // first, while calls after a label exists only move the camera.
            if (text_location.getText().toString().trim().length() == 0) {
                text_location.setText(getLocName(location));
                if (serviceBadan != null) {
                    if (serviceBadan.getStatus() == Status.RUNNING) {
                        serviceBadan.cancel(true);
                    }
                }
                ProvinceSelected = 0;
                serviceBadan = new ServiceBadan();
                serviceBadan.execute("");
            }
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(this.location.getLatitude(), this.location.getLongitude()), 15));
        } else {
            // No fix yet: wait for the map's first location update
            googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    // The map calls this only while its my-location layer is on, which onMapReady
                    // enables only with fine-location permission. The listener stays installed,
                    // and FoundLocation lets just the first update after each reset through.
                    if (!FoundLocation) {
                        pDialog.dismiss();
                        MapActivity.this.location = location;
                        FoundLocation = true;
                        if (text_location.getText().toString().trim().length() == 0) {
                            text_location.setText(getLocName(location));
                            if (serviceBadan != null) {
                                if (serviceBadan.getStatus() == Status.RUNNING) {
                                    serviceBadan.cancel(true);
                                }
                            }
                            ProvinceSelected = 0;
                            serviceBadan = new ServiceBadan();
                            serviceBadan.execute("");
                        }
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(MapActivity.this.location.getLatitude(), MapActivity.this.location.getLongitude()), 15));
                    }
                }
            });
        }
    }

    /**
     * Builds the two reusable dialogs and binds their views into activity fields. SpinnerDialog's
     * item handler applies the pick for the level in tabProvince and resets the levels below it;
     * DetailDialog's views are written by Detail, and its dismissal deletes downloaded images.
     */
    public void setDialog() {
        SpinnerDialog = new Dialog(this);
        SpinnerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.dialog_spiner, null);
        SpinnerDialog.setContentView(view);
        SpinnerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        SpinnerDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        list_spinner = (ListView) SpinnerDialog.findViewById(R.id.listView);
        layout_dissmis = (LinearLayout) SpinnerDialog.findViewById(R.id.layout_dissmis);
        layout_dissmis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SpinnerDialog.dismiss();

            }
        });
        list_spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (tabProvince == 1) {
                    // Picking the province already in ProvinceSelected changes nothing. A new pick
                    // resets district and subdistrict to 0 with their labels, and enables the
                    // district button only for a real province, since entry 0 is the nearby
                    // option.
                    if (province_code[arg2] != ProvinceSelected) {
                        // The prefixed name shows in text_location after a successful province
                        // search.
                        NameOfProvince = "จ." + province_name[arg2];
                        ProvinceSelected = province_code[arg2];
                        ProvinceSelect = province_code[arg2];
                        text_find1.setText(province_name[arg2]);
                        text_find1.setTextColor(Color.parseColor("#046ad9"));
                        find_button1.setBackgroundResource(R.drawable.layout_selector_white_button);

                        ic_arrow1.setColorFilter(ic_arrow1.getContext().getResources()
                                .getColor(R.color.Original), PorterDuff.Mode.SRC_ATOP);
                        if (ProvinceSelected != 0) {
                            AmpherSelected = 0;
                            text_find2.setText("อำเภอ");
                            text_find2.setTextColor(Color.parseColor("#ffffff"));
                            find_button2.setBackgroundResource(R.drawable.layout_selector_black1_button);

                            ic_arrow2.setColorFilter(ic_arrow1.getContext().getResources()
                                    .getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        } else {
                            AmpherSelected = 0;
                            text_find2.setText("อำเภอ");
                            text_find2.setTextColor(Color.parseColor("#BBBBBB"));
                            find_button2.setBackgroundResource(R.drawable.black_sq_style);

                            ic_arrow2.setColorFilter(ic_arrow1.getContext().getResources()
                                    .getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }
                        TambolSelected = 0;
                        text_find3.setText("ตำบล");
                        text_find3.setTextColor(Color.parseColor("#BBBBBB"));
                        find_button3.setBackgroundResource(R.drawable.black_sq_style);

                        ic_arrow3.setColorFilter(ic_arrow1.getContext().getResources()
                                .getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

                        findViewById(R.id.find_button2).getBackground().setAlpha(180);
                        findViewById(R.id.find_button3).getBackground().setAlpha(180);

                    }
                } else if (tabProvince == 2) {
                    // A new district resets the subdistrict and enables its button; picking the
                    // current district again changes nothing.
                    if (ampher_code[arg2] != AmpherSelected) {
                        AmpherSelected = ampher_code[arg2];
                        text_find2.setText(ampher_name[arg2]);
                        text_find2.setTextColor(Color.parseColor("#046ad9"));
                        find_button2.setBackgroundResource(R.drawable.layout_selector_white_button);

                        ic_arrow2.setColorFilter(ic_arrow1.getContext().getResources()
                                .getColor(R.color.Original), PorterDuff.Mode.SRC_ATOP);
                        TambolSelected = 0;
                        text_find3.setText("ตำบล");
                        text_find3.setTextColor(Color.parseColor("#ffffff"));
                        find_button3.setBackgroundResource(R.drawable.layout_selector_black1_button);

                        ic_arrow3.setColorFilter(ic_arrow1.getContext().getResources()
                                .getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

                        findViewById(R.id.find_button3).getBackground().setAlpha(180);

                    }
                } else if (tabProvince == 3) {
                    // Subdistricts have no level below them, so the pick is always applied, even
                    // when unchanged.
                    TambolSelected = tambol_code[arg2];
                    text_find3.setText(tambol_name[arg2]);
                    text_find3.setTextColor(Color.parseColor("#046ad9"));
                    find_button3.setBackgroundResource(R.drawable.layout_selector_white_button);
                    ic_arrow3.setColorFilter(ic_arrow1.getContext().getResources()
                            .getColor(R.color.Original), PorterDuff.Mode.SRC_ATOP);
                }
                SpinnerDialog.dismiss();
            }
        });

        DetailDialog = new Dialog(this);
        DetailDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view1 = getLayoutInflater().inflate(R.layout.dialog_detail, null);
        DetailDialog.setContentView(view1);
        DetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DetailDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        text_heads = (TextView) DetailDialog.findViewById(R.id.text_head);

        Dlayout_content = (LinearLayout) DetailDialog.findViewById(R.id.layout_content);
        layout_close = (LinearLayout) DetailDialog.findViewById(R.id.layout_close);
        text_1 = (TextView) DetailDialog.findViewById(R.id.text_1);
        text_2 = (TextView) DetailDialog.findViewById(R.id.text_2);
        text_3 = (TextView) DetailDialog.findViewById(R.id.text_3);
        text_4 = (TextView) DetailDialog.findViewById(R.id.text_4);
        text_5 = (TextView) DetailDialog.findViewById(R.id.text_5);
        text_6 = (TextView) DetailDialog.findViewById(R.id.text_6);
        text_7 = (TextView) DetailDialog.findViewById(R.id.text_7);
        text_8 = (TextView) DetailDialog.findViewById(R.id.text_8);
        text_close = (TextView) DetailDialog.findViewById(R.id.text_close);
        text_nocontent = (TextView) DetailDialog.findViewById(R.id.text_nocontent);
        scrollView = (ScrollView) DetailDialog.findViewById(R.id.scrollView);

        layout_pic = (LinearLayout) DetailDialog.findViewById(R.id.layout_pic);
        text_pic = (TextView) DetailDialog.findViewById(R.id.text_pic);
        graph_icon = (ImageView) DetailDialog.findViewById(R.id.graph_icon);

        // Delete the downloaded images once the detail dialog closes
        DetailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Deletes downloadedfile0.png, downloadedfile1.png and onward until the first
                // missing index: with files 0, 1 and 3 present, 0 and 1 are deleted and 3 stays.
                int i = 0;
                while (true) {
                    File file = new File(Environment.getExternalStorageDirectory(), "/downloadedfile" + i + ".png");
                    if (file.exists()) {
                        file.delete();
                        i++;
                    } else {
                        break;
                    }
                }
            }
        });
        // Sized from set: set.height 1450 gives a 1000-pixel-high content box and a 126-pixel
        // close bar, since 1450 / 11.5 is 126.08.
        Dlayout_content.getLayoutParams().height = (int) (set.height / 1.45);
        Dlayout_content.getLayoutParams().width = (int) (set.width / 1.0525);
        layout_close.getLayoutParams().height = (int) (set.height / 11.5);
        layout_close.getLayoutParams().width = (int) (set.width / 1.1535);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (set.height / 15.5));
        params.bottomMargin = (int) (set.height * 0.026041666666666668);
        params.topMargin = (int) (set.height * 0.015625);
        params.leftMargin = (int) (set.height * 0.020833333333333332);
        params.rightMargin = (int) (set.height * 0.020833333333333332);
        layout_pic.setLayoutParams(params);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.bottomMargin = (int) (set.height * 0.005208333333333333);
        params1.topMargin = (int) (set.height * 0.015625);
        params1.leftMargin = (int) (set.height * 0.020833333333333332);
        params1.rightMargin = (int) (set.height * 0.020833333333333332);
        text_1.setLayoutParams(params1);
        text_2.setLayoutParams(params1);
        text_3.setLayoutParams(params1);
        text_4.setLayoutParams(params1);
        text_5.setLayoutParams(params1);
        text_6.setLayoutParams(params1);
        text_7.setLayoutParams(params1);
        text_8.setLayoutParams(params1);

        text_heads.setTextSize(set.size(18));
        text_close.setTextSize(set.size(25));
        text_1.setTextSize(set.size(13));
        text_2.setTextSize(set.size(13));
        text_3.setTextSize(set.size(13));
        text_4.setTextSize(set.size(13));
        text_5.setTextSize(set.size(13));
        text_6.setTextSize(set.size(13));
        text_7.setTextSize(set.size(13));
        text_8.setTextSize(set.size(13));
        text_nocontent.setTextSize(set.size(15));
        text_pic.setTextSize(set.size(13));

        text_heads.setTypeface(tf_bold, Typeface.BOLD);
        text_close.setTypeface(tf_bold, Typeface.BOLD);
        text_1.setTypeface(tf, Typeface.BOLD);
        text_2.setTypeface(tf, Typeface.BOLD);
        text_3.setTypeface(tf, Typeface.BOLD);
        text_4.setTypeface(tf, Typeface.BOLD);
        text_5.setTypeface(tf, Typeface.BOLD);
        text_6.setTypeface(tf, Typeface.BOLD);
        text_7.setTypeface(tf, Typeface.BOLD);
        text_8.setTypeface(tf, Typeface.BOLD);
        text_pic.setTypeface(tf, Typeface.BOLD);
        text_nocontent.setTypeface(tf, Typeface.BOLD);

        // Opens the observer pictures; from Android 6 it goes through CheckPermission with call 2,
        // which opens ImageActivity once storage access is granted.
        layout_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);
                } else {
                    // ImageActivity is handed the arrays through the shared global fields, with
                    // orientation reset to 0.
                    global.Image = image_path;
                    global.NameOfImage = station_no;
                    global.orientation = 0;
                    Intent intent = new Intent(MapActivity.this, ImageActivity.class);
                    startActivity(intent);
                }
            }
        });

        layout_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                DetailDialog.dismiss();

            }
        });
    }

    /**
     * Reverse-geocodes to a Thai-language address. It returns "" on I/O failure, a null result or
     * an empty list, and CurrentProvince is updated only on success.
     */
    public String getLocName(Location location) {
        Geocoder geocoder = new Geocoder(this, new Locale("th"));
        StringBuilder builder = new StringBuilder();
        try {
            List<Address> address = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            int maxLines = address.get(0).getMaxAddressLineIndex();
            // The first address line is left out; maxLines is the last line's index.
            for (int i = 0; i <= maxLines; i++) {
                if (i != 0) {
                    String addressStr = address.get(0).getAddressLine(i);
                    builder.append(addressStr);
                    builder.append(" ");
                }
            }
            String p = builder.toString();
            CurrentProvince = address.get(0).getAdminArea();
            return p;
        } catch (IOException e) {
            return "";
        } catch (NullPointerException e) {
            return "";
        } catch (IndexOutOfBoundsException e) {
            return "";
        }

    }
    /**
     * Back steps out one layer at a time: list mode first, then an open search panel, and only
     * then finishes; an expanded sliding panel is left as it is.
     */
    @Override
    public void onBackPressed(){
        if(ListMode){
            ListMode = false;
            viewFlipper2.setInAnimation(MapActivity.this, R.anim.from_middle);
            viewFlipper2.setOutAnimation(MapActivity.this, R.anim.to_middle);
            viewFlipper2.setDisplayedChild(0);
            currentFloat.setImageResource(R.mipmap.ic_compass);
            buttonFloat2.setVisibility(View.VISIBLE);
            buttonFloat.setVisibility(View.VISIBLE);
            home.setImageResource(R.mipmap.ic_home);
            home.setRotation(0);
            currentFloat.animate().translationY((int) (set.height * 0.0)).setDuration(100);
            buttonFloat2.animate().translationY((int) (set.height * 0.0)).setDuration(100);
        }else if(openFind){
            openFind = false;
            sliding_layout.setEnabled(true);
            buttonFloat.setVisibility(View.VISIBLE);
            viewFlipper.setInAnimation(this, R.anim.slide_in_from_down);
            viewFlipper.setOutAnimation(this, R.anim.slide_out_to_down);
            viewFlipper.setDisplayedChild(0);
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registered in onCreate; kept while stopped, so a provider turned on in the settings
        // screen is seen on return.
        unregisterReceiver(receiver);
    }
    /**
     * Cancels, with interruption, each task field that holds a running task; finished or not yet
     * started tasks are left alone.
     */
    @Override
    protected void onStop(){
        super.onStop();
        if(downloadFileFromURL != null) {
            if (downloadFileFromURL.getStatus() == AsyncTask.Status.RUNNING) {
                downloadFileFromURL.cancel(true);
            }
        }
        if(serviceBadan != null ) {
            if (serviceBadan.getStatus() == AsyncTask.Status.RUNNING) {
                serviceBadan.cancel(true);
            }
        }
        if(getProvince != null ) {
            if (getProvince.getStatus() == AsyncTask.Status.RUNNING) {
                getProvince.cancel(true);
            }
        }
        if(getAmphor != null ) {
            if (getAmphor.getStatus() == AsyncTask.Status.RUNNING) {
                getAmphor.cancel(true);
            }
        }
        if(getTambon != null ) {
            if (getTambon.getStatus() == AsyncTask.Status.RUNNING) {
                getTambon.cancel(true);
            }
        }
        if(detail != null ) {
            if (detail.getStatus() == AsyncTask.Status.RUNNING) {
                detail.cancel(true);
            }
        }
        if(ui != null ) {
            if (ui.getStatus() == AsyncTask.Status.RUNNING) {
                ui.cancel(true);
            }
        }
    }
    /**
     * Draws single items with their own icon and title, and clusters as a coloured circle in a
     * translucent white ring showing the bucket count. Its constructor reads googleMap and
     * mClusterManager, so addItem creates it only after assigning the manager.
     */
    class OwnIconRendered extends DefaultClusterRenderer<MyItem> {
        private final IconGenerator mIconClusterGenerator = new IconGenerator(MapActivity.this);
        private static final int CLUSTER_PADDING = 12;
        private float mDensity = 0;

        public OwnIconRendered() {
            super(MapActivity.this, googleMap, mClusterManager);
            // mDensity is set before makeSquareTextView reads it, so the padding is 12 times the
            // density, for example 24 pixels at density 2.
            mDensity = getResources().getDisplayMetrics().density;
            mIconClusterGenerator.setContentView(makeSquareTextView(MapActivity.this, CLUSTER_PADDING));
            mIconClusterGenerator.setTextAppearance(R.style.ClusterIcon_TextAppearance);
        }

        @Override
        protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(item.getIcon()));
            markerOptions.title(item.getTitle());
            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MyItem> cluster, MarkerOptions markerOptions) {
            // getBucket and getClusterText come from the base renderer: the size is rounded to a
            // bucket, and both the colour and the label use that bucket rather than the exact
            // count.
            final int count = getBucket(cluster);
            final int color = getColor(count);
            final LayerDrawable mClusterIconDrawable = makeClusterBackground(color);
            mIconClusterGenerator.setBackground(mClusterIconDrawable);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconClusterGenerator.makeIcon(getClusterText(count))));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<MyItem> cluster) {
            return super.shouldRenderAsCluster(cluster);
        }

        /**
         * The hue falls quadratically from 220 at size 0 to 0 at 300 and above. Size 150 gives
         * (150 * 150) / (300 * 300) * 220 = 55; saturation 1 and value 0.6 stay fixed.
         */
        @Override
        public int getColor(int clusterSize) {
            final float hueRange = 220.f;
            final float sizeRange = 300;
            final float size = Math.min(clusterSize, sizeRange);
            final float hue = (sizeRange - size) * (sizeRange - size) / (sizeRange * sizeRange) * hueRange;
            return Color.HSVToColor(new float[]{
                    hue, 1f, .6f
            });
        }

        /**
         * Layer 0 is a half-transparent white circle; layer 1, the coloured circle, is inset by 3
         * dp on each side so the white shows as a ring, 6 pixels wide at density 2.
         */
        private LayerDrawable makeClusterBackground(int color) {
            final ShapeDrawable mColoredCircleBackground = new ShapeDrawable(new OvalShape());
            final ShapeDrawable outline = new ShapeDrawable((new OvalShape()));
            outline.getPaint().setColor(0x80ffffff);
            mColoredCircleBackground.getPaint().setColor(color);
            final LayerDrawable background = new LayerDrawable(new Drawable[]{
                    outline, mColoredCircleBackground
            });
            final int strokewidth = (int) (mDensity * 3);
            background.setLayerInset(1, strokewidth, strokewidth, strokewidth, strokewidth);
            return background;
        }

        private SquareTextView makeSquareTextView(Context context, int CLUSTER_PADDING) {
            final SquareTextView squareTextView = new SquareTextView(context);
            squareTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            squareTextView.setId(R.id.text);
            final int padding = (int) (CLUSTER_PADDING * mDensity);
            squareTextView.setPadding(padding, padding, padding, padding);
            return squareTextView;
        }
    }
    /**
     * Renders one row per point with its type name, location and type icon. getCount uses TypeID,
     * so the three arrays are expected to have the same length, and getItem returns just the
     * position.
     */
    public class ListAdapter extends BaseAdapter {
        Activity activity;
        String[] TypeName;
        String[] TypeLocation;
        int[] TypeID;
        LayoutInflater inflater = null;
        public ListAdapter(Activity act, int[] TypeID, String[] TypeName, String[] TypeLocation) {
            super();
            this.activity = act;
            this.TypeID = TypeID;
            this.TypeName = TypeName;
            this.TypeLocation = TypeLocation;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return TypeID.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            if (vi == null) {
                vi = inflater.inflate(R.layout.list_map, null);
                holder = new ViewHolder();
                holder.layout_content = (LinearLayout) vi.findViewById(R.id.layout_content);
                holder.text_1 = (TextView) vi.findViewById(R.id.text_1);
                holder.text_2 = (TextView) vi.findViewById(R.id.text_2);
                holder.icon = (ImageView) vi.findViewById(R.id.icon);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            // The icon is a square of set.height / 15, that is 66 pixels at set.height 1000.
            LinearLayout.LayoutParams param_image = new LinearLayout.LayoutParams((int) (set.height / 15.0), (int) (set.height / 15.0));
            holder.icon.setLayoutParams(param_image);
            // Rows alternate backgrounds by position parity, so recycled views are restyled on
            // every bind.
            if(position%2 == 0){
                holder.layout_content.setBackgroundResource(R.drawable.layout_selector_line_one);
            }else{
                holder.layout_content.setBackgroundResource(R.drawable.layout_selector_line_two);
            }
            LinearLayout.LayoutParams param_text = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            param_text.topMargin = (int) (set.height*0.005208333333333333);
            param_text.bottomMargin = (int) (set.height*0.005208333333333333);
            holder.text_1.setLayoutParams(param_text);
            holder.text_2.setLayoutParams(param_text);
            holder.text_1.setText(TypeName[position]);
            holder.text_2.setText(TypeLocation[position]);
            holder.text_1.setTextSize(set.size(18));
            holder.text_2.setTextSize(set.size(13));
            holder.text_1.setTypeface(tf_bold, Typeface.BOLD);
            holder.text_2.setTypeface(tf, Typeface.BOLD);
            if(TypeID[position] == 1) {
                holder.icon.setImageResource(R.mipmap.ic_badan);
            }else if(TypeID[position] == 2) {
                holder.icon.setImageResource(R.mipmap.ic_observe);
            }else if(TypeID[position] == 3) {
                holder.icon.setImageResource(R.mipmap.ic_watersupply);
            }else if(TypeID[position] == 4) {
                holder.icon.setImageResource(R.mipmap.ic_school);
            }else if(TypeID[position] == 5) {
                holder.icon.setImageResource(R.mipmap.ic_consumer);
            }else if(TypeID[position] == 6) {
                holder.icon.setImageResource(R.mipmap.ic_agriculture);
            }else if(TypeID[position] == 7) {
                holder.icon.setImageResource(R.mipmap.ic_factory);
            }
            return vi;
        }
        private class ViewHolder {
            LinearLayout layout_content;
            TextView text_1, text_2;
            ImageView icon;
        }
    }
    /**
     * One adapter serves provinces, districts and subdistricts; it shows the name array it is
     * given, so row position is the index into the matching code array.
     */
    public class ListSpinAdapter extends BaseAdapter {
        Activity activity;
        String[] province_name;
        LayoutInflater inflater = null;
        public ListSpinAdapter(Activity act, String[] province_name) {
            super();
            this.activity = act;
            this.province_name = province_name;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return province_name.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            if (vi == null) {
                vi = inflater.inflate(R.layout.list_spinner, null);
                holder = new ViewHolder();
                holder.layout_content = (LinearLayout) vi.findViewById(R.id.layout_content);
                holder.text_spin = (TextView) vi.findViewById(R.id.text_spin);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            // Each row is set.height / 11 high, 100 pixels at set.height 1100.
            AbsListView.LayoutParams param_content = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    (int) (set.height/11.0));
            holder.layout_content.setLayoutParams(param_content);
            holder.text_spin.setTextSize(set.size(20));
            holder.text_spin.setTypeface(tf_bold, Typeface.BOLD);
            holder.text_spin.setText(province_name[position]);
            return vi;
        }
        private class ViewHolder {
            LinearLayout layout_content;
            TextView text_spin;
        }
    }

    /**
     * Loads one well's details by well id from the Detail service and shows them in DetailDialog.
     * Any reply that cannot be parsed, including a non-200 reply whose body is left empty, ends as
     * code 204 and the no-content view.
     */
    private class Detail extends AsyncTask<String, String, String>{
		int code = 0;
		String location;
		String number;
		String deep;
		String dateFinish;
		String type;
		String status;
		String potential;
		String projectName;
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPreExecute() {
			// Nulling these first keeps a failed load from leaving an earlier well's pictures for
			// the picture button.
			station_no = null;
			image_path = null;
			MapActivity.this.pDialog.setMessage("กำลังโหลดข้อมูล....");
			MapActivity.this.pDialog.setCancelable(false);
			MapActivity.this.pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			BufferedReader bufferedReader = null;
			HttpClient httpClient = new DefaultHttpClient();
			String uri = set.getService("Detail");
			HttpPost httpPost = new HttpPost(uri);			
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("well_Id", arg0[0]));
			String result_line;
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(data,HTTP.UTF_8));
				HttpResponse httpResponse = httpClient.execute(httpPost);		
				code = httpResponse.getStatusLine().getStatusCode();
				if(code == 200){
					InputStream inputStream = httpResponse.getEntity().getContent();				
					bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8000);
					StringBuilder stringBuilder = new StringBuilder();
					String line = null;				
					while((line=bufferedReader.readLine())!=null){
						stringBuilder.append(line +"\n");
					}
					inputStream.close();
					result_line = stringBuilder.toString();
				}else {
					result_line = "";
				}
			} catch (IOException e) {
				e.printStackTrace();
				result_line = "";
			}
			// The client is shut down after every request, whether it succeeded or not.
			httpClient.getConnectionManager().shutdown();
			try {
				JSONObject jsonObject = new JSONObject(result_line);
				location = jsonObject.getString("location");
				// Each text field turns "null" or "" into "-", so the dialog never shows an empty
				// value.
				if(location.equalsIgnoreCase("null")||location.equalsIgnoreCase("")){location = "-";}
				number = jsonObject.getString("number");
				if(number.equalsIgnoreCase("null")||number.equalsIgnoreCase("")){number = "-";}
				deep = jsonObject.getString("deep");
				if(deep.equalsIgnoreCase("null")||deep.equalsIgnoreCase("")){deep = "-";}
				dateFinish = jsonObject.getString("dateFinish");
				if(dateFinish.equalsIgnoreCase("null")||dateFinish.equalsIgnoreCase("")){dateFinish = "-";}
				type = jsonObject.getString("type");
				if(type.equalsIgnoreCase("null")||type.equalsIgnoreCase("")){type = "-";}
				status = jsonObject.getString("status");
				if(status.equalsIgnoreCase("null")||status.equalsIgnoreCase("")){status = "-";}
				potential = jsonObject.getString("potential");
				if(potential.equalsIgnoreCase("null")||potential.equalsIgnoreCase("")){potential = "-";}
				projectName = jsonObject.getString("projectName");
				if(projectName.equalsIgnoreCase("null")||projectName.equalsIgnoreCase("")){projectName = "-";}
				JSONArray jsonArray = jsonObject.getJSONArray("observerImage");				
				station_no = new String[jsonArray.length()];
				image_path= new String[jsonArray.length()];
				for(int i = 0 ; i < jsonArray.length() ; i++){
					JSONObject observerImage = jsonArray.getJSONObject(i);					
					station_no[i] = observerImage.getString("station_no");					
					image_path[i] = observerImage.getString("image_path");					
				}
			} catch (Exception e) {
				Log.i("Errr", e.toString());
				// Reached for a missing key or for the empty body left by a non-200 reply or an
				// I/O error, so onPostExecute sees only 200 or 204.
				code  = 204;
			}
			return result_line;
		}		

		@Override
		protected void onPostExecute(String result_line) {	
			pDialog.dismiss();	
			// The dialog opens on every outcome; the branches below decide whether it shows
			// details or the no-content text.
			DetailDialog.show();		
			if(code == 200){
				// Only type 2 shows the picture button, enabled when at least one observer image
				// came back and greyed out otherwise.
				if(SelectedWellID.equalsIgnoreCase("2")){
					layout_pic.setVisibility(View.VISIBLE);
					if(station_no.length > 0){						
						layout_pic.setBackgroundResource(R.drawable.layout_selector_detail_button);
						layout_pic.setEnabled(true);					
						text_pic.setTextColor(Color.parseColor("#ffffff"));
						graph_icon.setColorFilter(graph_icon.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
					}else{
						layout_pic.setBackgroundResource(R.drawable.gray_style);
						layout_pic.setEnabled(false);					
						text_pic.setTextColor(Color.parseColor("#BFBFBF"));
						graph_icon.setColorFilter(graph_icon.getContext().getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
					}				
				}else{
					layout_pic.setVisibility(View.GONE);
				}
				
				text_1.setText("ที่ตั้ง : "+ location);
				text_2.setText("หมายเลขบ่อ : "+ number);
				text_3.setText("ความลึก : "+ deep);
				text_4.setText("สร้างเสร้จเมื่อ : "+ dateFinish);
				text_5.setText("ประเภทบ่อน้ำบาดาล : "+ type);
				text_6.setText("ประเภทโครงการ : "+ projectName);
				text_7.setText("สถานะของบ่อน้ำบาดาล : "+ status);
				text_8.setText("ศักยภาพน้ำบาดาล : "+ potential);	
			
				scrollView.setVisibility(View.VISIBLE);				
				text_nocontent.setVisibility(View.GONE);								
			}else if(code ==204){
				scrollView.setVisibility(View.GONE);
				layout_pic.setVisibility(View.GONE);				
				text_nocontent.setVisibility(View.VISIBLE);
			}
		}		
	}
	
	/**
	 * Loads the points, area outline and summary for the current selection, read from
	 * ProvinceSelected, AmpherSelected and TambolSelected when doInBackground runs. On success it
	 * fills the summary and list and starts UI to redraw the map; otherwise it blanks the summary
	 * and hides the list.
	 */
	private class ServiceBadan extends AsyncTask<String, String, String>{
		int code = 0;
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onProgressUpdate(String... values) {
			pDialog.setMessage("กำลังโหลดข้อมูล...."+values[0]+"%");;
		}
		@Override
		protected void onPreExecute() {
			pDialog.setMessage("กำลังโหลดข้อมูล....");
			pDialog.setCancelable(false);
			pDialog.show();
			// Clearing these makes setFilter and the camera listeners see no data while the load
			// runs.
			PolygonLat = null;
			PointLat = null;
			myItems = null;
			mClusterManager = null;
			
		}

		@Override
		protected String doInBackground(String... arg0) {
			BufferedReader bufferedReader = null;
			HttpClient httpClient = new DefaultHttpClient();
			String uri = set.getService("SearchBadan");
			HttpPost httpPost = new HttpPost(uri);			
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			String result_line = "";
			// Nearby mode sends the fix and the geocoded province name; otherwise the province
			// code is sent, plus district and subdistrict codes when non-zero.
			if(ProvinceSelected == 0){
				data.add(new BasicNameValuePair("lat",location.getLatitude()+""));
				data.add(new BasicNameValuePair("lon",location.getLongitude()+""));
				data.add(new BasicNameValuePair("province",CurrentProvince));
			}else{
				data.add(new BasicNameValuePair("province_code",Integer.toString(ProvinceSelected)));
			}			
			
			if(AmpherSelected != 0){
				data.add(new BasicNameValuePair("ampher_code",Integer.toString(AmpherSelected)));				
			}			
			
			if(TambolSelected != 0){
				data.add(new BasicNameValuePair("tambol_code",Integer.toString(TambolSelected)));				
			}
			try {				
				httpPost.setEntity(new UrlEncodedFormEntity(data,HTTP.UTF_8));
				HttpResponse httpResponse = httpClient.execute(httpPost);		
				code = httpResponse.getStatusLine().getStatusCode();	
				if(code == 200){
				InputStream inputStream = httpResponse.getEntity().getContent();				
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8000);
				StringBuilder stringBuilder = new StringBuilder();
				String line = null;				
				while((line=bufferedReader.readLine())!=null){
					stringBuilder.append(line +"\n");
				}
				inputStream.close();
				result_line = stringBuilder.toString();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			httpClient.getConnectionManager().shutdown();
			// An empty body, left by a non-200 reply or an I/O error, fails to parse here, so
			// every outcome other than a parsed 200 becomes 204.
			try {
				JSONObject json = new JSONObject(result_line);					
				JSONArray jsonArrayPoint = json.getJSONArray("point");
				JSONArray jsonArrayPolygon = json.getJSONArray("areaPoint");
				JSONObject jsonObject = json.getJSONObject("detail");
				PolygonColor = json.getString("areaColor");
				wellCount = Util.CommaFormat(jsonObject.getString("wellCount"));
				deepAVG =jsonObject.getString("deepAVG");
				volumeWater = jsonObject.getString("volumeWater");
				costDrilling = jsonObject.getString("costDrillingSelf");
				costDrilling2 = jsonObject.getString("costDrillingPrivate");
				durationDrilling = jsonObject.getString("durationDrilling");
				potentialWater = jsonObject.getString("potentialWater");				

				PointLat =  new double[jsonArrayPoint.length()];
				PointLng =  new double[jsonArrayPoint.length()];
				PointTypeID = new int[jsonArrayPoint.length()];
				PointTypeName = new String[jsonArrayPoint.length()];			
				PointLocation =  new String[jsonArrayPoint.length()];
				PointWellId = new int[jsonArrayPoint.length()];
				markers = new Marker[jsonArrayPoint.length()];				
				PolygonLat = new double[jsonArrayPolygon.length()];
				PolygonLng = new double[jsonArrayPolygon.length()];
				
				for(int i = 0 ; i < jsonArrayPoint.length() ; i++){
					JSONObject item = jsonArrayPoint.getJSONObject(i);					
					PointLat[i] = item.getDouble("lat");
					PointLng[i] = item.getDouble("lon");
					PointTypeID[i] = item.getInt("typeId");
					PointWellId[i] = item.getInt("wellId");
					PointTypeName[i] = item.getString("typeName");	
					PointLocation[i] = item.getString("location");	
				}
				for(int i = 0 ; i < jsonArrayPolygon.length() ; i++){
					JSONObject item = jsonArrayPolygon.getJSONObject(i);					
					PolygonLat[i] = item.getDouble("lat");
					PolygonLng[i] = item.getDouble("lon");
				}
			} catch (Exception e) {
				Log.i("Errr", e.toString());
				code = 204;
			}			
			return result_line;
		}		

		@Override
		protected void onPostExecute(String result_line) {
			pDialog.dismiss();	
			
			if(code == 200){
				// The heading names the nearby mode for province 0; for a province search
				// text_location shows NameOfProvince instead of the geocoded address.
				if(ProvinceSelected == 0){
					text_head_detail.setText("ข้อมูลการขุดเจาะ (ระยะรอบตัว 2 กม.)");					
				}else{
					text_head_detail.setText("ข้อมูลการขุดเจาะ");
					text_location.setText(NameOfProvince);		
				}
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(new ListAdapter(MapActivity.this,PointTypeID,PointTypeName,PointLocation));
				text_d_1.setText("จำนวนบ่อ");
				text_d_2.setText("ความลึกเฉลี่ย");
				text_d_3.setText("ปริมาณน้ำบาดาล");
				text_d_4.setText("ค่าใช้จ่ายการขุดเจาะ");
				text_d_5.setText("ระยะเวลาการขุดเจาะ");
				text_d_6.setText("ศักยภาพน้ำ");
				text_r_1.setText(" : "+wellCount);
				text_r_2.setText(" : "+deepAVG);
				text_r_3.setText(" : "+volumeWater);
				// Replaces the value with an underlined link, which makes the text_r_4 click
				// handler open the PDF.
				text_r_4.setText(UnderlineSpan("คลิกดูรายละเอียด"));
				text_r_5.setText(" : "+durationDrilling);
				text_r_6.setText(" : "+potentialWater);
				
				// Replaces any running render task so the map is redrawn with the new arrays.
				if(ui != null){
					if (ui.getStatus() == Status.RUNNING) {
						ui.cancel(true);
					}
				}
				ui = new UI();
				ui.execute("");
				
			}else if(code == 204){
				listView.setVisibility(View.GONE);
				text_r_1.setText(" : -");
				text_r_2.setText(" : -");				
				text_r_3.setText(" : -");
				text_r_4.setText(" : -");
				text_r_5.setText(" : -");
				text_r_6.setText(" : -");
			}			
		}		
	}

    /**
     * Fetches the province list and compares the raw reply with OldJsonProvince. A different reply
     * is parsed into the province arrays and replaces the cached Realm row; an identical one keeps
     * the arrays getProvince built. A reply that fails to parse deletes the cache.
     */
    private class GetProvince extends AsyncTask<String, String, String> {

        private int code = 0;
        private String Save = "";

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPreExecute() {
            pDialog.setMessage("กำลังโหลดข้อมูล....");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... param) {

            String result = "";

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(set.getService("SpinProvince"));
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));

                HttpResponse response = httpClient.execute(httpPost);
                code = response.getStatusLine().getStatusCode();
                if (code == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8000);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");

                    }
                    is.close();
                    result = sb.toString();

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            httpClient.getConnectionManager().shutdown();

            if (code == 200) {
                // An identical reply skips parsing, since getProvince already built the same
                // arrays from the cache.
                if(!OldJsonProvince.equalsIgnoreCase(result)){
                    Save = "Save";
                    try {
                        JSONArray jsonArray = new JSONObject(result).getJSONArray("province_list");

                        province_name = new String[jsonArray.length() + 1];
                        province_code = new int[jsonArray.length() + 1];
                        province_id = new int[jsonArray.length() + 1];

                        // first entry is the "nearby 2 km" option, the rest come from the service
                        for (int i = 0; i < jsonArray.length() + 1; i++) {
                            if (i == 0) {
                                province_name[i] = "ระยะรอบตัว 2 กม.";
                                province_code[i] = 0;
                                province_id[i] = 0;
                            } else {
                                JSONObject child = jsonArray.getJSONObject(i - 1);
                                province_name[i] = child.getString("province_name");
                                province_code[i] = child.getInt("province_code");
                                province_id[i] = child.getInt("province_id");

                            }

                        }

                    } catch (Exception e) {

                        Log.i("Errr", e.toString());

                        code = 204;

                    }
                }else{
                    Save = "NoSave";
                }

            } else {
                Save = "NoSave";
            }

            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();

            if (code == 200) {
                if(Save.equalsIgnoreCase("Save")){
                    // The old row is removed before the new one is created, keeping a single
                    // cached row that getProvince reads at index 0.
                    RealmResults<SpinProvince> results = realm.where(SpinProvince.class).findAll();
                    if(results.size()>0){
                        realm.beginTransaction();
                        results.remove(0);
                        realm.commitTransaction();
                    }
                    realm.beginTransaction();
                    SpinProvince spinProvince = realm.createObject(SpinProvince.class);
                    spinProvince.setJsons(result);
                    realm.commitTransaction();
                }

                // Set on every 200 reply, from freshly parsed arrays or from those getProvince
                // built from the cache.
                list_spinner.setAdapter(new ListSpinAdapter(MapActivity.this, province_name));

            } else if (code == 204) {
                // After a parse failure the cache is dropped so the next open falls back to the
                // service alone.
                RealmResults<SpinProvince> results = realm.where(SpinProvince.class).findAll();
                if(results.size()>0){
                    realm.beginTransaction();
                    results.remove(0);
                    realm.commitTransaction();
                }
            }
        }
    }

    /**
     * Fetches the districts of ProvinceSelected for the spinner. There is no nearby entry, so
     * spinner row i is district entry i; a failed request leaves the previous list in the spinner.
     */
    private class GetAmphor extends AsyncTask<String, String, String> {

        private int code = 0;
        private String Save = "";

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPreExecute() {
            pDialog.setMessage("กำลังโหลดข้อมูล....");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... param) {

            String result = "";

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(set.getService("SpinAmphor"));
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            nameValuePair.add(new BasicNameValuePair("province_code", Integer.toString(ProvinceSelected)));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));

                HttpResponse response = httpClient.execute(httpPost);
                code = response.getStatusLine().getStatusCode();
                if (code == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8000);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");

                    }
                    is.close();
                    result = sb.toString();

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            httpClient.getConnectionManager().shutdown();

            if (code == 200) {
                Save = "Save";
                try {
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("ampher_list");

                    ampher_name = new String[jsonArray.length()];
                    ampher_code = new int[jsonArray.length()];
                    ampher_id = new int[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject child = jsonArray.getJSONObject(i);

                        ampher_name[i] = child.getString("ampher_name");
                        ampher_code[i] = child.getInt("ampher_code");
                        ampher_id[i] = child.getInt("ampher_id");
                    }
                } catch (Exception e) {

                    Log.i("Errr", e.toString());

                    code = 204;

                }
            } else {
                Save = "NoSave";
            }
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();

            // Only a parsed reply replaces the spinner list; a 204 or other code just closes the
            // dialog.
            if (code == 200) {
                list_spinner.setAdapter(new ListSpinAdapter(MapActivity.this, ampher_name));
            }
        }
    }

    /**
     * Fetches the subdistricts of AmpherSelected for the spinner, with the same one-to-one row
     * mapping and failure handling as GetAmphor.
     */
    private class GetTambon extends AsyncTask<String, String, String> {

        private int code = 0;
        private String Save = "";

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPreExecute() {
            pDialog.setMessage("กำลังโหลดข้อมูล....");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... param) {

            String result = "";

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(set.getService("SpinTambon"));
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            nameValuePair.add(new BasicNameValuePair("ampher_code", Integer.toString(AmpherSelected)));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));

                HttpResponse response = httpClient.execute(httpPost);
                code = response.getStatusLine().getStatusCode();
                if (code == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8000);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");

                    }
                    is.close();
                    result = sb.toString();

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            httpClient.getConnectionManager().shutdown();

            if (code == 200) {
                Save = "Save";
                try {
                    JSONArray jsonArray = new JSONObject(result).getJSONArray("tambol_list");

                    tambol_name = new String[jsonArray.length()];
                    tambol_code = new int[jsonArray.length()];
                    tambol_id = new int[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject child = jsonArray.getJSONObject(i);

                        tambol_name[i] = child.getString("tambol_name");
                        tambol_code[i] = child.getInt("tambol_code");
                        tambol_id[i] = child.getInt("tambol_id");
                    }
                } catch (Exception e) {

                    Log.i("Errr", e.toString());

                    code = 204;

                }
            } else {
                Save = "NoSave";
            }
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();

            if (code == 200) {

                list_spinner.setAdapter(new ListSpinAdapter(MapActivity.this, tambol_name));

            }
        }
    }

    /**
     * Downloads a URL to downloadedfile.pdf in external storage behind a horizontal progress
     * dialog, then opens it with ReadPDF; any failure returns null and shows a toast instead.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        ProgressDialog pDialogd = new ProgressDialog(MapActivity.this);
        double lenghtOfFile;
        long MEGABYTE = 1024 * 1024;
        DecimalFormat format = new DecimalFormat("#.##");

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialogd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialogd.setMessage("กำลังดาวน์โหลด PDF...");
            pDialogd.setCancelable(false);
            pDialogd.show();

        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // The length comes from this first connection, while the bytes are read through a
                // second stream that url.openStream opens.
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();


                // getting file length
                lenghtOfFile = conection.getContentLength();
                // input stream to read file - with 8k buffer - and output stream to write file,
                // both closed however the download ends
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "/downloadedfile.pdf"))) {

                    byte data[] = new byte[1024];

                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        // Progress is published once per chunk of up to 1024 bytes, using the length
                        // from the first connection as 100 percent. Without that length no progress
                        // is shown.
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        if (lenghtOfFile > 0) {
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        }

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                }

            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                // Any failure, including one while writing, returns null, which onPostExecute
                // treats as a failed download.
                return null;
            }

            return f_url[0];
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialogd.setMessage("กำลังดาวน์โหลด ( "+format.format((Integer.parseInt(progress[0])/100.0)*lenghtOfFile/MEGABYTE)+" / "+format.format(lenghtOfFile/MEGABYTE)+" MB )");
            pDialogd.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String s) {
            if (pDialogd.isShowing()) {
                pDialogd.dismiss();
            }
            // A failed download opens nothing.
            if (s == null) {
                Toast.makeText(MapActivity.this, "ดาวน์โหลดไม่สำเร็จ", Toast.LENGTH_SHORT).show();
            } else {
                ReadPDF();
            }
        }


    }

    /**
     * Copies the bundled standard_drill.pdf asset to the same downloadedfile.pdf path that ReadPDF
     * opens, behind a progress dialog; a null result means the copy failed.
     */
    private class LongOperation extends AsyncTask<String, String, String> {

        ProgressDialog pDialogd = new ProgressDialog(MapActivity.this);

        @Override
        protected String doInBackground(String... params) {

            AssetManager assetManager = getAssets();
            InputStream in = null;
            OutputStream out = null;
            try {

                in = assetManager.open("standard_drill.pdf");
                out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "/downloadedfile.pdf"));

                copyFile(in, out);
                out.flush();
            } catch (Exception e) {
                Log.e("tag", e.toString());
                return null;
            } finally {
                // Both streams are closed whether the copy succeeded or not; a close failure is
                // only logged and does not change the result.
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                    Log.e("tag", e.toString());
                }
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            if (pDialogd.isShowing()) {
                pDialogd.dismiss();
            }
            // A failed copy opens nothing.
            if (s == null) {
                Toast.makeText(MapActivity.this, "ดาวน์โหลดไม่สำเร็จ", Toast.LENGTH_SHORT).show();
            } else {
                ReadPDF();
            }
        }

        @Override
        protected void onPreExecute() {

            pDialogd.setCancelable(false);
            pDialogd.setMessage("กำลังดาวน์โหลด PDF...");
            pDialogd.show();
        }
    }
}
