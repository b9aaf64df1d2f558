package com.melvelix.badan4thai;
import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Map screen that finds the current position, shows its address, starts a ServiceBadan fetch, and
 * hosts a province/district/subdistrict picker dialog and a detail dialog.
 */
public class MapActivity extends FragmentActivity implements OnMapReadyCallback {

    GoogleMap googleMap;
    boolean FoundLocation = false;
    Location location;
    ProgressDialog pDialog;
    Global global;
    ServiceBadan serviceBadan;

    TextView text_find1, text_find2, text_find3;
    LinearLayout find_button1, find_button2, find_button3;
    LinearLayout layout_close, layout_dissmis;
    ListView listView, list_spinner;
    LinearLayout Dlayout_content, layout_pic;
    ImageView ic_arrow1, ic_arrow2, ic_arrow3, graph_icon;
    ScrollView scrollView;
    TextView text_heads, text_close;
    TextView text_1, text_2, text_3, text_4, text_5, text_6, text_7, text_8;
    TextView text_nocontent, text_pic;
    Typeface tf, tf_bold;
    TextView text_head;
    TextView text_location;
    Set set;
    Dialog DetailDialog, SpinnerDialog;

    String[] ampher_name;
    int[] ampher_code;
    int ProvinceSelected, AmpherSelected, TambolSelected;

    int tabProvince = 0;
    int ProvinceSelect;
    String NameOfProvince = "";

    boolean gps_enabled = false;
    boolean network_enabled = false;
    LocationManager lm;

    String[] station_no;
    String[] image_path;

    String CunrentProvince = "";

