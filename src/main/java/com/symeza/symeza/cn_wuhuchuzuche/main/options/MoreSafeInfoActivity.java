/*
 * Lets the user edit two emergency email addresses and open the change-password and change-phone
 * screens. onCreate binds the views, fills both addresses from SymeZaUtil.userModel, and hides the
 * extra sections when the launching intent carries TYPE "1". The submit branch of onClick cleans
 * and checks the addresses, stores them in family and friend, and calls sendSaveemailRequest. That
 * method starts a SaveEmergencyEmailTask with this activity as delegate. Only a success reply in
 * requestFinished copies the stored values into userModel.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.SaveEmergencyEmailTask;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoreSafeInfoActivity extends BaseActivity implements View.OnClickListener, HttpRequestDelegate{
    /**
     * Intent extra key read in onCreate; the value "1" hides both layout sections and the two
     * texts, while any other value or none keeps the full screen.
     */
    public static final String TYPE="type";
    
    private Button backbtn;
    private Button subemailbtn;
    private Button intentchangepasswordbtn;
    private Button intentchangephonebtn;
    private EditText familyemail;
    private EditText friendemail;
    private TextView safetitletext;
    /**
     * Last submitted values, set in onClick before the request and read again in requestFinished,
     * so the success branch saves exactly what was sent even if the edit fields change while
     * waiting.
     */
    private String family;
    private String friend;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_safe_info);
        
        safetitletext = (TextView)findViewById(R.id.header_item_title_text);
        
        familyemail = (EditText)findViewById(R.id.more_safe_info_family_email_edit);
        
        friendemail = (EditText)findViewById(R.id.more_safe_info_friend_email_edit);
        
        
        backbtn = (Button)findViewById(R.id.header_item_left_btn);
        
        // Submission uses the third right-hand header button; the standard right button is set
        // INVISIBLE below, which keeps its space in the header.
        subemailbtn = (Button)findViewById(R.id.header_item_right_btn_3);
        subemailbtn.setVisibility(View.VISIBLE);
        
        View signbtn = findViewById(R.id.header_item_right_btn);
        signbtn.setVisibility(View.INVISIBLE);
        
        intentchangepasswordbtn = (Button)findViewById(R.id.more_safe_info_change_password);
        intentchangephonebtn = (Button)findViewById(R.id.more_safe_info_change_phone);
        
        backbtn.setOnClickListener(this);
        subemailbtn.setOnClickListener(this);
        intentchangepasswordbtn.setOnClickListener(this);
        intentchangephonebtn.setOnClickListener(this);
        
        // This class declares only OnClickListener and HttpRequestDelegate, so it gets
        // View.OnTouchListener from its supertypes.
        backbtn.setOnTouchListener(this);
        subemailbtn.setOnTouchListener(this);
        
        //Set state
        backbtn.setVisibility(View.VISIBLE);
        safetitletext.setText(R.string.more_safe_info_title_text);
        subemailbtn.setText(R.string.Submit);
        // With no userModel both fields keep their layout text; a save confirmed in
        // requestFinished is what these calls show on the next visit.
        if(SymeZaUtil.userModel!=null){
            familyemail.setText(SymeZaUtil.userModel.getEmergencyEmail1());
            friendemail.setText(SymeZaUtil.userModel.getEmergencyEmail2());
        }
        
        String intenttype = getIntent().getStringExtra(TYPE);
        // "1".equals keeps a missing extra (null) on the full screen; GONE removes the two layouts
        // from the flow, while INVISIBLE keeps the texts' space.
        if("1".equals(intenttype)){
            findViewById(R.id.more_safe_info_layout1).setVisibility(View.GONE);
            findViewById(R.id.more_safe_info_layout2).setVisibility(View.GONE);
            findViewById(R.id.more_safe_info_text1).setVisibility(View.INVISIBLE);
            findViewById(R.id.more_safe_info_text2).setVisibility(View.INVISIBLE);
        }
    }   
    @Override
    public void onClick(View v) {
        if(v instanceof Button){
            Button b = (Button)v;
            if(backbtn == b){
                finish();
            }else if(subemailbtn == b){
                family = StringUtil.replaceAllBlank(familyemail.getText().toString());
                friend = StringUtil.replaceAllBlank(friendemail.getText().toString());
                // At least one address is required: both blank shows the limit alert and sends
                // nothing.
                if(StringUtil.isEmpty(family)&&StringUtil.isEmpty(friend)){
                    showAlertWithMessage(R.string.more_safe_info_save_email_limit);
                }else{
                    boolean erroremail = false;
                    Pattern pattern;
                    Matcher matcher;
                    if(!StringUtil.isEmpty(family)){
                        pattern = Pattern.compile("\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b");
                        matcher = pattern.matcher(family);
                        if(!matcher.matches()){
                            erroremail = true;
                        }
                    }
                    if(!StringUtil.isEmpty(friend)){
                        pattern = Pattern.compile("\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b");
                        matcher = pattern.matcher(friend);
                        if(!matcher.matches()){
                            erroremail = true;
                        }
                    }
                    
                    if(erroremail){
                        showAlertWithMessage(R.string.join_in_error_phone_format_wrong);
                    }else{
                        //send save email request;
                        sendSaveemailRequest();
                    }
                    
                }
                
            }else if(intentchangepasswordbtn==b){
                //start changePasswordActivity;
                Intent intent = new Intent(getApplicationContext(),MoreChangePasswordActivity.class);
                startActivity(intent);
            }else if(intentchangephonebtn == b){
                Intent intent = new Intent(getApplicationContext(),MoreChangePhoneActivity.class);
                intent.putExtra("CHANGE_PHONE","NORMAL_CHANGE");
                startActivity(intent);
            }
        }   
    }
    
    /**
     * Precondition: SymeZaUtil.userModel must be non-null, since its key is read without a check.
     * The task runs asynchronously, and both delegate callbacks hide the dialog shown here.
     */
    private void sendSaveemailRequest(){
        showProgressDialogWithMessage(R.string.prompt,R.string.more_safe_info_save_email_mes);
        
        String url = SymeZaUtil.getFullUrl("/mobileapp/saveEmergencyEmail.do");
        Map<String,String> map = new HashMap<String,String>();
        map.put("key",SymeZaUtil.userModel.getKey());
        map.put("emergencyEmail1",family);
        map.put("emergencyEmail2",friend);
        
        SaveEmergencyEmailTask task = new SaveEmergencyEmailTask(url,map,"SaveEmergencyEmailTask");
        task.delegate = this;
        task.execute("");
        
    }
    
    
    
    /**
     * Only one task starts here, so requestEvent is not checked. Success means the raw reply
     * contains global.success after its first character; anything else shows the generic error.
     */
    @Override
    public void requestFinished(String requestEvent, String result) {
        hiddenProgressDialog();
        if(result.indexOf("global.success")>0){
            
            SymeZaUtil.userModel.setEmergencyEmail1(family);
            SymeZaUtil.userModel.setEmergencyEmail2(friend);
            showMessage(R.string.more_safe_info_save_email_success_mes,Toast.LENGTH_LONG);
        }else{
            showTimeoutOrSystemError();
        }
    }
    @Override
    public void requestFail(String requestEvent) {
        hiddenProgressDialog();
        showTimeoutOrSystemError();
    }
}
