/*
 * Runs the contact screen. It sizes and styles every view from the screen measurements held in a
 * Set instance, and fills a list of phone groups and an address from a JSON document. That JSON is
 * read first from a single cached Realm PhoneNumber row, then fetched again through Connection,
 * and the cache is replaced when the response differs. Tapping a group confirms a number and
 * places a call, asking for the CALL_PHONE permission first where needed. The feedback form is
 * checked on the UI thread and posted by the SendMessage AsyncTask; onStop cancels both background
 * jobs and onRestart starts the phone fetch again.
 */
package com.melvelix.badan4thai;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import db.PhoneNumber;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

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

/**
 * Keeps every view and the parsed contact data in fields, so the click listeners, the phone
 * callback and SendMessage can all reach the same state after onCreate has wired them.
 */
public class ContactActivity extends AppCompatActivity {

    /**
     * Inputs of the feedback form; only name, topic and message are required, while email and tel
     * may be sent empty.
     */
    EditText editText_name ,editText_email ,editText_tel ,editText_head,editText_suggust;
    TextView text_name,text_send,text_email,text_tel,text_head,text_toppic,text_title,text_message,text_head_detail1,text_head_detail2,text_suggust;
    LinearLayout send_button,layout_home,layout_1,layout_2,layout_3,layout_4,layout_5,layout_address,layout_phone;
    Typeface tf;
    /**
     * The upload in progress, if any; a fresh instance is made for each submit because an
     * AsyncTask can be executed only once.
     */
    SendMessage sendMessage;
    Set set;
    /**
     * The phone list fetch; onStop cancels it while running and onRestart starts a new one if it
     * was cancelled.
     */
    Connection servicePhone;
    ProgressBar progress_bar;
    ProgressDialog progress;
    ImageView logo;
    /**
     * telNumber is the number about to be dialled and must be set before CheckPermission, because
     * the permission callback dials whatever it holds; OldJson is the cached JSON used to skip a
     * response that has not changed.
     */
    String telNumber="",OldJson="",addressTitle,addressText,addressEmail;
    /**
     * Parallel arrays: NameOfNumber[i] is a group's name and Number[i] holds that group's numbers
     * in JSON order, so both must have the same length.
     */
    String[] NameOfNumber;
    String[][] Number;
    View line;
    Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // set.height and set.width drive every pixel size below, and set.size scales the text
        // sizes.
        set = new Set(this);
        // Loaded once and reused for every label, input and generated phone row.
        tf = Typeface.createFromAsset(getAssets(),"fonts/SukhumvitSet.ttc");
        // The same Realm instance reads the cache here and rewrites it later in the phone
        // callback.
        realm = Realm.getInstance(this);
        progress = new ProgressDialog(this);
        progress.setMessage("กำลังโหลด...");
        text_name = (TextView)findViewById(R.id.text_name);
        text_email = (TextView)findViewById(R.id.text_email);
        text_tel = (TextView)findViewById(R.id.text_tel);
        text_head = (TextView)findViewById(R.id.text_head);
        text_send = (TextView)findViewById(R.id.text_send);
        text_toppic = (TextView)findViewById(R.id.text_toppic);
        text_message = (TextView)findViewById(R.id.text_message);
        text_title = (TextView)findViewById(R.id.text_title);
        text_head_detail1 = (TextView)findViewById(R.id.text_head_detail1);
        text_head_detail2 = (TextView)findViewById(R.id.text_head_detail2);
        text_suggust= (TextView)findViewById(R.id.text_suggust);
        editText_name = (EditText)findViewById(R.id.editText_name);
        editText_email = (EditText)findViewById(R.id.editText_email);
        editText_tel = (EditText)findViewById(R.id.editText_tel);
        editText_head = (EditText)findViewById(R.id.editText_head);
        editText_suggust = (EditText)findViewById(R.id.editText_suggust);
        send_button = (LinearLayout)findViewById(R.id.send_button);
        layout_home = (LinearLayout)findViewById(R.id.layout_home);
        layout_1 = (LinearLayout)findViewById(R.id.layout_1);
        layout_2 = (LinearLayout)findViewById(R.id.layout_2);
        layout_3 = (LinearLayout)findViewById(R.id.layout_3);
        layout_4 = (LinearLayout)findViewById(R.id.layout_4);
        layout_5 = (LinearLayout)findViewById(R.id.layout_5);
        layout_address = (LinearLayout)findViewById(R.id.layout_address);
        layout_phone =(LinearLayout)findViewById(R.id.layout_phone);
        progress_bar = (ProgressBar)findViewById(R.id.progress_bar);
        logo = (ImageView)findViewById(R.id.logo);
        line = findViewById(R.id.line);

