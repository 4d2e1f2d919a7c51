/*
 * Shows the about screen: a header with a back button and title, a four-row list of help topics
 * from AboutListAdapter, and two buttons for the safety and cancellation texts. Tapping a row
 * opens JoinInFirstActivity or AboutLeaderController with a topic key. The two buttons open
 * OwnTextActivity with their own key, and the back button finishes the screen. This activity is
 * the listener for every control, so clicks are told apart by comparing the clicked view with the
 * stored fields.
 */
package com.symeza.symeza.cn_wuhuchuzuche.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.joinin.JoinInFirstActivity;

public class AboutActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
  private AboutListAdapter alAdapter;
  private ListView aboutlist;
  private ImageButton backbtn;
  private ImageButton refresh;
  private TextView title;
  private Button safetyinstructionbtn;
  private Button canclepolicybtn;
  
  /**
   * Topic keys sent as the value of the type extra; the receiving activity compares them with
   * equals, so the strings must match exactly.
   */
  public static final String ABOUT_APPOINT_TYPE="ABOUT_APPOINT_TYPE";
  public static final String ABOUT_CARPOOL_TYPE="ABOUT_CARPOOL_TYPE";
  public static final String ABOUT_ONLINE_TYPE="ABOUT_ONLINE_TYPE";
  public static final String ABOUT_REALTIME_TYPE="ABOUT_REALTIME_TYPE";
  public static final String ABOUT_ARROUND_TYPE="ABOUT_ARROUND_TYPE";
  public static final String ABOUT_SAFETY_TYPE="ABOUT_SAFETY_TYPE";
  public static final String ABOUT_CANCLE_TYPE="ABOUT_CANCLE_TYPE";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_message);
    backbtn = (ImageButton) findViewById(R.id.header_picitem_left_btn);
    refresh = (ImageButton) findViewById(R.id.header_picitem_right_pic_btn);
    title = (TextView) findViewById(R.id.header_picitem_title_text);
    
    safetyinstructionbtn=(Button) findViewById(R.id.user_protocal_button);
    canclepolicybtn=(Button) findViewById(R.id.cancle_policy_button);
    // INVISIBLE rather than GONE keeps the unused right slot's space in the header layout.
    refresh.setVisibility(View.INVISIBLE);
    title.setText(R.string.about_title);
		aboutlist = (ListView) findViewById(R.id.about_message_listview);
		alAdapter = new AboutListAdapter(this);
		// Must be set before the list draws rows, because the adapter's getView reads its string
		// arrays through this activity.
		alAdapter.setActivity(this);
		aboutlist.setAdapter(alAdapter);
		aboutlist.setOnItemClickListener(this);
    backbtn.setOnClickListener(this);
    safetyinstructionbtn.setOnClickListener(this);
    canclepolicybtn.setOnClickListener(this);
	}
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    Intent i=new Intent();
    // Position is the row index from the four-row adapter. Row 1 sends the online key, which
    // AboutLeaderController shows as three pages, and positions past 3 do nothing.
    switch(position){
      case 0:
        //如何加入
        i.setClass(getApplicationContext(), JoinInFirstActivity.class);
        startActivity(i);
        break;
      case 1:
        i.setClass(getApplicationContext(), AboutLeaderController.class);
        //实时预约查询教程；
        i.putExtra(AboutLeaderController.INTENT_TYPE, ABOUT_ONLINE_TYPE);
        startActivity(i);
        break;
      case 2:
        //拼车教程
        i.setClass(getApplicationContext(), AboutLeaderController.class);
        i.putExtra(AboutLeaderController.INTENT_TYPE, ABOUT_CARPOOL_TYPE);
        startActivity(i);
        
        break;
      case 3:
        //周边服务教程
        i.setClass(getApplicationContext(), AboutLeaderController.class);
        i.putExtra(AboutLeaderController.INTENT_TYPE, ABOUT_ARROUND_TYPE);
        startActivity(i);
        break;
      default:
        break;
    }
  }
  @Override
  public void onClick(View v) {
    // ImageButton does not extend Button, so at most one of the two type checks passes for a given
    // view.
    if(v instanceof Button){
      Intent intent;
      Button b=(Button)v;
      if(safetyinstructionbtn==b){
        intent=new Intent(getApplicationContext(),OwnTextActivity.class);
        intent.putExtra(OwnTextActivity.INTENT_TYPE, ABOUT_SAFETY_TYPE);
        startActivity(intent);
      }else if(canclepolicybtn==b){
        intent=new Intent(getApplicationContext(),OwnTextActivity.class);
        intent.putExtra(OwnTextActivity.INTENT_TYPE, ABOUT_CANCLE_TYPE);
        startActivity(intent);
      }
    }
    if(v instanceof ImageButton){
      ImageButton ib=(ImageButton)v;
      if(backbtn==ib){
        finish();
      }
      
    }
  }
}
