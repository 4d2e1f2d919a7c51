package com.symeza.symeza.cn_wuhuchuzuche;

public final class R {

    public static final class string {
		public static final int real_time_taxi_title=2131100079;
		public static final int real_time_taxi_title_nouser=2131100080;
		public static final int real_time_taxi_working = 2131101026;
		
		public static final int real_time_taxi_order_100 = 2131101005;
		public static final int real_time_taxi_order_90 = 2131101006;
		public static final int real_time_taxi_order_80 = 2131101007;
		public static final int real_time_taxi_order_50 = 2131101008;
		public static final int real_time_taxi_order_0 = 2131101009;
		
		public static final int real_time_taxi_update_dispatch_status = 2131101034;
		public static final int real_time_taxi_update_dispatch_success = 2131101035;
		public static final int real_time_taxi_update_dispatch_fail = 2131101036;
		
		public static final int real_time_taxi_rider_cancel_taxi=2131101097;
		public static final int real_time_taxi_today_money=2131101095;
		
		public static final int real_time_taxi_on_road_rider_from_address = 2131101059;
		public static final int real_time_taxi_on_road_rider_on_car = 2131101057;
		public static final int real_time_taxi_on_road_to_get_rider = 2131101058;
		public static final int real_time_taxi_on_road_show_on_the_map = 2131101060;
		public static final int real_time_taxi_on_road_title = 2131101062;
		public static final int real_time_taxi_on_road_waiting_time = 2131101063;
		
		public static final int real_time_taxi_updating_task_statue = 2131101064;
		public static final int real_time_taxi_reach_and_continuedispatch_text = 2131101068;

		/** 亲友寄语 **/
		public static final int recommend_alert_mes = 2131100234;
		public static final int recommend_alert_yes_button_text = 2131100235;
		public static final int recommend_alert_no_button_text = 2131100236;

		public static final int recommend_event_alert_mes = 2131100237;
		public static final int recommend_event_alert_yes_button_text = 2131100238;
		public static final int recommend_event_alert_no_button_text = 2131100239;

		public static final int recommend_sms_mes = 2131100240;
		public static final int recommend_getcontact_progress_mes = 2131100241;
		public static final int recommend_title_text = 2131100242;
		public static final int recommend_selectcontact_tip = 2131100243;
		public static final int recommend_selectall_btn_text = 2131100244;
		public static final int recommend_disselectall_btn_text = 2131100245;

		/** 取回密码 **/
		public static final int retrieve_title = 2131100206;
		public static final int retrieve_verify = 2131100207;
		public static final int retrieve_back = 2131100208;
		public static final int retrieve_phone_number = 2131100209;
		public static final int retrieve_telephone_tip = 2131100210;
		public static final int retrieve_mes = 2131100211;
		public static final int retrieve_success_mes = 2131100212;
		public static final int retrieve_nousername_mes = 2131100213;
		public static final int retrieve_failed_mes = 2131100214;

		public static final int version_control_title = 2131101140;
		public static final int version_control_message = 2131101141;
		public static final int version_control_update_label = 2131101142;

		public static final int remind = 2131100888;

		/** 主页 **/
		public static final int select_place_by_move_map_title = 2131100095;
		public static final int select_place_by_move_map_hint = 2131100094;
		public static final int tabbar_value_1 = 2131101130;
		public static final int tabbar_value_2 = 2131101131;
		public static final int tabbar_value_3 = 2131101132;
		public static final int tabbar_value_4 = 2131101133;
		public static final int tabbar_value_5 = 2131101134;
		public static final int tabbar_value_6 = 2131101135;
		public static final int tabbar_value_7 = 2131101136;
		public static final int tabbar_value_8 = 2131101137;
		public static final int tabbar_value_9 = 2131101138;
		public static final int tabbar_2_tip = 2131101139;

		public static final int set_history_note = 2131100747;
		public static final int update_user_tip_1 = 2131100768;
		public static final int update_user_tip_2 = 2131100769;
		/** 分享 **/
		public static final int weibo_share_for_offline_carpool = 2131100765;
		public static final int weibo_share_for_arround_parking = 2131100766;
		public static final int weibo_share_for_realtime = 2131100767;
		/** 新浪微博 **/
		public static final int weibo_send_sucess = 2131100757;
		public static final int weibo_send_fail = 2131100758;
		public static final int weibo_send_text_mis = 2131100759;
		public static final int weibo_send_on = 2131100760;
		public static final int weibo_send_title = 2131100761;
		public static final int weibo_send_button_text = 2131100762;
		public static final int weibo_if_send_mes = 2131100763;
		public static final int weibo_clear_verify = 2131100764;