        /** Set Progress bar*/
        progress_bar.setVisibility(View.GONE);
        // The progress bar is square; with set.height at 1920, 1920 × 0.0520833 gives 100 px for
        // each side, and the int cast drops the fraction.
        progress_bar.getLayoutParams().height = (int)(set.height*0.052083333333333336);
        progress_bar.getLayoutParams().width = (int)(set.height*0.052083333333333336);

        /** Set Layout*/
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object is shared by all five labels, so changing it later would move all of
        // them together.
        params1.gravity = Gravity.TOP | Gravity.RIGHT;
        params1.rightMargin = (int)(set.height*0.0078125);
        text_name.setLayoutParams(params1);
        text_email.setLayoutParams(params1);
        text_tel.setLayoutParams(params1);
        text_toppic.setLayoutParams(params1);
        text_message.setLayoutParams(params1);

        // The divider is a thin full-width bar; with set.height at 1920 it is 5 px high, with 30
        // px below it and 20 px on the other sides.
        LinearLayout.LayoutParams params_line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(set.height*0.0026041666666666665));
        params_line.bottomMargin=(int)(set.height*0.015625);
        params_line.leftMargin=(int)(set.height*0.010416666666666666);
        params_line.rightMargin=(int)(set.height*0.010416666666666666);
        params_line.topMargin=(int)(set.height*0.010416666666666666);
        line.setLayoutParams(params_line);

        LinearLayout.LayoutParams params_detail1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_detail1.leftMargin=(int)(set.height*0.015625);

        LinearLayout.LayoutParams params_detail2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_detail2.leftMargin=(int)(set.height*0.015625);
        params_detail2.topMargin=(int)(set.height*0.052083333333333336);
        text_suggust.setLayoutParams(params_detail2);

        FrameLayout.LayoutParams params_phone = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        params_phone.topMargin=(int)(set.height*0.015625);
        params_phone.leftMargin=(int)(set.height*0.0078125);
        params_phone.rightMargin=(int)(set.height*0.0078125);
        layout_phone.setLayoutParams(params_phone);

        LinearLayout.LayoutParams params_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params_title.topMargin=(int)(set.height*0.0078125);
        text_title.setLayoutParams(params_title);

        LinearLayout.LayoutParams params_head_detail1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params_head_detail1.leftMargin=(int)(set.height*0.015625);
        params_head_detail1.topMargin=(int)(set.height*0.015625);
        text_head_detail1.setLayoutParams(params_head_detail1);

        LinearLayout.LayoutParams params_head_detail2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params_head_detail2.leftMargin=(int)(set.height*0.015625);
        params_head_detail2.topMargin=(int)(set.height*0.010416666666666666);
        text_head_detail2.setLayoutParams(params_head_detail2);


        text_head_detail1.setText("99/9 Example Lane (Example Soi 1)");
        text_head_detail2.setText("Example Road, Example District, Example City 00000.");

        // The logo is a square of set.height × 0.0729; 1920 gives 140 px, with 15 px margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(set.height*0.07291666666666667),(int)(set.height*0.07291666666666667));
        layoutParams.leftMargin=(int)(set.height*0.0078125);
        layoutParams.rightMargin=(int)(set.height*0.0078125);
        layoutParams.topMargin=(int)(set.height*0.0078125);
        logo.setLayoutParams(layoutParams);

        // Only the four single-line inputs get this fixed height; editText_suggust keeps its own
        // height so it can grow with the message.
        LinearLayout.LayoutParams layoutParams_edittext = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(set.height*0.052083333333333336));
        editText_head.setLayoutParams(layoutParams_edittext);
        editText_tel.setLayoutParams(layoutParams_edittext);
        editText_email.setLayoutParams(layoutParams_edittext);
        editText_name.setLayoutParams(layoutParams_edittext);

        // Shared by the five form rows: 30 px side margins and 10 px top margin when set.height is
        // 1920.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int)(set.height*0.015625);
        params.rightMargin = (int)(set.height*0.015625);
        params.topMargin = (int)(set.height*0.005208333333333333);
        layout_1.setLayoutParams(params);
        layout_2.setLayoutParams(params);
        layout_3.setLayoutParams(params);
        layout_4.setLayoutParams(params);
        layout_5.setLayoutParams(params);
        // A hint made of three line breaks takes four lines, so the empty message box is already
        // four lines tall.
        editText_suggust.setHint("\n\n\n");
        // Width comes from set.width and height from set.height; a 1080 × 1920 screen gives a 400
        // × 150 px button.
        LinearLayout.LayoutParams params_button = new LinearLayout.LayoutParams((int)(set.width*0.37037037037037035),(int)(set.height*0.078125));
        params_button.bottomMargin = (int)(set.height*0.020833333333333332);
        params_button.leftMargin = (int)(set.height*0.015625);
        send_button.setLayoutParams(params_button);


        /** Set Font size*/
        text_send.setTextSize(set.size(15));
        text_name.setTextSize(set.size(13));
        text_email.setTextSize(set.size(13));
        text_tel.setTextSize(set.size(13));
        text_toppic.setTextSize(set.size(13));
        text_head.setTextSize(set.size(15));
        text_message.setTextSize(set.size(13));
        editText_head.setTextSize(set.size(13));
        editText_tel.setTextSize(set.size(13));
        editText_email.setTextSize(set.size(13));
        editText_name.setTextSize(set.size(13));
        editText_suggust.setTextSize(set.size(13));
        text_head_detail1.setTextSize(set.size(13));
        text_head_detail2.setTextSize(set.size(13));
        text_suggust.setTextSize(set.size(13));
        text_title.setTextSize(set.size(15));

        /** Set Font Type*/
        text_send.setTypeface(tf,Typeface.BOLD);
        text_name.setTypeface(tf,Typeface.BOLD);
        text_email.setTypeface(tf,Typeface.BOLD);
        text_tel.setTypeface(tf,Typeface.BOLD);
        text_toppic.setTypeface(tf,Typeface.BOLD);
        text_head.setTypeface(tf,Typeface.BOLD);
        text_title.setTypeface(tf,Typeface.BOLD);
        text_message.setTypeface(tf,Typeface.BOLD);
        editText_head.setTypeface(tf,Typeface.BOLD);
        editText_tel.setTypeface(tf,Typeface.BOLD);
        editText_email.setTypeface(tf,Typeface.BOLD);
        editText_name.setTypeface(tf,Typeface.BOLD);
        editText_suggust.setTypeface(tf,Typeface.BOLD);
        text_head_detail1.setTypeface(tf,Typeface.BOLD);
        text_head_detail2.setTypeface(tf,Typeface.BOLD);
        text_suggust.setTypeface(tf,Typeface.BOLD);

        // The red asterisk marks the same three fields the send handler refuses to leave empty.
        text_name.setText(Html.fromHtml(getResources().getString(R.string.name_lastname)+"<font color='red'> *</font>"));
        text_toppic.setText(Html.fromHtml(getResources().getString(R.string.toppic)+"<font color='red'> *</font>"));
        text_message.setText(Html.fromHtml(getResources().getString(R.string.message)+"<font color='red'> *</font>"));

        // Tapping the address block opens an email composer addressed to the contact email taken
        // from the JSON.
        layout_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent( Intent.ACTION_SEND);

                // addressEmail is only set once cached or fetched JSON has been parsed; before
                // that the recipient entry is null.
                it.putExtra(Intent.EXTRA_EMAIL, new String[]{addressEmail});
                it.putExtra(Intent.EXTRA_SUBJECT, "Badan4Thai");
                it.putExtra(Intent.EXTRA_TEXT, "Hello");
                // The message/rfc822 type keeps the chooser to apps that handle email.
                it.setType("message/rfc822");
                startActivity(Intent.createChooser(it, "เลือกช่องทางในการส่งอีเมล :"));
            }
        });

        send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fields are checked in order name, topic, message; only the first empty one gets
                // focus and an error, and nothing is sent until all three have text.
                if (editText_name.getText().length() == 0) {
                    editText_name.requestFocus();
                    editText_name.setError(getResources().getString(R.string.PleaseCompleteYourName));
                }
                else if (editText_head.getText().length() == 0) {
                    editText_head.requestFocus();
                    editText_head.setError(getResources().getString(R.string.PleaseCompleteTheTopic));
                }
                else if (editText_suggust.getText().length() == 0) {
                    editText_suggust.requestFocus();
                    editText_suggust.setError(getResources().getString(R.string.PleaseCompleteYourSuggestion));
                }
                else {
                    // A send still running is cancelled before a new one starts, so two uploads of
                    // the form are never in flight from this button at once.
                    if (sendMessage != null && sendMessage.getStatus() == AsyncTask.Status.RUNNING) {
                        sendMessage.cancel(true);
                    }
                    sendMessage = new SendMessage();
                    sendMessage.execute();
                }
            }
        });

        layout_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A cached row means an earlier fetch succeeded, so the list can be drawn at once, without
        // waiting for the network.
        RealmResults<PhoneNumber> result = realm.where(PhoneNumber.class).findAll();
        if (result.size() > 0){
            // Only the first row is read; the phone callback deletes row 0 before inserting, which
            // keeps the cache to one row.
            OldJson = result.get(0).getJsons();
            try{
                // Expected shape: a "contact" array of objects with "name" and a "tel_group" array
                // of objects with "tel", plus an "address" object with "title", "address" and
                // "email".
                JSONObject jObject = new JSONObject(OldJson);
                JSONArray jArray = jObject.getJSONArray("contact");
                NameOfNumber = new String[jArray.length()];
                Number = new String[jArray.length()][];
                for(int i = 0;i < jArray.length();i++){
                    JSONObject object = jArray.getJSONObject(i);
                    NameOfNumber[i] = object.getString("name");
                    JSONArray jArray2 = object.getJSONArray("tel_group");
                    Number[i] = new String[jArray2.length()];
                    for(int j = 0;j < jArray2.length();j++) {
                        JSONObject objects = jArray2.getJSONObject(j);
                        Number[i][j] = objects.getString("tel");
                    }
                }
                JSONObject jO = jObject.getJSONObject("address");
                addressTitle = jO.getString("title");
                addressText = jO.getString("address");
                addressEmail = jO.getString("email");
            }
            catch (Exception e){

            }
            // The service is called even when the cache is present, so a changed response can
            // replace the list drawn from the cache.
            callServicePhone();
            // Number stays null if parsing failed before the arrays were allocated; in that case
            // no rows are built.
            if(Number != null)
                setLayout_Phone();
        }
        else {
            // With no cache, the list is hidden and the spinner shown until the callback in
            // callServicePhone hides the spinner.
            callServicePhone();
            layout_phone.setVisibility(View.GONE);
            progress_bar.setVisibility(View.VISIBLE);
        }
    }

    public void callServicePhone(){
        /** Launch service get phone number */
        servicePhone = new Connection(set.getService("PhoneNumber"));
        servicePhone.setOnConnectionCallBackListener(
                new Connection.OnConnectionCallBackListener() {
                    @Override
                    public void onSuccess(String json ,int code) {
                        progress_bar.setVisibility(View.GONE);
                        // The spinner is hidden on every response, but the data is only replaced
                        // for HTTP 200 with text that differs from the cached JSON; in every other
                        // case the list already on screen, or the hidden one, stays as it is.
                        if(code == 200 && !OldJson.equalsIgnoreCase(json)){
                            try {
                                JSONObject jObject = new JSONObject(json);
                                JSONArray jArray = jObject.getJSONArray("contact");
                                NameOfNumber = new String[jArray.length()];
                                Number = new String[jArray.length()][];
                                for(int i = 0;i < jArray.length();i++){
                                    JSONObject object = jArray.getJSONObject(i);
                                    NameOfNumber[i] = object.getString("name");
                                    JSONArray jArray2 = object.getJSONArray("tel_group");
                                    Number[i] = new String[jArray2.length()];
                                    for(int j = 0;j < jArray2.length();j++) {
                                        JSONObject objects = jArray2.getJSONObject(j);
                                        Number[i][j] = objects.getString("tel");
                                    }
                                }
                                JSONObject jO = jObject.getJSONObject("address");
                                addressTitle = jO.getString("title");
                                addressText = jO.getString("address");
                                addressEmail = jO.getString("email");

                                // The old cache row is deleted in its own transaction before the
                                // new one is created, so the table ends with the new JSON only.
                                RealmResults<PhoneNumber> result = realm.where(PhoneNumber.class).findAll();
                                if (result.size() > 0) {
                                    realm.beginTransaction();
                                    result.remove(0);
                                    realm.commitTransaction();
                                }

                                realm.beginTransaction();
                                PhoneNumber phoneNumber = realm.createObject(PhoneNumber.class);
                                phoneNumber.setJsons(json);
                                realm.commitTransaction();
                                // Rebuilt only after the arrays, address fields and cache have all
                                // been updated from the new JSON.
                                setLayout_Phone();
                            }
                            catch (Exception e){
                                // On a parse error the list is hidden and the cached row is
                                // deleted, so the next launch takes the no-cache path and fetches
                                // again.
                                RealmResults<PhoneNumber> results = realm.where(PhoneNumber.class).findAll();
                                layout_phone.setVisibility(View.GONE);
                                if (results.size() > 0) {
                                    realm.beginTransaction();
                                    results.remove(0);
                                    realm.commitTransaction();
                                }
                            }

                        }
                    }
                });
        /**
         * ตรวจสอบสถานะของ servicePhone ว่ามีการทำงานอสุ่หรือไม่ และ
         * หากการทำงานของ servicePhone ยังคงค้างอยู่ให้ทำการยกเลิกการทำงานของ servicePhone
         */
        if (servicePhone != null && servicePhone.getStatus() == AsyncTask.Status.RUNNING) {
            servicePhone.cancel(true);
        }
        // Starts the background fetch; the result arrives through the onSuccess listener
        // registered above.
        servicePhone.execute();
    }

    /**
     * Requires NameOfNumber and Number to be filled with the same length; it copies the address
     * fields into the header and generates one tappable row per phone group.
     */
    public void setLayout_Phone(){
        layout_phone.setVisibility(View.VISIBLE);
        // Clearing first lets the callback rebuild the list after the cached version was drawn
        // without leaving duplicate rows.
        layout_phone.removeAllViews();

        text_head_detail1.setText(addressText);
        text_head_detail2.setText("อีเมล : " + addressEmail);
        text_title.setText(addressTitle);

        for(int i = 0;i < NameOfNumber.length;i++){

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // With set.height at 1920 each row gets a 20 px gap above and 15 px side margins.
            layoutParams.topMargin =(int) (set.height * 0.010416666666666666);
            layoutParams.leftMargin =(int) (set.height * 0.0078125);
            layoutParams.rightMargin =(int) (set.height * 0.0078125);

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setBackgroundResource(R.drawable.layout_selector_tel_button);
            layout.setLayoutParams(layoutParams);

            // Both children use MATCH_PARENT width with weights, so LinearLayout shares out the
            // negative leftover space by weight: layout_1 (weight 1) keeps 7/8 of the row for the
            // text and layout_2 (weight 7) keeps 1/8 for the icon.
            LinearLayout.LayoutParams layoutParams_1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout layout_1 = new LinearLayout(this);
            layoutParams_1.weight = 1;
            layoutParams_1.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
            layout_1.setLayoutParams(layoutParams_1);

            LinearLayout.LayoutParams layoutParams_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout layout_2 = new LinearLayout(this);
            layoutParams_2.weight = 7;
            layoutParams_2.gravity = Gravity.CENTER|Gravity.CENTER_HORIZONTAL;
            layout_2.setLayoutParams(layoutParams_2);

            layout.addView(layout_1);
            layout.addView(layout_2);

            LinearLayout.LayoutParams layoutParams_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_text.leftMargin =(int) (set.height * 0.015625);
            layoutParams_text.bottomMargin =(int) (set.height * 0.013020833333333334);
            layoutParams_text.topMargin =(int) (set.height * 0.013020833333333334);
            layoutParams_text.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;

            TextView textView = new TextView(this);
            // The group name becomes the first line, and the loop below adds one line per number.
            textView.setText(NameOfNumber[i]);
            textView.setTextColor(getResources().getColor(R.color.color_selector_tel_menu));
            textView.setTypeface(tf,Typeface.BOLD);
            textView.setTextSize(set.size(13));
            textView.setLayoutParams(layoutParams_text);

            // Each number adds a line with the Thai call label; for example, a group with two
            // numbers shows three lines, the name and then both numbers.
            for(int j = 0; j < Number[i].length; j++){
                textView.setText(textView.getText() + "\nโทร : " + Number[i][j]);
            }

            LinearLayout.LayoutParams layoutParams_image = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_image.gravity = Gravity.CENTER|Gravity.CENTER_HORIZONTAL;

            ImageView view = new ImageView(this);
            view.setImageResource(R.mipmap.ic_phone);
            view.setAdjustViewBounds(true);
            view.setLayoutParams(layoutParams_image);

            layout_1.addView(textView);
            // The phone icon appears only when the group has at least one number; a group without
            // numbers still gets a row showing just its name.
            if(Number[i].length > 0)
                layout_2.addView(view);
            layout_phone.addView(layout);
            // The loop index is copied into a final local so the click listener keeps the index of
            // its own row.
            final int finalI = i;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One number goes straight to a confirm dialog; several numbers open a list
                    // dialog first; a group with no numbers does nothing on tap.
                    if(Number[finalI].length == 1){

                        // telNumber is set before the permission check, since both the direct call
                        // and onRequestPermissionsResult dial from this field.
                        telNumber = Number[finalI][0];
                        AlertDialog.Builder builder = new AlertDialog.Builder(ContactActivity.this);
                        builder.setMessage("โทร " + telNumber + " ใช่หรือไม่")
                                .setCancelable(false)
                                .setPositiveButton("โทร", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // On Android 6.0 and later CALL_PHONE is a runtime
                                        // permission, so the call goes through CheckPermission;
                                        // older versions dial straight away.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            CheckPermission(Manifest.permission.CALL_PHONE);
                                        } else {
                                            Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNumber));
                                            startActivity(in);
                                        }

                                    }
                                }).setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else if(Number[finalI].length > 1){
                        AlertDialog.Builder builder = new AlertDialog.Builder(ContactActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        // The dialog shows a custom layout whose ListView lists the group's
                        // numbers, with the group name as the title.
                        View dialogView = inflater.inflate(R.layout.custom_listview, null);
                        builder.setView(dialogView);
                        builder.setTitle(NameOfNumber[finalI]);

                        final ListView listView = (ListView) dialogView.findViewById(R.id.listView);
                        listView.setAdapter(new ArrayAdapter<String>(ContactActivity.this, android.R.layout.simple_list_item_1, Number[finalI]));
                        // The listener is attached just after the dialog is shown, which still
                        // happens before the user can tap an item.
                        builder.show();

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ContactActivity.this);
                                // A second confirm dialog opens over the list for the number the
                                // user picked.
                                builder.setMessage("โทร " + Number[finalI][position] + " ใช่หรือไม่")
                                        .setCancelable(false)
                                        .setPositiveButton("โทร", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // telNumber is cleared first because the loop below
                                                // builds it up piece by piece.
                                                telNumber = "";
                                                // Strip the dashes from the displayed number
                                                String[] Number_split = Number[finalI][position].split("-");
                                                for(int count = 0; count < Number_split.length; count++){
                                                    telNumber += Number_split[count];
                                                }
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    CheckPermission(Manifest.permission.CALL_PHONE);
                                                } else {
                                                    Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNumber));
                                                    startActivity(in);
                                                }


                                            }
                                        }).setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        });
                    }

                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Dials telNumber if CALL_PHONE is already granted; if not, it only sends the request, and the
     * call is made from onRequestPermissionsResult.
     */
    public void CheckPermission(String permission)
    {
        if ((checkSelfPermission(permission)) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {permission};
            // The request code 123 must match the case in onRequestPermissionsResult, otherwise
            // the pending call is never made.
            requestPermissions(permissions, 123);
        } else {
            Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNumber));
            startActivity(in);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode)
        {
            case 123:
                // The permission is checked again here instead of reading grantResults; if the
                // user denied it, no call is made and nothing is shown.
                if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNumber));
                    startActivity(in);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestart(){
        super.onRestart();
        // onStop cancels a phone list fetch that is still running, so it is requested again here.
        if (servicePhone != null && servicePhone.isCancelled())
            callServicePhone();
    }

    @Override
    public void onStop(){
        // Both background jobs are cancelled when the screen is no longer visible, so their
        // results do not reach views the user has left.
        super.onStop();

        /**
         * ตรวจสอบสถานะของ servicePhone ว่ามีการทำงานอสุ่หรือไม่ และ
         * หากการทำงานของ servicePhone ยังคงค้างอยู่ให้ทำการยกเลิกการทำงานของ servicePhone
         */
        if (servicePhone != null && servicePhone.getStatus() == AsyncTask.Status.RUNNING) {
            servicePhone.cancel(true);
        }
        /**
         * ตรวจสอบสถานะของ sendMessage ว่ามีการทำงานอสุ่หรือไม่ และ
         * หากการทำงานของ sendMessage ยังคงค้างอยู่ให้ทำการยกเลิกการทำงานของ sendMessage
         */
        if (sendMessage != null && sendMessage.getStatus() == AsyncTask.Status.RUNNING) {
            sendMessage.cancel(true);
        }
    }
    /**
     * Posts the feedback form and reports the server's message in a dialog; a new instance is made
     * for each submit, and a progress dialog stays up while it runs.
     */
    private class SendMessage extends AsyncTask<String, String, String> {

        /**
         * Left at 0 for any outcome other than HTTP 200, and onPostExecute chooses between success
         * and failure on this value alone.
         */
        int code = 0;
        /**
         * Both come from the response JSON; if parsing fails they stay null.
         */
        String message,status;
        /**
         * Created together with the task; onPostExecute or onCancelled dismisses it.
         */
        ProgressDialog barProgressDialog = new ProgressDialog(ContactActivity.this);

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task never reaches onPostExecute, so the progress dialog has to be
            // closed here instead.
            barProgressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            barProgressDialog.setMessage("กำลังส่ง");
            barProgressDialog.show();
        }
        @Override
        protected String doInBackground(String... strings) {
            // Stays empty if the request throws before a body is read.
            String result = "";
            HttpClient httpclient = new DefaultHttpClient(); // Create HTTP Client
            HttpPost httppost = new HttpPost(set.getService("Send")); // Make POST request to the given URL

            List<NameValuePair> params = new ArrayList<NameValuePair>(5);
            params.add(new BasicNameValuePair("FullName", editText_name.getText().toString().trim()));
            params.add(new BasicNameValuePair("Email", editText_email.getText().toString().trim()));
            params.add(new BasicNameValuePair("Tel", editText_tel.getText().toString().trim()));
            params.add(new BasicNameValuePair("Topic", editText_head.getText().toString().trim()));
            params.add(new BasicNameValuePair("Message", editText_suggust.getText().toString().trim()));
            // TypeDevice is always sent as "2" with every submission, after the five trimmed form
            // values.
            params.add(new BasicNameValuePair("TypeDevice","2"));
            try {
                // The form is URL-encoded as UTF-8 so Thai text in the fields reaches the server
                // intact.
                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); // Add your User Data
                HttpResponse response = httpclient.execute(httppost);
                // code ends as 200 only for an HTTP 200. Any other status, or an IOException,
                // leaves it at 0, which onPostExecute treats as failure. The body is read whatever
                // the status, since a refusal gives its reason in "message" too.
                code = response.getStatusLine().getStatusCode();
                if (response.getEntity() != null) {
                    InputStream inputStream = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"), 8000);
                    StringBuilder sb = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Every line gets a newline added back, so the result always ends with
                        // one; JSONObject ignores the trailing whitespace.
                        sb.append(line + "\n");
                    }
                    inputStream.close();

                    result = sb.toString();
                    try {
                        // status is read but not used; only message is shown to the user, and a
                        // body that is not JSON leaves both null.
                        JSONObject jObject = new JSONObject(result);
                        status = jObject.getString("status");
                        message = jObject.getString("message");

                    } catch (Exception e) {

                    }
                }
                if (code != 200)
                    code = 0;

            } catch (IOException e) {
                code = 0;
            }
            // The connection manager is shut down on both the normal and the IOException path
            // before the body text is returned.
            httpclient.getConnectionManager().shutdown();
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            barProgressDialog.dismiss();
            // On success the server message is shown and all five fields are cleared, ready for a
            // new message.
            if(code == 200){
                AlertDialog.Builder builder = new AlertDialog.Builder(ContactActivity.this);
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {}
                        });
                AlertDialog alert=builder.create();
                alert.show();

                editText_name.setText("");
                editText_email.setText("");
                editText_tel.setText("");
                editText_head.setText("");
                editText_suggust.setText("");
            }
            else{
                AlertDialog.Builder builder = new AlertDialog.Builder(ContactActivity.this);
                // On failure the server's own reason is shown when the body carried one, or else a
                // fixed Thai failure message.
                builder.setMessage(message != null ? message : "ส่งข้อเสนอแนะไม่สำเร็จ")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {}
                        });
                AlertDialog alert=builder.create();
                alert.show();
            }

        }
    }

}
