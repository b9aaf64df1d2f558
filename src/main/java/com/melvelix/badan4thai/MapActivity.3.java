package com.melvelix.badan4thai;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This screen shows the well map. A long click places a pin that is looked up with GeoLocate.
 * Clicking that pin's info window loads drill data into a dialog. Markers with packed titles open
 * Detail instead.
 */
public class MapActivity extends FragmentActivity implements OnMapReadyCallback {

    Typeface tf, tf_bold;
    Set set;
    Detail detail;
    GoogleMap googleMap;
    Marker lastClicked;
    ScrollView scrollView;
    TextView text_1, text_2, text_3, text_4, text_5, text_close, text_nocontent, text_head;
    LinearLayout layout_close;
    String telnumber = "", SelectedWellID = "";
    ProgressDialog pDialog;
    ArrayList<Marker> longClickMarker;

    ClusterManager<MyItem> mClusterManager;

    @Override
    public void onMapReady(final GoogleMap googleMap) {

        // Forcing the "th" locale on the resources and the default Locale makes resource lookups
        // and formatting use Thai regardless of the device setting.
        Resources res = this.getResources(); // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        Locale locale = new Locale("th");
        Locale.setDefault(locale);
        conf.locale = locale;
        // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLayoutDirection(conf.locale);
        }
        res.updateConfiguration(conf, dm);

