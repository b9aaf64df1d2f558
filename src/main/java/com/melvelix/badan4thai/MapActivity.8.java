package com.melvelix.badan4thai;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ListView;
import com.google.android.gms.maps.OnMapReadyCallback;

import db.SpinProvince;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class MapActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * province_name, province_code and province_id are parallel: one index describes one province,
     * and the same holds for the ampher and tambol arrays.
     */
    String[] province_name;
    int[] province_code;
    int[] province_id;
    int ProvinceSelected;
    /**
     * One ListView shows whichever level loaded last; each task replaces its adapter on success.
     */
    ListView list_spinner;

    String[] ampher_name;
    int[] ampher_code;
    int[] ampher_id;
    int AmpherSelected;

    String[] tambol_name;
    int[] tambol_code;
    int[] tambol_id;
    Realm realm;
    Set set;
    ProgressDialog pDialog;
    String OldJsonProvince = "";

    private class GetProvince extends AsyncTask<String, String, String> {

        private int code = 0;
        private String Save = "";

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPreExecute() {
            // pDialog is shared by the three lookup tasks and cannot be cancelled by the user; it
            // closes only in onPostExecute.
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
                // An IOException before this line leaves code at 0, so onPostExecute only
                // dismisses the dialog.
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

            if (code == 200) {
                // The exact response text, including the newline appended to every line, is
                // compared with OldJsonProvince, so any byte of difference counts as a change and
                // triggers a rebuild and a new cache row.
                if(!OldJsonProvince.equalsIgnoreCase(result.toString())){
                    Save = "Save";
                    try {
                        JSONArray MainObject = new JSONObject(result.toString()).getJSONArray("province_list");

                        // Arrays are one longer than the service list because index 0 holds the
                        // synthetic entry, so service item i-1 lands at index i; a list of 77
                        // provinces gives arrays of 78.
                        province_name = new String[MainObject.length() + 1];
                        province_code = new int[MainObject.length() + 1];
                        province_id = new int[MainObject.length() + 1];

                        // first entry is the "nearby 2 km" option, the rest come from the service
                        for (int i = 0; i < MainObject.length() + 1; i++) {
                            if (i == 0) {
                                province_name[i] = "ระยะรอบตัว 2 กม.";
                                province_code[i] = 0;
                                province_id[i] = 0;
                            } else {
                                JSONObject child = MainObject.getJSONObject(i - 1);
                                province_name[i] = child.getString("province_name");
                                province_code[i] = child.getInt("province_code");
                                province_id[i] = child.getInt("province_id");

                            }

                        }

                    } catch (Exception e) {

                        Log.i("Errr", e.toString());

                        // 204 here means the reply parsed badly, not an empty HTTP reply;
                        // onPostExecute reads it as the signal to drop the cached province JSON.
                        code = 204;

                    }
                }else{
                    Save = "NoSave";
                }

            } else {
                Save = "NoSave";
            }

            return result.toString();

        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();

            // Both Save and NoSave reach the adapter line; only the cache write depends on the
            // JSON having changed.
            if (code == 200) {
                if(Save.equalsIgnoreCase("Save")){
                    // Only the first cached SpinProvince row is removed before a new one is
                    // created, so the cache holds a single row as long as no other code adds rows.
                    RealmResults<SpinProvince> results = realm.where(SpinProvince.class).findAll();
                    if(results.size()>0){
                        realm.beginTransaction();
                        results.remove(0);
                        realm.commitTransaction();
                    }
                    realm.beginTransaction();
                    SpinProvince set = realm.createObject(SpinProvince.class);
                    set.setJsons(result);
                    realm.commitTransaction();
                }

                list_spinner.setAdapter(new ListSpinAdapter(MapActivity.this, province_name));

            } else if (code == 204) {
                // A parse failure removes the cached JSON and leaves the list as it was.
                RealmResults<SpinProvince> results = realm.where(SpinProvince.class).findAll();
                if(results.size()>0){
                    realm.beginTransaction();
                    results.remove(0);
                    realm.commitTransaction();
                }
            }
        }
    }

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

            // The selected province is sent as province_code, and the reply fills the ampher
            // arrays with no leading synthetic entry, so list positions match array indexes
            // directly.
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

            if (code == 200) {
                Save = "Save";
                try {
                    JSONArray MainObject = new JSONObject(result.toString()).getJSONArray("ampher_list");

                    ampher_name = new String[MainObject.length()];
                    ampher_code = new int[MainObject.length()];
                    ampher_id = new int[MainObject.length()];

                    for (int i = 0; i < MainObject.length(); i++) {
                        JSONObject child = MainObject.getJSONObject(i);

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
            return result.toString();

        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();

            // On 204 or a failed request the previous list stays on screen; only the dialog is
            // closed.
            if (code == 200) {
                list_spinner.setAdapter(new ListSpinAdapter(MapActivity.this, ampher_name));
            }
        }
    }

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

            // The selected ampher is sent as ampher_code, and the tambol arrays map to list
            // positions one to one.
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

            if (code == 200) {
                Save = "Save";
                try {
                    JSONArray MainObject = new JSONObject(result.toString()).getJSONArray("tambol_list");

                    tambol_name = new String[MainObject.length()];
                    tambol_code = new int[MainObject.length()];
                    tambol_id = new int[MainObject.length()];

                    for (int i = 0; i < MainObject.length(); i++) {
                        JSONObject child = MainObject.getJSONObject(i);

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
            return result.toString();

        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();

            if (code == 200) {

                list_spinner.setAdapter(new ListSpinAdapter(MapActivity.this, tambol_name));

            }
        }
    }

    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Each download task owns its own horizontal dialog, separate from the shared pDialog used
         * by the lookups.
         */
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
                // The URL is opened twice: the first connection supplies only the length, and the
                // data comes from a separate openStream call.
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();


                // getting file length
                lenghtOfFile = conection.getContentLength();
                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream("/sdcard/downloadedfile.pdf");

                byte data[] = new byte[1024];

                long total = 0;
                while ((count = input.read(data)) != -1) {
                    // Progress is published once per chunk of up to 1024 bytes, using the length
                    // from the first connection as 100 percent.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            return null;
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
            // ReadPDF runs even when the download threw, because exceptions are only logged.
            ReadPDF();
        }


    }

    /**
     * Copies the bundled standard_drill.pdf to the same path that DownloadFileFromURL writes, so
     * ReadPDF opens whichever file was written last.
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
                // This path must match the one in DownloadFileFromURL for ReadPDF to find the
                // copy.
                out = new FileOutputStream("/sdcard/downloadedfile.pdf");

                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            if (pDialogd.isShowing()) {
                pDialogd.dismiss();
            }
            // Runs after a failed copy as well, since the exception is only logged.
            ReadPDF();
        }

        @Override
        protected void onPreExecute() {

            pDialogd.setCancelable(false);
            pDialogd.setMessage("กำลังดาวน์โหลด PDF...");
            pDialogd.show();
        }
    }
}