		/** 车牌号不匹配提示 **/
		public static final int vehicle_number_warn_tip = 2131099648;

		public static final int request_timeout_string = 2131100150;
	    public static final int yes_button_label = 2131100151;
	    
	    public static final int save = 2131099871;
	    
	    public static final int select_map_title_for_carpool_home = 2131100223;
	    public static final int select_map_title_for_carpool_office = 2131100224;
	    public static final int select_map_title_for_instead = 2131100225;
	    public static final int select_map_title_for_rentcar = 2131100226;
	    public static final int select_map_title_for_parking = 2131100227;
	    public static final int select_map_title_for_appoint_from = 2131100228;
	    public static final int select_map_title_for_appoint_to = 2131100229;
	    public static final int select_map_tips = 2131100231;
	    public static final int select_address_from_map_tip = 2131100233;
	    
	    public	static final int select_point_back	=	2131100063;
	    public static final int	select_point_save	=	2131100061;
	    public static final int	select_point_confirm	=	2131100064;
	    public static final int select_point_province = 2131100065;
	    public static final int	select_point_put_pin	=	2131100062;
	    public static final int select_point_long_press_tip = 2131100066;
	    
	    public static final int second = 2131100143;
	    
	    public static final int sure	=	2131100141;
	    public static final int submit_success = 2131100138;
	    
	    public static final int submit = 2131100139;
	    
	    public static final int warning = 2131100132;
	    
	    public static final int show_position_my_location = 2131100067;
	    public static final int show_position_other_location = 2131100068;
	    public static final int show_position_me = 2131100069;
	    
	    public static final int syn_contacts_close_fail = 2131100174;
	    public static final int syn_contacts_open_success = 2131100171;
	    public static final int syn_contacts_tip_text=2131100168;
	    public static final int syn_contacts_yes_text=2131100169;
	    public static final int syn_contacts_no_text=2131100170;
	    public static final int syn_contacts_open_fail=2131100172;
	    public static final int syn_contacts_close_success=2131100173;
	    
	    public static final int root_view_id = 2131100159;
	    public static final int root_view_join_button = 2131100160;
	    public static final int root_view_login_button = 2131100161;
	    public static final int root_view_join_button_text = 2131100162;
	    public static final int root_view_login_button_text = 2131100163;
	    
	      public static final int wrong_number_label = 2131100146;
	      
	      public static final int refresh_string = 2131100886;
	      
	      public static final int request_time_out_or_system_error = 2131100875;
	      
	      public static final int unlogin_relogin_tip = 2131100972;
	      
			// 判断两个终端版本之后提示语
		public static final int update_akp_last_app = 2131100967;
			// 更新乘客身份
		public static final int user_type_switch_driver_to_rider = 2131100968;
		public static final int user_type_switch_rider_to_driver = 2131100969;
		public static final int user_type_switch_driver_to_rider_ing = 2131100970;
		public static final int user_type_switch_rider_to_driver_ing = 2131100971;

        public static final int skip = 2131099666;
        public static final int still_skip = 2131099667;
        public static final int skip_tip = 2131099675;
        public static final int skip_vehicle_confirm_title = 2131099670;
    
        public static final int real_time_taxi_take_wrong_person = 2131101071;
        
        public static final int socket_notification_time = 2131100096;
        public static final int word_number_exceed_limit = 2131100091;
        public static final int update_apk_title = 2131100102;
        public static final int update_apk_subtitle = 2131100103;
        public static final int update_apk_update_title = 2131100104;
        public static final int update_apk_not_update_title = 2131100105;
        public static final int update_apk_updating = 2131100106;
        public static final int update_apk_cancel_update = 2131100107;
        
        public static final int submitting = 2131100112;
        public static final int submit_fail = 2131100113;
        
        public static final int	work_carpool_title	= 2131100078;
        public static final int	work_carpool_main_list_title1	= 2131100100;
        public static final int	work_carpool_main_list_title2	= 2131100101;
        
        public static final int	waitting	= 2131100083;
        
        public static final int real_time_taxi_rating_for_rider_title = 2131101083;
        public static final int real_time_taxi_rating_for_rider_subtitle = 2131101084;
        public static final int real_time_taxi_rating_none = 2131101085;
        public static final int real_time_taxi_rating_1 = 2131101086;
        public static final int real_time_taxi_rating_2 = 2131101087;
        public static final int real_time_taxi_rating_3 = 2131101088;
        public static final int real_time_taxi_rating_4 = 2131101089;
        public static final int real_time_taxi_rating_5 = 2131101090;
        public static final int real_time_taxi_rating_alert = 2131101091;
        