    /**
     * Shows a non-cancelable prompt when both GPS and network providers are off; its two choices
     * are opening location settings or closing this screen. Otherwise it goes straight to
     * getLocation().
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
        // If a provider check throws, the flag keeps its previous value, which starts as false.
        try {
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
     * Uses an immediate fix when GPSTracker has one. Otherwise it waits for the map's my-location
     * updates, and FoundLocation makes only the first update count.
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
            // The address is filled and the fetch started only while the label is blank, so later
            // fixes just move the camera. If getLocName returned "", a later fix will retry.
            if (text_location.getText().toString().trim().length() == 0) {
                text_location.setText(getLocName(location));
                // Only a task in RUNNING state is cancelled before being replaced.
                if (serviceBadan != null) {
                    if (serviceBadan.getStatus() == Status.RUNNING) {
                        serviceBadan.cancel(true);
                    }
                }
                // A ProvinceSelected of 0 means no province is chosen, the same value the picker
                // uses for its none entry.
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
                    // The listener stays registered after the first fix, so this guard is what
                    // stops later updates from resetting the screen.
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
     * Builds the picker and detail dialogs. set, tf, tf_bold and global must be assigned before
     * this runs, because they are read below.
     */
    public void setDialog() {
        SpinnerDialog = new Dialog(this);
        // requestFeature must come before setContentView, or the window throws.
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
        // tabProvince selects which level the list shows, and arg2 indexes that level's code and
        // name arrays. Those arrays must be in the same order as the list adapter.
        list_spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (tabProvince == 1) {
                    // Picking the province that is already selected changes nothing, so the
                    // district and subdistrict choices are kept.
                    if (province_code[arg2] != ProvinceSelected) {
                        NameOfProvince = "จ." + province_name[arg2];
                        ProvinceSelected = province_code[arg2];
                        ProvinceSelect = province_code[arg2];
                        text_find1.setText(province_name[arg2]);
                        text_find1.setTextColor(Color.parseColor("#046ad9"));
                        find_button1.setBackgroundResource(R.drawable.layout_selector_white_button);

                        ic_arrow1.setColorFilter(ic_arrow1.getContext().getResources()
                                .getColor(R.color.Original), PorterDuff.Mode.SRC_ATOP);
                        // A province code of 0 leaves the district button in the greyed style.
                        // Either way the district is reset to 0.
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
                        // Any province change clears the subdistrict, since it belongs to the old
                        // district.
                        TambolSelected = 0;
                        text_find3.setText("ตำบล");
                        text_find3.setTextColor(Color.parseColor("#BBBBBB"));
                        find_button3.setBackgroundResource(R.drawable.black_sq_style);

                        ic_arrow3.setColorFilter(ic_arrow1.getContext().getResources()
                                .getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

                        // Alpha 180 of 255 leaves the lower buttons partly transparent.
                        findViewById(R.id.find_button2).getBackground().setAlpha(180);
                        findViewById(R.id.find_button3).getBackground().setAlpha(180);

                    }
                } else if (tabProvince == 2) {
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
                    // Subdistrict is the last level, so there is no same-value check and nothing
                    // below it to reset.
                    TambolSelected = tambol_code[arg2];
                    text_find3.setText(tambol_name[arg2]);
                    text_find3.setTextColor(Color.parseColor("#046ad9"));
                    find_button3.setBackgroundResource(R.drawable.layout_selector_white_button);
                    ic_arrow3.setColorFilter(ic_arrow1.getContext().getResources()
                            .getColor(R.color.Original), PorterDuff.Mode.SRC_ATOP);
                }
                // Runs for every tabProvince value, including ones no branch handles.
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
                // Deletes downloadedfile0.png, downloadedfile1.png and so on, stopping at the
                // first missing index. If files 0, 1 and 3 exist, file 3 is left behind.
                int i = 0;
                while (true) {
                    File file = new File(Environment.getExternalStorageDirectory(), "/downloadedfile" + i + ".png");
                    if (file.exists()) {
                        File files = new File(Environment.getExternalStorageDirectory(), "/downloadedfile" + i + ".png");
                        files.delete();
                        i++;
                    } else {
                        break;
                    }
                }
            }
        });
        // Sizes are taken from the screen size in set. With height 1920, the content is (int)(1920
        // / 1.45) = 1324 px tall and the close bar is (int)(1920 / 11.5) = 166 px.
        Dlayout_content.getLayoutParams().height = (int) (set.height / 1.45);
        Dlayout_content.getLayoutParams().width = (int) (set.width / 1.0525);
        layout_close.getLayoutParams().height = (int) (set.height / 11.5);
        layout_close.getLayoutParams().width = (int) (set.width / 1.1535);

        // Every margin here is a fraction of screen height, even left and right. With height 1920,
        // the row is 123 px tall with margins of 50 px bottom, 30 px top and 40 px on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (set.height / 15.5));
        params.bottomMargin = (int) (set.height * 0.026041666666666668);
        params.topMargin = (int) (set.height * 0.015625);
        params.leftMargin = (int) (set.height * 0.020833333333333332);
        params.rightMargin = (int) (set.height * 0.020833333333333332);
        layout_pic.setLayoutParams(params);

        // With height 1920, these margins are 10 px bottom, 30 px top and 40 px on each side.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.bottomMargin = (int) (set.height * 0.005208333333333333);
        params1.topMargin = (int) (set.height * 0.015625);
        params1.leftMargin = (int) (set.height * 0.020833333333333332);
        params1.rightMargin = (int) (set.height * 0.020833333333333332);
        // One params object is shared by all eight text views, so changing it later changes all of
        // them.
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

        layout_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // From Android 6.0 on, the runtime permission path with request code 2 is taken
                // instead of opening ImageActivity directly. Older versions grant storage access
                // at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    CheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 2);
                } else {
                    // ImageActivity is handed the arrays through the shared global fields, with O
                    // reset to 0.
                    global.Image = image_path;
                    global.NameOfImage = station_no;
                    global.O = 0;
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
     * an empty list, and CunrentProvince is updated only on success.
     */
    public String getLocName(Location location) {
        Geocoder geocoder = new Geocoder(this, new Locale("th"));
        StringBuilder builder = new StringBuilder();
        try {
            List<Address> address = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            int maxLines = address.get(0).getMaxAddressLineIndex();
            // The first address line is left out
            for (int i = 0; i < maxLines; i++) {
                if (i != 0) {
                    String addressStr = address.get(0).getAddressLine(i);
                    builder.append(addressStr);
                    builder.append(" ");
                }
            }
            String p = builder.toString();
            CunrentProvince = address.get(0).getAdminArea();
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
     * Parallel arrays: entry i of a code array and entry i of the matching name array describe the
     * same list row.
     */
    int[] province_code;
    String[] province_name;
    int[] tambol_code;
    String[] tambol_name;

}
