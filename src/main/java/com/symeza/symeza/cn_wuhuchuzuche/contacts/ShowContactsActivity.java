/*
 * Lets the user pick phone numbers from the contacts and opens the SMS app addressed to them with
 * a prepared message. onCreate builds the layout in code, shows a progress dialog and starts
 * GetContactsTask. That task reads every phone row off the main thread into phones and a parallel
 * list of labels, and its onPostExecute closes the dialog and shows the labels in a
 * multiple-choice list. Because phones and the rows are filled in the same order, row i stands for
 * phones.get(i), and sendSms relies on this.
 */
package com.symeza.symeza.cn_wuhuchuzuche.contacts;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;

/**
 * 通过短信把软件(或事件)推荐给通讯录里的好友.
 */
public class ShowContactsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 短信内容, 为空时用默认的推荐内容
	 */
	public static String smsMes;

	private ListView listView;
	private Button selectAllBtn;
	private Button disselectAllBtn;
	private Button sendBtn;

	/**
	 * Filled on the background thread and index-aligned with the adapter's rows.
	 */
	private List<String> phones = new ArrayList<String>();

	private String mes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取出后清空, 下次推荐不会带上上一次的事件内容
		mes = smsMes;
		smsMes = null;
		if (mes == null) {
			mes = getString(R.string.recommend_sms_mes);
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(R.string.recommend_title_text);
		root.addView(title);
		TextView tip = new TextView(this);
		tip.setText(R.string.recommend_selectcontact_tip);
		root.addView(tip);
		LinearLayout buttons = new LinearLayout(this);
		selectAllBtn = new Button(this);
		selectAllBtn.setText(R.string.recommend_selectall_btn_text);
		selectAllBtn.setOnClickListener(this);
		buttons.addView(selectAllBtn);
		disselectAllBtn = new Button(this);
		disselectAllBtn.setText(R.string.recommend_disselectall_btn_text);
		disselectAllBtn.setOnClickListener(this);
		buttons.addView(disselectAllBtn);
		sendBtn = new Button(this);
		sendBtn.setText(R.string.confirm);
		sendBtn.setOnClickListener(this);
		buttons.addView(sendBtn);
		root.addView(buttons);
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// A height of 0 with weight 1 lets the list take the space left below the buttons.
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
		setContentView(root);

		showProgressDialogWithMessage(R.string.prompt, R.string.recommend_getcontact_progress_mes);
		new GetContactsTask().execute("");
	}

	@Override
	public void onClick(View v) {
		if (v == selectAllBtn) {
			setAllChecked(true);
		} else if (v == disselectAllBtn) {
			setAllChecked(false);
		} else if (v == sendBtn) {
			sendSms();
		}
	}

	private void setAllChecked(boolean checked) {
		// Uses listView.getCount, so it acts only on rows already in the adapter.
		for (int i = 0; i < listView.getCount(); i++) {
			listView.setItemChecked(i, checked);
		}
	}

	/**
	 * 把选中的号码交给短信程序发送
	 */
	private void sendSms() {
		StringBuilder to = new StringBuilder();
		for (int i = 0; i < phones.size(); i++) {
			if (listView.isItemChecked(i)) {
				// Numbers are joined with ';' into one smsto: address; two picks give, for
				// example, "smsto:123;456".
				if (to.length() > 0) {
					to.append(';');
				}
				to.append(phones.get(i));
			}
		}
		// When nothing is picked the tip is shown again and the activity stays open.
		if (to.length() == 0) {
			showAlertWithMessage(R.string.recommend_selectcontact_tip);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
		intent.putExtra("sms_body", mes);
		startActivity(intent);
		finish();
	}

	private class GetContactsTask extends AsyncTask<String, Integer, List<String>> {

		@Override
		protected List<String> doInBackground(String... params) {
			List<String> items = new ArrayList<String>();
			Cursor c = null;
			try {
				// Each phone row becomes one item, so a contact with two numbers appears twice;
				// rows come sorted by display name.
				c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
						null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				while (c != null && c.moveToNext()) {
					String name = c.getString(0);
					String phone = c.getString(1);
					// Rows without a number are skipped for both lists, which keeps the lists
					// aligned.
					if (phone == null) {
						continue;
					}
					phones.add(phone);
					items.add((name == null ? "" : name) + "  " + phone);
				}
			} catch (Exception e) {
				if (SymeZaUtil.isDebug) {
					Log.e(TAG, "read contacts error", e);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<String> items) {
			hiddenProgressDialog();
			listView.setAdapter(new ArrayAdapter<String>(ShowContactsActivity.this,
					android.R.layout.simple_list_item_multiple_choice, items));
		}
	}
}