    	public static final int ride_driver_credit = 2131099927;
    	public static final int ride_mapview_annotation_rider_passenger_title = 2131099963;
    	public static final int ride_rider_credit = 2131099926;
    	public static final int ride_distance = 2131099929;
    	public static final int ride_emergency = 2131100020;
    	public static final int ride_km_label = 2131099933;
    	public static final int ride_miles_label = 2131099932;
    	public static final int ride_gender = 2131099928;
    	public static final int ride_driver_arround_text = 2131099930;
    	public static final int ride_rider_arround_text = 2131099931;
    	public static final int ride_no_person_arround_text = 2131099934;
    	
    	public static final int ride_mapview_annotation_driver_passenger_title_1 = 2131099955;
    	public static final int ride_mapview_annotation_driver_passenger_title_2 = 2131099956;
    	public static final int ride_mapview_annotation_driver_passenger_subtitle_1 = 2131099957;
    	public static final int ride_mapview_annotation_driver_passenger_subtitle_2 = 2131099958;
    	public static final int ride_mapview_annotation_driver_cargo_title_1 = 2131099959;
    	public static final int ride_mapview_annotation_driver_cargo_title_2 = 2131099960;
    	public static final int ride_mapview_annotation_driver_cargo_subtitle_1 = 2131099961;
    	public static final int ride_mapview_annotation_driver_cargo_subtitle_2 = 2131099962;
    	public static final int ride_mapview_annotation_rider_cargo_title = 2131099964;
    	public static final int ride_mapview_annotation_rider_subtitle = 2131099965;
    	public static final int ride_mapview_annotation_offline_title_prefix = 2131099966;
    	public static final int ride_mapview_annotation_gotowork_title_prefix = 2131099967;
    	public static final int ride_mapview_annotation_backhome_title_prefix = 2131099968;

    	public static final int ride_offer_add_offer_header = 2131099935;
    	public static final int ride_offer_add_offer_empty_seats = 2131099936;
    	public static final int ride_offer_add_offer_go_to = 2131099937;
    	public static final int ride_requirement_free_hint = 2131099938;
    	public static final int ride_requirement_goto_hint = 2131099939;
    	public static final int ride_needer_add_offer_header = 2131099940;
    	public static final int ride_needer_add_offer_persons_label = 2131099941;
    	public static final int ride_requirement_person_hint = 2131099942;
    	public static final int ride_needer_add_offer_willing_play = 2131099943;
    	public static final int ride_needer_add_offer_in_total_label = 2131099944;
    	public static final int ride_cargo_add_requirement_type_and_volume_label = 2131099945;
    	public static final int ride_cargo_add_requirement_ship_to_label = 2131099946;
    	public static final int ride_requirement_cargo_type_volume_hint = 2131099947;
    	public static final int ride_requirement_cargo_capacity_label = 2131099948;
    	public static final int ride_cargo_driver_capacity_hint = 2131099949;
    	public static final int ride_whether_want_call = 2131099950;

    	public static final int ride_call_send_title1 = 2131099951;
    	public static final int ride_call_send_title2 = 2131099952;
    	public static final int ride_call_send_subtitle = 2131099953;
    	public static final int ride_call_receieve_title = 2131099954;
    	public static final int ride_call_confirm_label = 2131099969;
    	public static final int ride_report_wrong_number_confirm = 2131099970;
    	public static final int ride_report_wrong_number_result = 2131099971;
    	public static final int ride_addcall_selfbusy_test = 2131099972;
    	public static final int ride_addcall_otherbusy_test = 2131099973;
    	public static final int ride_rider_double_check_text = 2131099974;
    	public static final int ride_driver_double_check_text = 2131099975;
    	public static final int ride_double_check_fail_text_1 = 2131099976;
    	public static final int ride_double_check_fail_text_2 = 2131099977;
    	public static final int ride_double_check_wait_test = 2131099978;

    	public static final int ride_before_task_start_title = 2131099979;
    	public static final int ride_before_task_start_pin_label = 2131099980;
    	public static final int ride_before_task_start_ride_label = 2131099981;
    	public static final int ride_task_other_status_offline = 2131099982;
    	public static final int ride_task_other_status_moving = 2131099983;
    	public static final int ride_task_other_status_stopping = 2131099984;
    	public static final int ride_task_press_ride_start_confirm_text = 2131099985;
    	public static final int ride_task_want_to_cancel_task_text = 2131099986;
    	public static final int ride_task_offline_want_to_cancel_task_text = 2131099987;
    	public static final int ride_task_cancel_wait_text = 2131099988;
    	public static final int ride_task_cancel_fail_text = 2131099989;
    	public static final int ride_task_cancel_done_text = 2131099990;
    	public static final int ride_task_canceled_confirm_text = 2131099991;
    	public static final int ride_task_cancel_success_text = 2131099992;
    	public static final int ride_task_cancel_accept_text = 2131099993;
    	public static final int ride_task_cancel_force_text = 2131099994;
    	public static final int ride_task_cancel_force_accept_text = 2131099995;
    	public static final int ride_task_cancel_not_accept_text = 2131099996;

