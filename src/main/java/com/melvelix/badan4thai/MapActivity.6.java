package com.melvelix.badan4thai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;
import com.melnykov.fab.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class MapActivity extends FragmentActivity
        implements OnMapReadyCallback
{
    GoogleMap googleMap;
    ClusterManager<MyItem> mClusterManager;
    FloatingActionButton buttonFloat, buttonFloat2;
    FloatingActionButton currentFloat;
    UI ui;
    ProgressDialog pDialog;
    Detail detail;
    ServiceBadan serviceBadan;
    GetProvince getProvince;
    GetAmphor getAmphor;
    GetTambon getTambon;
    DownloadFileFromURL downloadFileFromURL;
    GpsLocationReceiver receiver;
    Set set;
    Typeface tf_bold, tf;
    ListView list_spinner;
    TextView text_1, text_2;
    ImageView home;
    ViewFlipper viewFlipper, viewFlipper2;
    boolean openFind = false, ListMode = false;
    SlidingUpPanelLayout sliding_layout;
    String [] province_name;
    @Override
    public void onBackPressed(){
        // Back undoes one layer at a time. List mode is closed first, then the find panel, and
        // only then does the activity finish.
        if(ListMode){
            ListMode = false;
            viewFlipper2.setInAnimation(MapActivity.this, R.anim.from_middle);
            viewFlipper2.setOutAnimation(MapActivity.this, R.anim.to_middle);
            viewFlipper2.setDisplayedChild(0);
            currentFloat.setImageResource(R.mipmap.ic_menu);
            buttonFloat2.setVisibility(View.VISIBLE);
            home.setImageResource(R.mipmap.ic_home);
            home.setRotation(0);
            // Multiplying by 0.0 gives translation 0, which moves both buttons back to their
            // resting position.
            currentFloat.animate().translationY((int) (set.height * 0.0)).setDuration(100);
            buttonFloat2.animate().translationY((int) (set.height * 0.0)).setDuration(100);
        }else if(openFind){
            openFind = false;
            // The sliding panel is re-enabled only when the find view closes, and the main button
            // is shown again.
            sliding_layout.setEnabled(true);
            buttonFloat.setVisibility(View.VISIBLE);
            viewFlipper.setInAnimation(this, R.anim.slide_in_from_down);
            viewFlipper.setOutAnimation(this, R.anim.slide_out_to_down);
            viewFlipper.setDisplayedChild(0);
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onStop(){
        super.onStop();
        if(receiver.isOrderedBroadcast()) {
            unregisterReceiver(receiver);
        }
        // Only tasks still in RUNNING are cancelled, with thread interrupt. Null tasks, pending
        // tasks and finished tasks are left as they are.
        if(downloadFileFromURL != null) {
            if (downloadFileFromURL.getStatus() == AsyncTask.Status.RUNNING) {
                downloadFileFromURL.cancel(true);
            }
        }
        if(serviceBadan != null ) {
            if (serviceBadan.getStatus() == AsyncTask.Status.RUNNING) {
                serviceBadan.cancel(true);
            }
        }
        if(getProvince != null ) {
            if (getProvince.getStatus() == AsyncTask.Status.RUNNING) {
                getProvince.cancel(true);
            }
        }
        if(getAmphor != null ) {
            if (getAmphor.getStatus() == AsyncTask.Status.RUNNING) {
                getAmphor.cancel(true);
            }
        }
        if(getTambon != null ) {
            if (getTambon.getStatus() == AsyncTask.Status.RUNNING) {
                getTambon.cancel(true);
            }
        }
        if(detail != null ) {
            if (detail.getStatus() == AsyncTask.Status.RUNNING) {
                detail.cancel(true);
            }
        }
        if(ui != null ) {
            if (ui.getStatus() == AsyncTask.Status.RUNNING) {
                ui.cancel(true);
            }
        }
    }
    public class GpsLocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // matches() treats the action as a regex pattern. It also needs a non-null action. A
            // provider change re-runs the location check.
            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                LocationSetting();
            }
        }
    }
    private class UI extends AsyncTask<String, String, String>
    {

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            pDialog.setMessage("กำลัง Render....");
            // The dialog cannot be dismissed by the user, so it stays up until onPostExecute
            // closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // setFilter touches views, so it runs on the main thread
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    setFilter();
                }
            });
            // execute() must get at least one argument, or this index throws. The posted setFilter
            // is only queued; this method returns without waiting for it.
            return params[0];
        }
        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
        }
    }
    class OwnIconRendered extends DefaultClusterRenderer<MyItem> {
        private final IconGenerator mIconClusterGenerator = new IconGenerator(MapActivity.this);
        private static final int CLUSTER_PADDING = 12;
        private float mDensity = 0;

        public OwnIconRendered() {
            // googleMap and mClusterManager must already be assigned when this renderer is built,
            // because they are handed to the superclass here.
            super(MapActivity.this, googleMap, mClusterManager);
            // The density must be set before makeSquareTextView runs, because the padding is
            // computed from it. If the order were swapped, the padding would be 0.
            mDensity = getResources().getDisplayMetrics().density;
            mIconClusterGenerator.setContentView(makeSquareTextView(MapActivity.this, CLUSTER_PADDING));
            mIconClusterGenerator.setTextAppearance(R.style.ClusterIcon_TextAppearance);
        }

        @Override
        protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {
            // getIcon() must be a drawable resource id. The icon and title are set before super so
            // the base renderer sees them.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(item.getIcon()));
            markerOptions.title(item.getTitle());
            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MyItem> cluster, MarkerOptions markerOptions) {
            // The count is the renderer's bucketed size, not the exact item count. It drives both
            // the colour and the label text.
            final int count = getBucket(cluster);
            final int color = getColor(count);
            final LayerDrawable mClusterIconDrawable = makeClusterBackground(color);
            mIconClusterGenerator.setBackground(mClusterIconDrawable);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconClusterGenerator.makeIcon(getClusterText(count))));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<MyItem> cluster) {
            return super.shouldRenderAsCluster(cluster);
        }

        @Override
        public int getColor(int clusterSize) {
            final float hueRange = 220.f;
            final float sizeRange = 300;
            final float size = Math.min(clusterSize, sizeRange);
            // Hue falls off with the square of the size, capped at 300. Size 0 gives 220, size 150
            // gives (150*150)/(300*300)*220 = 55, and size 300 or more gives 0. Saturation and
            // value stay at 1 and 0.6.
            final float hue = (sizeRange - size) * (sizeRange - size) / (sizeRange * sizeRange) * hueRange;
            return Color.HSVToColor(new float[]{
                    hue, 1f, .6f
            });
        }

        private LayerDrawable makeClusterBackground(int color) {
            final ShapeDrawable mColoredCircleBackground = new ShapeDrawable(new OvalShape());
            final ShapeDrawable outline = new ShapeDrawable((new OvalShape()));
            ((ShapeDrawable) outline).getPaint().setColor(0x80ffffff);
            mColoredCircleBackground.getPaint().setColor(color);
            final LayerDrawable background = new LayerDrawable(new Drawable[]{
                    outline, mColoredCircleBackground
            });
            final int strokewidth = (int) (mDensity * 3);
            // Only layer 1, the coloured circle, is inset, so layer 0 shows as a translucent white
            // ring 3dp wide. At density 2 the ring is 6px.
            background.setLayerInset(1, strokewidth, strokewidth, strokewidth, strokewidth);
            return background;
        }

        private SquareTextView makeSquareTextView(Context context, int CLUSTER_PADDING) {
            final SquareTextView squareTextView = new SquareTextView(context);
            squareTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            squareTextView.setId(R.id.text);
            // The value is in dp converted to px: 12dp at density 2 gives 24px on every side.
            final int padding = (int) (CLUSTER_PADDING * mDensity);
            squareTextView.setPadding(padding, padding, padding, padding);
            return squareTextView;
        }
    }
    public class MyItem implements ClusterItem {
        /**
         * The position is fixed at construction, so moving an item means creating a new MyItem.
         */
        private final LatLng mPosition;
        String Title = "";
        int Icon ;
        public MyItem(double lat, double lng,String Title,int Icon) {
            mPosition = new LatLng(lat, lng);
            this.Title =Title;
            this.Icon = Icon;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }
        public String getTitle(){
            return Title;
        }
        public int getIcon(){return Icon;}

    }
    public class ListAdapter extends BaseAdapter {
        Activity activity;
        String[] TypeName;
        String[] TypeLocation;
        int[] TypeID;
        LayoutInflater inflater = null;
        /**
         * TypeName and TypeLocation must have at least as many entries as TypeID, since getCount
         * uses TypeID's length to index all three.
         */
        public ListAdapter(Activity act, int[] TypeID, String[] TypeName, String[] TypeLocation) {
            super();
            this.activity = act;
            this.TypeID = TypeID;
            this.TypeName = TypeName;
            this.TypeLocation = TypeLocation;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return TypeID.length;
        }

        @Override
        public Object getItem(int position) {
            // This returns the row index, not the row data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            if (vi == null) {
                vi = inflater.inflate(R.layout.list_map, null);
                holder = new ViewHolder();
                holder.layout_content = (LinearLayout) vi.findViewById(R.id.layout_content);
                holder.text_1 = (TextView) vi.findViewById(R.id.text_1);
                holder.text_2 = (TextView) vi.findViewById(R.id.text_2);
                holder.icon = (ImageView) vi.findViewById(R.id.icon);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            // Sizes are reset on every bind because recycled rows keep the views from the holder.
            // The icon is a square of height/15, so a height of 1920 gives 128px.
            LinearLayout.LayoutParams param_image = new LinearLayout.LayoutParams((int) (set.height / 15.0), (int) (set.height / 15.0));
            holder.icon.setLayoutParams(param_image);
            // Even and odd rows alternate between two backgrounds by position.
            if(position%2 == 0){
                holder.layout_content.setBackgroundResource(R.drawable.layout_selector_line_one);
            }else{
                holder.layout_content.setBackgroundResource(R.drawable.layout_selector_line_two);
            }
            LinearLayout.LayoutParams param_text = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The factor is 1/192 of the height: 1920 gives a 10px top and bottom margin.
            param_text.topMargin = (int) (set.height*0.005208333333333333);
            param_text.bottomMargin = (int) (set.height*0.005208333333333333);
            holder.text_1.setLayoutParams(param_text);
            holder.text_2.setLayoutParams(param_text);
            holder.text_1.setText(TypeName[position]);
            holder.text_2.setText(TypeLocation[position]);
            holder.text_1.setTextSize(set.size(18));
            holder.text_2.setTextSize(set.size(13));
            holder.text_1.setTypeface(tf_bold, Typeface.BOLD);
            holder.text_2.setTypeface(tf, Typeface.BOLD);
            // TypeID 1 to 7 each map to one category icon.
            if(TypeID[position] == 1) {
                holder.icon.setImageResource(R.mipmap.ic_badan);
            }else if(TypeID[position] == 2) {
                holder.icon.setImageResource(R.mipmap.ic_observe);
            }else if(TypeID[position] == 3) {
                holder.icon.setImageResource(R.mipmap.ic_watersupply);
            }else if(TypeID[position] == 4) {
                holder.icon.setImageResource(R.mipmap.ic_school);
            }else if(TypeID[position] == 5) {
                holder.icon.setImageResource(R.mipmap.ic_consumer);
            }else if(TypeID[position] == 6) {
                holder.icon.setImageResource(R.mipmap.ic_agriculture);
            }else if(TypeID[position] == 7) {
                holder.icon.setImageResource(R.mipmap.ic_factory);
            }
            return vi;
        }
        private class ViewHolder {
            LinearLayout layout_content;
            TextView text_1, text_2;
            ImageView icon;
        }
    }
    public class ListSpinAdapter extends BaseAdapter {
        Activity activity;
        String[] province_name;
        LayoutInflater inflater = null;
        public ListSpinAdapter(Activity act, String[] province_name) {
            super();
            this.activity = act;
            this.province_name = province_name;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            // The list length is the length of the array given at construction. An empty array
            // shows no rows.
            return province_name.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            if (vi == null) {
                vi = inflater.inflate(R.layout.list_spinner, null);
                holder = new ViewHolder();
                holder.layout_content = (LinearLayout) vi.findViewById(R.id.layout_content);
                holder.text_spin = (TextView) vi.findViewById(R.id.text_spin);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            // The row is a direct child of the list, so it takes AbsListView params. Its height is
            // height/11, so 1920 gives 174px.
            AbsListView.LayoutParams param_content = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    (int) (set.height/11.0));
            holder.layout_content.setLayoutParams(param_content);
            holder.text_spin.setTextSize(set.size(20));
            holder.text_spin.setTypeface(tf_bold, Typeface.BOLD);
            holder.text_spin.setText(province_name[position]);
            return vi;
        }
        private class ViewHolder {
            LinearLayout layout_content;
            TextView text_spin;
        }
    }

}
