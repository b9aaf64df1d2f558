/*
 * Shows a full-screen, swipeable set of zoomable images whose URLs and optional names come from
 * the shared Global application object. Each page either decodes a file already saved in external
 * storage for its position or starts a DownloadFileFromURL task that shows progress, saves the
 * file and then decodes it. Decoding reads the image bounds first and downsamples against the Set
 * dimensions, retrying with a larger sample when decoding yields nothing. Running downloads are
 * cancelled in onStop and restarted in onRestart, tracked in an array indexed by page position
 * like the file array.
 */
package com.melvelix.badan4thai;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class ImageActivity extends AppCompatActivity {
    ExtendedViewPager view_pager;
    TextView text_name, text_num;
    Set set;
    Typeface tf;
    Global global;
    File[] files;
    /**
     * One download task per page, null for pages that never needed a download.
     */
    DownloadFileFromURL[] downloadFileFromURL;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_image);

        global = ((Global) getApplicationContext());
        set = new Set(this);
        tf = Typeface.createFromAsset(ImageActivity.this.getAssets(), "fonts/SukhumvitSet.ttc");

        view_pager = (ExtendedViewPager) findViewById(R.id.view_pager);
        text_name = (TextView) findViewById(R.id.text_name);
        text_num = (TextView) findViewById(R.id.text_num);

        text_name.setTextSize(set.size(15));
        text_num.setTextSize(set.size(15));

        text_name.setTypeface(tf, Typeface.BOLD);
        text_num.setTypeface(tf, Typeface.BOLD);

        // Both arrays are indexed by page position, so global.Image must be set before this
        // activity starts.
        files = new File[global.Image.length];
        downloadFileFromURL = new DownloadFileFromURL[global.Image.length];

        view_pager.setAdapter(new TouchImageAdapter(global.Image));
        // With the limit equal to the page count, every page is created, and its download started,
        // without being scrolled to, and no page is destroyed while the activity lives.
        view_pager.setOffscreenPageLimit(global.Image.length);

        // NameOfImage is optional; when set it is read by the same positions as Image.
        if (global.NameOfImage != null) {
            text_name.setText(global.NameOfImage[0]);
            text_num.setText("1 of " + global.NameOfImage.length);
        }

        text_num.setShadowLayer(2, 1, 1, Color.BLACK);
        text_name.setShadowLayer(2, 1, 1, Color.BLACK);

        // Orientation 0 locks portrait; any other value, such as the 1 stored by setScreen, lets
        // the sensor rotate.
        if (global.orientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {

            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // For example, position 2 with 5 names shows "3 of 5".
            public void onPageSelected(int position) {
                if (global.NameOfImage != null) {
                    text_name.setText(global.NameOfImage[position]);
                    text_num.setText((position + 1) + " of " + global.NameOfImage.length);
                }
            }
        });
    }

    /**
     * Downloads one page's URL to downloadedfile<p>.png in external storage, updating the page's
     * status text and showing the image when done; p is the page position.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, File> {
        TouchImageView img;
        TextView t;
        int p;
        long MEGABYTE = 1024L * 1024L;
        DecimalFormat format = new DecimalFormat("#.##");
        /**
         * Content length in bytes from the first connection, used for the percentages and the MB
         * figures.
         */
        double lenghtOfFile;

        DownloadFileFromURL(TouchImageView img, TextView t, int p) {
            this.img = img;
            this.p = p;
            this.t = t;
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            t.setText("กำลังดาวน์โหลด..");
            img.setImageResource(R.mipmap.placeholder);
        }

        protected void onProgressUpdate(String... progress) {
            // The downloaded MB are derived from the percent, not from the byte count; for example
            // "50" of 1,048,576 bytes shows "50%  ( 0.5 / 1 MB )".
            t.setText(progress[0] + "%" + "  ( " + format.format(Integer.parseInt(progress[0]) / (double) 100 * lenghtOfFile / MEGABYTE) + " / " + format.format(lenghtOfFile / MEGABYTE) + " MB )");

        }

        protected File doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                // This connection is opened only to read the content length; url.openStream()
                // below opens a second connection for the data.
                URLConnection connection = url.openConnection();
                connection.connect();
                lenghtOfFile = connection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // The bytes go to a ".part" file that takes the page's name only once complete, so
                // a broken download is never taken for a saved image.
                OutputStream output = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "/downloadedfile" + p + ".png.part"));
                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;

                    // total * 100 is computed in long before dividing. For example, 524,288 of
                    // 1,048,576 bytes gives 50. An unknown length (-1) shows no progress.
                    if (lenghtOfFile > 0) publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                new File(Environment.getExternalStorageDirectory(), "/downloadedfile" + p + ".png.part")
                        .renameTo(new File(Environment.getExternalStorageDirectory(), "/downloadedfile" + p + ".png"));
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
                // A failed download gives no file, and onPostExecute decodes nothing.
                return null;
            }

            return new File(Environment.getExternalStorageDirectory(), "/downloadedfile" + p + ".png");
        }

        protected void onPostExecute(File result) {
            // setScreen runs before decoding, so finishing the last page unlocks rotation even if
            // decoding yields no bitmap.
            setScreen(p);
            t.setText("กำลังประมวลผล..");
            if (result != null) setOptions(result, img, 0);
            // The status text is hidden whether or not a bitmap was decoded.
            t.setVisibility(View.GONE);

        }
    }

    /**
     * Decodes file into img at a sample size fitted to the Set dimensions plus s, the extra step
     * added on each retry; callers start with s at 0.
     */
    public void setOptions(File file, TouchImageView img, int s) {
        try {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
            int imageWidth = bmOptions.outWidth;
            int imageHeight = bmOptions.outHeight;
            // Integer ratio of image to Set size on the tighter side; for example 4000x3000
            // against 1000x1500 gives min(4, 2) = 2, so the decode is about 2000x1500. An image
            // smaller than the Set size gives 0, which the decoder treats as 1.
            int scaleFactor = Math.min(imageWidth / set.width, imageHeight / set.height);

            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor + s;
            bmOptions.inPurgeable = true;

            Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
            if (b == null) {
                // A null decode is retried with a sample size one larger, while the sample size
                // still leaves a pixel. A file whose bounds cannot be read is not retried.
                if (bmOptions.inSampleSize < Math.min(imageWidth, imageHeight)) setOptions(file, img, s + 1);
            } else {
                img.setImageBitmap(b);
            }
        } catch (java.lang.StackOverflowError error) {

        }
    }

    /**
     * Doubles from 1 while both halved dimensions, divided by the current value, stay above the
     * request; for example 4000x3000 with 1000x1000 halves to 2000x1500, doubles once to 2, then
     * stops since 1500 / 2 is not above 1000. Images within the request give 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Only the last page's download unlocks rotation, and storing 1 in global.orientation keeps it
     * unlocked when the activity is opened again.
     */
    public void setScreen(int p) {
        if (p == global.Image.length - 1) {
            global.orientation = 1;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Pager adapter whose page views are built in code and also serve as the page keys, which
     * isViewFromObject compares by identity.
     */
    public class TouchImageAdapter extends PagerAdapter {
        String[] urls;
        LayoutInflater inflater = null;

        public TouchImageAdapter(String[] urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            FrameLayout parent = new FrameLayout(container.getContext());
            TouchImageView img = new TouchImageView(container.getContext());
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img.setMaxZoom(10);

            final TextView t = new TextView(container.getContext());

            t.setTypeface(tf, Typeface.BOLD);
            t.setTextSize(set.size(15));
            t.setTextColor(Color.parseColor("#ffffff"));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.gravity = Gravity.CENTER;
            params1.gravity = Gravity.CENTER;

            parent.setLayoutParams(params);
            t.setLayoutParams(params1);

            parent.addView(img);
            parent.addView(t);

            inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            t.setText("กำลังดาวน์โหลด..");

            // An empty URL shows the placeholder and starts no download.
            if (urls[position].length() == 0) {
                img.setImageResource(R.mipmap.placeholder);
            } else {
                if (urls[position].equalsIgnoreCase("")) {
                    urls[position] = "http://www.site.example";
                }
                // Saved files are named by page position alone, so any file already at that path
                // is shown without downloading.
                files[position] = new File(Environment.getExternalStorageDirectory(), "/downloadedfile" + position + ".png");
                if (files[position].exists()) {
                    setOptions(files[position], img, 0);
                    t.setVisibility(View.GONE);

                } else {
                    downloadFileFromURL[position] = new DownloadFileFromURL(img, t, position);
                    downloadFileFromURL[position].execute(urls[position]);
                }
            }
            container.addView(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return parent;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; a running download for that page keeps its references to
            // the page's views.
            container.removeView((View) object);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (int i = 0; i < global.Image.length; i++) {
            if (downloadFileFromURL[i] != null) {
                // cancel(true) interrupts the download thread, and a cancelled task skips
                // onPostExecute.
                if (downloadFileFromURL[i].getStatus() == AsyncTask.Status.RUNNING) {
                    downloadFileFromURL[i].cancel(true);
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Downloads that onStop cancelled start again for the same page views.
        for (int i = 0; i < global.Image.length; i++) {
            if (downloadFileFromURL[i] != null && downloadFileFromURL[i].isCancelled()) {
                // An AsyncTask runs only once, so a new task is built from the cancelled one's
                // views and position.
                downloadFileFromURL[i] = new DownloadFileFromURL(downloadFileFromURL[i].img, downloadFileFromURL[i].t, i);
                downloadFileFromURL[i].execute(global.Image[i]);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
