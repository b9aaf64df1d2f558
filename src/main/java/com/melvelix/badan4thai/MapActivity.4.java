package com.melvelix.badan4thai;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;

import db.SpinProvince;

import io.realm.Realm;
import io.realm.RealmResults;
import java.net.MalformedURLException;
import java.net.URL;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends FragmentActivity implements OnMapReadyCallback {
    Set set;
    com.google.android.gms.maps.GoogleMap googleMap;
    double[] PointLat, PointLng;
    int[] PointTypeID, PointWellId;
    String[] PointTypeName, PointLocation;
    Typeface tf, tf_bold;
    ClusterManager<MyItem> mClusterManager;
    ServiceBadan serviceBadan;
    Realm realm;
    ProgressDialog pDialog;
    Location location;
    GetProvince getProvince;
    int ProvinceSelected;
    TileOverlay mMoonTiles;
    double[] PolygonLat, PolygonLng;
    String PolygonColor;
    int[] province_code, province_id;
    String[] province_name;
    Marker lastClicked;
    ListView list_spinner;
    /**
     * The position is fixed at construction. Title carries the "l_l"-packed string, and Icon is an
     * entry of ImageRes.
     */
    public class MyItem implements ClusterItem {
        private final LatLng mPosition;
        String Title = "";
        int Icon;

        public MyItem(double lat, double lng, String Title, int Icon) {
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
     * Reverse-looks-up the camera centre through the "GeoLocate" service and reloads the data when
     * the province code changes.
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

                    int province_code_temp2;

                    // Tumbon and ampher codes are only validated, not kept
                    if (!jsonObject.getString("tumbon_code").equalsIgnoreCase("")) {
                        Integer.parseInt(jsonObject.getString("tumbon_code"));
                    }
                    if (!jsonObject.getString("ampher_code").equalsIgnoreCase("")) {
                        Integer.parseInt(jsonObject.getString("ampher_code"));
                    }
                    // An empty province_code is taken as 0. A non-numeric value throws
                    // NumberFormatException, which this catch does not handle.
                    province_code_temp2 = jsonObject.getString("province_code").equalsIgnoreCase("") ? 0 : Integer.parseInt(jsonObject.getString("province_code"));

                    NameOfProvince = jsonObject.getString("province_name");


                    // The markers are reloaded only when the centre moves into a different
                    // province. Only a task still RUNNING is cancelled before the new one starts.
                    if (ProvinceSelected != province_code_temp2) {



                        ProvinceSelected = province_code_temp2;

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

    public void getProvince() {
        RealmResults<SpinProvince> results = realm.where(SpinProvince.class).findAll();
        // If a cached list exists, it is shown at once and a fresh fetch still starts. Without a
        // cache, only the fetch runs, and the dialog is not dismissed here.
        if (results.size() > 0) {
            OldJsonProvince = results.get(0).getJsons();
            try {
                JSONObject jsonObject = new JSONObject(OldJsonProvince.toString());
                JSONArray jsonArray = jsonObject.getJSONArray("province_list");

                // The arrays are one longer than province_list. Index 0 is a fixed 2 km range
                // entry with code 0 and id 0, so list position i maps to province_list entry i-1.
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
                Log.i("sfsf", e.toString());
            }


            if (getProvince != null) {
                if (getProvince.getStatus() == AsyncTask.Status.RUNNING) {
                    getProvince.cancel(true);
                }
            }
            getProvince = new GetProvince();
            getProvince.execute("");


            pDialog.dismiss();

            // province_name stays null if parsing failed before the arrays were created.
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
     * The underline spans the whole text, from 0 to its length.
     */
    public SpannableString UnderlineSpan(String text) {
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        return content;
    }

    boolean fil1 = true;
    boolean fil2 = true;

    boolean fil3 = true;
    boolean fil4 = true;
    boolean fil5 = true;
    boolean OnlyPolygon = false;

    String NameOfProvince = "";
    String OldJsonProvince = "";

    public void addItem() {


        // A new manager is created on each rebuild. The listeners below are rebound to it, so the
        // old one drops out.
        mClusterManager = new ClusterManager<MyItem>(this, googleMap);


        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (mClusterManager != null)
                    mClusterManager.onCameraChange(cameraPosition);
                // Above zoom 10, every camera change sends a reverse lookup of the map centre.
                if (cameraPosition.zoom > 10) {
                    changeCamera(cameraPosition);
                }
            }


        });
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                mClusterManager.onMarkerClick(marker);
                boolean consumed = false;
                // A second click on the same marker closes its window and consumes the event.
                // Returning false otherwise lets the map show the window and centre on the marker.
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

        // The map's single adapter is the marker manager, which passes the request to the
        // collection adapter set below.
        googleMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        mClusterManager
                .setRenderer(new OwnIconRendered());
        mClusterManager.setAlgorithm(new NonHierarchicalDistanceBasedAlgorithm<MyItem>());
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker arg0) {

                // Returning null keeps the default window frame and fills it from getInfoContents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v = null;
                try {
                    // Titles without "l_l" use the long-click layout, which shows title and
                    // snippet. Any exception leaves v null, and the map then falls back to its
                    // default contents.
                    if (marker.getTitle().split("l_l").length > 1) {
                        v = getLayoutInflater().inflate(R.layout.info_window_layout, null);

                        TextView tv_text1 = (TextView) v.findViewById(R.id.tv_1);
                        TextView tv_text2 = (TextView) v.findViewById(R.id.tv_2);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The margin scales with screen height: 0.005208333 is 1/192, so a height
                        // of 1920 gives 10 px.
                        params.topMargin = (int) (set.height * 0.005208333333333333);
                        params.leftMargin = (int) (set.height * 0.005208333333333333);
                        params.rightMargin = (int) (set.height * 0.005208333333333333);
                        params.bottomMargin = (int) (set.height * 0.005208333333333333);
                        String[] _content = marker.getTitle().split("l_l");

                        tv_text1.setLayoutParams(params);
                        tv_text2.setLayoutParams(params);


                        tv_text1.setText(_content[0]);
                        tv_text2.setText(_content[1]);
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
        for (int i = 0; i < PointLat.length; i++) {
            if (PointTypeID[i] == 1) {
                if (fil1) {
                    have = true;
                    // The title packs name, location, well id and type id joined by "l_l". The
                    // info window shows only the first two parts. Types 1, 4, 5 and 6 share fil1,
                    // 2 uses fil3, 3 uses fil5 and 7 uses fil2. Any other type id is never added.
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
        // find makes the camera fit happen once per request: it is cleared here, so later redraws
        // keep the user's view.
        if (have && find) {
            find = false;
            LatLngBounds bounds = builder.build();
            // The padding is kept clear inside each map edge. newLatLngBounds needs the map to be
            // laid out already.
            int padding = 100; // offset from edges of the map in pixels
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            googleMap.moveCamera(cu);

            googleMap.animateCamera(cu);

        }


    }


    boolean find = false;

    public void setFilter() {

        try {
            // If every marker filter is off or there are no points, all markers are wiped. If
            // PointLat is still null, the length check throws and the catch below skips the
            // clearing.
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
                    // With OnlyPolygon set, the map is not cleared and the markers are not
                    // rebuilt; only the polygon and overlay steps run.
                    if (!OnlyPolygon) {
                        // clear() also removes polygons and tile overlays, which is why both are
                        // drawn again below on every call.
                        googleMap.clear();


                        addItem();

                        // cluster() must run after adding items, or the new markers are not
                        // rendered.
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

            // PolygonColor must not be null and must be a form Color.parseColor accepts, such as
            // "#RRGGBB". Empty means the default green.
            if (!PolygonColor.equalsIgnoreCase("")) {
                rectOptions.strokeColor(Color.parseColor(PolygonColor));
            } else {
                rectOptions.strokeColor(Color.parseColor("#17C717"));
            }
            // A transparent fill draws the outline only, so the markers under it stay visible.
            rectOptions.fillColor(Color.TRANSPARENT);
            double distance1 = 6000;
            double oldLat = 0;
            double oldLng = 0;
            boolean loop1 = false;
            // Consecutive vertices 6000 m or more apart end the current ring, so one outline array
            // can draw several separate rings. The finished ring is added on the next pass, and
            // the new ring starts at the coordinates then held in oldLat/oldLng.
            for (int i = 0; i < PolygonLat.length; i++) {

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


                    float distance = locationA.distanceTo(locationB);
                    if (distance < distance1) {


                        rectOptions.add(
                                new LatLng(PolygonLat[i], PolygonLng[i])
                        );
                    } else {
                        loop1 = true;
                    }


                    // After step i, oldLat/oldLng hold point i-1, so for i of 2 or more the
                    // distance above is measured from point i-2 to point i.
                    oldLat = PolygonLat[i - 1];
                    oldLng = PolygonLng[i - 1];
                } else {
                    rectOptions.add(
                            new LatLng(PolygonLat[i], PolygonLng[i])
                    );
                    oldLat = PolygonLat[i];
                    oldLng = PolygonLng[i];
                }


            }
            googleMap.addPolygon(rectOptions);
        }


        // Draw tile overlay
        if (fil4) {

            // Tiles are requested at 256x256 px, the standard web-map tile size.
            UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
                @Override
                public synchronized URL getTileUrl(int x, int y, int z) {

                    String uri = "http://badanmap.dgr.go.th/geoserver/gwc/service/tms/1.0.0/dgr:gwav_3857_Joh@Test_3857@png/%d/%d/%d.png";
                    // TMS rows count from the bottom, so y is flipped before formatting: at z=3
                    // there are 8 rows and y=2 becomes 8-2-1=5. The format order is zoom, x,
                    // flipped y.
                    String url = String.format(uri, z, x, (1 << z) - y - 1);
                    try {
                        return new URL(url);
                    } catch (MalformedURLException e) {
                        Log.e("skjsfbvhsdbh", e.toString());
                        // getTileUrl cannot throw checked exceptions, so a malformed URL surfaces
                        // as an AssertionError.
                        throw new AssertionError(e);
                    }
                }
            };

            // Adding a tile overlay

            if (mMoonTiles == null) {
                TileOverlayOptions tileOverlayOptions = new TileOverlayOptions().tileProvider(tileProvider).transparency(0.5f);
                mMoonTiles = googleMap.addTileOverlay(tileOverlayOptions);
                mMoonTiles.setFadeIn(true);
            } else {
                TileOverlayOptions tileOverlayOptions = new TileOverlayOptions().tileProvider(tileProvider).transparency(0.5f);
                mMoonTiles = googleMap.addTileOverlay(tileOverlayOptions);
                mMoonTiles.setFadeIn(true);
            }
        } else {
            // Only the overlay held in mMoonTiles is removed here.
            if (mMoonTiles != null)
                mMoonTiles.remove();
        }
        // OnlyPolygon lasts for one call only, so the next setFilter rebuilds the markers unless
        // it is set again.
        OnlyPolygon = false;
    }

    int[] ImageRes = new int[]{R.mipmap.ic_badan, R.mipmap.ic_factory, R.mipmap.ic_observe, R.mipmap.ic_agriculture, R.mipmap.ic_school, R.mipmap.ic_watersupply, R.mipmap.ic_consumer};

}
