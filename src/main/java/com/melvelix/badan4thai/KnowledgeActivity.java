/*
 * Shows a three-level menu of learning material (PDF files, images and videos) built from a JSON
 * reply, and keeps the last reply in Realm so the menu can appear at once on later visits.
 * onCreate parses any cached reply into parallel arrays indexed by top item, second-level item,
 * third-level item and file, sets the list adapter, and starts ServiceKnowledge, which fetches a
 * fresh reply off the UI thread and installs new arrays on the UI thread when the reply has
 * changed. ParentLevel draws the top rows and places a one-group SecondLevelExpandableListView,
 * driven by a SecondLevelAdapter, inside each child row. A tap on a leaf at any level dispatches
 * on its type: PDFs are downloaded by DownloadFileFromURL to one fixed file and opened by ReadPDF,
 * images go to ImageActivity through fields on the Global application object, and videos open with
 * ACTION_VIEW. onStop cancels running tasks and onResume restarts a cancelled menu load.
 */
package com.melvelix.badan4thai;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import db.Knowledge;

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
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class KnowledgeActivity extends AppCompatActivity {
    /**
     * Realm instance opened in onCreate; every read and write of the cached Knowledge row goes
     * through it on the UI thread, including those in ServiceKnowledge.onPostExecute.
     */
    Realm realm;
    Global global;
    /**
     * One nested list per [top item][second-level item], filled by ParentLevel.getChildView and
     * re-sized whenever new menu data is installed; the second-level click handler uses it to
     * collapse the row tapped before.
     */
    SecondLevelExpandableListView[][] secondLevelELV;
    TextView text_nocontent, text_head;
    ExpandableListView listView;
    Set set;
    /**
     * positionGClick and positionClick hold the top and second-level indexes of the last tapped
     * second-level row, or -1. IsExpand is that second-level index and LastExpand the one tapped
     * before it; SecondLevelAdapter.getGroupView compares them to pick an arrow angle. A top-level
     * tap resets all four to -1.
     */
    int positionClick = -1, positionGClick = -1, IsExpand = -1, LastExpand = -1;
    Typeface tf, tf_bold;
    LinearLayout layout_home;
    ServiceKnowledge serviceKnowledge;
    ProgressBar progress_bar;
    /**
     * Text of the cached reply, or empty when nothing is cached; ServiceKnowledge compares the
     * fresh reply with it to decide whether to reparse and store.
     */
    String OldJson = "";

    /**
     * Menu data as parallel jagged arrays: MainMenu[i] names a top item, SubMenu[i][j] a
     * second-level item, listSubMenu[i][j][k] a third-level item, ListType[i][j][k] the leaf type,
     * and ListName and ListLink[i][j][k][l] the name and link of each file. A top item with no
     * second level keeps its type and files at [i][0][0], and a second-level item with no third
     * level at [i][j][0], so those slots have length 1.
     */
    String[] MainMenu;
    String[][] SubMenu;
    String[][][] listSubMenu;
    String[][][] ListType;
    String[][][][] ListName;
    String[][][][] ListLink;
    ProgressDialog pDialog;
    DownloadFileFromURL downloadFileFromURL;
    /**
     * Arrow views of the drawn top and second-level rows, recorded by the adapters so the expand
     * and collapse listeners can animate the arrow of the row they are given.
     */
    ImageView[] IconG1;
    ImageView[][] IconG2;
    /**
     * False until ParentLevel has expanded the first top group for the current adapter; reset
     * before each new adapter is set so the new menu opens the same way.
     */
    boolean isExpand = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_knowledge);
        // set is used below for scaled text sizes through size(), for row heights through height
        // and for the service address through getService().
        set = new Set(this);
        realm = Realm.getInstance(this);
        // Image data chosen in the menu reaches ImageActivity through fields on this application
        // object, not through intent extras.
        global = (Global) getApplicationContext();
        tf = Typeface.createFromAsset(getAssets(), "fonts/SukhumvitSet.ttc");
        tf_bold = Typeface.createFromAsset(getAssets(), "fonts/semiBold.ttf");
        pDialog = new ProgressDialog(this);
        text_nocontent = (TextView) findViewById(R.id.text_nocontent);
        text_head = (TextView) findViewById(R.id.text_head);
        listView = (ExpandableListView) findViewById(R.id.listView);
        layout_home = (LinearLayout) findViewById(R.id.layout_home);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

        text_head.setTextSize(set.size(20));
        text_nocontent.setTextSize(set.size(15));
        text_head.setTypeface(tf, Typeface.BOLD);
        text_nocontent.setTypeface(tf, Typeface.BOLD);

        // Dismissing the progress dialog, by the user or by onPostExecute, cancels a download that
        // is still running; cancel(true) also interrupts the worker thread.
        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (downloadFileFromURL != null && downloadFileFromURL.getStatus() == AsyncTask.Status.RUNNING) {
                    downloadFileFromURL.cancel(true);
                }
            }
        });

        // Only groups with second-level items have an arrow to turn. The 0-to-180 degree turn
        // about the icon's centre is kept after it ends by setFillAfter and adds to the 90 degrees
        // set in getGroupView.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (SubMenu[groupPosition].length > 0) {
                    RotateAnimation rotate = new RotateAnimation(0, 180,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setInterpolator(new LinearInterpolator());
                    rotate.setFillAfter(true);
                    rotate.setDuration(100);
                    IconG1[groupPosition].startAnimation(rotate);
                }
            }
        });

        // Reverses the expand animation, 180 back to 0, so the arrow returns to its base angle
        // when the group closes.
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                if (SubMenu[groupPosition].length > 0) {
                    RotateAnimation rotate = new RotateAnimation(180, 0,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setInterpolator(new LinearInterpolator());
                    rotate.setFillAfter(true);
                    rotate.setDuration(100);
                    IconG1[groupPosition].startAnimation(rotate);
                }
            }
        });

        // A top item with no second level is a leaf whose type and files sit at
        // [groupPosition][0][0]; a tap opens it by type instead of showing children.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                if (!(SubMenu[groupPosition].length > 0)) {
                    // Types are matched without regard to case, so pdf and PDF behave the same; a
                    // type other than pdf, image or video does nothing.
                    if (ListType[groupPosition][0][0].equalsIgnoreCase("pdf")) {
                        showDialogListPDF(MainMenu[groupPosition], groupPosition, 0, 0);
                    } else if (ListType[groupPosition][0][0].equalsIgnoreCase("image")) {
                        // The whole name and link arrays of the item are handed over, with
                        // orientation reset to 0, before ImageActivity starts.
                        global.Image = ListLink[groupPosition][0][0];
                        global.NameOfImage = ListName[groupPosition][0][0];
                        global.orientation = 0;
                        Intent i = new Intent(KnowledgeActivity.this, ImageActivity.class);
                        startActivity(i);
                    } else if (ListType[groupPosition][0][0].equalsIgnoreCase("video")) {
                        showDialogListVDO(MainMenu[groupPosition], groupPosition, 0, 0);
                    }
                }
                // Clearing the second-level tap state makes second-level rows drawn afterwards
                // take the base 90 degree arrow.
                IsExpand = -1;
                LastExpand = -1;
                positionClick = -1;
                positionGClick = -1;
                // Returning false lets the list run its own expand or collapse, which in turn
                // fires the two listeners above.
                return false;
            }
        });

        layout_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With a cached reply the menu is built from it at once and a refresh still runs; with
        // none the spinner shows and the list stays hidden until ServiceKnowledge finishes.
        RealmResults<Knowledge> results = realm.where(Knowledge.class).findAll();
        if (results.size() > 0) {
            OldJson = results.get(0).getJsons();
            try {
                // Same parse as ServiceKnowledge.doInBackground. For each top item an empty
                // subMenu array means the item itself carries a type and a url list; otherwise
                // each subMenu entry either carries its own type and url list (empty listSubMenu)
                // or holds a listSubMenu of typed entries, each with its url list.
                JSONObject rootObj = new JSONObject(OldJson);
                JSONArray listMenu = rootObj.getJSONArray("listMenu");
                MainMenu = new String[listMenu.length()];
                SubMenu = new String[listMenu.length()][];
                listSubMenu = new String[listMenu.length()][][];
                ListType = new String[listMenu.length()][][];
                ListName = new String[listMenu.length()][][][];
                ListLink = new String[listMenu.length()][][][];
                IconG1 = new ImageView[listMenu.length()];
                IconG2 = new ImageView[listMenu.length()][];

                for (int i = 0; i < listMenu.length(); i++) {
                    JSONObject listObj = listMenu.getJSONObject(i);
                    MainMenu[i] = listObj.getString("name");
                    JSONArray subMenu = listObj.getJSONArray("subMenu");
                    SubMenu[i] = new String[subMenu.length()];
                    // Sized to the second-level count so each SecondLevelAdapter can record its
                    // arrow by index.
                    IconG2[i] = new ImageView[subMenu.length()];

                    if (!(SubMenu[i].length > 0)) {
                        listSubMenu[i] = new String[0][0];
                        // Example: a top item with type pdf, an empty subMenu and a url array of
                        // two entries gives ListType[i] = [[pdf]] and ListName[i][0][0] and
                        // ListLink[i][0][0] of length 2.
                        ListType[i] = new String[1][1];
                        ListType[i][0][0] = listObj.getString("type");
                        ListName[i] = new String[1][1][(listObj.getJSONArray("url")).length()];
                        ListLink[i] = new String[1][1][(listObj.getJSONArray("url")).length()];
                        for (int l = 0; l < (listObj.getJSONArray("url")).length(); l++) {
                            JSONObject listObj1 = (listObj.getJSONArray("url")).getJSONObject(l);
                            ListName[i][0][0][l] = listObj1.getString("name");
                            ListLink[i][0][0][l] = listObj1.getString("link");
                        }
                    } else {
                        listSubMenu[i] = new String[subMenu.length()][];
                        ListType[i] = new String[subMenu.length()][];
                        ListName[i] = new String[subMenu.length()][][];
                        ListLink[i] = new String[subMenu.length()][][];
                        for (int j = 0; j < subMenu.length(); j++) {
                            JSONObject listObj2 = subMenu.getJSONObject(j);
                            SubMenu[i][j] = listObj2.getString("name");
                            JSONArray listSubMenu1 = listObj2.getJSONArray("listSubMenu");
                            listSubMenu[i][j] = new String[listSubMenu1.length()];
                            // A second-level item with an empty listSubMenu is a leaf: its type
                            // goes in ListType[i][j][0] and its files in slot 0 of ListName and
                            // ListLink.
                            if (!(listSubMenu[i][j].length > 0)) {
                                ListType[i][j] = new String[1];
                                ListType[i][j][0] = listObj2.getString("type");
                                ListName[i][j] = new String[1][(listObj2.getJSONArray("url")).length()];
                                ListLink[i][j] = new String[1][(listObj2.getJSONArray("url")).length()];
                                for (int l = 0; l < (listObj2.getJSONArray("url")).length(); l++) {
                                    JSONObject listObj1 = (listObj2.getJSONArray("url")).getJSONObject(l);
                                    ListName[i][j][0][l] = listObj1.getString("name");
                                    ListLink[i][j][0][l] = listObj1.getString("link");
                                }
                            } else {
                                ListType[i][j] = new String[listSubMenu1.length()];
                                ListName[i][j] = new String[listSubMenu1.length()][];
                                ListLink[i][j] = new String[listSubMenu1.length()][];
                                // Example: a listSubMenu of three entries gives ListType[i][j]
                                // three types and ListName[i][j] three name arrays, one per entry,
                                // each as long as that entry's url array.
                                for (int k = 0; k < listSubMenu1.length(); k++) {
                                    JSONObject listObj4 = listSubMenu1.getJSONObject(k);
                                    listSubMenu[i][j][k] = listObj4.getString("name");
                                    ListType[i][j][k] = listObj4.getString("type");
                                    ListName[i][j][k] = new String[listObj4.getJSONArray("url").length()];
                                    ListLink[i][j][k] = new String[listObj4.getJSONArray("url").length()];
                                    for (int l = 0; l < listObj4.getJSONArray("url").length(); l++) {
                                        JSONObject listObj5 = listObj4.getJSONArray("url").getJSONObject(l);
                                        ListName[i][j][k][l] = listObj5.getString("name");
                                        ListLink[i][j][k][l] = listObj5.getString("link");
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Log.i("KnowledgeActivity", e.toString());
            }

            // The task is created after the cached parse, so its array fields start out as the
            // cached data; if the fresh reply equals the cache, those same references are
            // installed again in onPostExecute.
            if (serviceKnowledge != null && serviceKnowledge.getStatus() == AsyncTask.Status.RUNNING) {
                serviceKnowledge.cancel(true);
            }
            serviceKnowledge = new ServiceKnowledge();
            serviceKnowledge.execute("");

            // One slot per second-level row of each top item, filled by ParentLevel.getChildView
            // as rows are drawn.
            secondLevelELV = new SecondLevelExpandableListView[MainMenu.length][];
            for (int i = 0; i < MainMenu.length; i++) {
                secondLevelELV[i] = new SecondLevelExpandableListView[SubMenu[i].length];
            }

            // Reset so the adapter set next expands the first top group on its first draw.
            isExpand = false;
            listView.setAdapter(new ParentLevel(KnowledgeActivity.this));

            progress_bar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {

            if (serviceKnowledge != null && serviceKnowledge.getStatus() == AsyncTask.Status.RUNNING) {
                serviceKnowledge.cancel(true);
            }
            serviceKnowledge = new ServiceKnowledge();
            serviceKnowledge.execute("");
            progress_bar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

    }

    /**
     * With one link the download starts at once; with more, a dialog lists the file names and a
     * tap downloads the link at the same position. A running download is cancelled before a new
     * one starts, since every download writes the same file. midPos and childPos pick the leaf
     * slot, for example (g, 0, 0) for a top-level leaf and (g, c, 0) for a second-level leaf.
     */
    public void showDialogListPDF(String t, final int parentPos, final int midPos, final int childPos) {
        if (!(ListLink[parentPos][midPos][childPos].length > 1)) {
            if (downloadFileFromURL != null && downloadFileFromURL.getStatus() == AsyncTask.Status.RUNNING) {
                downloadFileFromURL.cancel(true);
            }
            downloadFileFromURL = new DownloadFileFromURL();
            downloadFileFromURL.execute(ListLink[parentPos][midPos][childPos][0]);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View views = getLayoutInflater().inflate(R.layout.custom_listview, null);
            builder.setView(views);
            builder.setTitle(t);
            final ListView listItems = (ListView) views.findViewById(R.id.listView);
            // ListName and ListLink of a leaf are filled from the same url entries and have the
            // same length, so the list position indexes straight into ListLink.
            listItems.setAdapter(new ArrayAdapter<String>(KnowledgeActivity.this, android.R.layout.simple_list_item_1, ListName[parentPos][midPos][childPos]));
            builder.show();

            listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (downloadFileFromURL != null && downloadFileFromURL.getStatus() == AsyncTask.Status.RUNNING) {
                        downloadFileFromURL.cancel(true);
                    }
                    downloadFileFromURL = new DownloadFileFromURL();
                    downloadFileFromURL.execute(ListLink[parentPos][midPos][childPos][position]);
                }
            });
        }

    }

    /**
     * Downloads one URL into downloadedfile.pdf on external storage, overwriting any earlier
     * download, shows percent progress and size in pDialog, and calls ReadPDF when it succeeds.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Content length in bytes reported by the connection, or -1 when the server gives none;
         * held as a double so the megabyte arithmetic below keeps its fraction.
         */
        double lenghtOfFile;
        long MEGABYTE = 1048576;
        /**
         * Sizes show at most two decimals, so 1.50 prints as 1.5 and 2.00 as 2.
         */
        DecimalFormat format = new DecimalFormat("#.##");

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is reused for every download; each start sets the horizontal style and a
            // fresh message before showing it.
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setMessage("กำลังดาวน์โหลด PDF...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // Spaces in the link are percent-encoded before the URL is built; no other
                // character is changed.
                URL url = new URL(f_url[0].replace(" ", "%20"));
                URLConnection connection = url.openConnection();
                connection.connect();
                lenghtOfFile = connection.getContentLength();
                // try-with-resources closes both streams whether the copy ends normally or throws.
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "/downloadedfile.pdf"))) {
                    byte data[] = new byte[1024];
                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Progress is only published when the length is known and positive.
                        // Example: 524288 bytes of a 2097152-byte file give (524288 * 100) /
                        // 2097152 = 25.
                        if (lenghtOfFile > 0) {
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        }
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
            } catch (Exception e) {
                Log.e("------Error: ", e.toString());
                // Any exception returns null, which onPostExecute reports with a toast instead of
                // opening a file.
                return null;
            }
            return f_url[0];
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // The downloaded size is rebuilt from the percent: 25 of a 2097152-byte file shows
            // 0.25 * 2097152 / 1048576 = 0.5 of 2 MB. The percent is truncated to an integer, so
            // the shown size can trail the bytes actually written.
            pDialog.setMessage("กำลังดาวน์โหลด ( " + format.format((Integer.parseInt(progress[0]) / 100.0) * lenghtOfFile / MEGABYTE) + " / " + format.format(lenghtOfFile / MEGABYTE) + " MB )");
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (file_url == null) {
                Toast.makeText(KnowledgeActivity.this, "ดาวน์โหลดไม่สำเร็จ", Toast.LENGTH_SHORT).show();
            } else {
                // Only whether the result is null matters here; ReadPDF always opens the fixed
                // file, not the returned link.
                ReadPDF();
            }
        }

    }


    /**
     * Adapter for the top level: one group per MainMenu entry and one child per second-level item,
     * each child drawn as a whole nested list. It reads the activity's current arrays directly,
     * which is why a new instance is set whenever those arrays are replaced.
     */
    public class ParentLevel extends BaseExpandableListAdapter {
        private Context context;
        LayoutInflater inflater;

        private class ViewHolder {
            ImageView ic_arrow;
            LinearLayout layout_content;
            TextView text_title;
        }

        public ParentLevel(Context c) {
            this.context = c;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            return MainMenu.length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are the positions themselves, which identify the same rows only while the arrays
            // behind this adapter stay unchanged.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused through a ViewHolder so lookups by id happen only when a new row
            // view is inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_mapping, null);
                holder = new ViewHolder();
                holder.layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content);
                holder.text_title = (TextView) convertView.findViewById(R.id.textgroup);
                holder.ic_arrow = (ImageView) convertView.findViewById(R.id.ic_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Bitmap bitmap = Util.changeImageColor(Util.convertDrawableToBitmap(getResources().getDrawable(R.mipmap.ic_arrow)), Color.parseColor("#ffffff"));
            // Assign the bitmap to ImageView image
            holder.ic_arrow.setImageBitmap(bitmap);
            // Rows with second-level items get a base rotation of 90 degrees; the expand and
            // collapse animations turn the arrow from that angle.
            if (SubMenu[groupPosition].length > 0) {
                holder.ic_arrow.setRotation(90);
            }

            // Recorded on every draw so the expand and collapse listeners animate the arrow view
            // currently showing this group.
            IconG1[groupPosition] = holder.ic_arrow;

            holder.ic_arrow.setVisibility(View.VISIBLE);
            // Row height is set.height / 11 with integer division: a height of 1920 gives 174
            // pixels.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, set.height / 11);
            holder.layout_content.setLayoutParams(lp);

            holder.text_title.setText(MainMenu[groupPosition]);
            holder.text_title.setTextSize(set.size(17));
            holder.text_title.setTypeface(tf, Typeface.BOLD);

            // The first draw of any group row expands group 0, once per adapter, so the menu opens
            // with its first section showing.
            if (!isExpand) {
                listView.expandGroup(0);
                isExpand = true;
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A top-level leaf has an empty SubMenu row, so it reports no children and cannot
            // expand.
            return SubMenu[groupPosition].length;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Each call builds a new nested list with a one-group SecondLevelAdapter instead of
         * reusing convertView, and stores it in secondLevelELV[group][child], replacing the list
         * kept earlier for that row.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            secondLevelELV[groupPosition][childPosition] = new SecondLevelExpandableListView(KnowledgeActivity.this);
            secondLevelELV[groupPosition][childPosition].setAdapter(new SecondLevelAdapter(context, SubMenu[groupPosition][childPosition], groupPosition, childPosition));
            secondLevelELV[groupPosition][childPosition].setGroupIndicator(null);
            secondLevelELV[groupPosition][childPosition].setDividerHeight(0);
            secondLevelELV[groupPosition][childPosition].setDivider(null);
            // The tag carries both indexes into the click handlers: group 1, child 3 gives "1d3",
            // which split on "d" yields 1 and 3.
            secondLevelELV[groupPosition][childPosition].setTag(groupPosition + "d" + childPosition);
            secondLevelELV[groupPosition][childPosition].setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {

                    String[] data = parent.getTag().toString().split("d");

                    // The nested list tapped last time is told to collapse before the new tap is
                    // recorded; the null check covers a slot whose row was never drawn.
                    if (positionClick != -1) {
                        if (secondLevelELV[positionGClick][positionClick] != null) {
                            secondLevelELV[positionGClick][positionClick].collapseGroup(0);
                        }
                    }
                    // Example: tapping child 2 first gives LastExpand -1 and IsExpand 2, so
                    // getGroupView turns its arrow to 270; tapping it again gives LastExpand 2 and
                    // IsExpand 2, so the arrow goes back to 90 and positionClick is cleared.
                    LastExpand = positionClick;
                    positionGClick = Integer.parseInt(data[0]);
                    positionClick = Integer.parseInt(data[1]);
                    IsExpand = positionClick;

                    // A second-level item without a third level holds its own files.
                    int g = positionGClick, c = positionClick;
                    // Items that have a third level open their leaves through the child click
                    // handler below instead.
                    if (listSubMenu[g][c].length == 0) {
                        if (ListType[g][c][0].equalsIgnoreCase("pdf")) {
                            showDialogListPDF(SubMenu[g][c], g, c, 0);
                        } else if (ListType[g][c][0].equalsIgnoreCase("image")) {
                            global.Image = ListLink[g][c][0];
                            global.NameOfImage = ListName[g][c][0];
                            global.orientation = 0;
                            startActivity(new Intent(KnowledgeActivity.this, ImageActivity.class));
                        } else if (ListType[g][c][0].equalsIgnoreCase("video")) {
                            showDialogListVDO(SubMenu[g][c], g, c, 0);
                        }
                    }
                    // Returning false lets the nested list expand or collapse its single group
                    // normally; a leaf has no children to show.
                    return false;
                }
            });
            // Third-level taps: childPosition2 indexes listSubMenu, ListType and the file arrays
            // of the item named by the tag; groupPosition2 is always 0 because the nested adapter
            // has a single group.
            secondLevelELV[groupPosition][childPosition].setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition2, int childPosition2, long id) {
                    String[] data = parent.getTag().toString().split("d");
                    if (ListType[Integer.parseInt(data[0])][Integer.parseInt(data[1])][childPosition2].equalsIgnoreCase("pdf")) {
                        showDialogListPDF(listSubMenu[Integer.parseInt(data[0])][Integer.parseInt(data[1])][childPosition2], Integer.parseInt(data[0]), Integer.parseInt(data[1]), childPosition2);
                    } else if (ListType[Integer.parseInt(data[0])][Integer.parseInt(data[1])][childPosition2].equalsIgnoreCase("image")) {
                        // As at the top level, the whole name and link arrays of the chosen entry
                        // are passed through the application object.
                        global.Image = ListLink[Integer.parseInt(data[0])][Integer.parseInt(data[1])][childPosition2];
                        global.NameOfImage = ListName[Integer.parseInt(data[0])][Integer.parseInt(data[1])][childPosition2];
                        global.orientation = 0;
                        Intent i = new Intent(KnowledgeActivity.this, ImageActivity.class);
                        startActivity(i);
                    } else if (ListType[Integer.parseInt(data[0])][Integer.parseInt(data[1])][childPosition2].equalsIgnoreCase("video")) {
                        showDialogListVDO(listSubMenu[Integer.parseInt(data[0])][Integer.parseInt(data[1])][childPosition2], Integer.parseInt(data[0]), Integer.parseInt(data[1]), childPosition2);
                    }

                    return false;
                }
            });

            return secondLevelELV[groupPosition][childPosition];
        }
    }

    /**
     * Adapter for one second-level item: a single group row showing its name, with one child row
     * per third-level entry. Ggroup and Cgroup fix which item's arrays it reads, and value is the
     * name shown.
     */
    public class SecondLevelAdapter extends BaseExpandableListAdapter {
        private Context context;
        LayoutInflater inflater;
        String value;
        int Ggroup, Cgroup;

        private class ViewHolder {
            ImageView ic_arrow, dot;
            LinearLayout layout_content;
            TextView text_sub, text_title;
        }

        public SecondLevelAdapter(Context ctx, String s, int gr, int c) {
            this.context = ctx;
            value = s;
            Ggroup = gr;
            Cgroup = c;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            // Always one group, the second-level item itself, so every group position passed in is
            // 0.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_sub, null);
                holder = new ViewHolder();
                holder.layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content);
                holder.text_sub = (TextView) convertView.findViewById(R.id.text_sub);
                holder.ic_arrow = (ImageView) convertView.findViewById(R.id.ic_arrow);
                convertView.setTag(holder);
            } else {
                holder = (KnowledgeActivity.SecondLevelAdapter.ViewHolder) convertView.getTag();
            }

            // Same height as a top row, one eleventh of set.height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, set.height / 11);
            holder.layout_content.setLayoutParams(lp);

            holder.text_sub.setText(value);
            holder.text_sub.setTextSize(set.size(22));
            holder.text_sub.setTypeface(tf_bold, Typeface.BOLD);

            holder.layout_content.setVisibility(View.VISIBLE);
            holder.ic_arrow.setVisibility(View.VISIBLE);

            // Recorded per [top][second-level] index on every draw, so the entry always holds the
            // arrow view now showing this row.
            IconG2[Ggroup][Cgroup] = holder.ic_arrow;

            // The arrow is tinted with the Original colour; SRC_ATOP keeps the icon's shape and
            // replaces its colour.
            holder.ic_arrow.setColorFilter(holder.ic_arrow.getContext().getResources().getColor(R.color.Original), PorterDuff.Mode.SRC_ATOP);
            // All -1 means no second-level row was tapped since the last top-level tap, so the
            // arrow takes the base 90 degrees. Otherwise only the row whose index equals IsExpand
            // changes: 270 when the previous tap was another row, 90 when the same row was tapped
            // twice, which also clears positionClick so the next tap skips collapsing it.
            if (IsExpand == -1 && LastExpand == -1) {
                holder.ic_arrow.setRotation(90);
            } else {
                if ((IsExpand) == (Cgroup) && (LastExpand) != (IsExpand)) {
                    holder.ic_arrow.setRotation(270);
                } else if ((IsExpand) == (Cgroup) && (LastExpand) == (IsExpand)) {
                    positionClick = -1;
                    holder.ic_arrow.setRotation(90);
                }
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Zero for a second-level leaf, so its group shows no children.
            return listSubMenu[Ggroup][Cgroup].length;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_sub2, null);
                holder = new ViewHolder();
                holder.layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content);
                holder.text_title = (TextView) convertView.findViewById(R.id.text_province);
                holder.dot = (ImageView) convertView.findViewById(R.id.dot);
                convertView.setTag(holder);
            } else {
                holder = (KnowledgeActivity.SecondLevelAdapter.ViewHolder) convertView.getTag();
            }

            // Third-level rows are set.height / 13 high: 1920 gives 147 pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, set.height / 13);
            holder.layout_content.setLayoutParams(lp);

            // The dot is a square set.height / 100 pixels wide, 19 for a height of 1920, with a
            // left margin of roughly 40 pixels at that height.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(set.height / 100, set.height / 100);
            lp2.leftMargin = (int) (0.020833333333333332 * set.height);
            holder.dot.setLayoutParams(lp2);

            // Even and odd rows alternate between two background drawables.
            if (childPosition % 2 == 0) {
                holder.layout_content.setBackgroundResource(R.drawable.layout_selector_line_one);
            } else {
                holder.layout_content.setBackgroundResource(R.drawable.layout_selector_line_two);
            }

            // Row text comes from the third-level name at this adapter's fixed indexes and the
            // child position.
            holder.text_title.setText(listSubMenu[Ggroup][Cgroup][childPosition]);
            holder.text_title.setTextSize(set.size(15));
            holder.text_title.setTypeface(tf, Typeface.BOLD);

            holder.dot.setColorFilter(holder.dot.getContext().getResources().getColor(R.color.Original), PorterDuff.Mode.SRC_ATOP);

            return convertView;
        }

    }

    /**
     * Same selection as showDialogListPDF, but a link is opened directly with ACTION_VIEW, leaving
     * the choice of app to the system; nothing is downloaded.
     */
    public void showDialogListVDO(String t, final int parentPos, final int midPos, final int childPos) {
        if (!(ListLink[parentPos][midPos][childPos].length > 1)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ListLink[parentPos][midPos][childPos][0])));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View views = getLayoutInflater().inflate(R.layout.custom_listview, null);
            builder.setView(views);
            builder.setTitle(t);
            final ListView listItems = (ListView) views.findViewById(R.id.listView);
            listItems.setAdapter(new ArrayAdapter<String>(KnowledgeActivity.this, android.R.layout.simple_list_item_1, ListName[parentPos][midPos][childPos]));
            builder.show();

            listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes ListLink because the dialog list is built from ListName of
                    // the same leaf.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ListLink[parentPos][midPos][childPos][position])));
                }
            });
        }

    }

    /**
     * Nested list placed inside a child row of the outer list, one per second-level item.
     */
    public class SecondLevelExpandableListView extends ExpandableListView {
        public SecondLevelExpandableListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Let the nested list take its full height inside the parent list
            int expandSpec = MeasureSpec.makeMeasureSpec(999999, MeasureSpec.AT_MOST);
            // The width spec passes through unchanged; only the height is replaced.
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }

    public void setAnimeArrow() {
        RotateAnimation rotate = new RotateAnimation(0, 180,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setFillAfter(true);
        rotate.setDuration(100);
        if (IconG2[0][IsExpand] == null) {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        }
        IconG2[0][IsExpand].setImageResource(R.mipmap.ic_home);
    }

    /**
     * Opens the downloaded file only when some activity handles application/pdf and the file
     * exists. Otherwise it opens a PDF reader's store listing, trying the store app's market
     * scheme first and falling back to the web page when no app handles that scheme.
     */
    public void ReadPDF() {
        File file = new File(Environment.getExternalStorageDirectory(), "/" + "downloadedfile.pdf");
        PackageManager packageManager = getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        // MATCH_DEFAULT_ONLY counts only activities that would answer a plain ACTION_VIEW start
        // like the one below.
        List list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0 && file.isFile()) {
            Intent target = new Intent();
            target.setAction(Intent.ACTION_VIEW);
            target.setDataAndType(Uri.fromFile(file), "application/pdf");
            startActivity(target);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));
            } catch (ActivityNotFoundException ex) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.adobe.reader")));
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Files downloadedfile0.png, downloadedfile1.png and so on are deleted in index order,
        // stopping at the first missing index: with 0 and 1 present and 2 absent, two are removed;
        // with 0 absent, none are.
        int i = 0;
        while ((new File(Environment.getExternalStorageDirectory(), "/" + "downloadedfile" + i + ".png")).exists()) {
            (new File(Environment.getExternalStorageDirectory(), "/" + "downloadedfile" + i + ".png")).delete();
            i += 1;
        }
        // A load that onStop cancelled starts again.
        if (serviceKnowledge != null && serviceKnowledge.isCancelled()) {
            serviceKnowledge = new ServiceKnowledge();
            serviceKnowledge.execute("");
        }
    }

    /**
     * Fetches the menu reply, parses it into new arrays when it differs from the cached text, then
     * on the UI thread stores it in Realm, installs the arrays and sets a new adapter. code
     * carries the outcome from the worker to onPostExecute: 0 when no response arrived, the HTTP
     * status otherwise, or 204 when a changed reply could not be parsed.
     */
    private class ServiceKnowledge extends AsyncTask<String, String, String> {
        int code = 0;
        /**
         * Save when the reply was new and the cache must be replaced, NoSave otherwise.
         */
        String Save = "";
        // doInBackground parses the reply into these copies, and onPostExecute hands them to the
        // list on the UI thread, so the list never reads arrays that are still being filled.
        String[] MainMenu = KnowledgeActivity.this.MainMenu;
        String[][] SubMenu = KnowledgeActivity.this.SubMenu;
        String[][][] listSubMenu = KnowledgeActivity.this.listSubMenu;
        String[][][] ListType = KnowledgeActivity.this.ListType;
        String[][][][] ListName = KnowledgeActivity.this.ListName;
        String[][][][] ListLink = KnowledgeActivity.this.ListLink;
        ImageView[] IconG1 = KnowledgeActivity.this.IconG1;
        ImageView[][] IconG2 = KnowledgeActivity.this.IconG2;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // Hides a no-content message left by an earlier attempt while this load runs.
            text_nocontent.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            HttpClient httpClient = new DefaultHttpClient();
            // An empty form body, encoded as UTF-8, is posted to the address set.getService
            // returns for Knowledge.
            HttpPost httpPost = new HttpPost(set.getService("Knowledge"));
            List nameValuePairs = new ArrayList();
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse response = httpClient.execute(httpPost);
                code = response.getStatusLine().getStatusCode();
                // Only a 200 body is read; any other status leaves result empty.
                if (code == 200) {
                    InputStream inputStream = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8000);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Each line gets a newline appended, so the text ends with one; the cache
                        // stores this same text, so an unchanged reply still equals OldJson.
                        sb.append((line + "\n"));
                    }
                    inputStream.close();
                    result = sb.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The comparison ignores case. An unchanged reply skips parsing, so the copied fields
            // still point at the arrays already on screen.
            if (code == 200 && !(OldJson.equalsIgnoreCase(result))) {
                Save = "Save";

                try {
                    JSONObject rootObj = new JSONObject(result);
                    JSONArray listMenu = rootObj.getJSONArray("listMenu");
                    MainMenu = new String[listMenu.length()];
                    SubMenu = new String[listMenu.length()][];
                    listSubMenu = new String[listMenu.length()][][];
                    ListType = new String[listMenu.length()][][];
                    ListName = new String[listMenu.length()][][][];
                    ListLink = new String[listMenu.length()][][][];
                    IconG1 = new ImageView[listMenu.length()];
                    IconG2 = new ImageView[listMenu.length()][];

                    for (int i = 0; i < listMenu.length(); i++) {
                        JSONObject listObj = listMenu.getJSONObject(i);
                        MainMenu[i] = listObj.getString("name");
                        JSONArray subMenu = listObj.getJSONArray("subMenu");
                        SubMenu[i] = new String[subMenu.length()];
                        IconG2[i] = new ImageView[subMenu.length()];

                        if (!(SubMenu[i].length > 0)) {
                            listSubMenu[i] = new String[0][0];
                            ListType[i] = new String[1][1];
                            ListType[i][0][0] = listObj.getString("type");
                            ListName[i] = new String[1][1][(listObj.getJSONArray("url")).length()];
                            ListLink[i] = new String[1][1][(listObj.getJSONArray("url")).length()];
                            for (int l = 0; l < (listObj.getJSONArray("url")).length(); l++) {
                                JSONObject listObj1 = (listObj.getJSONArray("url")).getJSONObject(l);
                                ListName[i][0][0][l] = listObj1.getString("name");
                                ListLink[i][0][0][l] = listObj1.getString("link");
                            }
                        } else {
                            listSubMenu[i] = new String[subMenu.length()][];
                            ListType[i] = new String[subMenu.length()][];
                            ListName[i] = new String[subMenu.length()][][];
                            ListLink[i] = new String[subMenu.length()][][];
                            for (int j = 0; j < subMenu.length(); j++) {
                                JSONObject listObj2 = subMenu.getJSONObject(j);
                                SubMenu[i][j] = listObj2.getString("name");
                                JSONArray listSubMenu1 = listObj2.getJSONArray("listSubMenu");
                                listSubMenu[i][j] = new String[listSubMenu1.length()];
                                if (!(listSubMenu[i][j].length > 0)) {
                                    ListType[i][j] = new String[1];
                                    ListType[i][j][0] = listObj2.getString("type");
                                    ListName[i][j] = new String[1][(listObj2.getJSONArray("url")).length()];
                                    ListLink[i][j] = new String[1][(listObj2.getJSONArray("url")).length()];
                                    for (int l = 0; l < (listObj2.getJSONArray("url")).length(); l++) {
                                        JSONObject listObj1 = (listObj2.getJSONArray("url")).getJSONObject(l);
                                        ListName[i][j][0][l] = listObj1.getString("name");
                                        ListLink[i][j][0][l] = listObj1.getString("link");
                                    }
                                } else {
                                    ListType[i][j] = new String[listSubMenu1.length()];
                                    ListName[i][j] = new String[listSubMenu1.length()][];
                                    ListLink[i][j] = new String[listSubMenu1.length()][];
                                    for (int k = 0; k < listSubMenu1.length(); k++) {
                                        JSONObject listObj4 = listSubMenu1.getJSONObject(k);
                                        listSubMenu[i][j][k] = listObj4.getString("name");
                                        ListType[i][j][k] = listObj4.getString("type");
                                        ListName[i][j][k] = new String[listObj4.getJSONArray("url").length()];
                                        ListLink[i][j][k] = new String[listObj4.getJSONArray("url").length()];
                                        for (int l = 0; l < listObj4.getJSONArray("url").length(); l++) {
                                            JSONObject listObj5 = listObj4.getJSONArray("url").getJSONObject(l);
                                            ListName[i][j][k][l] = listObj5.getString("name");
                                            ListLink[i][j][k][l] = listObj5.getString("link");
                                        }
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.i("Errr", e.toString());
                    // A changed reply that cannot be parsed is treated as no content:
                    // onPostExecute hides the list and drops the cache.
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
                text_nocontent.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // The first stored row is removed before the new one is added, each change in its
                // own transaction, so a table that held one cached reply still holds one.
                if (Save.equalsIgnoreCase("Save")) {
                    RealmResults<Knowledge> results = realm.where(Knowledge.class).findAll();
                    if (results.size() > 0) {
                        realm.beginTransaction();
                        results.remove(0);
                        realm.commitTransaction();
                    }

                    realm.beginTransaction();
                    Knowledge knowledge = realm.createObject(Knowledge.class);
                    knowledge.setJsons(result);
                    realm.commitTransaction();
                }

                // The arrays are installed here on the UI thread, then secondLevelELV is re-sized
                // to the new shape and a fresh adapter is set so no row reads data of the old
                // shape.
                KnowledgeActivity.this.MainMenu = MainMenu;
                KnowledgeActivity.this.SubMenu = SubMenu;
                KnowledgeActivity.this.listSubMenu = listSubMenu;
                KnowledgeActivity.this.ListType = ListType;
                KnowledgeActivity.this.ListName = ListName;
                KnowledgeActivity.this.ListLink = ListLink;
                KnowledgeActivity.this.IconG1 = IconG1;
                KnowledgeActivity.this.IconG2 = IconG2;
                secondLevelELV = new SecondLevelExpandableListView[MainMenu.length][];
                for (int i = 0; i < MainMenu.length; i++) {
                    secondLevelELV[i] = new SecondLevelExpandableListView[SubMenu[i].length];
                }

                isExpand = false;
                listView.setAdapter(new ParentLevel(KnowledgeActivity.this));

            } else if (code == 204) {

                text_nocontent.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                // Dropping the cache means the next onCreate shows the spinner and waits for this
                // service.
                RealmResults<Knowledge> results = realm.where(Knowledge.class).findAll();
                if (results.size() > 0) {
                    realm.beginTransaction();
                    results.remove(0);
                    realm.commitTransaction();
                }
            } else if (listView.getVisibility() != View.VISIBLE) {
                text_nocontent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both tasks are cancelled when the activity stops; onResume restarts the menu load, but a
     * cancelled download is not restarted.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (serviceKnowledge != null && serviceKnowledge.getStatus() == AsyncTask.Status.RUNNING) {
            serviceKnowledge.cancel(true);
        }

        if (downloadFileFromURL != null && downloadFileFromURL.getStatus() == AsyncTask.Status.RUNNING) {
            downloadFileFromURL.cancel(true);
        }
    }
}
