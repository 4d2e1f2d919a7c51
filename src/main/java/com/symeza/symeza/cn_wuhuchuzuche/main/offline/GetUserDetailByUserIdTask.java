/*
 * Loads one user's details from the server on a worker thread and fills either a rider or a driver
 * detail screen from the XML reply. doInBackground posts the session key, signType, userID and the
 * current sub user type as module, and records in isRiderDetail whether signType parsed to 2
 * (driver) or not (rider). onPostExecute, on the UI thread, uses that flag to pick
 * parseRiderDetail or parseDriverDetail. Each parser walks the reply with a pull parser and writes
 * each field into a view of its controller as its tag arrives. getProblemResultTextViewWithName
 * routes each problem's percentage to one of nine views of the same controller, and only the
 * controller matching signType is ever used, so it must be set before execute.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.offline;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.DriverDetailController;
import com.symeza.symeza.cn_wuhuchuzuche.main.ride.RiderDetailController;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * @see 依用户ID取得riderDetail
 */
public class GetUserDetailByUserIdTask extends AsyncTask<String, Integer, String> {
	private static final String TAG = "GetRiderDetailByUserIdTask";
	/**
	 * Set through the setter and read only when isRiderDetail is true, so it may stay null for
	 * driver lookups.
	 */
	private RiderDetailController riderDetailController;
	/**
	 * Read only when isRiderDetail is false; a rider lookup may leave it null.
	 */
	private DriverDetailController driverDetailController;

	/**
	 * Written in doInBackground and read afterwards in onPostExecute and
	 * getProblemResultTextViewWithName; AsyncTask runs doInBackground before onPostExecute, so the
	 * flag is set by the time the UI side reads it.
	 */
	private boolean isRiderDetail;

	@Override
	protected String doInBackground(String... params) {
		// Expects params[0] as the user id and params[1] as signType; fewer than two arguments
		// throws ArrayIndexOutOfBoundsException on the worker thread.
		String signType = params[1];
		String userId = params[0];
		// module is the viewer's own sub user type as decimal text, for example 1 becomes "1"; the
		// parsers also branch on this same value to choose between cargo and ride counters.
		String module = String.valueOf(SymeZaUtil.userModel.getSubUserType());
		String url = SymeZaUtil.appUrl + "/mobileapp/showUserDetailByUserID.do";
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("key", SymeZaUtil.userModel.getKey());
		requestMap.put("signType", signType);
		requestMap.put("userID", userId);
		requestMap.put("module", module);
		// Only a signType equal to 2 selects the driver path; every other value, including
		// whatever stringToInt returns for text that is not a number, selects the rider path.
		if (SymeZaUtil.stringToInt(signType) == 2) {
			isRiderDetail = false;
		} else {
			isRiderDetail = true;
		}
		// The blocking request runs here because doInBackground is off the UI thread; views are
		// touched only later in onPostExecute.
		HttpResult httpResult = HttpProxy.sendRequestByPostMethod(url, requestMap);
		// A failed request yields "", for which onPostExecute only hides the progress bar.
		return (httpResult.isRequestSuccess()) ? httpResult.getResultString() : "";
	}

