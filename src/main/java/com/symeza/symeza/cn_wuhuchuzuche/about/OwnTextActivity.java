/*
 * Shows a titled, scrollable block of text chosen by the INTENT_TYPE extra, with a back button
 * that finishes the screen. The cancellation, user-agreement and safety texts are format strings
 * with a fixed name filled in; the union message is shown as stored.
 */
package com.symeza.symeza.cn_wuhuchuzuche.about;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;

public class OwnTextActivity extends BaseActivity implements View.OnClickListener{
  /**
   * Key of the string extra that selects which title and text to show.
   */
  public static final String INTENT_TYPE="INTENT_TYPE";
  private TextView title;
  private TextView text;
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.own_textview);
    backbtn=(Button)findViewById(R.id.header_item_left_btn);
    backbtn.setOnClickListener(this);
    backbtn.setOnTouchListener(this);
    backbtn.setVisibility(View.VISIBLE);
    // The right header button is hidden but keeps its space.
    findViewById(R.id.header_item_right_btn).setVisibility(View.INVISIBLE);
    title=(TextView)findViewById(R.id.header_item_title_text);
    text=(TextView)findViewById(R.id.owm_textview_text);
    // Lets the TextView scroll its own content when the text is longer than the view.
    text.setMovementMethod(ScrollingMovementMethod.getInstance()) ;   
    String type=getIntent().getStringExtra(INTENT_TYPE);
    // USER_PROTOCAL and userprotocalmore produce identical screens. A type that matches no branch
    // leaves the title and text as the layout defines them.
    if(type.equals(AboutActivity.ABOUT_CANCLE_TYPE)){
      title.setText(R.string.about_cancle_policy_button_text);
      // String.format puts the fixed name into the resource string's placeholder.
      text.setText(String.format(getResources().getString(R.string.cancle_policy_mes),"芜湖出租车"));
    }else if(type.equals("USER_PROTOCAL")) {
      title.setText(R.string.joinin_first_step_user_protocal);
      text.setText(String.format(getResources().getString(R.string.user_protocal_mes_format),"芜湖出租车"));
    } else if(type.equals("userprotocalmore")) {
      title.setText(R.string.joinin_first_step_user_protocal);
      text.setText(String.format(getResources().getString(R.string.user_protocal_mes_format),"芜湖出租车"));
    } else if(type.equals(AboutActivity.ABOUT_SAFETY_TYPE)) {
      title.setText(R.string.about_safe_need_to_know_button_text);
      text.setText(String.format(getResources().getString(R.string.safety_instruction),"芜湖出租车"));
    }else if(type.equals("unionmessage")) {
      title.setText(R.string.more_about_symeza_union_mes);
      text.setText(R.string.more_symeza_union_message);
    }
      
  }
  
  private Button backbtn;
  @Override
  public void onClick(View v) {
    if(v instanceof Button){
      Button b=(Button)v;
      if(backbtn==b){
        finish();
      }
    }
  }
}