    	public static final int ride_task_complete_title_text = 2131099997;
    	public static final int ride_task_complete_done_btn_label = 2131099998;
    	public static final int ride_task_complete_meter_btn_label = 2131099999;
    	public static final int ride_task_complete_emergency_btn_label = 2131100000;
    	public static final int ride_task_complete_confirm_title_text = 2131100001;
    	public static final int ride_task_meter_title_text = 2131100002;
    	public static final int ride_task_meter_hour_text = 2131100003;
    	public static final int ride_task_meter_min_text = 2131100004;
    	public static final int ride_task_meter_sec_text = 2131100005;
    	public static final int ride_task_meter_distance_text = 2131100006;
    	public static final int ride_task_meter_gps_text = 2131100007;

    	public static final int ride_rate_manner = 2131100008;
    	public static final int ride_rate_cleanness = 2131100009;
    	public static final int ride_rate_credibility = 2131100010;
    	public static final int ride_rate_safety = 2131100011;
    	public static final int ride_rate_economy = 2131100012;
    	public static final int ride_rate_bad = 2131100013;
    	public static final int ride_rate_good = 2131100014;
    	public static final int ride_rate_extra_problems = 2131100015;
    	public static final int ride_rate_this_driver = 2131100016;
    	public static final int ride_rate_this_rider = 2131100017;
    	public static final int ride_rate_report_problems_title = 2131100018;
    	public static final int ride_rate_success_title_text = 2131100019;
    	public static final int ride_no_emer_email = 2131100021;
    	public static final int ride_cancel_by_server_text_tip = 2131100022;
    	public static final int ride_cancel_task_force_cancel = 2131100023;
    	public static final int ride_cancel_task_not_force_cancel = 2131100024;

    	public static final int ride_user_switch_alert_title_for_cargo_driver = 2131100025;
    	public static final int ride_user_switch_alert_title_for_cargo_rider = 2131100026;
    	public static final int ride_user_switch_alert_title_for_passenger_driver = 2131100027;
    	public static final int ride_user_switch_alert_title_for_passenger_rider = 2131100028;
    	public static final int ride_user_switch_alert_subtitle_for_cargo_driver = 2131100029;
    	public static final int ride_user_switch_alert_subtitle_for_cargo_rider = 2131100030;
    	public static final int ride_user_switch_alert_subtitle_for_passenger_driver = 2131100031;
    	public static final int ride_user_switch_alert_subtitle_for_passenger_rider = 2131100032;
    	public static final int ride_passenger_rider_requirement_green_tip = 2131100033;
    	public static final int ride_passenger_driver_requirement_green_tip = 2131100034;

    	public static final int ride_select_goto_type_title = 2131100035;
    	public static final int ride_select_goto_my_favorite_tryago_text = 2131100036;
    	public static final int ride_select_goto_my_favorite_gps_info_prefix = 2131100037;
    	public static final int ride_select_goto_my_favorite_subtitle = 2131100038;
    	public static final int ride_select_goto_map_select_subtitle = 2131100039;
    	public static final int ride_rider_no_carpool_info_warm = 2131100040;
    	public static final int ride_goto_btn_title = 2131100041;
    	public static final int ride_filter_for_driver_tip = 2131100042;
    	public static final int ride_filter_for_rider_tip = 2131100043;
    	public static final int ride_filter_title_for_dirver = 2131100044;
    	public static final int ride_filter_title_for_rider = 2131100045;
    	public static final int ride_rider_should_call_tip_text = 2131100046;
    	public static final int ride_userinfo_call_driver_text = 2131100047;
    	public static final int ride_userinfo_call_rider_text = 2131100048;
    	public static final int this_week_no_alert = 2131100050;
    	public static final int ride_rider_should_call_warning_text = 2131100051;
    	public static final int ride_saving_network_flow_text = 2131100052;
    	public static final int ride_modify_requirement_text = 2131100053;
    	public static final int ride_offline_text = 2131100054;
    	public static final int ride_offline_success = 2131100055;
    	public static final int ride_offline_fail = 2131100056;