	@Override
	protected void onPostExecute(String resultString) {
		if (SymeZaUtil.isDebug) {
			// Logs the full reply only in debug builds.
			Log.e(TAG, "user detail : " + resultString);
		}
		// A non-empty reply is handed to the parser for the side chosen in doInBackground; the
		// parsers hide the progress bar themselves.
		if (!StringUtil.isEmpty(resultString)) {
			// 解析 xml
			if (isRiderDetail) {
				parseRiderDetail(resultString);
			} else {
				parseDriverDetail(resultString);
			}
		} else {
			// Even with no reply, the progress bar of the chosen controller is hidden so it does
			// not keep spinning; all other views keep their current text.
			if (isRiderDetail) {
				riderDetailController.getProgressBar().setVisibility(View.INVISIBLE);
			} else {
				driverDetailController.getProgressBar().setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Clears the problem views through resetProblems, hides the progress bar, then walks the XML
	 * and writes rider fields into riderDetailController as their tags appear; any field missing
	 * from the reply keeps whatever its view already held.
	 */
	private void parseRiderDetail(String xml) {
		riderDetailController.resetProblems();

		riderDetailController.getProgressBar().setVisibility(View.INVISIBLE);

		try {
			XmlPullParser parser = Xml.newPullParser();
			// String.getBytes uses the default charset, which is UTF-8 on Android, matching the
			// encoding named to the parser.
			parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");

			int eventType = parser.getEventType();
			// startParse and finishParser check only the first start tag: if it is User, every
			// later tag is read as data; if it is anything else, finishParser ends the loop at
			// once and nothing is written beyond the reset and the hidden progress bar.
			boolean finishParser = false;
			boolean startParse = false;

			// firstName is held here until lastName arrives; for "Li" then "Wei" the name view
			// shows "Li Wei", a lastName without a firstName gives " Wei", and a firstName alone
			// is never shown.
			String name = "";
			// groupIndex counts group elements: the first three fill the three group views in
			// order, later ones are counted but not shown, and the count decides visibility at the
			// closing groups tag.
			int groupIndex = 0;
			// The problem name and percent are held until the closing problem tag; a problem
			// missing either element keeps the value from the previous problem.
			String problemName = "";
			String problemPercent = "";
			while (eventType != XmlPullParser.END_DOCUMENT && !finishParser) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (startParse) {
                        // Each branch below calls nextText, which reads the element's text and
                        // leaves the parser on its END_TAG; the parser.next at the loop's end then
                        // moves past it, so the END_TAG case never sees these leaf elements.
                        String tag = parser.getName();
                        if ("firstName".equals(tag)) {
                            name = parser.nextText();
                        }
                        if ("lastName".equals(tag)) {
                            name += " " + parser.nextText();
                            riderDetailController.getName().setText(name);
                        }
                        if ("gender".equals(tag)) {
                            // Text "0" gives the male string; any other text, empty included,
                            // gives the female string.
                            if ("0".equals(parser.nextText())) {
                                riderDetailController.getGender().setText(riderDetailController.getResources().getString(R.string.male));
                            } else {
                                riderDetailController.getGender().setText(riderDetailController.getResources().getString(R.string.female));
                            }
                        }
                        if ("totalRiderScore".equals(tag)) {
                            // A score that is not an integer is logged and 0 is passed to
                            // changeScore, so the score display is updated whenever the tag is
                            // present.
                            int ridesTokenInt = 0;
                            try {
                                ridesTokenInt = Integer.valueOf(parser.nextText());
                            } catch (Exception e) {
                                Log.e("GetRiderDetail", "totalRiderScore error : ", e);
                            }
                            riderDetailController.changeScore(ridesTokenInt);
                        }
                        // Sub user type 2 reads the cargo counters and type 1 the ride counters
                        // into the same views; for any other type neither tag is read and the
                        // views are left as they were.
                        if ("cargoRidesTaken".equals(tag) && 2 == SymeZaUtil.userModel.getSubUserType()) {
                            String ridesToken = parser.nextText();
                            if (StringUtil.isEmpty(ridesToken)) {
                                riderDetailController.getRidesToken().setText("0");
                            } else {
                                riderDetailController.getRidesToken().setText(ridesToken);
                            }
                        }
                        if ("ridesTaken".equals(tag) && 1 == SymeZaUtil.userModel.getSubUserType()) {
                            String ridesToken = parser.nextText();
                            // Empty counts show "0", while the empty yield rates below show "0%".
                            if (StringUtil.isEmpty(ridesToken)) {
                                riderDetailController.getRidesToken().setText("0");
                            } else {
                                riderDetailController.getRidesToken().setText(ridesToken);
                            }
                        }
                        if ("callerYieldRate".equals(tag) && 1 == SymeZaUtil.userModel.getSubUserType()) {
                            String callerYieldRate = parser.nextText();
                            if (StringUtil.isEmpty(callerYieldRate)) {
                                riderDetailController.getCallerYieldRate().setText("0%");
                            } else {
                                riderDetailController.getCallerYieldRate().setText(callerYieldRate);
                            }
                        }
                        if ("cargoCallerYieldRate".equals(tag) && 2 == SymeZaUtil.userModel.getSubUserType()) {
                            String callerYieldRate = parser.nextText();
                            if (StringUtil.isEmpty(callerYieldRate)) {
                                riderDetailController.getCallerYieldRate().setText("0%");
                            } else {
                                riderDetailController.getCallerYieldRate().setText(callerYieldRate);
                            }
                        }
                        // Each of the five rating views shows "0" when its element is empty.
                        if ("courtesy".equals(tag)) {
                            String crouteous = parser.nextText();
                            riderDetailController.getManner().setText((StringUtil.isEmpty(crouteous)) ? "0" : crouteous);
                        }
                        if ("cleanness".equals(tag)) {
                            String clean = parser.nextText();
                            riderDetailController.getCleanness().setText((StringUtil.isEmpty(clean)) ? "0" : clean);
                        }
                        if ("credibility".equals(tag)) {
                            String credibility = parser.nextText();
                            riderDetailController.getCredibility().setText((StringUtil.isEmpty(credibility)) ? "0" : credibility);
                        }
                        if ("safety".equals(tag)) {
                            String safety = parser.nextText();
                            riderDetailController.getSafety().setText((StringUtil.isEmpty(safety)) ? "0" : safety);
                        }
                        if ("capability".equals(tag)) {
                            String economy = parser.nextText();
                            riderDetailController.getEconomy().setText((StringUtil.isEmpty(economy)) ? "0" : economy);
                        }
                        if ("group".equals(tag)) {
                            String group1 = parser.nextText();
                            // Only indices 0 to 2 have a view; a fourth group or later is counted
                            // but written nowhere.
                            switch (groupIndex) {
                            case 0:
                                riderDetailController.getEmailGroup1().setText(group1);
                                break;
                            case 1:
                                riderDetailController.getEmailGroup2().setText(group1);
                                break;
                            case 2:
                                riderDetailController.getEmailGroup3().setText(group1);
                                break;
                            }
                            groupIndex++;
                        }
                        if ("problemName".equals(tag)) {
                            problemName = parser.nextText();
                        }
                        if ("percent".equals(tag)) {
                            problemPercent = parser.nextText();
                        }
                    } else {
                        if ("User".equals(parser.getName())) {
                            startParse = true;
                        } else {
                            finishParser = true;
                        }
                    }
					break;
				case XmlPullParser.END_TAG:
					String tag = parser.getName();
					// At the closing groups tag the count decides which group views are visible;
					// for example two groups show the first two and hide the third, and a count
					// above 3 matches no case and leaves visibility unchanged.
					if ("groups".equals(tag)) {
						switch (groupIndex) {
						case 0:
							// With no groups, the first view shows the None text instead of being
							// hidden.
							riderDetailController.getEmailGroup1().setText(riderDetailController.getResources().getString(R.string.None));
							riderDetailController.getEmailGroup1().setVisibility(TextView.VISIBLE);
							riderDetailController.getEmailGroup2().setVisibility(TextView.GONE);
							riderDetailController.getEmailGroup3().setVisibility(TextView.GONE);
							break;
						case 1:
							riderDetailController.getEmailGroup1().setVisibility(TextView.VISIBLE);
							riderDetailController.getEmailGroup2().setVisibility(TextView.GONE);
							riderDetailController.getEmailGroup3().setVisibility(TextView.GONE);
							break;
						case 2:
							riderDetailController.getEmailGroup1().setVisibility(TextView.VISIBLE);
							riderDetailController.getEmailGroup2().setVisibility(TextView.VISIBLE);
							riderDetailController.getEmailGroup3().setVisibility(TextView.GONE);
							break;
						case 3:
							riderDetailController.getEmailGroup1().setVisibility(TextView.VISIBLE);
							riderDetailController.getEmailGroup2().setVisibility(TextView.VISIBLE);
							riderDetailController.getEmailGroup3().setVisibility(TextView.VISIBLE);
							break;
						}
					}
					// A problem is applied only at its closing tag, after both its name and
					// percent have been read; a name with no matching view is skipped.
					if ("problem".equals(tag)) {
						TextView textView = getProblemResultTextViewWithName(problemName);
						if (textView != null) {
							textView.setText(problemPercent);
						}
					}
					break;
				}
				// Advances to the next event; the loop ends at END_DOCUMENT or once finishParser
				// is set.
				eventType = parser.next();
			}

		} catch (Exception ex) {
			// Any parser or view exception ends the walk here; views written before it keep their
			// new values.
			Log.e("GetRiderDetailTask", "parse xml error : ", ex);
		}
	}

	/**
	 * Hides the progress bar first, so it is hidden even on the early return. When
	 * SymeZaUtil.checkUserArrears flags the reply, the method returns without resetting problems
	 * or parsing; otherwise it runs the same walk as parseRiderDetail on driverDetailController,
	 * with driver counters and vehicle fields added.
	 */
	private void parseDriverDetail(String xml) {
		driverDetailController.getProgressBar().setVisibility(View.INVISIBLE);

		if (SymeZaUtil.checkUserArrears(xml)) {
			return;
		}
		// Problems are reset only after the arrears check, so an arrears reply leaves the earlier
		// problem values on screen.
		driverDetailController.resetProblems();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");

			int eventType = parser.getEventType();
			boolean finishParser = false;
			boolean startParse = false;

			String name = "";
			int groupIndex = 0;
			String problemName = "";
			String problemPercent = "";
			while (eventType != XmlPullParser.END_DOCUMENT && !finishParser) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (startParse) {
                        String tag = parser.getName();
                        if ("firstName".equals(tag)) {
                            name = parser.nextText();
                        }
                        if ("lastName".equals(tag)) {
                            name += " " + parser.nextText();
                            driverDetailController.getName().setText(name);
                        }
                        if ("gender".equals(tag)) {
                            if ("0".equals(parser.nextText())) {
                                driverDetailController.getGender().setText(driverDetailController.getResources().getString(R.string.male));
                            } else {
                                driverDetailController.getGender().setText(driverDetailController.getResources().getString(R.string.female));
                            }
                        }
                        if ("totalDriverScore".equals(tag)) {
                            int ridesTokenInt = 0;
                            try {
                                ridesTokenInt = Integer.valueOf(parser.nextText());
                            } catch (Exception e) {
                                Log.e("GetRiderDetail", "totalDriverScore error : ", e);
                            }
                            driverDetailController.changeScore(ridesTokenInt);
                        }
                        // Same rule as the rider side: sub user type 2 reads cargo rides given,
                        // type 1 reads rides given.
                        if ("cargoRidesGiven".equals(tag) && 2 == SymeZaUtil.userModel.getSubUserType()) {
                            String ridesToken = parser.nextText();
                            if (StringUtil.isEmpty(ridesToken)) {
                                driverDetailController.getRidesGiven().setText("0");
                            } else {
                                driverDetailController.getRidesGiven().setText(ridesToken);
                            }
                        }
                        if ("ridesGiven".equals(tag) && 1 == SymeZaUtil.userModel.getSubUserType()) {
                            String ridesToken = parser.nextText();
                            if (StringUtil.isEmpty(ridesToken)) {
                                driverDetailController.getRidesGiven().setText("0");
                            } else {
                                driverDetailController.getRidesGiven().setText(ridesToken);
                            }
                        }
                        if ("callerYieldRate".equals(tag) && 1 == SymeZaUtil.userModel.getSubUserType()) {
                            String callerYieldRate = parser.nextText();
                            if (StringUtil.isEmpty(callerYieldRate)) {
                                driverDetailController.getCallerYieldRate().setText("0%");
                            } else {
                                driverDetailController.getCallerYieldRate().setText(callerYieldRate);
                            }
                        }
                        if ("cargoCallerYieldRate".equals(tag) && 2 == SymeZaUtil.userModel.getSubUserType()) {
                            String callerYieldRate = parser.nextText();
                            if (StringUtil.isEmpty(callerYieldRate)) {
                                driverDetailController.getCallerYieldRate().setText("0%");
                            } else {
                                driverDetailController.getCallerYieldRate().setText(callerYieldRate);
                            }
                        }
                        if ("courtesy".equals(tag)) {
                            String crouteous = parser.nextText();
                            driverDetailController.getManner().setText((StringUtil.isEmpty(crouteous)) ? "0" : crouteous);
                        }
                        if ("cleanness".equals(tag)) {
                            String clean = parser.nextText();
                            driverDetailController.getCleanness().setText((StringUtil.isEmpty(clean)) ? "0" : clean);
                        }
                        if ("credibility".equals(tag)) {
                            String credibility = parser.nextText();
                            driverDetailController.getCredibility().setText((StringUtil.isEmpty(credibility)) ? "0" : credibility);
                        }
                        if ("safety".equals(tag)) {
                            String safety = parser.nextText();
                            driverDetailController.getSafety().setText((StringUtil.isEmpty(safety)) ? "0" : safety);
                        }
                        if ("capability".equals(tag)) {
                            String economy = parser.nextText();
                            driverDetailController.getEconomy().setText((StringUtil.isEmpty(economy)) ? "0" : economy);
                        }

                        if ("vehicleType".equals(tag)) {
                            String vehicleType = parser.nextText();
                            int type = 0;
                            try {
                                type = Integer.valueOf(vehicleType);
                                // The vehicle type is an index into vehicle_type_array; numbers
                                // outside 1 to length-1 fall back to 1, while text that is not a
                                // number leaves 0. With a five-entry array, "3" shows entry 3, "7"
                                // and "0" show entry 1, and "abc" shows entry 0.
                                if (type < 1 || type >= driverDetailController.getResources().getStringArray(R.array.vehicle_type_array).length) {
                                    type = 1;
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "type string to number error , type is:" + vehicleType, ex);
                            }
                            driverDetailController.getVehicleType().setText(driverDetailController.getResources().getStringArray(R.array.vehicle_type_array)[type]);
                        }

                        if ("vehicleMake".equals(tag)) {
                            // Make and plate number are shown exactly as sent, empty text
                            // included.
                            driverDetailController.getVehicleMake().setText(parser.nextText());
                        }
                        if ("plateNumber".equals(tag)) {
                            driverDetailController.getVehiclePlateNumber().setText(parser.nextText());
                        }
                        if ("vehicleColor".equals(tag)) {
                            String vehicleColor = parser.nextText();

                            int vehicleColorInt = 0;
                            try {
                                vehicleColorInt = Integer.valueOf(vehicleColor);
                                // Same index rule as the vehicle type, applied to
                                // vehicle_color_array.
                                if (vehicleColorInt < 1 || vehicleColorInt >= driverDetailController.getResources().getStringArray(R.array.vehicle_color_array).length) {
                                    vehicleColorInt = 1;
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "type string to number error , type is:" + vehicleColor, ex);
                            }
                            driverDetailController.getVehicleColor().setText(driverDetailController.getResources().getStringArray(R.array.vehicle_color_array)[vehicleColorInt]);
                        }
                        if ("group".equals(tag)) {
                            String group1 = parser.nextText();
                            // Group handling matches parseRiderDetail: three views filled in
                            // order, later groups only counted.
                            switch (groupIndex) {
                            case 0:
                                driverDetailController.getEmailGroup1().setText(group1);
                                break;
                            case 1:
                                driverDetailController.getEmailGroup2().setText(group1);
                                break;
                            case 2:
                                driverDetailController.getEmailGroup3().setText(group1);
                                break;
                            }
                            groupIndex++;
                        }
                        if ("problemName".equals(tag)) {
                            problemName = parser.nextText();
                        }
                        if ("percent".equals(tag)) {
                            problemPercent = parser.nextText();
                        }
                    } else {
                        if ("User".equals(parser.getName())) {
                            startParse = true;
                        } else {
                            finishParser = true;
                        }
                    }
					break;
				case XmlPullParser.END_TAG:
					String tag = parser.getName();
					// Same visibility rule as the rider side, driven by the number of group
					// elements seen.
					if ("groups".equals(tag)) {
						switch (groupIndex) {
						case 0:
							driverDetailController.getEmailGroup1().setText(driverDetailController.getResources().getString(R.string.None));
							driverDetailController.getEmailGroup1().setVisibility(TextView.VISIBLE);
							driverDetailController.getEmailGroup2().setVisibility(TextView.GONE);
							driverDetailController.getEmailGroup3().setVisibility(TextView.GONE);
							break;
						case 1:
							driverDetailController.getEmailGroup1().setVisibility(TextView.VISIBLE);
							driverDetailController.getEmailGroup2().setVisibility(TextView.GONE);
							driverDetailController.getEmailGroup3().setVisibility(TextView.GONE);
							break;
						case 2:
							driverDetailController.getEmailGroup1().setVisibility(TextView.VISIBLE);
							driverDetailController.getEmailGroup2().setVisibility(TextView.VISIBLE);
							driverDetailController.getEmailGroup3().setVisibility(TextView.GONE);
							break;
						case 3:
							driverDetailController.getEmailGroup1().setVisibility(TextView.VISIBLE);
							driverDetailController.getEmailGroup2().setVisibility(TextView.VISIBLE);
							driverDetailController.getEmailGroup3().setVisibility(TextView.VISIBLE);
							break;
						}
					}
					if ("problem".equals(tag)) {
						TextView textView = getProblemResultTextViewWithName(problemName);
						if (textView != null) {
							textView.setText(problemPercent);
						}
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception ex) {
			// As on the rider side, an exception stops parsing and leaves already written views as
			// they are.
			Log.e(TAG, "parse xml error ", ex);
		}
	}

	/**
	 * Asks SymeZaUtil for the problem's index through the rider or driver lookup chosen by
	 * isRiderDetail, then returns that controller's view for indices 1 to 9; any other index, such
	 * as 0 or a negative value, returns null, which the callers skip.
	 */
	private TextView getProblemResultTextViewWithName(String problemName) {
		TextView textView = null;
		if (isRiderDetail) {
			int index = SymeZaUtil.getRiderProblemIndexByName(problemName);
			if (index > 0 && index < 10) {
				switch (index) {
				case 1:
					textView = riderDetailController.getProblem1();
					break;
				case 2:
					textView = riderDetailController.getProblem2();
					break;
				case 3:
					textView = riderDetailController.getProblem3();
					break;
				case 4:
					textView = riderDetailController.getProblem4();
					break;
				case 5:
					textView = riderDetailController.getProblem5();
					break;
				case 6:
					textView = riderDetailController.getProblem6();
					break;
				case 7:
					textView = riderDetailController.getProblem7();
					break;
				case 8:
					textView = riderDetailController.getProblem8();
					break;
				case 9:
					textView = riderDetailController.getProblem9();
					break;
				}
			}
		} else {
			int index = SymeZaUtil.getDriverProblemIndexByName(problemName);
			if (index > 0 && index < 10) {
				switch (index) {
				case 1:
					textView = driverDetailController.getProblem1();
					break;
				case 2:
					textView = driverDetailController.getProblem2();
					break;
				case 3:
					textView = driverDetailController.getProblem3();
					break;
				case 4:
					textView = driverDetailController.getProblem4();
					break;
				case 5:
					textView = driverDetailController.getProblem5();
					break;
				case 6:
					textView = driverDetailController.getProblem6();
					break;
				case 7:
					textView = driverDetailController.getProblem7();
					break;
				case 8:
					textView = driverDetailController.getProblem8();
					break;
				case 9:
					textView = driverDetailController.getProblem9();
					break;
				}
			}
		}
		// null here means the problem has no view on this screen.
		return textView;
	}

	public RiderDetailController getRiderDetailController() {
		return riderDetailController;
	}

	/**
	 * Must be set before execute whenever signType is not 2, since the UI-thread code dereferences
	 * it without a null check.
	 */
	public void setRiderDetailController(RiderDetailController riderDetailController) {
		this.riderDetailController = riderDetailController;
	}

	public DriverDetailController getDriverDetailController() {
		return driverDetailController;
	}

	/**
	 * Must be set before execute when signType is 2, for the same reason.
	 */
	public void setDriverDetailController(DriverDetailController driverDetailController) {
		this.driverDetailController = driverDetailController;
	}
}
