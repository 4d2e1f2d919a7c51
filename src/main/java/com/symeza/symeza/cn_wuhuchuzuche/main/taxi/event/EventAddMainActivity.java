/*
 * Shows a menu of four event kinds, sends the driver to the matching form and closes itself. The
 * rider button opens EventAddWorkActivity. The traffic-jam, accident and road-closed buttons all
 * open EventAddTrafficActivity and differ only in the "addtraffictype" extra, which that form
 * reads to pick its visible section and request fields.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;

public class EventAddMainActivity extends BaseActivity implements
		View.OnClickListener {

	private Button backbtn;
	private TextView titletext;

	private Button hasriderbtn;
	private Button trafficjambtn;
	private Button accidentbtn;
	private Button roadclosedbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_add_main_view);
		backbtn = (Button) findViewById(R.id.header_item_left_btn);
		backbtn.setOnClickListener(this);
		backbtn.setVisibility(View.VISIBLE);
		findViewById(R.id.header_item_right_btn).setVisibility(View.INVISIBLE);
		titletext = (TextView) findViewById(R.id.header_item_title_text);
		titletext.setText(R.string.event_add_title);
		
		hasriderbtn = (Button)findViewById(R.id.event_main_has_rider_button);
		hasriderbtn.setOnClickListener(this);
		trafficjambtn = (Button)findViewById(R.id.event_main_traffic_jam_button);
		trafficjambtn.setOnClickListener(this);
		accidentbtn = (Button)findViewById(R.id.event_main_accident_button);
		accidentbtn.setOnClickListener(this);
		roadclosedbtn = (Button)findViewById(R.id.event_main_road_closed_button);
		roadclosedbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only Buttons register this listener, so the instanceof check just guards the cast, and
		// each branch compares by reference with the stored fields.
		if (v instanceof Button) {
			Button b = (Button) v;
			if (backbtn == b) {
				finish();
			}else if(hasriderbtn == b){
				Intent i = new Intent(getApplicationContext(),EventAddWorkActivity.class);
				// finish() runs before startActivity, so this menu leaves the back stack.
				// CLEAR_TOP removes any activities above an existing instance of the form.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(i);
			}else if(trafficjambtn == b){
				Intent i = new Intent(getApplicationContext(),EventAddTrafficActivity.class);
				// The key literal must equal EventAddTrafficActivity.ADD_TRAFFIC_TYPE, because the
				// form calls equals on the value it reads, so the extra has to be present.
				i.putExtra("addtraffictype", EventAddTrafficActivity.TRAFFIC_JAM_TYPE);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(i);
			}else if(accidentbtn == b){
				Intent i = new Intent(getApplicationContext(),EventAddTrafficActivity.class);
				i.putExtra("addtraffictype", EventAddTrafficActivity.ACCIDENGT_TYPE);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(i);
			}else if(roadclosedbtn == b){
				Intent i = new Intent(getApplicationContext(),EventAddTrafficActivity.class);
				i.putExtra("addtraffictype", EventAddTrafficActivity.ROAD_CLOSED_TYPE);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				finish();
				startActivity(i);
			}
		}
	}
}
