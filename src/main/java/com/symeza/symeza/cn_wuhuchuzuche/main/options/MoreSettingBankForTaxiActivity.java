/*
 * Collects four bank details (bank name, account name, card id, bank place) and submits them.
 * onCreate binds the header and the four edit fields. The submit branch of onClick trims each
 * field, checks them in order and calls sendAddBankRequest only when all four are filled. That
 * method shows a progress dialog and starts SettingBankForTaxiTask with this activity as delegate,
 * so the outcome comes back through requestFinished or requestFail.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.options;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.ClearBankForTaxiTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.SendGetBankForTaxiTask;
import com.symeza.symeza.cn_wuhuchuzuche.main.options.task.SettingBankForTaxiTask;

import java.util.HashMap;
import java.util.Map;

public class MoreSettingBankForTaxiActivity extends BaseActivity implements View.OnClickListener, HttpRequestDelegate{

    private Button backBtn;
    private TextView titletext;    
    /**
     * Header right button labelled with the cancel string; onCreate leaves it INVISIBLE.
     */
    private Button clearBtn; //取消按钮
    private Button subBtn; //确定按钮
    private Button selectbankBtn; 

    private EditText banknameEditText;
    private EditText accountnameEditText;
    private EditText cardidEditText;
    private EditText bankplaceEditText;
    
    /**
     * Trimmed copies of the four inputs, refilled in onClick each time submit is pressed.
     */
    private String bankname;
    private String accountname;
    private String cardid;
    private String bankplace;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_setting_bank_layout);

        backBtn = (Button) findViewById(R.id.header_item_left_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        
        titletext = (TextView)findViewById(R.id.header_item_title_text);
        titletext.setText(R.string.more_setting_bank_title);
        
        clearBtn = (Button)findViewById(R.id.header_item_right_btn);
        clearBtn.setText(R.string.cancle);
        clearBtn.setOnClickListener(this);
        
        subBtn = (Button)findViewById(R.id.more_setting_bank_layout_button);
        subBtn.setOnClickListener(this);
        
        selectbankBtn = (Button)findViewById(R.id.bank_name_button);
        selectbankBtn.setOnClickListener(this);
        
        banknameEditText = (EditText)findViewById(R.id.bank_name_edit);
        accountnameEditText = (EditText)findViewById(R.id.account_name_edit);
        cardidEditText = (EditText)findViewById(R.id.card_id_edit);
        bankplaceEditText = (EditText)findViewById(R.id.bank_place_edit);
        
        // INVISIBLE keeps the header's spacing while the button can be neither seen nor pressed.
        clearBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows a progress dialog, then starts SendGetBankForTaxiTask, whose outcome arrives through
     * the delegate methods below.
     */
    private void sendGetBankRequest(){
        showProgressDialogWithMessage(R.string.prompt, R.string.more_setting_bank_send_get_mes);
        
        String url = SymeZaUtil.getFullUrl("");
        Map<String,String> map = new HashMap<String,String>();
        
        SendGetBankForTaxiTask task = new SendGetBankForTaxiTask(url,map,"SendGetBankForTaxiTask",false);
        task.delegate = this;
        task.execute("");
    }
    
    /**
     * Starts ClearBankForTaxiTask without showing a progress dialog first.
     */
    private void sendClearBankRequest(){
        String url = SymeZaUtil.getFullUrl("");
        Map<String,String> map = new HashMap<String,String>();
        
        ClearBankForTaxiTask task = new ClearBankForTaxiTask(url,map,"ClearBankForTaxiTask",false);
        task.delegate = this;
        task.execute("");
    }
    
    
    @Override
    public void onClick(View v) {
        if(v instanceof Button){
            Button b = (Button)v;
            if(backBtn == b){
                finish();
            }else if(selectbankBtn == b){
                // bank selection has no action yet
            }else if(subBtn == b ){
                
                // Each input is trimmed, so a field of only spaces counts as empty. The first
                // empty field in the order bank name, account name, card id, bank place gets its
                // own alert and later ones are not checked: with only the card id blank, the alert
                // is the card id error.
                bankname = banknameEditText.getText().toString().trim();
                accountname = accountnameEditText.getText().toString().trim();
                cardid = cardidEditText.getText().toString().trim();
                bankplace = bankplaceEditText.getText().toString().trim();
                
                if(StringUtil.isEmpty(bankname)){
                    showAlertWithMessage(R.string.more_setting_bank_bankname_error);
                }else if(StringUtil.isEmpty(accountname)){
                    showAlertWithMessage(R.string.more_setting_bank_accountname_error);
                }else if(StringUtil.isEmpty(cardid)){
                    showAlertWithMessage(R.string.more_setting_bank_cardid_error);
                }else if(StringUtil.isEmpty(bankplace)){
                    showAlertWithMessage(R.string.more_setting_bank_bankplace_error);
                }else{
                    sendAddBankRequest();
                }
            }
        }
    }
    
    private void sendAddBankRequest(){
        showProgressDialogWithMessage(R.string.prompt, R.string.more_setting_bank_send_add_mes);
        
        String url = SymeZaUtil.getFullUrl("");
        Map<String,String> map = new HashMap<String,String>();
        map.put("", "");
        SettingBankForTaxiTask task = new SettingBankForTaxiTask(url,map,"SettingBankForTaxiTask");
        task.delegate = this;
        task.execute("");
    }
    
    
    @Override
    public void requestFinished(String requestEvent, String result) {
        
        
        
    }

    @Override
    public void requestFail(String requestEvent) {
        hiddenProgressDialog();
        showTimeoutOrSystemError();
    }
    
    
}
