/*
 * Sends one HTTP request through OkHttp on an AsyncTask background thread and hands the response
 * text and status code to a callback listener on the main thread. Callers add query pairs, headers
 * and a body through the add methods, set listeners, then call execute(); doInBackground reads
 * that accumulated state to choose the body type, the method and the URL. The body is form fields,
 * raw JSON, or a multipart form with one PNG file part, and between raw JSON and the others the
 * latest addBody call wins.
 */
package com.melvelix.badan4thai;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class Connection extends AsyncTask<Void, Integer, String> {
    private String url = null;
    private List<NameValuePair> queryParameters = null;
    /**
     * Timeout in seconds, applied to both connect and read; 300 unless changed.
     */
    private int connectionTimeOut = 300;
    private OnConnectionCallBackListener callbackListener = null;
    private OnConnectionUpdateListener updateListener = null;
    private ArrayList<NameValue> headerData = null;
    private ArrayList<NameValue> bodyData = null;
    /**
     * Milliseconds to sleep before sending; 0 skips the sleep.
     */
    private int delayed = 0;
    /**
     * Set on each run by doInBackground: true when a form, multipart or JSON body was built.
     * Together with queryParameters it decides between GET and POST.
     */
    private boolean isBody = false;
    /**
     * Status code of the last completed response, handed to onSuccess.
     */
    private int responseCode = 0;
    private String result;
    private String JSONRawValue;
    private String imageName;
    private File imageFile;

    /**
     * The "?" lets the encoded query be appended directly; with no query pairs the URL is sent
     * with the trailing "?".
     */
    public Connection(String URL) {
        url = URL + "?";
    }

    public interface OnConnectionCallBackListener {
        void onSuccess(String JSONReturned, int responseCode);
    }

    public interface OnConnectionUpdateListener {
        void onUpdate(Integer... progress);
    }

    private void setTimeOut(int timeInSecound) {
        connectionTimeOut = timeInSecound;
    }

    private void setDelayed(int timeInMilisec) {
        delayed = timeInMilisec;
    }

    /**
     * Headers are kept in insertion order and sent with either method; a repeated name adds
     * another header line.
     */
    public void addHeader(String name, String value) {
        if (headerData == null)
            headerData = new ArrayList<>();

        NameValue nameValue = new NameValue(name, value);
        headerData.add(nameValue);
    }

    /**
     * These pairs go into the URL query, not the body, in insertion order, and their presence
     * makes a bodiless request a GET.
     */
    public void addGETBody(String name, String value) {
        if (queryParameters == null) {
            queryParameters = new LinkedList<>();
        }
        queryParameters.add(new BasicNameValuePair(name, value));
    }

    /**
     * Adding a form field drops any raw JSON body set earlier, but keeps an attached file.
     */
    public void addBody(String name, String value) {
        if (bodyData == null)
            bodyData = new ArrayList<>();
        JSONRawValue = null;
        NameValue nameValue = new NameValue(name, value);
        bodyData.add(nameValue);
    }

    /**
     * Raw JSON replaces all form fields and any attached file.
     */
    public void addBody(String rawData) {
        bodyData = null;
        imageName = null;
        imageFile = null;
        JSONRawValue = rawData;
    }

    /**
     * The file keeps existing form fields, so both travel in one multipart body; it is sent under
     * name with its own file name and type image/png.
     */
    public void addBody(String name, File imageFile) {
        JSONRawValue = null;
        this.imageName = name;
        this.imageFile = imageFile;
    }


    public void setOnConnectionCallBackListener(OnConnectionCallBackListener listener) {
        callbackListener = listener;
    }

    public void setOnConnectionUpdateListener(OnConnectionUpdateListener listener) {
        updateListener = listener;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // An interrupted sleep is only logged; the request still goes out.
        if (delayed != 0) {
            try {
                Thread.sleep(delayed);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Request request = null;
        result = null;
        RequestBody body = null;


        // A fresh client is built on each run so the current timeout applies.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(connectionTimeOut, TimeUnit.SECONDS)
                .connectTimeout(connectionTimeOut, TimeUnit.SECONDS)
                .build();

        // Fields only give a URL-encoded form; fields with a file give multipart with the fields
        // first and the file last; a file alone gives multipart with one part; otherwise raw JSON;
        // with nothing set, an empty form that counts as no body.
        if (bodyData != null && imageFile == null) {
            FormBody.Builder formBody = new FormBody.Builder();
            for (int i = 0; i < bodyData.size(); i++) {
                formBody.add(bodyData.get(i).getName(), bodyData.get(i).getValue());
            }
            body = formBody.build();
            isBody = true;
        } else if (bodyData != null && imageFile != null) {
            MultipartBody.Builder formBody = new MultipartBody.Builder();
            formBody.setType(MultipartBody.FORM);
            for (int i = 0; i < bodyData.size(); i++) {
                formBody.addFormDataPart(bodyData.get(i).getName(), bodyData.get(i).getValue());
            }
            formBody.addFormDataPart(imageName, imageFile.getName(), RequestBody.create(MediaType.parse("image/png"), imageFile));
            body = formBody.build();
            isBody = true;
        } else if (bodyData == null && imageFile != null) {
            MultipartBody.Builder formBody = new MultipartBody.Builder();
            formBody.setType(MultipartBody.FORM);

            formBody.addFormDataPart(imageName, imageFile.getName(), RequestBody.create(MediaType.parse("image/png"), imageFile));
            body = formBody.build();
            isBody = true;
        } else if (JSONRawValue != null) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSONRawValue);
            isBody = true;
        } else if (JSONRawValue == null && imageFile == null && bodyData == null) {
            body = new FormBody.Builder().build();
            isBody = false;
        }

        final Request.Builder requestBuilder = new Request.Builder();


        if (queryParameters != null) {
            String paramString = URLEncodedUtils.format(queryParameters, "utf-8");
            requestBuilder.url(url + paramString);
        } else {
            requestBuilder.url(url);
        }
        // Any body means POST. Without a body the request is a GET, the builder's default, only
        // when query pairs exist; otherwise it is a POST with the empty form.
        if (headerData != null && isBody) {
            for (int i = 0; i < headerData.size(); i++) {
                requestBuilder.addHeader(headerData.get(i).getName(), headerData.get(i).getValue());
            }
            // With Body
            request = requestBuilder
                    .post(body)
                    .build();
        } else if (headerData != null && !isBody) {
            for (int i = 0; i < headerData.size(); i++) {
                requestBuilder.addHeader(headerData.get(i).getName(), headerData.get(i).getValue());
            }
            if (queryParameters != null) {
                request = requestBuilder.build();
            } else {
                // With Body
                request = requestBuilder
                        .post(body)
                        .build();
            }
        } else if (headerData == null && isBody) {
            // Without Header
            request = requestBuilder
                    .post(body)
                    .build();
        } else if (headerData == null && !isBody) {
            if (queryParameters != null) {
                request = requestBuilder.build();
            } else {
                // Without Body
                request = requestBuilder
                        .post(body)
                        .build();
            }
        }


        Response response;
        try {

            // On IOException, the listener gets an empty result and responseCode keeps its
            // previous value, 0 on first run.
            response = httpClient.newCall(request).execute();
            responseCode = response.code();
            // The whole body is read into a string before the response is closed.
            result = response.body().string();
            response.close();

        } catch (IOException e) {
            e.printStackTrace();
            result = "";
        }


        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (updateListener != null)
            updateListener.onUpdate(values);
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // A failed request hands on an empty result, so the listener always hears back.
        if (callbackListener != null)
            callbackListener.onSuccess(response, responseCode);
    }

    /**
     * Name and value pair kept for headers and form fields.
     */
    private class NameValue {
        private String name = null, value = null;

        public NameValue(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