        this.googleMap = googleMap;
        // setMyLocationEnabled throws SecurityException unless a location permission has already
        // been granted. The built-in button is hidden, so recentering relies on other controls.
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(14.539617, 100.944725)));
        // The camera first jumps to the point at its current zoom, then animates to zoom level 5
        // on the same point.
        this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(14.539617, 100.944725), 5));

        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Pins are only removed from the map here. The list keeps its entries, so later
                // tags keep counting up from the current list size.
                if(longClickMarker != null){
                    for(int i=0; i < longClickMarker.size() ; i++)
                        longClickMarker.get(i).remove();
                }
            }
        });

        this.googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(final LatLng latLng) {
                // The list is created on the first long click, so the map-click handler has to
                // tolerate null before that.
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
                                // When "location" is empty or the literal text "null", the pin
                                // gets the placeholder title and an empty snippet. Otherwise the
                                // title is the location and the snippet invites a click. A missing
                                // "location" key throws JSONException, and no pin is added.
                                Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(latLng.latitude, latLng.longitude))
                                        .snippet(json.getString("location").equalsIgnoreCase("null") ||
                                                        json.getString("location").equalsIgnoreCase("") ? "" : "ต้องการเจาะบ่อ คลิก" + "\n")
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pin))
                                        .title(json.getString("location").equalsIgnoreCase("null") ||
                                                json.getString("location").equalsIgnoreCase("") ? "ไม่มีข้อมูล" : json.getString("location")));
                                // The tag is the list size taken before the add below, so each
                                // pin's tag equals its index in longClickMarker, for example 0 for
                                // the first pin and 1 for the second.
                                marker.setTag(longClickMarker.size());
                                // The adapter belongs to the whole map, so every successful long
                                // click replaces it with an identical one and the last one
                                // installed wins.
                                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                                    @Override
                                    public View getInfoWindow(Marker marker) {
                                        // Returning null keeps the default window frame and
                                        // bubble; only the inner contents come from
                                        // getInfoContents.
                                        return null;
                                    }

                                    @Override
                                    public View getInfoContents(Marker marker) {

                                        View v = null;
                                        try {
                                            // Titles holding the "l_l" separator carry packed
                                            // fields; splitting into more than one part selects
                                            // the two-line layout, and anything else is treated as
                                            // a long-click pin. This adapter is shared by every
                                            // marker on the map, not only the pin just added.
                                            if (marker.getTitle().split("l_l").length > 1) {
                                                v = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                                                TextView tv1 = (TextView) v.findViewById(R.id.tv_1);
                                                TextView tv2 = (TextView) v.findViewById(R.id.tv_2);
                                                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                // 0.005208333 is 1/192 of set.height. For example, a
                                                // height of 1920 gives a 10 px margin.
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
                                        // If inflation fails before v is assigned, this returns
                                        // null, and the map then falls back to its default title
                                        // and snippet contents.
                                        return v;
                                    }
                                });
                                // Appending at size() is a plain append, which keeps the tag set
                                // above equal to this marker's index.
                                longClickMarker.add(longClickMarker.size(), marker);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // This runs for every response code, including non-200 and JSON failures,
                        // so the progress dialog is always closed once the callback fires.
                        pDialog.dismiss();
                    }
                });
                // The progress dialog is configured and shown after the request is started. The
                // callback dismisses it and expects pDialog to already exist.
                connection.execute();
                pDialog.setMessage("กำลังโหลดข้อมูล....");
                pDialog.setCancelable(false);
                pDialog.show();
            }
        });

        this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(final Marker marker) {
                // A packed title must split into at least four parts here: part 2 is passed to
                // Detail and part 3 becomes SelectedWellID. Fewer parts throw
                // ArrayIndexOutOfBoundsException, while the info window itself only needs two.
                if (marker.getTitle().split("l_l").length > 1){
                    // Only one Detail task runs at a time. A task still running for an earlier
                    // marker is cancelled before a new one starts, so stale results do not arrive
                    // late.
                    if (detail != null && detail.getStatus() == AsyncTask.Status.RUNNING)
                    {
                        detail.cancel(true);
                    }

                    String[] tokens = marker.getTitle().split("l_l");
                    SelectedWellID = tokens[3];
                    detail = new Detail();
                    detail.execute(tokens[2]);
                }
                else{
                    // Pins whose lookup found no location get this placeholder title, so clicking
                    // them sends no drill request.
                    if(marker.getTitle().equalsIgnoreCase("ไม่มีข้อมูล")) return ;
                    Connection connection = new Connection(set.getService("DrillService"));
                    connection.addGETBody("lat", Double.toString(marker.getPosition().latitude));
                    connection.addGETBody("lng", Double.toString(marker.getPosition().longitude));
                    connection.setOnConnectionCallBackListener(new Connection.OnConnectionCallBackListener() {
                        @Override
                        public void onSuccess(final String result, int responseCode) {
                            // The progress dialog is closed before anything else, so a failure
                            // while building the detail dialog still leaves the screen usable.
                            pDialog.dismiss();
                            // -----------------------------------------------
                            //                 dialog show detail
                            // -----------------------------------------------
                            final Dialog LongDialog = new Dialog(MapActivity.this);
                            // requestFeature must come before setContentView. Android throws if a
                            // window feature is requested after content has been added.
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

                            // Sizes are fractions of the screen size held in set. For example,
                            // 1920 / 1.45 gives a content height of 1324 px, and a width of 1080 /
                            // 1.125 gives 960 px.
                            layout_content.getLayoutParams().height = (int) (set.height / 1.45);
                            layout_content.getLayoutParams().width = (int) (set.width / 1.125);
                            layout_close.getLayoutParams().height = (int) (set.height / 11.5);
                            layout_close.getLayoutParams().width = (int) (set.width / 1.2535);
                            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            textParams.bottomMargin = (int) (set.height * 0.005208333333333333);
                            // 0.015625 is 1/64 and 0.0208333 is 1/48 of set.height. A height of
                            // 1920 gives 30 px top and 40 px side margins.
                            textParams.topMargin = (int) (set.height * 0.015625);
                            textParams.leftMargin = (int) (set.height * 0.020833333333333332);
                            textParams.rightMargin = (int) (set.height * 0.020833333333333332);
                            textParams.gravity = Gravity.LEFT | Gravity.CENTER;
                            // Weight 1 lets each label take the spare width, which pushes its
                            // value view (textParams2, right gravity) to the far edge of the row.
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

                            // A non-200 response or an empty or "null" title shows only the
                            // no-content message. The contact, call button and fields below stay
                            // unset in that case.
                            if (responseCode == 200 && !marker.getTitle().equalsIgnoreCase("null") && !marker.getTitle().equalsIgnoreCase("")) {
                                text_nocontent.setVisibility(View.GONE);
                                scrollView.setVisibility(View.VISIBLE);

                                text_1.setText("ความลึกน้ำบาดาล");
                                text_2.setText("งบประมาณที่ใช้ในการเจาะ");
                                text_3.setText("เวลาที่ใช้ในการเจาะ");
                                text_4.setText("ปริมาณน้ำ");
                                text_5.setText("คุณภาพน้ำ");

                                // A JSONException stops filling at the first missing key. The
                                // fields after it keep their layout text, and the dialog is still
                                // shown.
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
                                    // Picasso throws on an empty path, so a fixed non-empty URL is
                                    // substituted when "quality_image" is empty.
                                    Picasso.with(MapActivity.this).load(json.getString("quality_image").equalsIgnoreCase("") ?
                                            "http://google.co.th" : json.getString("quality_image")).into(image_quality);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Dashes are removed after trimming. For example, "02-123-4567"
                                // becomes "021234567" for the tel: URI.
                                String[] tokens = text_telephone.getText().toString().toString().trim().split("-");
                                // telnumber is a field, so it holds the number from the most
                                // recently opened detail dialog. The call confirmation reads it
                                // when clicked, not when the dialog was built.
                                telnumber = "";
                                for (int c = 0; c < tokens.length; c++)
                                    telnumber += tokens[c];

                                iv_telephone.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
                                        builder.setMessage("โทร " + telnumber + " ใช่หรือไม่")
                                                .setCancelable(false)
                                                .setPositiveButton("โทร",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(final DialogInterface dialog, final int id) {
                                                                // From API 23, CALL_PHONE is a runtime permission
                                                                // and goes through CheckPermission. Earlier versions
                                                                // grant it at install, so the call starts directly.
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

        this.googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                // The cluster manager gets every camera change so it can re-cluster. It may still
                // be null if the camera moves before it is created.
                if (mClusterManager != null) mClusterManager.onCameraChange(position);

                // changeCamera runs only once zoomed in past level 10. Wider views skip it.
                if (position.zoom > 10) {
                    changeCamera(position);
                }
            }
        });

        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the click, so a second click on the same marker only
                // hides its window. Returning false lets the map run its default behaviour of
                // centering and showing the info window.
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

        LocationSetting();
    }

}
