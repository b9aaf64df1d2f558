package com.melvelix.badan4thai;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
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
 * Map screen. Its background tasks load well data from the server,
 * fill the point list and show well details.
 */
public class MapActivity extends FragmentActivity implements OnMapReadyCallback{

    /**
     * Loads one well's details for the detail dialog. code ends as 200 when the reply parsed, or
     * 204 otherwise, because a failed request leaves an empty body that cannot parse.
     */
    private class Detail extends AsyncTask<String, String, String>{
		int code = 0;
		String location;
		String number;
		String deep;
		String dateFinish;
		String type;
		String status;
		String potential;
		String projectName;
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPreExecute() {
			// Clears the previous well's image lists. They are only refilled if parsing reaches
			// the observerImage array.
			station_no = null;
			image_path = null;
			MapActivity.this.pDialog.setMessage("กำลังโหลดข้อมูล....");
			MapActivity.this.pDialog.setCancelable(false);
			MapActivity.this.pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			BufferedReader bufferedReader = null;
			HttpClient httpClient = new DefaultHttpClient();
			String uri = set.getService("Detail");
			HttpPost httpPost = new HttpPost(uri);			
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			// arg0[0] is the well id; only the first argument is sent.
			data.add(new BasicNameValuePair("well_Id", arg0[0]));
			String result_line;
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(data,HTTP.UTF_8));
				HttpResponse httpResponse = httpClient.execute(httpPost);		
				code = httpResponse.getStatusLine().getStatusCode();
				if(code == 200){
					InputStream inputStream = httpResponse.getEntity().getContent();				
					bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8000);
					StringBuilder stringBuilder = new StringBuilder();
					String line = null;				
					while((line=bufferedReader.readLine())!=null){
						stringBuilder.append(line +"\n");
					}
					inputStream.close();
					result_line = stringBuilder.toString();
				}else {
					result_line = "";
				}
			} catch (IOException e) {
				e.printStackTrace();
				result_line = "";
			}
			try {
				// A non-200 reply or an IOException leaves result_line empty. The parse then
				// throws and the catch below sets code to 204.
				JSONObject jsonObject = new JSONObject(result_line.toString());
				location = jsonObject.getString("location");
				// org.json returns the text "null" for a JSON null, so both that and an empty
				// value show as "-".
				if(location.equalsIgnoreCase("null")||location.equalsIgnoreCase("")){location = "-";}
				number = jsonObject.getString("number");
				if(number.equalsIgnoreCase("null")||number.equalsIgnoreCase("")){number = "-";}
				deep = jsonObject.getString("deep");
				if(deep.equalsIgnoreCase("null")||deep.equalsIgnoreCase("")){deep = "-";}
				dateFinish = jsonObject.getString("dateFinish");
				if(dateFinish.equalsIgnoreCase("null")||dateFinish.equalsIgnoreCase("")){dateFinish = "-";}
				type = jsonObject.getString("type");
				if(type.equalsIgnoreCase("null")||type.equalsIgnoreCase("")){type = "-";}
				status = jsonObject.getString("status");
				if(status.equalsIgnoreCase("null")||status.equalsIgnoreCase("")){status = "-";}
				potential = jsonObject.getString("potential");
				if(potential.equalsIgnoreCase("null")||potential.equalsIgnoreCase("")){potential = "-";}
				projectName = jsonObject.getString("projectName");
				if(projectName.equalsIgnoreCase("null")||projectName.equalsIgnoreCase("")){projectName = "-";}
				JSONArray jsonArray = jsonObject.getJSONArray("observerImage");				
				// station_no and image_path are parallel: index i in each comes from the same
				// observerImage entry.
				station_no = new String[jsonArray.length()];
				image_path= new String[jsonArray.length()];
				for(int i = 0 ; i < jsonArray.length() ; i++){
					JSONObject observerImage = jsonArray.getJSONObject(i);					
					station_no[i] = observerImage.getString("station_no");					
					image_path[i] = observerImage.getString("image_path");					
				}
			} catch (Exception e) {
				Log.i("Errr", e.toString());
				code  = 204;
			}
			return result_line.toString();
		}		

		@Override
		protected void onPostExecute(String result_line) {	
			pDialog.dismiss();	
			// The dialog opens on both outcomes; only its content changes with code.
			DetailDialog.show();		
			if(code == 200){
				// The picture row appears only when SelectedWellID equals "2". It is enabled only
				// if the well has at least one observer image.
				if(SelectedWellID.equalsIgnoreCase("2")){
					layout_pic.setVisibility(View.VISIBLE);
					// Under code 200 parsing finished, so station_no is non-null here.
					if(station_no.length > 0){						
						layout_pic.setBackgroundResource(R.drawable.layout_selector_detail_button);
						layout_pic.setEnabled(true);					
						text_pic.setTextColor(Color.parseColor("#ffffff"));
						graph_icon.setColorFilter(graph_icon.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
					}else{
						layout_pic.setBackgroundResource(R.drawable.gray_style);
						layout_pic.setEnabled(false);					
						text_pic.setTextColor(Color.parseColor("#BFBFBF"));
						graph_icon.setColorFilter(graph_icon.getContext().getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
					}				
				}else{
					layout_pic.setVisibility(View.GONE);
				}
				
				text_1.setText("ที่ตั้ง : "+ location);
				text_2.setText("หมายเลขบ่อ : "+ number);
				text_3.setText("ความลึก : "+ deep);
				text_4.setText("สร้างเสร้จเมื่อ : "+ dateFinish);
				text_5.setText("ประเภทบ่อน้ำบาดาล : "+ type);
				text_6.setText("ประเภทโครงการ : "+ potential);
				text_7.setText("สถานะของบ่อน้ำบาดาล : "+ status);
				text_8.setText("ศักยภาพน้ำบาดาล : "+ projectName);	
			
				scrollView.setVisibility(View.VISIBLE);				
				text_nocontent.setVisibility(View.GONE);								
			}else if(code ==204){
				scrollView.setVisibility(View.GONE);
				layout_pic.setVisibility(View.GONE);				
				text_nocontent.setVisibility(View.VISIBLE);
			}
		}		
	}
    
	/**
	 * Shows the progress dialog around setFilter. The background thread only posts setFilter to
	 * the main looper and returns at once, so setFilter runs on the main thread.
	 */
	private class UI extends AsyncTask<String, String, String>{
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPreExecute() {
			pDialog.setMessage("กำลัง Render....");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					
					setFilter();
				}
			});
			return arg0[0];
		}		

		@Override
		protected void onPostExecute(String result_line) {	
			pDialog.dismiss();				
		}		
	}
	
	/**
	 * Runs the area search and fills the point list, polygon and summary. code ends as 200 when
	 * the reply parsed, or 204 otherwise; any failure leaves an empty body that cannot parse.
	 */
	private class ServiceBadan extends AsyncTask<String, String, String>{
		int code = 0;
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onProgressUpdate(String... values) {
			pDialog.setMessage("กำลังโหลดข้อมูล...."+values[0]+"%");;
		}
		@Override
		protected void onPreExecute() {
			pDialog.setMessage("กำลังโหลดข้อมูล....");
			pDialog.setCancelable(false);
			pDialog.show();
			// Clears earlier results so a failed search leaves these fields null rather than
			// holding the previous area.
			PolygonLat = null;
			PointLat = null;
			myItems = null;
			mClusterManager = null;
			
		}

		@Override
		protected String doInBackground(String... arg0) {
			BufferedReader bufferedReader = null;
			HttpClient httpClient = new DefaultHttpClient();
			String uri = set.getService("SearchBadan");
			HttpPost httpPost = new HttpPost(uri);			
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			String result_line = "";
			// ProvinceSelected 0 means a search around the device. location must be set then, or
			// this line throws on the background thread.
			if(ProvinceSelected == 0){
				data.add(new BasicNameValuePair("lat",location.getLatitude()+""));
				data.add(new BasicNameValuePair("lon",location.getLongitude()+""));
				data.add(new BasicNameValuePair("province",CunrentProvince));
			}else{
				data.add(new BasicNameValuePair("province_code",Integer.toString(ProvinceSelected)));
			}			
			
			// District and subdistrict codes are sent only when a nonzero value was picked; 0
			// means none.
			if(AmpherSelected != 0){
				data.add(new BasicNameValuePair("ampher_code",Integer.toString(AmpherSelected)));				
			}			
			
			if(TambolSelected != 0){
				data.add(new BasicNameValuePair("tambol_code",Integer.toString(TambolSelected)));				
			}
			try {				
				httpPost.setEntity(new UrlEncodedFormEntity(data,HTTP.UTF_8));
				HttpResponse httpResponse = httpClient.execute(httpPost);		
				code = httpResponse.getStatusLine().getStatusCode();	
				if(code == 200){
				InputStream inputStream = httpResponse.getEntity().getContent();				
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8000);
				StringBuilder stringBuilder = new StringBuilder();
				String line = null;				
				while((line=bufferedReader.readLine())!=null){
					stringBuilder.append(line +"\n");
				}
				inputStream.close();
				result_line = stringBuilder.toString();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				JSONObject json = new JSONObject(result_line.toString());					
				JSONArray jsonArrayEasment = json.getJSONArray("point");
				JSONArray jsonArrayPolygon = json.getJSONArray("areaPoint");
				JSONObject jsonObject = json.getJSONObject("detail");
				PolygonColor = json.getString("areaColor");
				// Only wellCount goes through Util.CommaFormat; the other summary values are shown
				// as received.
				wellCount = Util.CommaFormat(jsonObject.getString("wellCount"));
				deepAVG =jsonObject.getString("deepAVG");
				volumeWater = jsonObject.getString("volumeWater");
				costDrilling = jsonObject.getString("costDrillingSelf");
				costDrilling2 = jsonObject.getString("costDrillingPrivate");
				durationDrilling = jsonObject.getString("durationDrilling");
				potentialWater = jsonObject.getString("potentialWater");				

				// All Point* arrays and markers share one index per entry of "point". PolygonLat
				// and PolygonLng do the same for "areaPoint".
				PointLat =  new double[jsonArrayEasment.length()];
				PointLng =  new double[jsonArrayEasment.length()];
				PointTypeID = new int[jsonArrayEasment.length()];
				PointTypeName = new String[jsonArrayEasment.length()];			
				PointLocation =  new String[jsonArrayEasment.length()];
				PointWellId = new int[jsonArrayEasment.length()];
				markers = new Marker[jsonArrayEasment.length()];				
				PolygonLat = new double[jsonArrayPolygon.length()];
				PolygonLng = new double[jsonArrayPolygon.length()];
				
				for(int i = 0 ; i < jsonArrayEasment.length() ; i++){
					JSONObject item = jsonArrayEasment.getJSONObject(i);					
					PointLat[i] = item.getDouble("lat");
					PointLng[i] = item.getDouble("lon");
					PointTypeID[i] = item.getInt("typeId");
					PointWellId[i] = item.getInt("wellId");
					PointTypeName[i] = item.getString("typeName");	
					PointLocation[i] = item.getString("location");	
				}
				for(int i = 0 ; i < jsonArrayPolygon.length() ; i++){
					JSONObject item = jsonArrayPolygon.getJSONObject(i);					
					PolygonLat[i] = item.getDouble("lat");
					PolygonLng[i] = item.getDouble("lon");
				}
			} catch (Exception e) {
				Log.i("Errr", e.toString());
				code = 204;
			}			
			return result_line.toString();
		}		

		@Override
		protected void onPostExecute(String result_line) {
			pDialog.dismiss();	
			
			if(code == 200){
				// The header differs for the around-the-device search. The province name is set
				// only for a chosen province.
				if(ProvinceSelected == 0){
					text_head_detail.setText("ข้อมูลการขุดเจาะ (ระยะรอบตัว 2 กม.)");					
				}else{
					text_head_detail.setText("ข้อมูลการขุดเจาะ");
					text_location.setText(NameOfProvince);		
				}
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(new ListAdapter(MapActivity.this,PointTypeID,PointTypeName,PointLocation));
				text_d_1.setText("จำนวนบ่อ");
				text_d_2.setText("ความลึกเฉลี่ย");
				text_d_3.setText("ปริมาณน้ำบาดาล");
				text_d_4.setText("ค่าใช้จ่ายการขุดเจาะ");
				text_d_5.setText("ระยะเวลาการขุดเจาะ");
				text_d_6.setText("ศักยภาพน้ำ");
				text_r_1.setText(" : "+wellCount);
				text_r_2.setText(" : "+deepAVG);
				text_r_3.setText(" : "+volumeWater);
				// The cost row shows link text rather than a value; costDrilling and costDrilling2
				// are not displayed here.
				text_r_4.setText(UnderlineSpan("คลิกดูรายละเอียด"));
				text_r_5.setText(" : "+durationDrilling);
				text_r_6.setText(" : "+potentialWater);
				
				// Cancels a still-running render before starting one for the new results, so at
				// most one UI task is live.
				if(ui != null){
					if (ui.getStatus() == Status.RUNNING) {
						ui.cancel(true);
					}
				}
				ui = new UI();
				ui.execute("");
				
			}else if(code == 204){
				// On failure the list is hidden and every summary value, the cost link included,
				// shows "-".
				listView.setVisibility(View.GONE);
				text_r_1.setText(" : -");
				text_r_2.setText(" : -");				
				text_r_3.setText(" : -");
				text_r_4.setText(" : -");
				text_r_5.setText(" : -");
				text_r_6.setText(" : -");
			}			
		}		
	}
	
	Location location;
	Set set;	
	ClusterManager<MyItem> mClusterManager;
	UI ui; 

	LinearLayout layout_pic;
	TextView text_location,text_head_detail;
	TextView text_nocontent;
	
	String[] PointTypeName,PointLocation;
	int[] PointTypeID,PointWellId;	
	
	MyItem[] myItems;
	double[] PointLat,PointLng,PolygonLat,PolygonLng;	
	Marker[] markers;	
	String PolygonColor;
	/**
	 * Empty defaults keep equalsIgnoreCase and string joins from hitting null before a selection
	 * is made.
	 */
	String NameOfProvince = "",SelectedWellID = "";

	/**
	 * 0 in any of these means nothing selected at that level.
	 */
	int ProvinceSelected,AmpherSelected,TambolSelected;
	
	TextView text_d_1,text_d_2,text_d_3,text_d_4,text_d_5,text_d_6;	
	TextView text_r_1,text_r_2,text_r_3,text_r_4,text_r_5,text_r_6;
	String wellCount,deepAVG,volumeWater,costDrilling,costDrilling2,durationDrilling,potentialWater;
	
	ProgressDialog pDialog;
	Dialog DetailDialog;
	TextView text_1,text_2,text_3,text_4,text_5,text_6,text_7,text_8;
	String[] station_no,image_path;
	ScrollView scrollView;
	ImageView graph_icon;
	ListView listView;
	TextView text_pic;
	String CunrentProvince = "";
	
}
