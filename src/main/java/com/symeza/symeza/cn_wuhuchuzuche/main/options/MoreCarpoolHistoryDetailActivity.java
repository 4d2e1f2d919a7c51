/*
 * Shows the details of one past carpool trip, either the driver's view of a reserved task or the
 * rider's view of a reservation, depending on the static MoreHistoryListActivity.type. Each time
 * the screen resumes it posts a request and waits for requestFinished or requestFail.
 * requestFinished walks the XML reply with a pull parser, fills text views as tags arrive and
 * collects status, name, notes, remarks and complaint type in locals. After parsing it applies
 * those values. The effective, haslost and hascomplain flags it sets then decide what the bottom
 * buttons do in onClick. Photos load in a background AsyncTask that sets the image when the
 * download ends.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.GetCarpoolHistoryDetailTask;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 这个类是实现查看 和司机的历史拼车记录中的详情的 界面效果与MoreHistoryDetailActivity
 * 类似
 */
public class MoreCarpoolHistoryDetailActivity extends BaseActivity implements View.OnClickListener,HttpRequestDelegate {

	private Button backbtn;
	private TextView titletext;
	private ImageView photo;
	private ImageButton call;
	private TextView name;
	private TextView board;
	private TextView time;
	private TextView remark;
	private TextView note;
	private TextView complaintype;
	private Button setnotesbtn;
	private Button complainbtn;
	private Button lostbtn;
	/**
	 * Number that the call button and the lost button dial; the call button does nothing while it
	 * is empty. It is filled from driverPhone or riderPhone in the reply.
	 */
	private String phone;
	/**
	 * Cleared when a rider's trip is cancelled or overdue and no driver name came back; while
	 * false, the note, complaint and lost buttons do nothing.
	 */
	private boolean effective=true;
	/**
	 * Cleared when a rider's cancelled or overdue trip still has a driver name, which stops the
	 * lost button from dialling.
	 */
	private boolean haslost=true;
	/**
	 * Set when the reply has any non-empty reportType, so a trip with a complaint on record can't
	 * open the complaint screen again.
	 */
	private boolean hascomplain=false;
	/**
	 * Static, so every instance of this activity shares one value. It is set from the intent, then
	 * replaced by any taskID in the reply, and passed on by the note and complaint buttons.
	 */
	private static String taskid;
	private String reserveid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_realtime_history_detail);
		initview();
		Intent i = getIntent();
		// Only one of the two extras is used: taskid for the driver endpoint, reserveid for the
		// rider endpoint.
		taskid=i.getStringExtra("taskid");
		reserveid=i.getStringExtra("reserveid");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The fetch runs on every resume, not once in onCreate, so the screen reloads after a
		// return from the note or complaint screen.
		sendGetCarpoolTaskRequest();
	}
	private void sendGetCarpoolTaskRequest(){
		// The dialog stays up until requestFinished or requestFail hides it.
		super.showProgressDialogWithMessage(R.string.prompt,
				R.string.more_history_carpool_detail_progress_mes);
		
		Map<String, String> map = new HashMap<String,String>();
		String url;
		// Drivers query by task id; every other type queries by reservation id. Each endpoint has
		// its own parameter name.
		if(MoreHistoryListActivity.type.equals("carpooldriver")){
			url = SymeZaUtil.getFullUrl("/mobileapp/showReserveTaxiTaskDetail.do");
			map.put("taskID", taskid);
		}else{
			url = SymeZaUtil.getFullUrl("/mobileapp/showReserveTaxiDetail.do");
			map.put("reserveID", reserveid);
		}
		// The user's key goes with both kinds of request.
		map.put("key", SymeZaUtil.userModel.getKey());
		// This tag comes back as srcString in requestFinished, which only parses when the tag
		// matches.
		GetCarpoolHistoryDetailTask task = new GetCarpoolHistoryDetailTask(url, map, "GetCarpoolHistoryDetailTask",
				false);
		task.delegate = this;
		task.execute("");
	}
	
	private void initview(){
		backbtn=(Button)findViewById(R.id.header_item_left_btn);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		// The activity itself is passed as the touch listener, so the touch handling comes from
		// BaseActivity.
		backbtn.setOnTouchListener(this);
		
		titletext=(TextView) findViewById(R.id.header_item_title_text);
		findViewById(R.id.header_item_right_btn).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.more_realtime_history_detail_starttime).setVisibility(View.GONE);
		// The detail block stays hidden until a reply has been parsed and is shown at the end of
		// requestFinished.
		findViewById(R.id.more_realtime_history_detail_relativelayout).setVisibility(View.INVISIBLE);
		
		photo=(ImageView) findViewById(R.id.more_realtime_history_detail_photo);
		
		call=(ImageButton) findViewById(R.id.more_realtime_history_detail_call);
		name=(TextView) findViewById(R.id.more_realtime_history_detail_name);
		board=(TextView) findViewById(R.id.more_realtime_history_detail_board);
		time=(TextView) findViewById(R.id.more_realtime_history_detail_time);
		remark=(TextView) findViewById(R.id.more_realtime_history_detail_notes);
		note=(TextView) findViewById(R.id.more_carpool_history_detail_notes);
		complaintype=(TextView) findViewById(R.id.more_carpool_history_detail_complain);
		setnotesbtn=(Button) findViewById(R.id.more_history_bottom_note_button);
		complainbtn=(Button) findViewById(R.id.more_history_bottom_complain_button);
		lostbtn=(Button) findViewById(R.id.more_history_bottom_lost_button);
		
		setnotesbtn.setOnClickListener(this);
		complainbtn.setOnClickListener(this);
		lostbtn.setOnClickListener(this);
		call.setOnClickListener(this);
		
		if(MoreHistoryListActivity.type.equals("carpooldriver")){
			titletext.setText(R.string.more_history_carpool_driver_detail_title);
		}else{
			titletext.setText(R.string.more_history_carpool_rider_detail_title);
		}
		
		// Drivers get no lost-item button, so it and its two divider lines are removed.
		if(MoreHistoryListActivity.type.equals("carpooldriver")){
			lostbtn.setVisibility(View.GONE);
			findViewById(R.id.more_history_bottom_left_dark_line).setVisibility(View.GONE);
			findViewById(R.id.more_history_bottom_left_light_line).setVisibility(View.GONE);
		}
	}
	
	public void onClick(View v){
		// ImageButton does not extend Button, so the call button only reaches the second branch.
		if (v instanceof Button){
			Button b = (Button) v;
			if(backbtn == b) {
				finish();
			}else if(setnotesbtn == b){
				// With effective false, for example a rider's cancelled trip with no driver name,
				// a tap does nothing.
				if(effective){
					Intent intent = new Intent(getApplicationContext(), MoreHistorySetNoteActivity.class);
					intent.putExtra("taskid", taskid);
					startActivity(intent);
				}
			}else if(complainbtn == b){
				// Opens only when no complaint is on record and the trip is still effective.
				if(hascomplain==false&&effective==true){
					Intent intent = new Intent(getApplicationContext(), MoreComplainActivity.class);
					intent.putExtra("complaintaskid", taskid);
					startActivity(intent);
				}
			}else if(lostbtn == b){
				// Dials the same number as the call button, but only while all three conditions
				// hold.
				if(haslost&&effective&&!StringUtil.isEmpty(phone)){
					callToTarget(phone);
				}
			}
		}else if(v instanceof ImageButton){
			ImageButton ib = (ImageButton) v;
			if(call == ib){
				if(!StringUtil.isEmpty(phone)){
					callToTarget(phone);
				}
			}
		}
	}

	public void requestFinished(String srcString, String result) {
		// Hidden first, so the dialog is gone on both the error path and the parse path.
		super.hiddenProgressDialog();
		
		if(srcString.equals("GetCarpoolHistoryDetailTask")){
			// A reply without either element name counts as a failure. OK on the dialog closes the
			// screen, and the return skips all parsing.
			if(result.indexOf("ReserveTaxi")<=0&&result.indexOf("ReserveTaxiTask")<=0){
				AlertDialog.Builder builder = new AlertDialog.Builder(MoreCarpoolHistoryDetailActivity.this);
				builder.setTitle(R.string.remind);
				builder.setMessage(R.string.request_time_out_or_system_error);
	        	builder.setPositiveButton(R.string.sure,
	        			new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        			
	        			finish();
	        		}
	        	});
	        	AlertDialog alert = builder.create();
	        	alert.show();
	            return;
			}
			XmlPullParser parser = Xml.newPullParser(); 
            boolean wrong = false; 
            // Becomes true at the first ReserveTaxi or ReserveTaxiTask start tag and stays true.
            // Tags before it are ignored.
            boolean isneed=false; 
            // notes inside a <report> element and status inside a <reserveTaxi> element are skipped
            int marknotes=0;
            int markstatus=0;
            // Every remark is added with a leading newline, so one remark "x" gives "\nx". Even
            // one remark makes the buffer non-empty.
            StringBuffer remarks=new StringBuffer("");
            // First and last names are joined with no separator, in the order they arrive. For
            // example "A" then "B" gives "AB".
            String pername="";
            String notes="";
            String status="";
            String reporttype="";
            try { 
				// The parser is told the bytes are UTF-8.
				parser.setInput(new ByteArrayInputStream(result.getBytes()),"UTF-8"); 
                int event = parser.getEventType();  
                while (event != XmlPullParser.END_DOCUMENT && !wrong) {
                    // This local shadows the name TextView field inside the loop. After the loop,
                    // name refers to the field again.
                    String name = parser.getName(); 
                    switch (event) { 
                        case XmlPullParser.START_DOCUMENT: 
                            break; 
                        case XmlPullParser.START_TAG:
                    		if("ReserveTaxi".equals(name)||"ReserveTaxiTask".equals(name)){
                    			isneed=true;
                    		}
                    		if(isneed){
                    			// A rider sees the driver's fields (driverPhoto, driverPhone,
                    			// driverFirstName). Any other type reads the rider's fields in the
                    			// else branch.
                    			if(MoreHistoryListActivity.type.equals("carpoolrider")){
                    				if("driverPhoto".equals(name)){
                        				// nextText moves the parser to the element's end tag, so
                        				// END_TAG handling never sees elements read this way.
                        				String p=parser.nextText();
                        				if(!StringUtil.isEmpty(p)){
                        					// The image is downloaded off the main thread, so
                        					// parsing goes on at once; the photo is set when the
                        					// download ends, and a null result clears it.
                        					new GetPhotoTask().execute(p);
                        				}
                        			}else if("taskID".equals(name)){
                        				// Replaces the shared static id used by the note and
                        				// complaint buttons.
                        				taskid=parser.nextText();
                        			}else if("reserveTime".equals(name)){
                        				time.setText(parser.nextText());
                        			}else if("driverPhone".equals(name)){
                        				phone=parser.nextText();
                        				if(!StringUtil.isEmpty(phone)){
                        					// The call button is shown only when a driver phone
                        					// came back. Status 3, 4 or 5 can also show it after
                        					// parsing.
                        					call.setVisibility(View.VISIBLE);
                        				}
                        			}else if("fromAddress".equals(name)){
                        				TextView from=(TextView)findViewById(R.id.more_realtime_history_detail_from);
                        				String f=parser.nextText();
                        				from.setText(String.format(getResources().getString(R.string.more_history_list_from_text), f));
                        			}else if("toAddress".equals(name)){
                        				TextView goto1=(TextView)findViewById(R.id.more_realtime_history_detail_to);
                        				String t=parser.nextText();
                        				goto1.setText(String.format(getResources().getString(R.string.more_history_list_goto_text), t));
                        			}else if(("plateNumber").equals(name)){
                        				String b=parser.nextText();
                        				if(!StringUtil.isEmpty(b)){
                        					board.setVisibility(View.VISIBLE);
                        					board.setText(b);
                        				}
                        			}else if("remark".equals(name)){
                        				remarks.append("\n").append(parser.nextText());
                        			}else if("notes".equals(name)){
                        				// Skipped while marknotes is set. Only the driver branch
                        				// sets marknotes, when it meets a report tag.
                        				if(marknotes==0){
                        					String n=parser.nextText();
                        					if(!StringUtil.isEmpty(n)){
                        						// An empty notes element does not overwrite an
                        						// earlier value, so the last non-empty one wins.
                        						notes=n;
                        					}
                        				}
                        			}else if("status".equals(name)){
                    					status=parser.nextText();
                        			}else if("driverID".equals(name)){
                        			}else if("driverFirstName".equals(name)){
                        				pername=pername+parser.nextText();
                        			}else if("driverLastName".equals(name)){
                        				pername=pername+parser.nextText();
                        			}else if("reportType".equals(name)){
                        				// Only recorded here; it is mapped to a complaint label
                        				// after the loop.
                        				reporttype=parser.nextText();
                        			}
                    			}else{
                    				if("riderPhoto".equals(name)){
                        				String p=parser.nextText();
                        				if(!StringUtil.isEmpty(p)){
                        					new GetPhotoTask().execute(p);
                        				}
                        			}else if("taskID".equals(name)){
                        				taskid=parser.nextText();
                        			}else if("reserveTime".equals(name)){
                        				time.setText(parser.nextText());
                        			}else if("riderPhone".equals(name)){
                        				// The driver view shows the call button unconditionally
                        				// after parsing, so it is not toggled here.
                        				phone=parser.nextText();
                        			}else if("fromAddress".equals(name)){
                        				TextView from=(TextView)findViewById(R.id.more_realtime_history_detail_from);
                        				String f=parser.nextText();
                        				from.setText(String.format(getResources().getString(R.string.more_history_list_from_text), f));
                        			}else if("toAddress".equals(name)){
                        				TextView goto1=(TextView)findViewById(R.id.more_realtime_history_detail_to);
                        				String t=parser.nextText();
                        				goto1.setText(String.format(getResources().getString(R.string.more_history_list_goto_text), t));
                        			}else if("remark".equals(name)){
                        				remarks.append("\n").append(parser.nextText());
                        			}else if("notes".equals(name)){
                        				String n=parser.nextText();
                        				if(!StringUtil.isEmpty(n)){
                        					notes=n;
                        				}
                        			}else if("status".equals(name)){
                        				// A status nested inside a reserveTaxi element is skipped.
                        				// Only the outer one is kept.
                        				if(markstatus==0){
                        					status=parser.nextText();
                        				}
                        			}else if("riderID".equals(name)){
                        			}else if("riderFirstName".equals(name)){
                        				pername=pername+parser.nextText();
                        			}else if("riderLastName".equals(name)){
                        				pername=pername+parser.nextText();
                        			}else if("reportType".equals(name)){
                        				reporttype=parser.nextText();
                        			}else if("report".equals(name)){
                        				marknotes=1;
                        			}else if("reserveTaxi".equals(name)){
                        				markstatus=1;
                        			}
                    			}
                    		}
                            break; 
                        case XmlPullParser.END_TAG:
                    		if("report".equals(name)){
                    			marknotes=0;
                    		}
                    		// markstatus is cleared only for the driver type, the same type that
                    		// sets it.
                    		if(MoreHistoryListActivity.type.equals("carpooldriver")){
                    			if("reserveTaxi".equals(name)){
	                    			markstatus=0;
	                    		}
                    		}
                            break; 
                    }
                    // Advances past the current event. After a nextText it moves past that
                    // element's end tag.
                    event = parser.next(); 
                }
            }catch (Exception e) {
            	// Anything set before the failure stays on screen, and the code below still
            	// applies whatever values were gathered.
            	Log.e(TAG,"requestfinished"+e.getMessage());
            } 
            
            if(MoreHistoryListActivity.type.equals("carpoolrider")){
    			// Status 4 is cancelled and 5 is overdue. For example, status "4" with pername
    			// "AB" shows the cancelled label plus the formatted driver name and shows photo
    			// and call. With no name it shows only the label and greys out notes and
    			// complaint.
    			if("4".equals(status)){
	    			if(!StringUtil.isEmpty(pername)){
	    				name.setText(getResources().getString(R.string.more_history_list_carpool_cancled)+" "+String.format(getResources().getString(R.string.more_history_list_driver_name), pername));
	    				photo.setVisibility(View.VISIBLE);
	    				call.setVisibility(View.VISIBLE);
	    				haslost=false;
	    			}else{
	    				name.setText(R.string.more_history_list_carpool_cancled);
	    				effective=false;
	    				complainbtn.setTextColor(getResources().getColor(R.color.more_history_bottom_dark_gray));
	    				setnotesbtn.setTextColor(getResources().getColor(R.color.more_history_bottom_dark_gray));
	    				
	    			}
	    			// The lost button is greyed for every cancelled or overdue trip, whichever
	    			// inner branch ran.
	    			lostbtn.setTextColor(getResources().getColor(R.color.more_history_bottom_dark_gray));
	    		}else if("5".equals(status)){
	    			if(!StringUtil.isEmpty(pername)){
	    				name.setText(getResources().getString(R.string.more_history_list_carpool_overdued)+" "+String.format(getResources().getString(R.string.more_history_list_driver_name), pername));
	    				photo.setVisibility(View.VISIBLE);
	    				call.setVisibility(View.VISIBLE);
	    				haslost=false;
	    			}else{
	    				name.setText(R.string.more_history_list_carpool_overdued);
	    				effective=false;
	    				complainbtn.setTextColor(getResources().getColor(R.color.more_history_bottom_dark_gray));
	    				setnotesbtn.setTextColor(getResources().getColor(R.color.more_history_bottom_dark_gray));
	    			}
	    			lostbtn.setTextColor(getResources().getColor(R.color.more_history_bottom_dark_gray));
	    		}else if("3".equals(status)){
	    			// For status 3 the driver's name, photo and call button are shown with no
	    			// status prefix. Other statuses leave the name line unset.
	    			photo.setVisibility(View.VISIBLE);
    				call.setVisibility(View.VISIBLE);
	    			name.setText(String.format(getResources().getString(R.string.more_history_list_driver_name), pername));
	    		}
    			// Rider report types 1 to 4 select entries 0 to 3 of complain_for_rider. For
    			// example "3" shows has_complain followed by entry 2.
    			if("1".equals(reporttype)){
    				complaintype.setVisibility(View.VISIBLE);
    				complaintype.setText(getResources().getString(R.string.has_complain)+getResources().getStringArray(R.array.complain_for_rider)[0]);
    			}else if("2".equals(reporttype)){
    				complaintype.setVisibility(View.VISIBLE);
    				complaintype.setText(getResources().getString(R.string.has_complain)+getResources().getStringArray(R.array.complain_for_rider)[1]);
    			}else if("3".equals(reporttype)){
    				complaintype.setVisibility(View.VISIBLE);
    				complaintype.setText(getResources().getString(R.string.has_complain)+getResources().getStringArray(R.array.complain_for_rider)[2]);
    			}else if("4".equals(reporttype)){
    				complaintype.setVisibility(View.VISIBLE);
    				complaintype.setText(getResources().getString(R.string.has_complain)+getResources().getStringArray(R.array.complain_for_rider)[3]);
    			}
    		}else{
    			// For the driver view, photo and call are shown whatever the status.
    			photo.setVisibility(View.VISIBLE);
				call.setVisibility(View.VISIBLE);
    			// Status 2 shows the plain rider name. Any other value, including none, gets the
    			// cancelled prefix.
    			if("2".equals(status)){
    				name.setText(String.format(getResources().getString(R.string.more_history_list_rider_name), pername));
    			}else{
    				name.setText(getResources().getString(R.string.more_history_list_carpool_cancled)+" "+String.format(getResources().getString(R.string.more_history_list_rider_name), pername));
    			}
    			// Driver report types 2 to 5 map to entries 0 to 3 of complain_for_driver. For
    			// example "4" gives entry 2. Type 1 shows no label here.
    			if("2".equals(reporttype)){
    				complaintype.setVisibility(View.VISIBLE);
    				complaintype.setText(getResources().getString(R.string.has_complain)+getResources().getStringArray(R.array.complain_for_driver)[0]);
    			}else if("3".equals(reporttype)){
    				complaintype.setVisibility(View.VISIBLE);
    				complaintype.setText(getResources().getString(R.string.has_complain)+getResources().getStringArray(R.array.complain_for_driver)[1]);
    			}else if("4".equals(reporttype)){
    				complaintype.setVisibility(View.VISIBLE);
    				complaintype.setText(getResources().getString(R.string.has_complain)+getResources().getStringArray(R.array.complain_for_driver)[2]);
    			}else if("5".equals(reporttype)){
    				complaintype.setVisibility(View.VISIBLE);
    				complaintype.setText(getResources().getString(R.string.has_complain)+getResources().getStringArray(R.array.complain_for_driver)[3]);
    			}
    		}
            // Any non-empty type blocks a new complaint, even one with no label above, such as "1"
            // in the driver view.
            if(!StringUtil.isEmpty(reporttype)){
            	hascomplain=true;
            	complainbtn.setTextColor(getResources().getColor(R.color.more_history_bottom_dark_gray));
    		}
            if(!StringUtil.isEmpty(notes)){
    			this.note.setText(notes);
    			this.note.setVisibility(View.VISIBLE);
    		}
            // The format string gets the whole buffer, leading newline included.
            if(!StringUtil.isEmpty(remarks.toString())){
    			remark.setText(String.format(getResources().getString(R.string.more_history_detail_note_string), remarks.toString()));
    			remark.setVisibility(View.VISIBLE);
    		}
            
            // Shown only at the end of a parse, so the error path and requestFail keep it hidden.
            findViewById(R.id.more_realtime_history_detail_relativelayout).setVisibility(View.VISIBLE);
		}
	
	
	}

	public void requestFail(String srcString) {
		// Shows the same timeout or system error dialog as an unrecognised reply. OK ends the
		// screen.
		hiddenProgressDialog();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(MoreCarpoolHistoryDetailActivity.this);
		builder.setTitle(R.string.remind);
		builder.setMessage(R.string.request_time_out_or_system_error);
    	builder.setPositiveButton(R.string.sure,
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			
    			finish();
    		}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
	}
	
	/**
	 * Downloads and decodes an image synchronously, so it must run off the main thread, as
	 * GetPhotoTask does.
	 */
	private Bitmap gethttpbitmap(String url){
    	Bitmap bitmap=null;
		try {
		    URL myFileURL;
		    
		    myFileURL = new URL(url);
		    
		    HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();
		    // The connect and read timeouts are 6000 ms each. Any failure is logged and leaves the
		    // result null.
		    conn.setConnectTimeout(6000);
		    conn.setReadTimeout(6000);
		    conn.setDoInput(true);
		    conn.setUseCaches(false);
		    InputStream is = conn.getInputStream();
		    // decodeStream returns null when the bytes can't be decoded, so the result may be null
		    // even without an exception.
		    bitmap = BitmapFactory.decodeStream(is);
		    is.close();
		} catch (Exception e) {
		    Log.e(TAG,"gethttpbitmap");
		}
		return bitmap;
    }

	/**
	 * Inner class, so it can reach the photo view and gethttpbitmap. Only the first parameter is
	 * used as the URL.
	 */
	private class GetPhotoTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			return gethttpbitmap(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Runs on the main thread. A null bitmap from a failed download clears the image.
			photo.setImageBitmap(bitmap);
		}
	}
}
