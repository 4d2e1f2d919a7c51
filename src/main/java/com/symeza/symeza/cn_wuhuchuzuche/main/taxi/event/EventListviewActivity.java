/*
 * Shows nearby events in two tabs, a work list (category 1) and a traffic list (category 2), each
 * fetched from the same server endpoint and parsed from XML. Tab clicks, the refresh button,
 * onCreate and onResume all go through selectWorkButton or selectTrafficButton. These highlight
 * the tab and start a request for page 1. The reply comes back to requestFinished, or to
 * requestFail on error, keyed by task name. There it replaces that tab's list and refreshes the
 * adapter. The static currenttype decides which tab is shown and which list item clicks read, and
 * a per-tab returned flag allows only one pending request per tab.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.HttpRequestDelegate;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.event.model.RealtimeEventModel;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Acts as its own click listener, its own item-click listener and the delegate that both request
 * tasks call back with their result.
 */
public class EventListviewActivity extends BaseActivity implements
		View.OnClickListener, HttpRequestDelegate, AdapterView.OnItemClickListener {
	private ListView eventlistview;
	private EventListviewAdpter eventlistviewadpter;
	private Button addeventbtn;
	private ImageButton refreshbtn;
	private TextView titletext;
	private Button workbtn;
	private Button trafficbtn;
	/**
	 * 0 means the work tab and 1 the traffic tab. Because it is static, the last chosen tab
	 * outlives this instance and decides which tab the next onCreate opens.
	 */
	public static int currenttype = 0;
	private Bitmap yellowBitmap;
	private Bitmap blueBitmap;
	private List<RealtimeEventModel> worklist;
	private List<RealtimeEventModel> trafficlist;
	private int workcurrentpage;
	private int workmaxpage;
	private int trafficcurrentpage;
	private int trafficmaxpage;
	/**
	 * True while no request of that tab is pending. Each is set false just before a request is
	 * sent and back to true in requestFinished or requestFail.
	 */
	private boolean workreturned = true;
	private boolean trafficreturned = true;

	/**
	 * When true at onResume, the current tab reloads once and the flag is cleared, so one change
	 * causes one reload.
	 */
	public static boolean haschange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_list_view);
		titletext = (TextView) findViewById(R.id.header_item_title_text);
		titletext.setText(R.string.event);
		addeventbtn = (Button) findViewById(R.id.header_item_right_btn);
		addeventbtn.setText(R.string.event_add_title);
		refreshbtn = (ImageButton) findViewById(R.id.event_main_refresh_btn);
		workbtn = (Button) findViewById(R.id.event_work_btn);
		trafficbtn = (Button) findViewById(R.id.event_traffic_btn);
		addeventbtn.setOnClickListener(this);
		refreshbtn.setOnClickListener(this);
		workbtn.setOnClickListener(this);
		trafficbtn.setOnClickListener(this);
		eventlistview = (ListView) findViewById(R.id.event_main_list_listview);
		eventlistview.setOnItemClickListener(this);
		eventlistviewadpter = new EventListviewAdpter();
		eventlistviewadpter.setActivity(this);
		eventlistviewadpter.setmInflater(getLayoutInflater());
		eventlistview.setAdapter(eventlistviewadpter);
		// Opening the screen always loads page 1 of whichever tab currenttype names.
		if (currenttype == 0) {
			selectWorkButton();
		} else {
			selectTrafficButton();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without this check every return to the screen would refetch; only a set haschange
		// triggers the reload.
		if (haschange) {
			if (currenttype == 0) {
				selectWorkButton();
			} else {
				selectTrafficButton();
			}
			haschange = false;
		}
	}

	@Override
	public void onClick(View v) {
		// ImageButton is not a Button subclass, so the refresh button can only reach the second
		// branch.
		if (v instanceof Button) {
			Button b = ((Button) v);
			if (addeventbtn == b) {
				// 跳转到添加事件界面
				Intent intent = new Intent(getApplicationContext(),
						EventAddMainActivity.class);
				// If the add screen is already in the task, the activities above it are finished
				// and it is reused instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else if (workbtn == b) {
				selectWorkButton();
			} else if (trafficbtn == b) {
				selectTrafficButton();
			}
		} else if (v instanceof ImageButton) {
			ImageButton ib = (ImageButton) v;
			if (refreshbtn == ib) {
				// Refresh reloads page 1 of the tab currently shown, not the page last viewed.
				if (currenttype == 0) {
					selectWorkButton();
				} else {
					selectTrafficButton();
				}
			}
		}

	}

	/**
	 * Always restarts at page 1 and records type 0 before the request; requestFinished routes the
	 * reply to the work list by its request name.
	 */
	public void selectWorkButton() {
		workcurrentpage = 1;
		currenttype = 0;
		if (yellowBitmap != null) {
			yellowBitmap.recycle();
		}
		// Clearing the other tab's background leaves only one tab highlighted.
		trafficbtn.setBackgroundDrawable(null);
		workbtn.setBackgroundDrawable(getYellowBitmap());
		getworkEventlistRequest(workcurrentpage);
	}

	/**
	 * Mirror of selectWorkButton for the traffic tab: resets to page 1, records type 1 and
	 * requests category 2.
	 */
	public void selectTrafficButton() {
		// 显示查询数据
		trafficcurrentpage = 1;
		currenttype = 1;
		if (blueBitmap != null) {
			blueBitmap.recycle();
		}
		workbtn.setBackgroundDrawable(null);
		trafficbtn.setBackgroundDrawable(getBlueBitmap());
		gettrafficEventlistRequest(trafficcurrentpage);
	}

	/**
	 * Returns without a request if no user is logged in or a work request is still pending. Both
	 * tabs use the same endpoint and differ only in category and task name.
	 */
	public void getworkEventlistRequest(int currentPage) {
		if (SymeZaUtil.userModel == null || !workreturned) {
			return;
		}
		// Set before the dialog and request, so a second tap while this one is pending returns at
		// the check above.
		workreturned = false;
		showProgressDialogWithMessage(R.string.prompt,
				R.string.event_get_arround_work);
		String requestUrl = SymeZaUtil
				.getFullUrl("/mobileapp/queryAroundEventList.do");
		Map<String, String> param = new HashMap<String, String>();
		param.put("key", SymeZaUtil.userModel.getKey());
		// Sent as a decimal string; the select methods always pass 1.
		param.put("currentPage", currentPage + "");
		param.put("category", "1");
		param.put("latitude", SymeZaUtil.userModel.getMyLatitude() + "");
		param.put("longitude", SymeZaUtil.userModel.getMyLongitude() + "");
		// This task name is the key requestFinished and requestFail compare against to pick the
		// work list.
		GetArroundEventTask task = new GetArroundEventTask(requestUrl, param,
				"GetArroundEventTask", true);
		task.delegate = this;
		task.execute("");
	}

	/**
	 * Same guard and parameters as the work request, with category "2" and the task name
	 * GetArroundTrafficEventTask.
	 */
	public void gettrafficEventlistRequest(int currentPage) {
		if (SymeZaUtil.userModel == null || !trafficreturned) {
			return;
		}
		trafficreturned = false;
		showProgressDialogWithMessage(R.string.prompt,
				R.string.event_get_arround_traffic);
		String requestUrl = SymeZaUtil
				.getFullUrl("/mobileapp/queryAroundEventList.do");
		Map<String, String> param = new HashMap<String, String>();
		param.put("key", SymeZaUtil.userModel.getKey());
		param.put("currentPage", currentPage + "");
		param.put("category", "2");
		param.put("latitude", SymeZaUtil.userModel.getMyLatitude() + "");
		param.put("longitude", SymeZaUtil.userModel.getMyLongitude() + "");
		GetArroundEventTask task = new GetArroundEventTask(requestUrl, param,
				"GetArroundTrafficEventTask", true);
		task.delegate = this;
		task.execute("");
	}

	/**
	 * Decodes a fresh bitmap on every call and keeps it in yellowBitmap, so the next
	 * selectWorkButton can recycle it before decoding again.
	 */
	private BitmapDrawable getYellowBitmap() {
		yellowBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.gotowork_yellow_btn);
		return new BitmapDrawable(yellowBitmap);
	}

	private BitmapDrawable getBlueBitmap() {
		blueBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.backhome_blue_btn);
		return new BitmapDrawable(blueBitmap);
	}

	/**
	 * Opens the detail screen for the tapped event, passing its event ID under the extra key "ID".
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(getApplicationContext(),
				EventStatusActivity.class);
		// For type 0 the position indexes worklist; for type 1 it indexes trafficlist.
		if (currenttype < 1) {
			// A tap at or past the end of the list, for example position 10 in a 10-item list,
			// starts nothing.
			if (position >= worklist.size()) {// 加载更多
				return;
			}
			i.putExtra("ID", worklist.get(position).getEventID());
		}
		if (currenttype > 0) {
			if (position >= trafficlist.size()) {// 加载更多
				return;
			}
			i.putExtra("ID", trafficlist.get(position).getEventID());
		}
		startActivity(i);
	}

	/**
	 * The response goes to a branch by its requestName, so a reply fills the list of the tab that
	 * requested it. At most one of the two blocks below runs.
	 */
	public void requestFinished(String requestName, String responseResult) {
		// The progress dialog is hidden for every reply, before the request name is checked.
		hiddenProgressDialog();
		if (!"GetArroundEventTask".equals(requestName)) {
		} else {
			// The flag is reset before parsing, so an empty or unparsable reply still allows the
			// next work request.
			workreturned = true;
			List<RealtimeEventModel> eventlist = null;
			boolean error = false;
			// On an empty reply the work list is left as it was and no error is shown.
			if (!StringUtil.isEmpty(responseResult)) {
				XmlPullParser parser = Xml.newPullParser();
				boolean findRootTag = false;
				RealtimeEventModel event = null;
				// A new list is built each time, so the reply replaces the previous list instead
				// of being appended to it.
				eventlist = new ArrayList<RealtimeEventModel>();
				try {
					ByteArrayInputStream is = new ByteArrayInputStream(
							responseResult.getBytes());
					parser.setInput(is, "UTF-8");
					int eventType = parser.getEventType();
					// Parsing stops at the end of the document or as soon as error is set.
					while (eventType != XmlPullParser.END_DOCUMENT && !error) {
						String tagName = parser.getName();
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							// Only the first start tag is checked: if it is not Events, error is
							// set and the loop ends on its next test.
							if (!findRootTag) {
								if ("Events".equals(tagName)) {
									findRootTag = true;
								} else {
									error = true;
								}
							}

							// nextText moves the parser to this element's end tag, so
							// parser.next() below continues after it.
							if ("currentPage".equals(tagName)) {
								String str = parser.nextText();
								int currentPage = SymeZaUtil
										.stringToInt(str);
								// A page of 0 or less becomes 1; for example a parsed value of -2
								// is stored as 1.
								if (currentPage <= 0) {
									currentPage = 1;
								}
								workcurrentpage = currentPage;
							} else if ("maxPage".equals(tagName)) {
								String str = parser.nextText();
								int maxPage = SymeZaUtil.stringToInt(str);
								if (maxPage <= 0) {
									maxPage = 1;
								}
								workmaxpage = maxPage;
							} else if ("event".equals(tagName)) {
								// Each event start tag opens a new model, and the field tags that
								// follow fill it until the matching end tag.
								event = new RealtimeEventModel();

							} else if ("eventID".equals(tagName)) {
								String str = parser.nextText();
								event.setEventID(str);

							} else if ("category".equals(tagName)) {
								String str = parser.nextText();
								event.setCategory(str);
							} else if ("userID".equals(tagName)) {
								String str = parser.nextText();
								event.setUserID(str);
							} else if ("eventType".equals(tagName)) {
								String str = parser.nextText();
								event.setEventType(str);

							} else if ("eventTime".equals(tagName)) {
								String str = parser.nextText();
								event.setEventTime(str);

							} else if ("location".equals(tagName)) {
								String str = parser.nextText();
								event.setLocation(str);

							} else if ("direction".equals(tagName)) {
								String str = parser.nextText();
								event.setDirection(str);

							} else if ("jamsSeverity".equals(tagName)) {
								String str = parser.nextText();
								event.setJamsSeverity(str);

							} else if ("trafficLane".equals(tagName)) {
								String str = parser.nextText();
								event.setTrafficLane(str);

							} else if ("taxiRequirement".equals(tagName)) {
								String str = parser.nextText();
								event.setTaxiRequirement(str);

							} else if ("notes".equals(tagName)) {
								String str = parser.nextText();
								event.setNotes(str);

							} else if ("distance".equals(tagName)) {
								String str = parser.nextText();
								event.setDistance(str);
							} else if ("praiseNum".equals(tagName)) {
								String str = parser.nextText();
								// An empty count leaves the model's praise number unset. Text that
								// Integer.parseInt cannot read throws and ends parsing through the
								// catch below.
								if (!StringUtil.isEmpty(str)) {
									event.setPraiseNum(Integer.parseInt(str));
								}
							}
							break;
						case XmlPullParser.END_TAG:
							if ("event".equals(tagName)) {
								// An event is added only when its end tag is reached, so an event
								// still open when parsing stops is not in the list.
								eventlist.add(event);
							}
							break;
						}
						eventType = parser.next();
					}

				} catch (Exception e) {
				}
				// On success the list is swapped in, the adapter redraws and the view scrolls back
				// to the first row.
				if (!error) {// 请求成功
					worklist = eventlist;
					eventlistviewadpter.notifyDataSetChanged();
					eventlistview.setSelection(0);
				} else {// 请求失败
					showTimeoutOrSystemError();
				}
			}
		}
		// Same parsing as the work branch, but it writes trafficcurrentpage, trafficmaxpage and
		// trafficlist and resets trafficreturned.
		if (!"GetArroundTrafficEventTask".equals(requestName)) {

		} else {
			trafficreturned = true;
			List<RealtimeEventModel> eventlist = null;
			boolean error = false;
			if (!StringUtil.isEmpty(responseResult)) {
				XmlPullParser parser = Xml.newPullParser();
				boolean findRootTag = false;
				RealtimeEventModel event = null;
				eventlist = new ArrayList<RealtimeEventModel>();
				try {
					ByteArrayInputStream is = new ByteArrayInputStream(
							responseResult.getBytes());
					parser.setInput(is, "UTF-8");
					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT && !error) {
						String tagName = parser.getName();
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if (!findRootTag) {
								if ("Events".equals(tagName)) {
									findRootTag = true;
								} else {
									error = true;
								}
							}

							if ("currentPage".equals(tagName)) {
								String str = parser.nextText();
								int currentPage = SymeZaUtil
										.stringToInt(str);
								if (currentPage <= 0) {
									currentPage = 1;
								}
								trafficcurrentpage = currentPage;
							} else if ("maxPage".equals(tagName)) {
								String str = parser.nextText();
								int maxPage = SymeZaUtil.stringToInt(str);
								if (maxPage <= 0) {
									maxPage = 1;
								}
								trafficmaxpage = maxPage;
							} else if ("event".equals(tagName)) {
								event = new RealtimeEventModel();

							} else if ("eventID".equals(tagName)) {
								String str = parser.nextText();
								event.setEventID(str);

							} else if ("category".equals(tagName)) {
								String str = parser.nextText();
								event.setCategory(str);
							} else if ("userID".equals(tagName)) {
								String str = parser.nextText();
								event.setUserID(str);
							} else if ("eventType".equals(tagName)) {
								String str = parser.nextText();
								event.setEventType(str);

							} else if ("eventTime".equals(tagName)) {
								String str = parser.nextText();
								event.setEventTime(str);

							} else if ("location".equals(tagName)) {
								String str = parser.nextText();
								event.setLocation(str);

							} else if ("direction".equals(tagName)) {
								String str = parser.nextText();
								event.setDirection(str);

							} else if ("jamsSeverity".equals(tagName)) {
								String str = parser.nextText();
								event.setJamsSeverity(str);

							} else if ("trafficLane".equals(tagName)) {
								String str = parser.nextText();
								event.setTrafficLane(str);

							} else if ("taxiRequirement".equals(tagName)) {
								String str = parser.nextText();
								event.setTaxiRequirement(str);

							} else if ("notes".equals(tagName)) {
								String str = parser.nextText();
								event.setNotes(str);

							} else if ("distance".equals(tagName)) {
								String str = parser.nextText();
								event.setDistance(str);
							} else if ("praiseNum".equals(tagName)) {
								String str = parser.nextText();
								if (!StringUtil.isEmpty(str)) {
									event.setPraiseNum(Integer.parseInt(str));
								}
							}
							break;
						case XmlPullParser.END_TAG:
							if ("event".equals(tagName)) {
								eventlist.add(event);
							}
							break;
						}
						eventType = parser.next();
					}

				} catch (Exception e) {
				}
				if (!error) {// 请求成功
					// Replaces the traffic list wholesale, as the work branch does for its list.
					trafficlist = eventlist;
					eventlistviewadpter.notifyDataSetChanged();
					eventlistview.setSelection(0);
				} else {// 请求失败
					showTimeoutOrSystemError();
				}
			}
		}
	}

	/**
	 * Hides the dialog, frees the pending flag of the failed tab and shows the error prompt.
	 */
	public void requestFail(String requestName) {
		hiddenProgressDialog();
		// Any request name other than the traffic task, including unknown names, frees the work
		// flag.
		if ("GetArroundTrafficEventTask".equals(requestName)) {
			trafficreturned = true;
		} else {
			workreturned = true;
		}
		showTimeoutOrSystemError();

	}

	/**
	 * Null until the first non-empty work reply has been parsed.
	 */
	public List<RealtimeEventModel> getWorklist() {
		return worklist;
	}

	public void setWorklist(List<RealtimeEventModel> worklist) {
		this.worklist = worklist;
	}

	public List<RealtimeEventModel> getTrafficlist() {
		return trafficlist;
	}

	public void setTrafficlist(List<RealtimeEventModel> trafficlist) {
		this.trafficlist = trafficlist;
	}

	/**
	 * Holds 1 after selectWorkButton and is then overwritten by the currentPage the server
	 * reports.
	 */
	public int getWorkcurrentpage() {
		return workcurrentpage;
	}

	public void setWorkcurrentpage(int workcurrentpage) {
		this.workcurrentpage = workcurrentpage;
	}

	public int getWorkmaxpage() {
		return workmaxpage;
	}

	public void setWorkmaxpage(int workmaxpage) {
		this.workmaxpage = workmaxpage;
	}

	public int getTrafficmaxpage() {
		return trafficmaxpage;
	}

	public void setTrafficmaxpage(int trafficmaxpage) {
		this.trafficmaxpage = trafficmaxpage;
	}

	public boolean isTrafficreturned() {
		return trafficreturned;
	}

	public void setTrafficreturned(boolean trafficreturned) {
		this.trafficreturned = trafficreturned;
	}

	public int getCurrenttype() {
		return currenttype;
	}

	/**
	 * Writes the static field, so the value also decides which tab the next onCreate and refresh
	 * use.
	 */
	public void setCurrenttype(int currenttype) {
		EventListviewActivity.currenttype = currenttype;
	}

	public int getTrafficcurrentpage() {
		return trafficcurrentpage;
	}

	public void setTrafficcurrentpage(int trafficcurrentpage) {
		this.trafficcurrentpage = trafficcurrentpage;
	}
}
