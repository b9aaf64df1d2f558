/*
 * Shows two pages in a ViewFlipper: a menu list filled from a Mapping JSON feed, and a searchable
 * province list filled from a Province JSON feed. Each feed is first read from one cached Realm
 * row and then refreshed by a background POST, which replaces the cache when the text has changed.
 * Parsing fills parallel arrays on the activity (names, types, links, file names, sizes), and the
 * click handlers, search and both adapters index these by the same position. Choosing an entry
 * either downloads a PDF to external storage and opens it in a viewer, passes image links to
 * ImageActivity through Global, or opens a video link with ACTION_VIEW. ListNumber records which
 * page is showing for back presses and permission retries, and onStop cancels each of the three
 * tasks that is still running.
 */
package com.melvelix.badan4thai;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import db.Mapping;
import db.Province;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity owns the views, the parsed feed arrays and the task references, and its inner
 * classes read and write all of them directly.
 */
public class MappingActivity extends AppCompatActivity {
    Typeface typeface;
    TextView text_head;
    ListView listView;
    ListView list_province;
    ProgressBar progress_bar;
    ProgressBar progress_bar2;
    EditText find;
    LinearLayout layout_home;
    ImageView home;
    TextView text_nocontent;
    /**
     * Holds the raw Mapping JSON from the cached Realm row, or stays empty when there is no cache.
     * ServiceMapping compares the fetched text with it, ignoring case, to decide whether to
     * reparse and save. OldJson2 plays the same role for the Province feed.
     */
    String OldJson = "";
    String OldJson2 = "";
    ViewFlipper viewFlipper;
    /**
     * Holds either 1 or 2. Tapping menu row 0 sets it to 2 when the view flips forward. When it is
     * 2, onBackPressed flips back and resets it to 1; when it is 1, onBackPressed finishes the
     * activity. CheckPermission and the permission result use it to choose between
     * showDialogListPDF and showDialogListPDF2.
     */
    int ListNumber = 1;
    /**
     * Filled from the Mapping feed. listMenu holds every menu entry's name. nameOfPDF and
     * linkOfPDF are parallel arrays of file names and links, taken only from the entry whose id is
     * 2, and type1 holds that entry's type.
     */
    String[] listMenu;
    String[] nameOfPDF;
    String[] linkOfPDF;
    String type1;
    /**
     * Parallel per-province arrays from the Province feed, all indexed by the same province
     * position. url and ProvinceFileName are jagged, with one inner array per province and one
     * slot per file. fileSize keeps one string per province: the fileSize of the last file in that
     * province's url array.
     */
    String[] type;
    String[] ProvinceName;
    /**
     * Filtered copies built by search, in the same order as the matching provinces. They line up
     * with the rows of list_province while the search box holds text.
     */
    String[] searchProvinceName;
    String[] searchFileSize;
    String[] searchType;
    String[][] ProvinceFileName;
    String[][] url;
    String[] fileSize;
    Set set;
    /**
     * Only one download is tracked at a time. Each new request cancels the running one before
     * replacing this reference, and the progress dialog's dismiss listener can cancel it as well.
     */
    DownloadFileFromURL downloadFileFromURL;
    ProgressDialog pDialog;
    /**
     * References to the latest refresh tasks. callMapping and callProvince cancel a running task
     * before starting a new one, and onStop cancels both.
     */
    ServiceMapping serviceMapping;
    ServiceProvince serviceProvince;
    Global global;
    Realm realm;
    /**
     * The index that onRequestPermissionsResult passes to showDialogListPDF2 when it retries. The
     * click handlers use their own position parameter instead of this field.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapping);
        set = new Set(this);
        // Get a Realm instance for this thread
        realm = Realm.getInstance(this);
        global = ((Global) MappingActivity.this.getApplicationContext());
        typeface = Typeface.createFromAsset(getAssets(), "fonts/SukhumvitSet.ttc");
        pDialog = new ProgressDialog(this);
        text_head = (TextView) findViewById(R.id.text_head);
        listView = (ListView) findViewById(R.id.listView);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        progress_bar2 = (ProgressBar) findViewById(R.id.progress_bar2);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        find = (EditText) findViewById(R.id.find);
        list_province = (ListView) findViewById(R.id.list_province);
        layout_home = (LinearLayout) findViewById(R.id.layout_home);
        home = (ImageView) findViewById(R.id.home);
        text_nocontent = (TextView) findViewById(R.id.text_nocontent);
        progress_bar.setVisibility(View.GONE);
        progress_bar2.setVisibility(View.GONE);
        // Dismissing the progress dialog while the download task is still running cancels it, so
        // onPostExecute and ReadPDF are skipped for that download.
        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (downloadFileFromURL != null) {
                    if (downloadFileFromURL.getStatus() == AsyncTask.Status.RUNNING) {
                        downloadFileFromURL.cancel(true);
                    }
                }
            }
        });
        text_head.setTypeface(typeface, Typeface.BOLD);
        find.setTypeface(typeface, Typeface.BOLD);
        text_nocontent.setTypeface(typeface, Typeface.BOLD);
        text_head.setTextSize(set.size(20));
        find.setTextSize(set.size(17));
        text_nocontent.setTextSize(set.size(15));
        layout_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Every change to the text reruns search, which rebuilds the province adapter from the
        // current query. Setting the text from code, as onBackPressed does, triggers it too.
        find.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //Selector ของ Listview
        list_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A non-blank query means the rows follow the search arrays, so the row index has
                // to be mapped back by name to the full-list index i. A blank query means the list
                // shows every province in order, so position indexes type, fileSize and url
                // directly.
                if (find.getText().toString().trim().length() != 0) {
                    // The loop compares trimmed upper-case names, so each province whose name
                    // equals the clicked row's name runs its own handler. Size and type come from
                    // the search arrays at position, while url, ProvinceFileName and the dialog
                    // title use i.
                    for (int i = 0; i < ProvinceName.length; i++) {
                        if (searchProvinceName[position].toUpperCase().trim().equalsIgnoreCase(ProvinceName[i].toUpperCase().trim())) {
                            // Types are compared ignoring case. A type that is not pdf, image or
                            // video does nothing.
                            if (searchType[position].equalsIgnoreCase("pdf")) {
                                showDialogListPDF2(i);
                            } else if (searchType[position].equalsIgnoreCase("image")) {
                                // Copied into a final local because the dialog's click listener
                                // runs later and cannot capture the changing loop variable i.
                                final int u = i;
                                android.support.v7.app.AlertDialog.Builder builder =
                                        new android.support.v7.app.AlertDialog.Builder(MappingActivity.this);
                                // Asks for confirmation and shows the province's size in MB before
                                // anything is loaded. The negative button only closes the dialog.
                                builder.setMessage("ดาวน์โหลดไฟล์ขนาด " + searchFileSize[position] + " MB ใช่หรือไม่")
                                        .setCancelable(false)
                                        .setPositiveButton("ดาวน์โหลด",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Hands every link and file name of the chosen
                                                        // province to ImageActivity through the shared
                                                        // Global application object rather than through the
                                                        // Intent, and resets orientation to 0.
                                                        global.Image = url[u];
                                                        global.NameOfImage = ProvinceFileName[u];
                                                        global.orientation = 0;
                                                        Intent intent = new Intent(MappingActivity.this, ImageActivity.class);
                                                        startActivity(intent);
                                                    }
                                                })
                                        .setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                builder.create().show();
                            } else if (searchType[position].equalsIgnoreCase("video")) {
                                showDialogListVDO2(i);
                            }
                        }
                    }
                } else {
                    // Here position is the click parameter, which shadows the activity's position
                    // field. It indexes the full arrays directly.
                    if (type[position].equalsIgnoreCase("pdf")) {
                        showDialogListPDF2(position);
                    } else if (type[position].equalsIgnoreCase("image")) {
                        android.support.v7.app.AlertDialog.Builder builder =
                                new android.support.v7.app.AlertDialog.Builder(MappingActivity.this);
                        builder.setMessage("ดาวน์โหลดไฟล์ขนาด " + fileSize[position] + " MB ใช่หรือไม่")
                                .setCancelable(false)
                                .setPositiveButton("ดาวน์โหลด",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                global.Image = url[position];
                                                global.NameOfImage = ProvinceFileName[position];
                                                global.orientation = 0;
                                                Intent intent = new Intent(MappingActivity.this, ImageActivity.class);
                                                startActivity(intent);
                                            }
                                        })
                                .setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        builder.create().show();
                    } else if (type[position].equalsIgnoreCase("video")) {
                        showDialogListVDO2(position);
                    }
                }
            }
        });
        //Selector ของ Listview
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 1 acts on the links parsed from the Mapping entry whose id is 2, choosing by
                // type1 between a PDF download, the image viewer and a video link. Row 0 opens the
                // province page. Other rows do nothing.
                if (position == 1) {
                    if (type1.equalsIgnoreCase("pdf")) {
                        showDialogListPDF();
                    } else if (type1.equalsIgnoreCase("image")) {
                        global.Image = linkOfPDF;
                        global.NameOfImage = nameOfPDF;
                        global.orientation = 0;
                        Intent intent = new Intent(MappingActivity.this, ImageActivity.class);
                        startActivity(intent);
                    } else if (type1.equalsIgnoreCase("video")) {
                        showDialogListVDO(position);
                    }
                } else if (position == 0) {
                    // Flipping forward sets ListNumber to 2 so that back returns here. It also
                    // reloads provinces from cache and network, and turns the home icon into a
                    // white arrow rotated 180 degrees; onBackPressed restores the icon and its
                    // rotation.
                    viewFlipper.setInAnimation(MappingActivity.this, R.anim.slide_in_from_lefts);
                    viewFlipper.setOutAnimation(MappingActivity.this, R.anim.slide_out_to_rights);
                    viewFlipper.setDisplayedChild(1);
                    ListNumber = 2;
                    callProvince();
                    Bitmap bm = Util.convertDrawableToBitmap(getResources().getDrawable(R.mipmap.ic_arrow));
                    bm = Util.changeImageColor(bm, Color.parseColor("#ffffff"));
                    home.setImageBitmap(bm);
                    home.setRotation(180);
                }
            }
        });

        // At startup the activity shows child 1 and loads provinces, but ListNumber stays 1, so
        // pressing back from here finishes the activity instead of flipping.
        viewFlipper.setInAnimation(MappingActivity.this, R.anim.slide_in_from_lefts);
        viewFlipper.setOutAnimation(MappingActivity.this, R.anim.slide_out_to_rights);
        viewFlipper.setDisplayedChild(1);
        callProvince();
    }

    /**
     * With several links, shows a picker titled listMenu[position] that lists nameOfPDF; tapping
     * an entry opens the link at the same index with ACTION_VIEW. With exactly one link, it opens
     * that link at once. It needs at least one link, because the else branch reads linkOfPDF[0].
     */
    public void showDialogListVDO(final int position) {
        if (linkOfPDF.length > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.custom_listview, null);
            builder.setView(convertView);
            builder.setTitle(listMenu[position]);
            ListView lv = (ListView) convertView.findViewById(R.id.listView);
            lv.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, nameOfPDF));
            builder.show();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int im, long id) {
                    // im indexes nameOfPDF in the picker and linkOfPDF for the link, so the two
                    // arrays must have the same length, which the parser ensures by sizing both
                    // from one url array.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkOfPDF[im])));
                }
            });
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkOfPDF[0])));
        }
    }

    /**
     * The same picker as showDialogListVDO, but for one province. The title is
     * ProvinceName[position], the entries are that province's ProvinceFileName row, and a tap
     * opens url[position][im]. position is a full-list index, not a search-result index.
     */
    public void showDialogListVDO2(final int position) {
        if (url[position].length > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.custom_listview, null);
            builder.setView(convertView);
            builder.setTitle(ProvinceName[position]);
            ListView lv = (ListView) convertView.findViewById(R.id.listView);
            lv.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, ProvinceFileName[position]));
            builder.show();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int im, long id) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url[position][im])));
                }
            });
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url[position][0])));
        }
    }

    /**
     * Cache first, then network: the single cached Mapping row is parsed right away so the menu
     * appears without waiting, and ServiceMapping is started anyway to look for newer data. With
     * no cached row, the spinner shows and the list stays hidden until ServiceMapping's
     * onPostExecute.
     */
    public void callMapping() {
        RealmResults<Mapping> results = realm.where(Mapping.class).findAll();
        if (results.size() > 0) {
            // Only row 0 is read. The save path in ServiceMapping removes row 0 before creating a
            // new row, so the row count does not grow.
            OldJson = results.get(0).getJsons();
            try {
                // Expected shape: an object with a listMenu array whose entries carry name and id.
                // The entry with id 2 also carries type and a url array of objects with name and
                // link. A missing key or malformed JSON lands in the catch and hides the list.
                JSONArray jArray = new JSONObject(OldJson).getJSONArray("listMenu");
                listMenu = new String[jArray.length()];
                for (int a = 0; a < jArray.length(); a++) {
                    JSONObject json_data = jArray.getJSONObject(a);
                    listMenu[a] = json_data.getString("name");
                    if (json_data.getInt("id") == 2) {
                        JSONArray jArray2 = json_data.getJSONArray("url");
                        nameOfPDF = new String[jArray2.length()];
                        linkOfPDF = new String[jArray2.length()];
                        type1 = json_data.getString("type");
                        for (int b = 0; b < jArray2.length(); b++) {
                            JSONObject json_data2 = jArray2.getJSONObject(b);
                            nameOfPDF[b] = json_data2.getString("name");
                            linkOfPDF[b] = json_data2.getString("link");
                        }
                    }
                }
                listView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                listView.setVisibility(View.GONE);
            }
            // Any refresh still running from an earlier call is cancelled, so only the newest task
            // updates the list and the cache.
            if (serviceMapping != null) {
                if (serviceMapping.getStatus() == AsyncTask.Status.RUNNING) {
                    serviceMapping.cancel(true);
                }
            }
            serviceMapping = new ServiceMapping();
            serviceMapping.execute("");
            // This adapter is built from listMenu as parsed from the cache. ServiceMapping sets a
            // new adapter when its request returns 200.
            listView.setAdapter(new MappingListAdapter(MappingActivity.this, listMenu));
        } else {
            if (serviceMapping != null) {
                if (serviceMapping.getStatus() == AsyncTask.Status.RUNNING) {
                    serviceMapping.cancel(true);
                }
            }
            serviceMapping = new ServiceMapping();
            serviceMapping.execute("");
            progress_bar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * The Province counterpart of callMapping. It reads the cached Province row into the
     * per-province arrays, shows them, then starts ServiceProvince. With no cache it shows
     * progress_bar2 and hides the list.
     */
    public void callProvince() {
        RealmResults<Province> results = realm.where(Province.class).findAll();
        if (results.size() > 0) {
            OldJson2 = results.get(0).getJsons();
            try {
                // Each listMenu entry carries name, type and a url array of objects with link,
                // name and fileSize. For an entry whose url array holds sizes 1.2 and then 3.4,
                // fileSize[a] ends as 3.4, because each inner pass overwrites it. An empty url
                // array leaves fileSize[a] null.
                JSONArray jArray = new JSONObject(OldJson2).getJSONArray("listMenu");
                ProvinceName = new String[jArray.length()];
                type = new String[jArray.length()];
                url = new String[jArray.length()][];
                fileSize = new String[jArray.length()];
                ProvinceFileName = new String[jArray.length()][];
                for (int a = 0; a < jArray.length(); a++) {
                    JSONObject json_data = jArray.getJSONObject(a);
                    ProvinceName[a] = json_data.getString("name");
                    type[a] = json_data.getString("type");
                    JSONArray jArray2 = json_data.getJSONArray("url");
                    url[a] = new String[jArray2.length()];
                    ProvinceFileName[a] = new String[jArray2.length()];
                    for (int b = 0; b < jArray2.length(); b++) {
                        JSONObject json_data2 = jArray2.getJSONObject(b);
                        url[a][b] = json_data2.getString("link");
                        ProvinceFileName[a][b] = json_data2.getString("name");
                        fileSize[a] = json_data2.getString("fileSize");
                    }

                }
                list_province.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                list_province.setVisibility(View.GONE);
            }
            if (serviceProvince != null) {
                if (serviceProvince.getStatus() == AsyncTask.Status.RUNNING) {
                    serviceProvince.cancel(true);
                }
            }
            serviceProvince = new ServiceProvince();
            serviceProvince.execute("");
            // Shows the full list. search replaces this adapter when the query changes.
            list_province.setAdapter(new ProvinceListAdapter(MappingActivity.this, ProvinceName, fileSize));
        } else {
            if (serviceProvince != null) {
                if (serviceProvince.getStatus() == AsyncTask.Status.RUNNING) {
                    serviceProvince.cancel(true);
                }
            }
            serviceProvince = new ServiceProvince();
            serviceProvince.execute("");
            progress_bar2.setVisibility(View.VISIBLE);
            list_province.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the three search arrays from scratch on each call and swaps in a new adapter.
     * Matching is a substring test on trimmed upper-case text, so an empty or blank query keeps
     * every province in its original order. For example, the query " ab " becomes "AB" and keeps
     * any name containing it. Before any province data exists, ProvinceName is null and nothing
     * happens.
     */
    public void search() {
        if (ProvinceName != null) {
            searchProvinceName = new String[0];
            searchFileSize = new String[0];
            searchType = new String[0];
            for (int a = 0; a < ProvinceName.length; a++) {
                if (ProvinceName[a].toUpperCase().trim().contains(find.getText().toString().toUpperCase().trim())) {
                    searchProvinceName = append(searchProvinceName, ProvinceName[a]);
                    searchFileSize = append(searchFileSize, fileSize[a]);
                    searchType = append(searchType, type[a]);
                }
            }
            list_province.setAdapter(new ProvinceListAdapter(MappingActivity.this, searchProvinceName, searchFileSize));
        }
    }

    /**
     * Returns a new array one slot longer, with element in the last slot. The passed array is left
     * unchanged. Each call copies the whole array, so building n matches takes about n squared
     * over two element copies.
     */
    static <T> T[] append(T[] arr, T element) {
        final int N = arr.length;
        arr = Arrays.copyOf(arr, N + 1);
        arr[N] = element;
        return arr;
    }

    /**
     * Serves the Mapping menu's PDF entry. With several files, a picker titled listMenu[1] lists
     * nameOfPDF and a tap downloads the linkOfPDF entry at that index. With one file, it downloads
     * at once. Each download first cancels a running one, and every download writes to the same
     * file, so a later download overwrites an earlier one.
     */
    public void showDialogListPDF() {
        if (nameOfPDF.length > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.custom_listview, null);
            builder.setView(convertView);
            builder.setTitle(listMenu[1]);
            ListView lv = (ListView) convertView.findViewById(R.id.listView);
            lv.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, nameOfPDF));
            builder.show();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (downloadFileFromURL != null) {
                        if (downloadFileFromURL.getStatus() == AsyncTask.Status.RUNNING) {
                            downloadFileFromURL.cancel(true);
                        }
                    }
                    downloadFileFromURL = new DownloadFileFromURL();
                    downloadFileFromURL.execute(linkOfPDF[position]);
                }
            });
        } else {
            if (downloadFileFromURL != null) {
                if (downloadFileFromURL.getStatus() == AsyncTask.Status.RUNNING) {
                    downloadFileFromURL.cancel(true);
                }
            }
            downloadFileFromURL = new DownloadFileFromURL();
            downloadFileFromURL.execute(linkOfPDF[0]);
        }
    }

    /**
     * The province version of showDialogListPDF. Position is a full-list index that chooses the
     * row of url and ProvinceFileName. The picker's own tap index, lower-case position, selects
     * the file within that row.
     */
    public void showDialogListPDF2(final int Position) {
        if (url[Position].length > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.custom_listview, null);
            builder.setView(convertView);
            builder.setTitle(ProvinceName[Position]);
            ListView lv = (ListView) convertView.findViewById(R.id.listView);
            lv.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, ProvinceFileName[Position]));
            builder.show();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (downloadFileFromURL != null) {
                        if (downloadFileFromURL.getStatus() == AsyncTask.Status.RUNNING) {
                            downloadFileFromURL.cancel(true);
                        }
                    }
                    downloadFileFromURL = new DownloadFileFromURL();
                    downloadFileFromURL.execute(url[Position][position]);
                }
            });
        } else {
            if (downloadFileFromURL != null) {
                if (downloadFileFromURL.getStatus() == AsyncTask.Status.RUNNING) {
                    downloadFileFromURL.cancel(true);
                }
            }
            downloadFileFromURL = new DownloadFileFromURL();
            downloadFileFromURL.execute(url[Position][0]);
        }
    }

    /**
     * Downloads one URL to downloadedfile.pdf at the root of external storage while the shared
     * pDialog shows progress in percent and MB, then opens the file with ReadPDF. doInBackground
     * returns the URL on success and null on any exception.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        double lenghtOfFile;
        /**
         * Bytes per megabyte, 1048576. It is used only to turn byte counts into the MB figures in
         * the progress message.
         */
        long MEGABYTE = 1024L * 1024L;
        DecimalFormat format = new DecimalFormat("#.##");

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog belongs to the whole activity, so each download reconfigures the same dialog
            // instance before showing it.
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMessage("กำลังดาวน์โหลด...");
            pDialog.show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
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
                    // Progress is the percentage of bytes read out of the Content-Length header, in
                    // 1024-byte chunks. Without that header no progress is shown.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        if (lenghtOfFile > 0) {
                            // For a 2,097,152-byte file, after 524,288 bytes total*100 is
                            // 52,428,800; divided by the length that gives 25, which is published
                            // as the string "25".
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        }
                        // writing data to file
                        output.write(data, 0, count);
                    }
                    // flushing output
                    output.flush();
                }
            } catch (Exception e) {
                // Any failure, including one during the write, ends here. onPostExecute then
                // receives null and shows the failure toast instead of opening the file.
                Log.e("Error: ", e.toString());
                return null;
            }
            // The returned URL only signals success. onPostExecute checks it for null, and ReadPDF
            // opens the fixed file path.
            return f_url[0];
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // Turns the percentage back into megabytes. With 25 and a 2,097,152-byte length, 0.25
            // × 2,097,152 / 1,048,576 = 0.5 and the total is 2, so the message shows ( 0.5 / 2 MB
            // ). The pattern #.## keeps at most two decimals and drops trailing zeros.
            pDialog.setMessage("กำลังดาวน์โหลด ( " + format.format((Integer.parseInt(progress[0]) / 100.00) * lenghtOfFile / MEGABYTE) + " / " + format.format((lenghtOfFile) / MEGABYTE) + " MB )");
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Runs only when the task was not cancelled. A cancelled download, through dialog
         * dismissal, onStop or a newer download, never calls ReadPDF, nor does a failed one.
         */
        @Override
        protected void onPostExecute(String file_url) {
            // The dialog closes in both outcomes, before the toast or the viewer.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (file_url == null) {
                Toast.makeText(MappingActivity.this, "ดาวน์โหลดไม่สำเร็จ", Toast.LENGTH_SHORT).show();
            } else {
                ReadPDF();
            }
        }

    }

    /**
     * Row adapter for the menu list: one text row per listMenu entry, each with a white-tinted
     * arrow. The ViewHolder stored in the view's tag lets recycled rows skip findViewById.
     */
    public class MappingListAdapter extends BaseAdapter {
        MappingListAdapter.ViewHolder viewHolder;
        Activity activity;
        LayoutInflater inflater = null;
        String[] title;

        public MappingListAdapter(Activity a, String[] t) {
            activity = a;
            title = t;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private class ViewHolder {
            LinearLayout layout_content;
            TextView text_title;
            ImageView ic_arrow;
        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than data. The click handlers index the
            // activity's arrays directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            if (view == null) {
                view = inflater.inflate(R.layout.list_mapping, null);
                viewHolder = new MappingListAdapter.ViewHolder();
                viewHolder.layout_content = (LinearLayout) view.findViewById(R.id.layout_content);
                viewHolder.text_title = (TextView) view.findViewById(R.id.textgroup);
                viewHolder.ic_arrow = (ImageView) view.findViewById(R.id.ic_arrow);
                view.setTag(viewHolder);
            } else
                viewHolder = (MappingListAdapter.ViewHolder) view.getTag();

            // Each row is a fixed eleventh of set.height, truncated to an int. With a height of
            // 1920, that gives 174 pixels.
            AbsListView.LayoutParams layout_content = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (set.height / 11.0));
            viewHolder.layout_content.setLayoutParams(layout_content);
            viewHolder.text_title.setText(title[position]);
            viewHolder.text_title.setTextSize(set.size(17));
            viewHolder.text_title.setTypeface(typeface, Typeface.BOLD);
            viewHolder.ic_arrow.setColorFilter(viewHolder.ic_arrow.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            viewHolder.ic_arrow.setVisibility(View.VISIBLE);
            return view;

        }
    }

    /**
     * Row adapter for list_province, showing a province name and its size with " MB" appended. The
     * two arrays must be parallel and equally long, because getCount counts provinceName while
     * getView indexes fileSize at the same position; search keeps them aligned.
     */
    public class ProvinceListAdapter extends BaseAdapter {
        ProvinceListAdapter.ViewHolder viewHolder;
        Activity activity;
        LayoutInflater inflater = null;
        String[] provinceName;
        String[] fileSize;

        public ProvinceListAdapter(Activity a, String[] t, String[] t2) {
            activity = a;
            provinceName = t;
            fileSize = t2;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private class ViewHolder {
            ImageView dot;
            LinearLayout layout_content;
            TextView text_title;
            TextView text_size;
        }

        @Override
        public int getCount() {
            return provinceName.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.list_province, null);
                viewHolder = new ProvinceListAdapter.ViewHolder();
                viewHolder.layout_content = (LinearLayout) view.findViewById(R.id.layout_content);
                viewHolder.text_title = (TextView) view.findViewById(R.id.text_province);
                viewHolder.text_size = (TextView) view.findViewById(R.id.text_size);
                viewHolder.dot = (ImageView) view.findViewById(R.id.dot);
                view.setTag(viewHolder);
            } else
                viewHolder = (ProvinceListAdapter.ViewHolder) view.getTag();

            // Rows are a thirteenth of set.height and the dot is a hundredth, both truncated. With
            // a height of 1920, that gives 147 and 19 pixels.
            AbsListView.LayoutParams layout_content = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (set.height / 13.0));

            viewHolder.layout_content.setLayoutParams(layout_content);

            LinearLayout.LayoutParams dot_layout_content = new LinearLayout.LayoutParams((int) (set.height / 100.0), (int) (set.height / 100.0));

            viewHolder.dot.setLayoutParams(dot_layout_content);

            // Even and odd positions alternate between two background selectors, so the stripes
            // follow the index in whatever array the adapter holds, filtered or not.
            if (position % 2 == 0)
                viewHolder.layout_content.setBackgroundResource(R.drawable.layout_selector_line_one);
            else
                viewHolder.layout_content.setBackgroundResource(R.drawable.layout_selector_line_two);

            // The dot is tinted with the Original colour using SRC_ATOP, which keeps its shape.
            viewHolder.dot.setColorFilter(viewHolder.dot.getContext().getResources().getColor(R.color.Original), PorterDuff.Mode.SRC_ATOP);
            viewHolder.text_title.setText(provinceName[position]);
            viewHolder.text_size.setText(fileSize[position] + " MB");
            viewHolder.text_title.setTextSize(set.size(17));
            viewHolder.text_size.setTextSize(set.size(14));
            viewHolder.text_title.setTypeface(typeface, Typeface.BOLD);
            viewHolder.text_size.setTypeface(typeface, Typeface.BOLD);
            viewHolder.text_size.setVisibility(View.VISIBLE);
            return view;

        }
    }

    /**
     * Handles request code 123 from CheckPermission. It checks the permission again instead of
     * reading grantResults, and only when the permission is granted does it retry the PDF flow for
     * the current page, using the position field in the province case. A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123:
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (ListNumber == 1) {
                        showDialogListPDF();
                    } else {
                        showDialogListPDF2(position);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Runs the PDF flow at once if the permission is already granted. Otherwise it asks for the
     * permission with request code 123 and lets onRequestPermissionsResult continue.
     * checkSelfPermission and requestPermissions are the Activity methods added in API level 23.
     */
    public void CheckPermission(String permission, int position) {
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            if (ListNumber == 1) {
                showDialogListPDF();
            } else {
                showDialogListPDF2(position);
            }
        } else {
            requestPermissions(new String[]{permission}, 123);
        }
    }

    /**
     * Opens the file that the download task wrote. The PackageManager query uses an intent with
     * only a type, so it asks whether any installed activity handles application/pdf at all.
     */
    public void ReadPDF() {
        File file = new File(Environment.getExternalStorageDirectory(), "/downloadedfile.pdf");
        PackageManager packageManager = MappingActivity.this.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        List list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // The viewer is started only if some activity handles application/pdf and the file exists.
        // Otherwise the user is sent to a store page instead.
        if (list.size() > 0 && file.isFile()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            startActivity(intent);
        } else {
            try {
                // The market: scheme opens a store app. When no activity can handle it,
                // ActivityNotFoundException falls back to the web address of the same store
                // listing.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.adobe.reader")));
            }
        }
    }

    /**
     * Deletes downloadedfile0.png, downloadedfile1.png and so on from the root of external
     * storage, stopping at the first missing number. With files 0, 1 and 3 present, it deletes 0
     * and 1 and leaves 3.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int a = 0;
        boolean While = true;
        while (While) {
            if (new File(Environment.getExternalStorageDirectory(), "/downloadedfile" + a + ".png").exists()) {
                new File(Environment.getExternalStorageDirectory(), "/downloadedfile" + a + ".png").delete();
                a = a + 1;
            } else {
                While = false;
            }
        }
        // A province refresh that onStop cancelled starts again.
        if (serviceProvince != null && serviceProvince.isCancelled()) {
            // Only a cancelled task is restarted. A task that finished or is still running is left
            // alone, and ServiceMapping is not restarted here.
            serviceProvince = new ServiceProvince();
            serviceProvince.execute("");
        }
    }

    /**
     * Back has two levels: on the page opened from menu row 0, it slides back to child 0 and
     * restores the home icon; anywhere else, it closes the activity. Clicks on the home layout
     * also come here.
     */
    @Override
    public void onBackPressed() {
        if (ListNumber == 2) {
            viewFlipper.setInAnimation(MappingActivity.this, R.anim.slide_in_from_rights);
            viewFlipper.setOutAnimation(MappingActivity.this, R.anim.slide_out_to_lefts);
            viewFlipper.setDisplayedChild(0);
            ListNumber = 1;
            // Clearing the query fires the TextWatcher, so search resets the province list to
            // every entry.
            find.setText("");
            home.setImageResource(R.mipmap.ic_home);
            home.setRotation(0);
        } else {
            finish();
        }
    }

    /**
     * Fetches the Mapping feed with an empty form POST to set.getService("Mapping"), and reparses
     * the menu arrays off the UI thread when the text has changed. Back on the UI thread,
     * onPostExecute updates the Realm cache and the list. code carries the outcome: 200 for
     * success, 204 for a parse failure or a server 204, and 0 when no status was read.
     */
    private class ServiceMapping extends AsyncTask<String, String, String> {
        int code = 0;
        String Save = "";

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // result stays empty unless the status is 200, and each line is appended with a
            // newline. The text saved to the cache therefore has the same trailing newline as the
            // next fetch, so an unchanged feed compares equal.
            String result = "";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(set.getService("Mapping"));
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                code = response.getStatusLine().getStatusCode();
                if (code == 200) {
                    InputStream inputStream = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8000);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    inputStream.close();
                    result = sb.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reparsing and saving happen only for a 200 reply whose text differs from the cache,
            // ignoring case. An unchanged reply keeps code 200 with Save set to NoSave, so the
            // list is shown again but Realm is not written.
            if (code == 200 && !OldJson.equalsIgnoreCase(result)) {
                Save = "Save";
                try {
                    JSONArray jArray = new JSONObject(result).getJSONArray("listMenu");
                    listMenu = new String[jArray.length()];
                    for (int a = 0; a < jArray.length(); a++) {
                        JSONObject json_data = jArray.getJSONObject(a);
                        listMenu[a] = json_data.getString("name");
                        if (json_data.getInt("id") == 2) {
                            JSONArray jArray2 = json_data.getJSONArray("url");
                            nameOfPDF = new String[jArray2.length()];
                            linkOfPDF = new String[jArray2.length()];
                            type1 = json_data.getString("type");
                            for (int b = 0; b < jArray2.length(); b++) {
                                JSONObject json_data2 = jArray2.getJSONObject(b);
                                nameOfPDF[b] = json_data2.getString("name");
                                linkOfPDF[b] = json_data2.getString("link");
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is reported as 204, so onPostExecute hides the list and
                    // drops the cached row.
                    code = 204;
                }
            } else {
                Save = "NoSave";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progress_bar.setVisibility(View.GONE);
            if (code == 200) {
                listView.setVisibility(View.VISIBLE);
                if (Save.equalsIgnoreCase("Save")) {
                    // Realm writes happen here rather than in doInBackground because the
                    // activity's Realm instance was opened on the UI thread, and a Realm instance
                    // is confined to its thread. The single cached row is replaced: row 0 is
                    // removed in one transaction and the new text is stored in another.
                    RealmResults<Mapping> results = realm.where(Mapping.class).findAll();
                    if (results.size() > 0) {
                        realm.beginTransaction();
                        results.remove(0);
                        realm.commitTransaction();
                    }
                    realm.beginTransaction();
                    Mapping mapping = realm.createObject(Mapping.class);
                    mapping.setJsons(result);
                    realm.commitTransaction();
                }
                listView.setAdapter(new MappingListAdapter(MappingActivity.this, listMenu));
            } else if (code == 204) {
                listView.setVisibility(View.GONE);
                RealmResults<Mapping> results = realm.where(Mapping.class).findAll();
                if (results.size() > 0) {
                    realm.beginTransaction();
                    results.remove(0);
                    realm.commitTransaction();
                }
            }
        }
    }

    /**
     * Fetches the province JSON, parses it into arrays that onPostExecute hands to the activity,
     * and replaces the cached copy when it changed.
     */
    private class ServiceProvince extends AsyncTask<String, String, String> {
        /**
         * code and Save have the same meanings as in ServiceMapping.
         */
        int code = 0;
        String Save = "";
        double lenghtOfFile;
        long MEGABYTE = 1024L * 1024L;
        DecimalFormat format = new DecimalFormat("#.##");
        // doInBackground parses the reply into these copies, and onPostExecute hands them to the
        // list on the UI thread, so the list and search never read arrays still being filled.
        String[] ProvinceName = MappingActivity.this.ProvinceName;
        /**
         * These initializers run when the task is constructed on the UI thread, so an unchanged
         * feed hands the same arrays straight back in onPostExecute.
         */
        String[] type = MappingActivity.this.type;
        String[][] url = MappingActivity.this.url;
        String[] fileSize = MappingActivity.this.fileSize;
        String[][] ProvinceFileName = MappingActivity.this.ProvinceFileName;
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // Clears a no-content message left by an earlier failed refresh before the new request
            // starts.
            text_nocontent.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(set.getService("Province"));
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                code = response.getStatusLine().getStatusCode();
                if (code == 200) {
                    InputStream inputStream = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8000);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    inputStream.close();
                    result = sb.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Uses the same change test as ServiceMapping, but against OldJson2. The new arrays
            // are built in the task's own fields and leave the activity's arrays untouched until
            // onPostExecute.
            if (code == 200 && !OldJson2.equalsIgnoreCase(result)) {
                Save = "Save";
                try {
                    JSONArray jArray = new JSONObject(result).getJSONArray("listMenu");
                    ProvinceName = new String[jArray.length()];
                    type = new String[jArray.length()];
                    url = new String[jArray.length()][];
                    fileSize = new String[jArray.length()];
                    ProvinceFileName = new String[jArray.length()][];
                    for (int a = 0; a < jArray.length(); a++) {
                        JSONObject json_data = jArray.getJSONObject(a);
                        ProvinceName[a] = json_data.getString("name");
                        type[a] = json_data.getString("type");
                        JSONArray jArray2 = json_data.getJSONArray("url");
                        url[a] = new String[jArray2.length()];
                        ProvinceFileName[a] = new String[jArray2.length()];
                        for (int b = 0; b < jArray2.length(); b++) {
                            JSONObject json_data2 = jArray2.getJSONObject(b);
                            url[a][b] = json_data2.getString("link");
                            ProvinceFileName[a][b] = json_data2.getString("name");
                            fileSize[a] = json_data2.getString("fileSize");
                        }
                    }
                } catch (Exception e) {
                    // The exception is logged and the outcome becomes 204, which is handled the
                    // same way as a server 204.
                    Log.i("MappingActivity", e.toString());
                    code = 204;
                }
            } else {
                Save = "NoSave";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progress_bar2.setVisibility(View.GONE);
            // Same status and caching rules as ServiceMapping, applied to the Province cache and
            // the province list. A failed request with no list on screen shows text_nocontent.
            if (code == 200) {
                list_province.setVisibility(View.VISIBLE);
                text_nocontent.setVisibility(View.GONE);
                if (Save.equalsIgnoreCase("Save")) {
                    RealmResults<Province> results = realm.where(Province.class).findAll();
                    if (results.size() > 0) {
                        realm.beginTransaction();
                        results.remove(0);
                        realm.commitTransaction();
                    }
                    realm.beginTransaction();
                    Province province = realm.createObject(Province.class);
                    province.setJsons(result);
                    realm.commitTransaction();
                }
                // All five arrays are published together on the UI thread, so the click handlers
                // and search see one consistent set.
                MappingActivity.this.ProvinceName = ProvinceName;
                MappingActivity.this.type = type;
                MappingActivity.this.url = url;
                MappingActivity.this.fileSize = fileSize;
                MappingActivity.this.ProvinceFileName = ProvinceFileName;
                // The list keeps the query the search box holds.
                search();
            } else if (code == 204) {
                text_nocontent.setVisibility(View.VISIBLE);
                list_province.setVisibility(View.GONE);
                RealmResults<Province> results = realm.where(Province.class).findAll();
                if (results.size() > 0) {
                    realm.beginTransaction();
                    results.remove(0);
                    realm.commitTransaction();
                }
            } else if (list_province.getVisibility() != View.VISIBLE) {
                text_nocontent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When the activity leaves the screen, each of the three tasks that is still running is
     * cancelled. onResume restarts only the province refresh.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (serviceMapping != null) {
            if (serviceMapping.getStatus() == AsyncTask.Status.RUNNING) {
                serviceMapping.cancel(true);
            }
        }
        if (serviceProvince != null) {
            if (serviceProvince.getStatus() == AsyncTask.Status.RUNNING) {
                serviceProvince.cancel(true);
            }
        }
        if (downloadFileFromURL != null) {
            if (downloadFileFromURL.getStatus() == AsyncTask.Status.RUNNING) {
                downloadFileFromURL.cancel(true);
            }
        }
    }

}
