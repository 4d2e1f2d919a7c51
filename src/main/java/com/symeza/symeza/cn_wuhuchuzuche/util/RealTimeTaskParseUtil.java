/*
 * Turns an XML reply about a taxi task into a RealTimeTaskModel through three static parsers that
 * differ in which element names they read, which fields they fill and a few defaults. Each walks
 * the document once with an Android pull parser, matches every start tag by name at any depth,
 * copies that element's text into a field and substitutes a default when the text is empty. Empty
 * input and any parse failure both give null rather than a partly filled model.
 */
package com.symeza.symeza.cn_wuhuchuzuche.util;

import android.util.Log;
import android.util.Xml;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime.model.RealTimeTaskModel;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public class RealTimeTaskParseUtil {

	/**
	 * Fills task id, type and status, rider name and phone, payment type, addresses, start and end
	 * coordinates, arrival time and commission. Fields whose elements never appear keep the values
	 * the RealTimeTaskModel constructor gives them. Example:
	 * <task><taskID>42</taskID><startLatitude/></task> yields mTaskID "42" and mStartLatitude from
	 * stringToDouble("0"), since the empty element's text is blank.
	 */
	public static RealTimeTaskModel parseTaskResult(String result) {
		RealTimeTaskModel taskModel = null;
		// Returns before any model is created, so the caller sees null here just as on a parse
		// error.
		if (StringUtil.isEmpty(result)) {
			return taskModel;
		}

		taskModel = new RealTimeTaskModel();

		boolean hasError = false;
		XmlPullParser parser = Xml.newPullParser();
		try {
			// Each call builds its own parser on an in-memory stream of the reply, so the three
			// methods share no parser state.
			parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
			String tagName = null;
			// Starts at START_DOCUMENT; each pass of the loop handles one event until
			// END_DOCUMENT.
			int eventType = parser.getEventType();
			String value = "";

			while (eventType != XmlPullParser.END_DOCUMENT && hasError == false) {
				// getName is null for text and document events; putting the literal on the left of
				// equals keeps those events from throwing.
				tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("taskID".equals(tagName)) {
						// nextText returns the element's text and leaves the parser on that
						// element's END_TAG, so the parser.next at the bottom steps past it; an
						// element that has child elements makes nextText throw, which ends the
						// whole parse with null.
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						// Depth is never checked, so a repeated taskID anywhere in the reply
						// overwrites the earlier one and the last occurrence wins.
						taskModel.mTaskID = value;
					} else if ("taskType".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mTaskType = value;
					} else if ("status".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mStatus = value;
					} else if ("riderFirstName".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mRiderFirstName = value;
					} else if ("riderLastName".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mRiderLastName = value;
					} else if ("riderPhone".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mRiderPhone = value;
					} else if ("paymentType".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mPaymentType = value;
					} else if ("fromAddress".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mFromAddress = value;
					} else if ("destination".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mDestination = value;
					} else if ("startLatitude".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							// A blank coordinate becomes the text "0" so stringToDouble gets a
							// digit string rather than an empty one.
							value = "0";
						}
						taskModel.mStartLatitude = SymeZaUtil.stringToDouble(value);
					} else if ("startLongitude".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "0";
						}
						taskModel.mStartLongitude = SymeZaUtil.stringToDouble(value);
					} else if ("endLatitude".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "0";
						}
						taskModel.mEndLatitude = SymeZaUtil.stringToDouble(value);
					} else if ("endLongitude".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "0";
						}
						taskModel.mEndLongitude = SymeZaUtil.stringToDouble(value);
					} else if ("arriveStartPointTime".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mStartPointTime = value;
					} else if ("commission".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							// Commission stays a string, and a blank element becomes "0.0" rather
							// than the "0" used for coordinates.
							value = "0.0";
						}
						taskModel.mCommission = value;
					}

					// Unlisted tags, such as an enclosing root element, are passed over while
					// their children are still matched on later passes.
					break;
				default:
					break;
				}
				// Moves to the next event; after a nextText call this leaves the END_TAG that
				// nextText stopped on.
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Any exception, including one from malformed XML or a nested element under a matched
			// tag, lands here.
			hasError = true;
			Log.e("RealTimeTaskParseUtil", e.getMessage());
		}
		// A failure midway drops the fields already filled, so no partial model is ever returned.
		if (hasError) {
			taskModel = null;
		}
		return taskModel;
	}

	/**
	 * Fills the fields of a finished task: task id, final price, tip, currency, rider and driver
	 * ids, the driver's name, phone, photo, plate and star rating, completion time and commission.
	 * The unprefixed firstName, lastName and phone elements go to the driver fields. The null
	 * rules match parseTaskResult.
	 */
	public static RealTimeTaskModel parseTaskResultForCheckouted(String result) {
		RealTimeTaskModel taskModel = null;
		if (StringUtil.isEmpty(result)) {
			return taskModel;
		}

		taskModel = new RealTimeTaskModel();

		boolean hasError = false;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
			String tagName = null;
			int eventType = parser.getEventType();
			String value = "";

			while (eventType != XmlPullParser.END_DOCUMENT && hasError == false) {
				tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("taskID".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mTaskID = value;
					} else if ("finalPrice".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							// Price and tip stay strings and default to "0" when blank.
							value = "0";
						}
						taskModel.mFinalPrice = value;
					} else if ("tip".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "0";
						}
						taskModel.mTipValue = value;
					} else if ("currency".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mCurrency = value;
					} else if ("riderID".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mRiderID = value;
					} else if ("driverID".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mDriverID = value;
					} else if ("firstName".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mDriverFirstName = value;
					} else if ("lastName".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mDriverLastName = value;
					} else if ("phone".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mDriverPhone = value;
					} else if ("photo".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mDriverPhoto = value;
					} else if ("plateNumber".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mPlateNumber = value;
					} else if ("avgDriverStar".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							// A blank rating stays "" here, while parseTaskInfoForRider turns it
							// into "0".
							value = "";
						}
						taskModel.mAvgDriverStar = value;
					} else if ("completionTime".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mCompletionTime = value;
					} else if ("commission".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "0.0";
						}
						taskModel.mCommission = value;
					}

					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			hasError = true;
			Log.e("RealTimeTaskParseUtil", e.getMessage());
		}
		if (hasError) {
			taskModel = null;
		}
		return taskModel;
	}

	/**
	 * Fills task id and status, addresses and start and end coordinates, plus the driver's id,
	 * name, phone, photo, plate, rating and current position. Matching is by exact name, so
	 * latitude and longitude fill only the driver position and never the start or end fields. The
	 * null rules match parseTaskResult.
	 */
	public static RealTimeTaskModel parseTaskInfoForRider(String result) {
		RealTimeTaskModel taskModel = null;
		if (StringUtil.isEmpty(result)) {
			return taskModel;
		}

		taskModel = new RealTimeTaskModel();

		boolean hasError = false;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");
			String tagName = null;
			int eventType = parser.getEventType();
			String value = "";

			while (eventType != XmlPullParser.END_DOCUMENT && hasError == false) {
				tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("taskID".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mTaskID = value;
					} else if ("status".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mStatus = value;
					} else if ("fromAddress".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mFromAddress = value;
					} else if ("destination".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mDestination = value;
					} else if ("startLatitude".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "0";
						}
						taskModel.mStartLatitude = SymeZaUtil.stringToDouble(value);
					} else if ("startLongitude".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "0";
						}
						taskModel.mStartLongitude = SymeZaUtil.stringToDouble(value);
					} else if ("endLatitude".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "0";
						}
						taskModel.mEndLatitude = SymeZaUtil.stringToDouble(value);
					} else if ("endLongitude".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "0";
						}
						taskModel.mEndLongitude = SymeZaUtil.stringToDouble(value);
					} else if ("driverID".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mDriverID = value;
					} else if ("firstName".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mDriverFirstName = value;
					} else if ("lastName".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mDriverLastName = value;
					} else if ("phone".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mDriverPhone = value;
					} else if ("photo".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mDriverPhoto = value;
					} else if ("plateNumber".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "";
						}
						taskModel.mPlateNumber = value;
					} else if ("avgDriverStar".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "0";
						}
						taskModel.mAvgDriverStar = value;
					} else if ("latitude".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "0";
						}
						// Example: <latitude>31.3</latitude> sets mDriverLatitude from
						// stringToDouble("31.3") and leaves mStartLatitude and mEndLatitude
						// untouched.
						taskModel.mDriverLatitude = SymeZaUtil.stringToDouble(value);
					} else if ("longitude".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "0";
						}
						taskModel.mDriverLongitude = SymeZaUtil.stringToDouble(value);
					} else if ("commission".equals(tagName)) {
						value = parser.nextText();
						if (StringUtil.isEmpty(value)) {
							value = "0.0";
						}
						taskModel.mCommission = value;
					}

					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			hasError = true;
			// Only the exception's message is logged, without its stack trace.
			Log.e("RealTimeTaskParseUtil", e.getMessage());
		}
		if (hasError) {
			taskModel = null;
		}
		return taskModel;
	}
}
