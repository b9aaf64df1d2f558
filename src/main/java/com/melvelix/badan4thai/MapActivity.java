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

import io.realm.Realm;
import java.util.ArrayList;

public class MapActivity extends FragmentActivity implements OnMapReadyCallback {
    Marker lastClicked;

    FloatingActionButton buttonFloat,buttonFloat2,currentFloat;

    GoogleMap googleMap;
    TileOverlay mMoonTiles;
    Realm realm;
    MyItem[] myItems;

    ClusterManager<MyItem> mClusterManager;

    //ListView
    ListView listView;

    Set set;
    int ampher_id[],ampher_code[],tambol_id[],tambol_code[],province_id[],province_code[];
    String ampher_name[],tambol_name[],province_name[];
    ListView list_spinner;
    int AmpherSelected;
    int TambolSelected;
    int ProvinceSelected;
    int ProvinceSelect;
    Dialog DetailDialog,SpinnerDialog;

    GetAmphor getAmphor;
    GetTambon getTambon;
    GetProvince getProvince;
    TextView text_find1,text_find2,text_find3;
    ImageView ic_arrow,ic_arrow1,ic_arrow2,ic_arrow3;
    LinearLayout find_button1,find_button2,find_button3,search_button,cancel_button;

    LocationManager lm;

    Location location;
    String PolygonColor;
    double PolygonLat[],PolygonLng[];

    Detail detail;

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
    String[] station_no;

    DownloadFileFromURL downloadFileFromURL;
    String image_path[];

    ViewFlipper viewFlipper,viewFlipper2;

    ArrayList<Marker> longClickMarker;

    int tabProvince = 0;
    String volumeWater,wellCount,deepAVG,costDrilling,costDrilling2,potentialWater,durationDrilling;
    String telnumber="";

    String NameOfProvince="";


    boolean gps_enabled = false;
    boolean network_enabled = false;

    boolean openFind = false;

    boolean find = false;

    boolean LayoutExpland = false;
    boolean ListMode = false;
    boolean fil1 = true;
    boolean fil2 = true;
    boolean fil3 = true;
    boolean fil4 = true;
    boolean fil5 = true;
    boolean OnlyPolygon = false;

    LinearLayout layout_find,layout_close,layout_dissmis;
    SupportMapFragment supportMapFragment;

    double PointLat[],PointLng[];
    int PointTypeID[];
    String PointLocation[];
    String PointTypeName[];
    int PointWellId[];
    Marker markers[];
    String SelectedWellID="";

    Typeface tf;
    Typeface tf_bold;

    UI ui;

    GpsLocationReceiver receiver;

    boolean FoundLocation = false;
    String OldJsonProvince = "";
    String CunrentProvince = "";

    Global global;
    private class UI extends AsyncTask<String, String, String>
    {
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // pDialog must be created before this task is executed. It cannot be cancelled, so it
            // stays up until onPostExecute dismisses it.
            pDialog.setMessage("กำลัง Render....");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Posts the filter and returns without waiting for it. The Runnable is queued on the main
         * looper before the result is delivered, so setFilter runs before onPostExecute dismisses
         * the dialog.
         */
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
           // Needs at least one argument; calling execute() with none throws
           // ArrayIndexOutOfBoundsException here.
           return params[0];
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();

        }
    }

    /**
     * Runs LocationSetting again whenever the location providers change, so the GPS and network
     * state is re-read after the user toggles them.
     */
    public class GpsLocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // getAction() must not be null here. The argument is a regex, but it also matches the
            // exact action string.
            if(intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                LocationSetting();
            }

        }
    }

    /**
     * Entries are picked by position, so reordering them changes which icon each index shows.
     */
    int ImageRes[] = {R.mipmap.ic_badan,R.mipmap.ic_factory,R.mipmap.ic_observe,R.mipmap.ic_agriculture,R.mipmap.ic_school,R.mipmap.ic_watersupply,R.mipmap.ic_consumer};

    /**
     * Holds one point for the ClusterManager: a fixed position plus the title and icon resource
     * shown for it.
     */
    public class MyItem implements ClusterItem {
        /**
         * Set once in the constructor and never changed, so a clustered item keeps the same place
         * on the map.
         */
        private final LatLng mPosition;
        String Title="";
        int Icon;

        /**
         * The title is stored as given and may be null. The icon should be a drawable resource id,
         * such as one from ImageRes.
         */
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

}
