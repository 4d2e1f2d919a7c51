/*
 * Parses a login response XML into the shared SymeZaUtil.userModel and several static settings in
 * SymeZaUtil and StaticUtil, and returns true when parsing fails. A pull parser walks the document
 * once. The first element must be User: it creates the model, or resets the task status and
 * requirement ID of an existing one. Each later start tag is matched by name, and its text is
 * written straight into the model or a static field. App elements are collected into CommandModel
 * objects that become the model's command list after the walk. Values are stored as they are read,
 * so a failure partway leaves new values before that point and earlier ones after it.
 */
package com.symeza.symeza.cn_wuhuchuzuche.util;

import android.util.Log;
import android.util.Xml;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.user.CommandModel;
import com.symeza.symeza.cn_wuhuchuzuche.user.UserModel;

import java.io.ByteArrayInputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * <p/>
 * 登录结果解析
 */
public class LoginResultParseUtil {

    private static final String TAG = "LoginResultParseUtil";

    /**
     * 解析登陆返回数据
     *
     * @param result 登录返回的 XML
     * @return 解析出错时为 true
     */
    public static boolean parseLoginResult(String result) {
        // This flag is both the error result and the loop guard. Setting it ends the walk at the
        // next loop check, and it is returned as is, so false means success.
        boolean isError = false;

        try {

            // A new parser is made on every call, so calls share no parser state, only the static
            // model and settings they write.
            XmlPullParser parser = Xml.newPullParser();
            // A null result throws here; the outer catch then makes the method return true.
            // getBytes uses the platform default charset, which on Android is UTF-8, the same
            // encoding passed to setInput.
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8");

            // The parser starts on START_DOCUMENT, which matches no case in the switch, so the
            // first real step is the next() at the end of the loop.
            int eventType = parser.getEventType();

            // Filled at each App end tag, and given to the model only after the walk ends.
            List<CommandModel> commandlist = new ArrayList<CommandModel>();//命令集合
            // The App entry being read. The appName and appUrl branches write into whichever entry
            // the latest App start tag created.
            CommandModel comModel = null;
            // Stays false until the root start tag is seen. Only that first start tag is tested
            // for the name User; no later tag is.
            boolean isUserStart = false;

            // Ends at the end of the document, or as soon as an error is flagged, for example when
            // the root is not User.
            while (eventType != XmlPullParser.END_DOCUMENT && !isError) {

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // The root tag is only checked and never read as a field. The break leaves
                        // the switch, so the parser moves on to the root's children.
                        if (!isUserStart) {
                            if ("User".equals(parser.getName())) {
                                // The first login in the process creates the model. After that the
                                // same model is reused, so any field missing from this response
                                // keeps the value from an earlier login. Only the task status and
                                // the requirement ID are cleared up front.
                                if (SymeZaUtil.userModel == null) {
                                    SymeZaUtil.userModel = new UserModel();
                                } else {
                                    SymeZaUtil.userModel.clearV2Status();
                                    SymeZaUtil.userModel.setRequirementID("");
                                }
                                isUserStart = true;
                            } else {
                                // Any other root name stops the walk before any field is read, and
                                // the method returns true.
                                isError = true;
                            }

                            break;
                        }

                        // nextText reads the element's text and leaves the parser on the element's
                        // end tag, so the next() at the end of the loop moves past the element.
                        // When an element is not read this way, its text and end tag arrive as
                        // separate events, and the switch ignores them.
                        if ("userID".equals(parser.getName())) {
                            SymeZaUtil.userModel.setUserId(parser.nextText());
                        } else if ("signType".equals(parser.getName())) {
                            String signType = parser.nextText();
                            // An empty sign type becomes the text 0 before it is converted to an
                            // int.
                            if (StringUtil.isEmpty(signType)) {
                                signType = "0";
                            }
                            SymeZaUtil.userModel.setUserType(SymeZaUtil
                                    .stringToInt(signType));
                        } else if ("module".equals(parser.getName())) {
                            String module = parser.nextText();
                            if (StringUtil.isEmpty(module)) {
                                module = "";
                            }
                            SymeZaUtil.userModel.setSubUserType(SymeZaUtil
                                    .stringToInt(module));
                        } else if ("key".equals(parser.getName())) {
                            SymeZaUtil.userModel.setKey(parser.nextText());
                        } else if ("emailAddress".equals(parser.getName())) {
                            SymeZaUtil.userModel.setEmailEncoded(parser.nextText());
                        } else if ("isArrears".equals(parser.getName())) {
                            // Only the exact text false clears the flag. An empty value, FALSE or
                            // any other text marks the user as in arrears.
                            if ("false".equals(parser.nextText())) {
                                SymeZaUtil.userModel.setArrears(false);
                            } else {
                                SymeZaUtil.userModel.setArrears(true);
                            }
                        } else if ("isShowPayment".equals(parser.getName())) {
                            // Flags like this one are stored as raw text and are not converted to
                            // boolean here.
                            SymeZaUtil.userModel.setIsShowPayment(parser.nextText());
                        } else if ("totalDriverScore".equals(parser.getName())) {
                            SymeZaUtil.userModel.setTotalDriverScore(parser.nextText());
                        } else if ("totalRiderScore".equals(parser.getName())) {
                            SymeZaUtil.userModel.setTotalRiderScore(parser.nextText());
                        } else if ("ridesTaken".equals(parser.getName())) {
                            SymeZaUtil.userModel.setRidesTaken(parser.nextText());
                        } else if ("ridesGiven".equals(parser.getName())) {
                            SymeZaUtil.userModel.setRidesGiven(parser.nextText());
                        } else if ("cargoRidesTaken".equals(parser.getName())) {
                            SymeZaUtil.userModel.setCargoRidesTaken(parser.nextText());
                        } else if ("cargoRidesGiven".equals(parser.getName())) {
                            SymeZaUtil.userModel.setCargoRidesGiven(parser.nextText());
                        } else if ("callerYieldRate".equals(parser.getName())) {
                            SymeZaUtil.userModel.setCallerYieldRate(parser.nextText());
                        } else if ("cargoCallerYieldRate".equals(parser.getName())) {
                            SymeZaUtil.userModel.setCargoCallerYieldRate(parser.nextText());
                        } else if ("needToDo".equals(parser.getName())) {
                            String needToDo = parser.nextText();
                            SymeZaUtil.userModel.setNeedToDo(needToDo);
                        } else if ("firstName".equals(parser.getName())) {
                            SymeZaUtil.userModel.setFirstName(parser.nextText());
                        } else if ("lastName".equals(parser.getName())) {
                            SymeZaUtil.userModel.setLastName(parser.nextText());
                        } else if ("photo".equals(parser.getName())) {
                            SymeZaUtil.userModel.setPhoto(parser.nextText());
                        } else if ("gender".equals(parser.getName())) {
                            SymeZaUtil.userModel.setGender(parser.nextText());
                        } else if ("lastLongitude".equals(parser.getName())) {
                            try {
                                // A nonzero live GPS longitude in StaticUtil takes precedence over
                                // the server's last position. In that case the element's text is
                                // never read and passes through as ignored events.
                                if (StaticUtil.gpsLongitude != 0) {
                                    SymeZaUtil.userModel.setMyLongitude(StaticUtil.gpsLongitude);
                                } else {
                                    // The server writes a dot as the decimal separator, so the
                                    // number is read in Locale.US whatever the device locale. A
                                    // parse failure stores 0, the same value as "no position".
                                    SymeZaUtil.userModel.setMyLongitude(NumberFormat
                                            .getInstance(Locale.US).parse(parser.nextText()).doubleValue());
                                }
                            } catch (Exception e) {
                                SymeZaUtil.userModel.setMyLongitude(0);
                                Log.e(TAG, "parse lastLongitude fail", e);
                            }
                        } else if ("lastLatitude".equals(parser.getName())) {
                            try {
                                // Latitude and longitude are checked separately. If only one live
                                // coordinate is zero, that one comes from the server text and the
                                // other from GPS.
                                if (StaticUtil.gpsLatitude != 0) {
                                    SymeZaUtil.userModel.setMyLatitude(StaticUtil.gpsLatitude);
                                } else {
                                    SymeZaUtil.userModel.setMyLatitude(NumberFormat.getInstance(Locale.US)
                                            .parse(parser.nextText()).doubleValue());
                                }
                            } catch (Exception e) {
                                SymeZaUtil.userModel.setMyLatitude(0);
                                Log.e(TAG, "parse lastLatitude fail", e);
                            }
                        } else if ("riderID".equals(parser.getName())
                                || "riderFirstName".equals(parser.getName())
                                || "riderLastName".equals(parser.getName())
                                || "driverID".equals(parser.getName())
                                || "driverFirstName".equals(parser.getName())
                                || "driverLastName".equals(parser.getName())) {
                            // 这些字段不处理
                        } else if ("vehicleType".equals(parser.getName())) {
                            String vehicleType = parser.nextText();
                            // Vehicle fields are set only when the text is non-empty. An empty
                            // element therefore keeps the value from an earlier login instead of
                            // clearing it.
                            if (!StringUtil.isEmpty(vehicleType)) {
                                SymeZaUtil.userModel.setVehicleType(vehicleType);
                            }
                        } else if ("vehicleMake".equals(parser.getName())) {
                            String vehicleMake = parser.nextText();
                            if (!StringUtil.isEmpty(vehicleMake)) {
                                SymeZaUtil.userModel.setVehicleMake(vehicleMake);
                            }
                        } else if ("plateNumber".equals(parser.getName())) {
                            String vehicleNumber = parser.nextText();
                            if (!StringUtil.isEmpty(vehicleNumber)) {
                                SymeZaUtil.userModel.setVehicleNumber(vehicleNumber);
                            }
                        } else if ("vehicleColor".equals(parser.getName())) {
                            String vechileColor = parser.nextText();
                            if (!StringUtil.isEmpty(vechileColor)) {
                                SymeZaUtil.userModel.setVechileColor(vechileColor);
                            }

                        } else if ("isSettingHomeOffice".equals(parser.getName())) {
                            String isSettingHomeOffice = parser.nextText();
                            // The text is compared with the value of StringUtil.getTrueString().
                            // Any other text, including empty, clears the flag.
                            if (StringUtil.getTrueString().equals(
                                    isSettingHomeOffice)) {
                                SymeZaUtil.userModel.setSettingHomeOffice(true);
                            } else {
                                SymeZaUtil.userModel.setSettingHomeOffice(false);
                            }
                        } else if ("phone".equals(parser.getName())) {
                            SymeZaUtil.userModel.setPhone(parser.nextText());
                        } else if ("isShowReserveTaxi".equals(parser.getName())) {
                            SymeZaUtil.userModel.setIsShowReserveTaxi(parser.nextText());
                        } else if ("phoneCountryCode".equals(parser.getName())) {
                            SymeZaUtil.userModel.setPhoneCountryCode(parser.nextText());
                        } else if ("emailVerified".equals(parser.getName())) {
                            SymeZaUtil.userModel.setEmailVerified(parser.nextText());
                        } else if ("phoneVerified".equals(parser.getName())) {
                            SymeZaUtil.userModel.setPhoneVerified(parser.nextText());
                        } else if ("isWeiboAccount".equals(parser.getName())) {
                            SymeZaUtil.userModel.setIsWeiboAccount(parser.nextText());
                        } else if ("avgDriverStar".equals(parser.getName())) {
                            SymeZaUtil.userModel.setAvgDriverStar(parser.nextText());
                        } else if ("avgRiderStar".equals(parser.getName())) {
                            SymeZaUtil.userModel.setAvgRiderStar(parser.nextText());
                        } else if ("unitName".equals(parser.getName())) {
                            SymeZaUtil.userModel.setUnitName(parser.nextText());
                        } else if ("isOperatingVehicle".equals(parser.getName())) {
                            SymeZaUtil.userModel.setIsOperatingVehicle(parser.nextText());
                        } else if ("registerStep".equals(parser.getName())) {
                            SymeZaUtil.userModel.setRegisterStep(parser.nextText());
                        } else if ("taskID".equals(parser.getName())) {
                            String v2TaskId = parser.nextText();
                            // The task fields store an empty string for an empty element. Unlike
                            // the vehicle fields, they are cleared when the server sends no value.
                            if (StringUtil.isEmpty(v2TaskId)) {
                                SymeZaUtil.userModel.setV2TaskID("");
                            } else {
                                SymeZaUtil.userModel.setV2TaskID(v2TaskId);
                            }
                        } else if ("status".equals(parser.getName())) {
                            String v2TaskStatus = parser.nextText();
                            if (StringUtil.isEmpty(v2TaskStatus)) {
                                SymeZaUtil.userModel.setV2TaskStatus("");
                            } else {
                                SymeZaUtil.userModel.setV2TaskStatus(v2TaskStatus);
                            }
                        } else if ("taskType".equals(parser.getName())) {
                            // The field is cleared before the read, so if nextText throws, the
                            // field is already empty when the error is returned.
                            SymeZaUtil.userModel.setV2TaskType("");
                            String v2TaskType = parser.nextText();
                            if (StringUtil.isEmpty(v2TaskType)) {
                                SymeZaUtil.userModel.setV2TaskType("");
                            } else {
                                SymeZaUtil.userModel.setV2TaskType(v2TaskType);
                            }
                        } else if ("payStatus".equals(parser.getName())) {
                            String v2payStatus = parser.nextText();
                            if (StringUtil.isEmpty(v2payStatus)) {
                                SymeZaUtil.userModel.setV2PayStatus("");
                            } else {
                                SymeZaUtil.userModel.setV2PayStatus(v2payStatus);
                            }
                        } else if ("verified".equals(parser.getName())) {
                            String verified = parser.nextText();
                            if (StringUtil.isEmpty(verified)) {
                                SymeZaUtil.userModel.setVerified("");
                            } else {
                                SymeZaUtil.userModel.setVerified(verified);
                            }
                        } else if ("arriveStartPointTime".equals(parser.getName())) {
                            String time = parser.nextText();
                            // The arrival time follows the same clearing rule as the task fields.
                            if (!StringUtil.isEmpty(time)) {
                                SymeZaUtil.userModel.setArriveStartPointTime(time);
                            } else {
                                SymeZaUtil.userModel.setArriveStartPointTime("");
                            }
                        } else if ("emergencyEmail1".equals(parser.getName())) {
                            String emergencyEmail1 = parser.nextText();
                            // The emergency emails and the work type are set only when non-empty,
                            // so an earlier value survives an empty element.
                            if (!StringUtil.isEmpty(emergencyEmail1)) {
                                SymeZaUtil.userModel.setEmergencyEmail1(emergencyEmail1);
                            }
                        } else if ("emergencyEmail2".equals(parser.getName())) {
                            String emergencyEmail2 = parser.nextText();
                            if (!StringUtil.isEmpty(emergencyEmail2)) {
                                SymeZaUtil.userModel.setEmergencyEmail2(emergencyEmail2);
                            }
                        } else if ("workType".equals(parser.getName())) {
                            String workType = parser.nextText();
                            if (!StringUtil.isEmpty(workType)) {
                                SymeZaUtil.userModel.setWorktype(workType);
                            }
                        } else if ("requirementID".equals(parser.getName())) {
                            String requireMentID = parser.nextText();
                            // An empty requirement ID stores the empty string again. The User tag
                            // handling already set this value when the model was reused.
                            if (StringUtil.isEmpty(requireMentID)) {
                                requireMentID = "";
                            }
                            SymeZaUtil.userModel.setRequirementID(requireMentID);
                        } else if ("city".equals(parser.getName())) {
                            String city = parser.nextText();
                            if (StringUtil.isEmpty(city)) {
                                city = "";
                            }
                            SymeZaUtil.userModel.setCity(city);
                        } else if ("state".equals(parser.getName())) {
                            String state = parser.nextText();
                            if (StringUtil.isEmpty(state)) {
                                state = "";
                            }
                            SymeZaUtil.userModel.setState(state);
                        } else if ("totalUsers".equals(parser.getName())) {
                            // totalUsers, servicePhone and taxiCitys go to static StaticUtil
                            // fields, not to the model. The reset done for the User tag does not
                            // touch them.
                            String totalUsers = parser.nextText();
                            if (StringUtil.isEmpty(totalUsers)) {
                                totalUsers = "";
                            }
                            StaticUtil.totalUsers = totalUsers;
                        } else if ("isNeedChangePhone".equals(parser.getName())) {
                            String isNeedChangePhone = parser.nextText();
                            if (StringUtil.isEmpty(isNeedChangePhone))
                                isNeedChangePhone = "";
                            // Only the exact text true sets the flag. An empty value has already
                            // become an empty string, so it clears the flag.
                            if ("true".equals(isNeedChangePhone)) {
                                SymeZaUtil.userModel.setNeedChangePhone(true);
                            } else {
                                SymeZaUtil.userModel.setNeedChangePhone(false);
                            }

                        } else if ("servicePhone".equals(parser.getName())) {
                            String servicePhone = parser.nextText();
                            if (StringUtil.isEmpty(servicePhone)) {
                                servicePhone = "";
                            }
                            StaticUtil.servicePhone = servicePhone;
                        } else if ("taxiCitys".equals(parser.getName())) {
                            String taxiCitys = parser.nextText();
                            if (StringUtil.isEmpty(taxiCitys)) {
                                taxiCitys = "";
                            }
                            StaticUtil.taxiCitys = taxiCitys;
                        } else if ("accessToken".equals(parser.getName())) {
                            String accessToken = parser.nextText();
                            if (StringUtil.isEmpty(accessToken)) {
                                accessToken = "";
                            }
                            SymeZaUtil.userModel.setToken(accessToken);
                        } else if ("expires_in".equals(parser.getName())) {
                            String expires_in = parser.nextText();
                            if (StringUtil.isEmpty(expires_in)) {
                                // An empty expiry becomes the text 0, which is stored as text.
                                expires_in = "0";
                            }
                            SymeZaUtil.userModel.setExpires_in(expires_in);
                        } else if ("syncStatus".equals(parser.getName())) {
                            String syncStatus = parser.nextText();
                            // From here on, most text fields store an empty string for an empty
                            // element, which overwrites any earlier value.
                            if (StringUtil.isEmpty(syncStatus)) {
                                syncStatus = "";
                            }
                            SymeZaUtil.userModel.setSyncStatus(syncStatus);
                        } else if ("isShowEvent".equals(parser.getName())) {
                            String isShowEvent = parser.nextText();
                            if (StringUtil.isEmpty(isShowEvent)) {
                                isShowEvent = "";
                            }
                            SymeZaUtil.userModel.setIsShowEvent(isShowEvent);
                        } else if ("isAcceptInquire".equals(parser.getName())) {
                            String isAcceptInquire = parser.nextText();
                            if (StringUtil.isEmpty(isAcceptInquire)) {
                                isAcceptInquire = "";
                            }
                            SymeZaUtil.userModel.setIsAcceptInquire(isAcceptInquire);
                        } else if ("isShowAcceptInquire".equals(parser.getName())) {
                            String isShowAcceptInquire = parser.nextText();
                            if (StringUtil.isEmpty(isShowAcceptInquire)) {
                                isShowAcceptInquire = "";
                            }
                            SymeZaUtil.userModel.setIsShowAcceptInquire(isShowAcceptInquire);
                        } else if ("killSwitch".equals(parser.getName())) {
                            String killSwitch = parser.nextText();
                            if (StringUtil.isEmpty(killSwitch)) {
                                killSwitch = "";
                            }
                            SymeZaUtil.userModel.setKillSwitch(killSwitch);
                        } else if ("killPackage".equals(parser.getName())) {
                            String killPackage = parser.nextText();
                            if (StringUtil.isEmpty(killPackage)) {
                                killPackage = "";
                            }
                            SymeZaUtil.userModel.setKillProcess(killPackage);
                        } else if ("killRate".equals(parser.getName())) {
                            String killRate = parser.nextText();
                            if (StringUtil.isEmpty(killRate)) {
                                killRate = "";
                            }
                            SymeZaUtil.userModel.setKillRate(killRate);
                        } else if ("isBindingAlipay".equals(parser.getName())) {
                            String isBindingAlipay = parser.nextText();
                            if (StringUtil.isEmpty(isBindingAlipay)) {
                                isBindingAlipay = "";
                            }
                            SymeZaUtil.userModel.setIsBindingAlipay(isBindingAlipay);
                        } else if ("accountBalance".equals(parser.getName())) {
                            // The balance is kept twice: as the text received, and as the double
                            // from SymeZaUtil.stringToDouble.
                            String Balance = parser.nextText();
                            if (StringUtil.isEmpty(Balance)) {
                                Balance = "";
                            }
                            SymeZaUtil.userModel.setRemainsum(Balance);
                            SymeZaUtil.userModel.setAccountBalance(SymeZaUtil.stringToDouble(Balance));
                        } else if ("partnerName".equals(parser.getName())) {
                            String partnerName = parser.nextText();
                            if (StringUtil.isEmpty(partnerName)) {
                                partnerName = "";
                            }
                            SymeZaUtil.userModel.setPartnerName(partnerName);
                        } else if ("upgradeUrl".equals(parser.getName())) {
                            String upgradeUrl = parser.nextText();
                            if (StringUtil.isEmpty(upgradeUrl)) {
                                upgradeUrl = "";
                            }
                            SymeZaUtil.userModel.setUpgradeUrl(upgradeUrl);
                        } else if ("productName".equals(parser.getName())) {
                            String productName = parser.nextText();
                            if (StringUtil.isEmpty(productName)) {
                                productName = "";
                            }
                            SymeZaUtil.userModel.setProductName(productName);
                        } else if ("partnerID".equals(parser.getName())) {
                            String partnerID = parser.nextText();
                            if (StringUtil.isEmpty(partnerID)) {
                                partnerID = "";
                            }
                            SymeZaUtil.userModel.setPartnerID(partnerID);
                        } else if ("partnerCode".equals(parser.getName())) {
                            String partnerCode = parser.nextText();
                            if (StringUtil.isEmpty(partnerCode)) {
                                partnerCode = "";
                            }
                            SymeZaUtil.userModel.setPartnerCode(partnerCode);
                        } else if ("appKey".equals(parser.getName())) {
                            String appKey = parser.nextText();
                            if (StringUtil.isEmpty(appKey)) {
                                appKey = "";
                            }
                            SymeZaUtil.userModel.setAppkey(appKey);
                        } else if ("startPageProductName".equals(parser.getName())) {
                            String startpageproductname = parser.nextText();
                            if (StringUtil.isEmpty(startpageproductname)) {
                                startpageproductname = "";
                            }
                            SymeZaUtil.userModel.setStartpageproductName(startpageproductname);
                        } else if ("isShowRentCar".equals(parser.getName())) {
                            String isOpenRentCar = parser.nextText();
                            if (StringUtil.isEmpty(isOpenRentCar)) {
                                isOpenRentCar = "";
                            }
                            SymeZaUtil.userModel.setIsopenrentcar(isOpenRentCar);
                        } else if ("topTip".equals(parser.getName())) {
                            String currentTip = parser.nextText();
                            if (StringUtil.isEmpty(currentTip)) {
                                // An empty top tip falls back to the text 20.0 before it is
                                // converted to a double.
                                currentTip = "20.0";
                            }
                            SymeZaUtil.userModel.setmTopTipe(SymeZaUtil
                                    .stringToDouble(currentTip));
                        } else if ("isTipSwitch".equals(parser.getName())) {
                            String isTipSwitch = parser.nextText();
                            if (StringUtil.isEmpty(isTipSwitch)) {
                                // An empty switch becomes the text false, which is stored as text
                                // and not as a boolean.
                                isTipSwitch = "false";
                            }
                            SymeZaUtil.userModel.setIsTipSwitch(isTipSwitch);
                        } else if ("App".equals(parser.getName())) {
                            // Starts a new command entry. Its name and URL come from the appName
                            // and appUrl children, and it joins the list only at the matching App
                            // end tag.
                            comModel = new CommandModel();
                        } else if ("appName".equals(parser.getName())) {
                            // Expects an App start tag earlier in the document, since comModel is
                            // set only there.
                            comModel.setName(parser.nextText());
                        } else if ("appUrl".equals(parser.getName())) {
                            comModel.setUrl(parser.nextText());
                        } else if ("customizeType".equals(parser.getName())) {
                            SymeZaUtil.userModel.setCustomizeType(parser.nextText());
                        } else if ("clientVersionNumber".equals(parser.getName())) {
                            SymeZaUtil.userModel.setClientVersionNumber(parser.nextText());
                        } else if (!"".equals(parser.getName())) {
                            // The branches below write static connection settings in SymeZaUtil,
                            // or the referral. Each leaves its target unchanged when the element
                            // is empty.
                            if ("appSiteUrl".equals(parser.getName())) {
                                String appSiteUrl = parser.nextText();
                                if (!StringUtil.isEmpty(appSiteUrl)) {
                                    // Stored in a static field, so it lasts beyond this model and
                                    // applies to the whole process.
                                    SymeZaUtil.appUrl = appSiteUrl;
                                }
                            } else if ("socketSiteUrl".equals(parser.getName())) {
                                String socketSiteUrl = parser.nextText();
                                if (!StringUtil.isEmpty(socketSiteUrl)) {
                                    SymeZaUtil.socketUrl = socketSiteUrl;//update socket url
                                    SymeZaUtil.mLastSuccessSocketUrl = SymeZaUtil.socketUrl;//将最近请求的socket地址保存
                                }
                            } else if ("socketSites".equals(parser.getName())) {
                                String socketSites = parser.nextText();
                                if (!StringUtil.isEmpty(socketSites)) {
                                    //把地址字符串切开，然后加入到备用socket地址的集合中
                                    String[] socketUrl = socketSites.split(",");
                                    if (socketUrl != null) {
                                        // Each socketSites element replaces the whole backup list
                                        // with a new list. Entries are not trimmed: a,b gives a
                                        // and b, but a, b gives a and a b with a leading space. An
                                        // inner empty piece, as in a,,b, stays in the list as an
                                        // empty string.
                                        SymeZaUtil.mSocketUrlList = new ArrayList<>();
                                        boolean isAddSuccess = Collections.addAll(SymeZaUtil.mSocketUrlList, socketUrl);
                                        // The add result and the list contents are logged only
                                        // while SymeZaUtil.isDebug is true.
                                        if (SymeZaUtil.isDebug) {
                                            if (isAddSuccess) {
                                                Log.e(TAG, "socket urls add to list success");
                                                Log.e(TAG, SymeZaUtil.mSocketUrlList.toString());
                                            } else {
                                                Log.e(TAG, "socket urls add to list fail");
                                            }
                                        }
                                    }
                                }
                            } else if ("referral".equals(parser.getName())) {
                                String referral = parser.nextText();
                                if (!StringUtil.isEmpty(referral)) {
                                    SymeZaUtil.userModel.setReferral(referral);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Only App end tags trigger an action here. Each one adds the current
                        // comModel, so the list follows the order of App elements in the response.
                        if ("App".equals(parser.getName())) {
                            commandlist.add(comModel);
                        }
                        break;
                }
                // Moves to the next event. After a nextText call, this steps past the element just
                // read.
                eventType = parser.next();
            }

            // Replaces any earlier command list, with an empty list when the response has no App
            // elements. After a response with another root an earlier list stays, and a model
            // without one still gets the empty list.
            if (!isError || SymeZaUtil.userModel.getCommandlist() == null) {
                SymeZaUtil.userModel.setCommandlist(commandlist);
            }
        } catch (Exception e) {
            // Any exception is reported as an error, whether from malformed XML, a null result or
            // a failing setter. Fields already written stay in the model.
            isError = true;
            Log.e(TAG, "parse xml fail : ", e);
        }

        // True on any error; false when the whole document was walked under a User root.
        return isError;
    }


}