    	public static final int rider_security_info_controller_title_text = 2131100057;
    	public static final int rider_security_info_controller_tip_text = 2131100058;
    	public static final int rider_security_info_controller_hit_text1 = 2131100059;
    	public static final int rider_security_info_controller_hit_text2 = 2131100060;

    	public static final int user_protocal_mes = 2131100220;
    	public static final int safety_instruction = 2131100221;
    	public static final int user_protocal_mes_format = 2131100222;
	}
	
	public final static class style {
		public static final int	requirement_header_font	= 2131361853;
		public static final int requirement_label_font = 2131361854;
		public static final int	requirement_button_font	= 2131361855;
		public static final int addvehicle_big_label = 2131361856;
		public static final int addvehicle_small_label = 2131361857;
		public static final int addvehicle_skip_label = 2131361858;
		public static final int select_user_type = 2131361859;
		public static final int YellowWarningTextStyle = 2131361860;
		public static final int JoinLabelTextStyle = 2131361861;
		
		public static final int activty_fade_in_fade_out = 2131361792;
		public static final int register_activity = 2131361793;
		public static final int normal14gray = 2131361794;
		public static final int login_need_car_button_mes = 2131361795;
		public static final int login_provide_car_button_mes = 2131361796;
		public static final int FullHeightDialog = 2131361797;
		public static final int ratingstarbar = 2131361798;
		public static final int join_first_step_input_style = 2131361799;
		
		public static final int bold18black = 2131361800;
		public static final int normal30black = 2131361801;
		public static final int bold18white = 2131361802;
		public static final int bold25_orange_FBBF32 = 2131361803;
		public static final int bold14_orange_FBBF32 = 2131361804;
		public static final int bold14_gray_A4A4A4 = 2131361805;
		public static final int bold12_gray_A4A4A4 = 2131361806;
		public static final int bold17_blue_1A4671 = 2131361807;
		public static final int bold15_blue_1A4671 = 2131361808;
		public static final int normal18black = 2131361809;
		public static final int BoldOrderTaxiForDriverOrderListCell = 2131361810;
		public static final int BoldCommitBtn = 2131361811;
		public static final int NormalGrayCellTip = 2131361812;
		public static final int BigBoldTextStyle = 2131361813;
		public static final int NavigateTextStyle = 2131361814;
		public static final int bold14_green_71fd5e = 2131361815;
		public static final int bold12green = 2131361816;
		public static final int normal14white = 2131361817;
		public static final int bold12white = 2131361818;
		public static final int bold12red = 2131361819;
		public static final int black10 = 2131361820;
		public static final int bold12black = 2131361821;
		public static final int bold13black = 2131361822;
		public static final int bold14white = 2131361823;
		public static final int bold14black = 2131361824;
		public static final int bold14red = 2131361825;
		public static final int bold14blue = 2131361826;
		public static final int normal14black = 2131361827;
		public static final int normal12black = 2131361828;
		public static final int normal12gray = 2131361829;
		public static final int normal12red = 2131361830;
		public static final int bold16white = 2131361831;
		public static final int normal17white = 2131361833;
		public static final int bold24white = 2131361835;
		public static final int bold24black = 2131361836;
		public static final int bold24greenloading = 2131361837;
		public static final int bold14greenloading = 2131361838;
		public static final int bold12greenloading = 2131361839;
		public static final int bold22white = 2131361840;
		public static final int bold25black = 2131361841;
		public static final int bold15white = 2131361842;
		public static final int bold15black = 2131361843;
		public static final int normal12yellow = 2131361844;
		public static final int bold15yellow = 2131361845;
		public static final int bold16yellow = 2131361846;
		public static final int bold14darkyellow = 2131361847;
		public static final int bold14yellow = 2131361849;
		public static final int bold32white = 2131361850;
		public static final int bold17yellow = 2131361851;
		
		public static final int bold17darkyellow = 2131361848;
		public static final int bold17white = 2131361832;
		public static final int bold17black = 2131361834;
		public static final int bold17red = 2131361852;

		public static final int rider_detail_label_style = 2131361862;
		public static final int rider_detail_value_style = 2131361863;
		public static final int rider_problem_style = 2131361864;
		public static final int rider_problem_value_style = 2131361865;
		public static final int rider_detail_email_group_value_style = 2131361866;
		public static final int account_rider_detail_label_style = 2131361867;
		public static final int account_rider_detail_value_style = 2131361868;
		public static final int account_rider_problem_style = 2131361869;
		public static final int account_rider_problem_value_style = 2131361870;
		public static final int account_rider_detail_email_group_value_style = 2131361871;
	}
}
