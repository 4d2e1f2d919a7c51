package com.symeza.symeza.cn_wuhuchuzuche;

// Generated resource class R: the nested id class and its view identifier constants for several app screens.
public final class R {

    public static final class id {
        public static final int home_work_carpool_image = 0x7f0b0169;
        public static final int home_work_carpool_mes = 0x7f0b0168;
        public static final int home_work_carpool_rl = 0x7f0b0167;
        
        public static final int join_in_listview_cell_bgimg = 0x7f0b0188;
        public static final int join_in_listview_cell_label_id = 0x7f0b017c;
        public static final int join_in_listview_cell_weibo_tip_textview = 0x7f0b017d; 
        
        public static final int joinin_first_step_contury_code = 0x7f0b0180;
        public static final int joinin_first_step_name = 0x7f0b017f;
        public static final int joinin_first_step_normal_login = 0x7f0b0187;
        public static final int joinin_first_step_password = 0x7f0b0182;
        public static final int joinin_first_step_phone = 0x7f0b0181;
        public static final int joinin_first_step_submit_btn = 0x7f0b0186;
        public static final int joinin_first_step_user_protocal = 0x7f0b0185;
        public static final int joinin_first_step_user_protocal_div = 0x7f0b0183;
        public static final int joinin_first_step_userprotocal_tip = 0x7f0b0184;
        public static final int joinin_first_step_view_header = 0x7f0b017e;    	
        
        public static final int joinin_photo_and_email_edit_text = 0x7f0b018c;
        public static final int joinin_photo_and_email_email_tip = 0x7f0b018d;
        public static final int joinin_photo_and_email_header = 0x7f0b0189;
        public static final int joinin_photo_and_email_photo_imagebutton = 0x7f0b018b;
        public static final int joinin_photo_and_email_skip_btn = 0x7f0b018a;
        public static final int joinin_photo_and_email_value = 0x7f0b018e;
        
        public static final int joinin_second_phone_validate_code_value = 0x7f0b0192;
        public static final int joinin_second_phone_validate_header = 0x7f0b018f;
        public static final int joinin_second_phone_validate_phone_number = 0x7f0b0190;
        public static final int joinin_second_phone_validate_resend_code_btn = 0x7f0b0193;
        public static final int joinin_second_phone_validate_subtitle = 0x7f0b0191;
        
        public static final int joinin_second_step_select_signtype_driver = 0x7f0b0196;
        public static final int joinin_second_step_select_signtype_layout = 0x7f0b0194;
        public static final int joinin_second_step_select_signtype_rider = 0x7f0b0195;
        
        public static final int joinin_third_step_checkbox_image = 0x7f0b01a2;
        public static final int joinin_third_step_have_credit_btn = 0x7f0b01a3;
        public static final int joinin_third_step_header = 0x7f0b0197;
        public static final int joinin_third_step_no_vehicle_btn = 0x7f0b0198;
        public static final int joinin_third_step_select_signtype_driver = 0x7f0b01a6;
        public static final int joinin_third_step_select_signtype_layout = 0x7f0b01a4;
        public static final int joinin_third_step_select_signtype_rider = 0x7f0b01a5;
        public static final int joinin_third_step_vehicle_number = 0x7f0b019f;
        public static final int joinin_third_step_vehicle_number_textview = 0x7f0b01a0;
        public static final int joinin_third_step_vehicle_number_value = 0x7f0b01a1;
        public static final int joinin_third_step_vehicle_style = 0x7f0b019c;
        public static final int joinin_third_step_vehicle_style_textview = 0x7f0b019d;
        public static final int joinin_third_step_vehicle_style_value = 0x7f0b019e;
        public static final int joinin_third_step_vehicle_type = 0x7f0b0199;
        public static final int joinin_third_step_vehicle_type_spinner = 0x7f0b019b;
        public static final int joinin_third_step_vehicle_type_textview = 0x7f0b019a;
        
        public static final int loading_bottom_normal_tip = 0x7f0b01ad;
        public static final int loading_bottom_taxi_tip = 0x7f0b01ac;
        public static final int loading_center_image = 0x7f0b01a9;
        public static final int loading_product_name = 0x7f0b01aa;
        public static final int loading_tip_name = 0x7f0b01ab;
        
        public static final int login_new_header = 0x7f0b01ae;
        public static final int login_new_title = 0x7f0b01af;
        
        public static final int login_new_clear_password = 0x7f0b01b3;
        public static final int login_new_clear_username = 0x7f0b01b1;
        public static final int login_new_forget_password = 0x7f0b0145;
        public static final int login_new_password = 0x7f0b01b2;
        public static final int login_new_joinin_button = 0x7f0b01b5;
        public static final int login_new_login_button = 0x7f0b01b4;
        public static final int login_new_need_car = 0x7f0b01b9;
        public static final int login_new_provide_car = 0x7f0b01ba;
        public static final int login_new_username = 0x7f0b01b0;
        
        public static final int more_about_symeza_advice_button = 0x7f0b01be;
        public static final int more_about_symeza_cancle_policy_button = 0x7f0b01c0;
        public static final int more_about_symeza_check_update_button = 0x7f0b01c1;
        public static final int more_about_symeza_header = 0x7f0b01bc;
        public static final int more_about_symeza_help_button = 0x7f0b01bd;
        public static final int more_about_symeza_union_button = 0x7f0b026d;
        public static final int more_about_symeza_user_protocal_button = 0x7f0b01bf;
        
        public static final int more_account_charge_for_taxi = 0x7f0b0243;
		public static final int more_account_charge_for_taxi_array = 0x7f0b0245;
        public static final int more_account_charge_for_taxi_balance = 0x7f0b0246;
		public static final int more_account_charge_for_taxi_button = 0x7f0b0247;
        public static final int more_account_charge_for_taxi_mes = 0x7f0b0244;
		
        public static final int more_build_business_header = 0x7f0b01c2;
        public static final int more_build_business_send_button = 0x7f0b01c3;
        public static final int more_buildyourbusi_tip_textview = 0x7f0b01c4;
        
        public static final int more_car_info_board_edittext = 0x7f0b01cb;
        public static final int more_car_info_board_mes = 0x7f0b01ca;
        public static final int more_car_info_checkbox_image = 0x7f0b01ce;
        public static final int more_car_info_clear_car_info = 0x7f0b01d0;
        public static final int more_car_info_color_mes = 0x7f0b01cc;
        public static final int more_car_info_color_spinner = 0x7f0b01cd;
        public static final int more_car_info_have_credit_btn = 0x7f0b01cf;
        public static final int more_car_info_header = 0x7f0b01c5;
        public static final int more_car_info_style_edittext = 0x7f0b01c9;
        public static final int more_car_info_style_mes = 0x7f0b01c8;
        public static final int more_car_info_type_mes = 0x7f0b01c6;
        public static final int more_car_info_type_spinner = 0x7f0b01c7;
        
		public static final int more_carpool_history_detail_complain = 0x7f0b0290;
        public static final int more_carpool_history_detail_notes = 0x7f0b0291;
        
        public static final int more_change_password_confirm_password_edit = 0x7f0b01d7;
        public static final int more_change_password_confirm_password_mes = 0x7f0b01d6;
        public static final int more_change_password_header = 0x7f0b01d1;
        public static final int more_change_password_new_password_edit = 0x7f0b01d5;
        public static final int more_change_password_new_password_mes = 0x7f0b01d4;
        public static final int more_change_password_old_password_edit = 0x7f0b01d3;
        public static final int more_change_password_old_password_mes = 0x7f0b01d2;
        
        public static final int more_charge_for_taxi_buttom_layout = 0x7f0b01da;
        public static final int more_charge_for_taxi_header = 0x7f0b01d8;
        public static final int more_charge_for_taxi_money_textview = 0x7f0b01d9;
        
        public static final int more_charge_for_taxi_way_button1 = 0x7f0b01df;
        public static final int more_charge_for_taxi_way_button2 = 0x7f0b01e3;
        public static final int more_charge_for_taxi_way_button3 = 0x7f0b01e7;
        public static final int more_charge_for_taxi_way_layout1 = 0x7f0b01dc;
        public static final int more_charge_for_taxi_way_layout2 = 0x7f0b01e0;
        public static final int more_charge_for_taxi_way_layout3 = 0x7f0b01e4;
        public static final int more_charge_for_taxi_way_textview = 0x7f0b01db;
        public static final int more_charge_for_taxi_way_type1 = 0x7f0b01dd;
        public static final int more_charge_for_taxi_way_type1_tip = 0x7f0b01de;
        public static final int more_charge_for_taxi_way_type2 = 0x7f0b01e1;
        public static final int more_charge_for_taxi_way_type2_tip = 0x7f0b01e2;
        public static final int more_charge_for_taxi_way_type3 = 0x7f0b01e5;
        public static final int more_charge_for_taxi_way_type3_tip = 0x7f0b01e6;
        
        public static final int more_charge_point_card_header = 0x7f0b01e9;
        public static final int more_charge_point_card_submit_button = 0x7f0b01ec;
        
        public static final int more_charge_product_image = 0x7f0b01ee;
        public static final int more_charge_product_isselect_image = 0x7f0b01ed;
        public static final int more_charge_product_name_textview = 0x7f0b01f0;
        public static final int more_charge_product_price_textview = 0x7f0b01ef;
        public static final int more_charge_products_listview = 0x7f0b01e8;
        
        public static final int more_charge_result_header = 0x7f0b01f1;
        public static final int more_charge_result_image = 0x7f0b01f2;
        public static final int more_charge_result_textview = 0x7f0b01f3;
        public static final int more_charge_result_tip_textview = 0x7f0b01f4;
        
        public static final int more_charge_type_header = 0x7f0b01f5;
        
        public static final int more_complain_cell_dotted_line = 0x7f0b01fe;
        public static final int more_complain_cell_mes_text = 0x7f0b01fd;
        public static final int more_complain_cell_selected_image = 0x7f0b01fc;
        public static final int more_complain_header = 0x7f0b01f8;
        public static final int more_complain_list_view = 0x7f0b01fb;
        public static final int more_complain_note_layout = 0x7f0b01f9;
        public static final int more_complain_notes_edit = 0x7f0b01fa;
        
        public static final int more_credit_and_history_header = 0x7f0b01ff;
        public static final int more_credit_and_history_main_layout = 0x7f0b0200;
        
        public static final int more_credit_driver_text = 0x7f0b0202;
        public static final int more_credit_star_driver = 0x7f0b0203;
        public static final int more_credit_star_driver_no = 0x7f0b0204;
        public static final int more_credit_star_rider = 0x7f0b0201;
        
        public static final int more_feedback_content_edittext = 0x7f0b0214;
        public static final int more_feedback_header = 0x7f0b0213;
        public static final int more_feedback_submit_button = 0x7f0b0215;
        
        public static final int more_history_bottom_complain_button = 0x7f0b021e;
        public static final int more_history_bottom_layout = 0x7f0b0217;
        public static final int more_history_bottom_left_dark_line = 0x7f0b0219;
        public static final int more_history_bottom_left_light_line = 0x7f0b0218;
        public static final int more_history_bottom_lost_button = 0x7f0b021a;
        public static final int more_history_bottom_note_button = 0x7f0b021d;
        public static final int more_history_bottom_right_dark_line = 0x7f0b021c;
        public static final int more_history_bottom_right_light_line = 0x7f0b021b;
        
        public static final int more_history_list_cell_array = 0x7f0b022a;
        public static final int more_history_list_cell_dotted_line = 0x7f0b0228;
        public static final int more_history_list_cell_from_text = 0x7f0b022e;
        public static final int more_history_list_cell_goto_text = 0x7f0b022f;
        public static final int more_history_list_cell_layout_1 = 0x7f0b0223;
        public static final int more_history_list_cell_layout_2 = 0x7f0b0229;
        public static final int more_history_list_cell_layout_3 = 0x7f0b0230;
        public static final int more_history_list_cell_money_text = 0x7f0b0227;
        public static final int more_history_list_cell_nameormes_textview = 0x7f0b0225;
        public static final int more_history_list_cell_no_evaluate = 0x7f0b022c;
        public static final int more_history_list_cell_star_image = 0x7f0b022d;
        public static final int more_history_list_cell_time_textview = 0x7f0b0224;
        public static final int more_history_list_cell_tip_text = 0x7f0b022b;
        public static final int more_history_list_cell_wavy_line = 0x7f0b0231;
        public static final int more_history_list_cell_yuan_text = 0x7f0b0226;
        public static final int more_history_list_header = 0x7f0b021f;
        public static final int more_history_list_realtime_no_evaluate_times = 0x7f0b0221;
        public static final int more_history_list_view = 0x7f0b0222;
        public static final int more_history_realtime_sub_title_layout = 0x7f0b0220;
        
        public static final int more_hitory_carpool_driver_detail_button = 0x7f0b0212;
        public static final int more_hitory_carpool_driver_time_array = 0x7f0b0210;
        public static final int more_hitory_carpool_driver_time_text = 0x7f0b020f;
        public static final int more_hitory_carpool_driver_tip = 0x7f0b0211;
        
        public static final int more_hitory_carpool_rider_detail_button = 0x7f0b020a;
        public static final int more_hitory_carpool_rider_time_array = 0x7f0b0209;
        public static final int more_hitory_carpool_rider_time_text = 0x7f0b0208;
        
        public static final int more_hitory_realtime_driver_detail_button = 0x7f0b020e;
        public static final int more_hitory_realtime_driver_time_array = 0x7f0b020c;
        public static final int more_hitory_realtime_driver_time_text = 0x7f0b020b;
        public static final int more_hitory_realtime_driver_tip = 0x7f0b020d;
        
        public static final int more_hitory_realtime_rider_detail_button = 0x7f0b0207;
        public static final int more_hitory_realtime_rider_time_array = 0x7f0b0206;
        public static final int more_hitory_realtime_rider_time_text = 0x7f0b0205;
        
        public static final int more_main_command_layout = 0x7f0b027a;
        public static final int more_main_command_listview = 0x7f0b027b;  
          
        public static final int more_main_my_leda = 0x7f0b0259;        		
        public static final int more_main_my_taxi = 0x7f0b023d;
        
        public static final int more_main_view_about_symeza_array = 0x7f0b026e;
        public static final int more_main_view_about_symeza_button = 0x7f0b0270;
        public static final int more_main_view_about_symeza_mes = 0x7f0b026f;
        
        public static final int more_main_view_account_info_array = 0x7f0b025f;
        public static final int more_main_view_account_info_button = 0x7f0b0261;
        public static final int more_main_view_account_info_layout = 0x7f0b025e;
        public static final int more_main_view_account_info_mes = 0x7f0b0260;
         
        public static final int more_main_view_cancle_button = 0x7f0b027c;
        
        public static final int more_main_view_car_info = 0x7f0b0253;
        public static final int more_main_view_car_info_array = 0x7f0b0252;
        public static final int more_main_view_car_info_button = 0x7f0b0254;
        public static final int more_main_view_car_info_mes = 0x7f0b0251;
        public static final int more_main_view_change_login_type = 0x7f0b0237;
        
        public static final int more_main_view_company_layout = 0x7f0b0274;
        public static final int more_main_view_company_mes = 0x7f0b0275;
        
        public static final int more_main_view_credit_info_array = 0x7f0b025b;
        public static final int more_main_view_credit_info_button = 0x7f0b025d;
        public static final int more_main_view_credit_info_mes = 0x7f0b025c;
        public static final int more_main_view_credit_layout = 0x7f0b025a;
        public static final int more_main_view_header = 0x7f0b0234;
        public static final int more_main_view_login_type = 0x7f0b023b;
        public static final int more_main_view_login_type_mes = 0x7f0b023a;
        public static final int more_main_view_person_info_button = 0x7f0b023c;
        public static final int more_main_view_person_name = 0x7f0b0238;
        public static final int more_main_view_person_portrait = 0x7f0b0236;
        public static final int more_main_view_person_star = 0x7f0b0239;
        
        public static final int more_main_view_phone_array = 0x7f0b0277;
        public static final int more_main_view_phone_button = 0x7f0b0279;
        public static final int more_main_view_phone_layout = 0x7f0b0276;
        public static final int more_main_view_phone_mes = 0x7f0b0278;
        public static final int more_main_view_recommend_array = 0x7f0b0271;
        public static final int more_main_view_recommend_button = 0x7f0b0273;
        public static final int more_main_view_recommend_mes = 0x7f0b0272;
        public static final int more_main_view_safe_info = 0x7f0b0257;
        public static final int more_main_view_safe_info_array = 0x7f0b0256;
        public static final int more_main_view_safe_info_button = 0x7f0b0258;
        public static final int more_main_view_safe_info_mes = 0x7f0b0255;
        public static final int more_main_view_share_array = 0x7f0b0263;
        public static final int more_main_view_share_button = 0x7f0b0265;
        public static final int more_main_view_share_layout = 0x7f0b0262;
        public static final int more_main_view_share_mes = 0x7f0b0264;
        public static final int more_main_view_system_setting = 0x7f0b0269;
        public static final int more_main_view_system_setting_array = 0x7f0b0268;
        public static final int more_main_view_system_setting_button = 0x7f0b026a;
        public static final int more_main_view_system_setting_layout = 0x7f0b0266;
        public static final int more_main_view_system_setting_mes = 0x7f0b0267;
        public static final int more_main_view_taxi_driver_setting = 0x7f0b0241;
        public static final int more_main_view_taxi_driver_setting_array = 0x7f0b0240;
        public static final int more_main_view_taxi_driver_setting_button = 0x7f0b0242;
        public static final int more_main_view_taxi_driver_setting_layout = 0x7f0b023e;
        public static final int more_main_view_taxi_driver_setting_mes = 0x7f0b023f;
        public static final int more_main_view_taxi_help_array = 0x7f0b024f;
        public static final int more_main_view_taxi_help_button = 0x7f0b0250;
        public static final int more_main_view_taxi_help_mes = 0x7f0b024e;
        public static final int more_main_view_union_array = 0x7f0b026b;	
        public static final int more_main_view_union_mes = 0x7f0b026c;     
        public static final int more_quick_help_for_taxi = 0x7f0b024d;
        
        public static final int more_realtime_history_bottom = 0x7f0b027e;
        public static final int more_realtime_history_detail_board = 0x7f0b0285;
        public static final int more_realtime_history_detail_call = 0x7f0b0282;
        public static final int more_realtime_history_detail_carfare = 0x7f0b028c;
        public static final int more_realtime_history_detail_dotted_line = 0x7f0b0287;
        public static final int more_realtime_history_detail_fare_layout = 0x7f0b028b;
        public static final int more_realtime_history_detail_from = 0x7f0b0289;
        public static final int more_realtime_history_detail_header = 0x7f0b027d;
        public static final int more_realtime_history_detail_layout = 0x7f0b0280;
        public static final int more_realtime_history_detail_name = 0x7f0b0284;
        public static final int more_realtime_history_detail_notes = 0x7f0b0292;
        public static final int more_realtime_history_detail_photo = 0x7f0b0281;
        public static final int more_realtime_history_detail_rata_layout = 0x7f0b0294;
        public static final int more_realtime_history_detail_rata_mes = 0x7f0b0295;
        public static final int more_realtime_history_detail_rata_save_button = 0x7f0b0297;
        public static final int more_realtime_history_detail_rata_star_layout = 0x7f0b0296;
        public static final int more_realtime_history_detail_relativelayout = 0x7f0b027f;
        public static final int more_realtime_history_detail_starttime = 0x7f0b0288;
        public static final int more_realtime_history_detail_text_layout = 0x7f0b0283;
        public static final int more_realtime_history_detail_time = 0x7f0b0286;
        public static final int more_realtime_history_detail_tip = 0x7f0b028d;
        public static final int more_realtime_history_detail_to = 0x7f0b028a;
        public static final int more_realtime_history_detail_total = 0x7f0b028f;
        public static final int more_realtime_history_detail_wavy_layout = 0x7f0b0293;
        public static final int more_realtime_history_detail_yuan = 0x7f0b028e;
        
        public static final int more_recommend_view_edittext = 0x7f0b0299;
        public static final int more_recommend_view_header = 0x7f0b0298;
        public static final int more_recommend_view_textview = 0x7f0b029a;
        
        public static final int more_safe_info_change_password = 0x7f0b029d;
        public static final int more_safe_info_change_phone = 0x7f0b029f;
        public static final int more_safe_info_family_email_edit = 0x7f0b02a0;
        public static final int more_safe_info_friend_email_edit = 0x7f0b02a1;
        public static final int more_safe_info_header = 0x7f0b029b;
        public static final int more_safe_info_layout1 = 0x7f0b029c;
        public static final int more_safe_info_layout2 = 0x7f0b029e;
        public static final int more_safe_info_text1 = 0x7f0b02a2;
        public static final int more_safe_info_text2 = 0x7f0b02a3;
        
        public static final int more_set_alipay_account_edittext = 0x7f0b02a6;
        public static final int more_set_alipay_account_textview = 0x7f0b02a5;
        public static final int more_set_alipay_layout_header = 0x7f0b02a4;
        public static final int more_set_alipay_name_edittext = 0x7f0b02a8;
        public static final int more_set_alipay_name_textview = 0x7f0b02a7;
        public static final int more_set_alipay_save_button = 0x7f0b02a9;
        
        public static final int more_setting_alipay_for_taxi = 0x7f0b0248;
        public static final int more_setting_alipay_for_taxi_array = 0x7f0b024a;
        public static final int more_setting_alipay_for_taxi_button = 0x7f0b024c;
        public static final int more_setting_alipay_for_taxi_mes = 0x7f0b0249;
        public static final int more_setting_alipay_for_taxi_state = 0x7f0b024b;
        
        public static final int more_setting_bank_layout_button = 0x7f0b02b5;
        public static final int more_setting_bank_layout_header = 0x7f0b02aa;
        public static final int more_setting_bank_layout_top_text = 0x7f0b02ab;
        
        public static final int more_share_header = 0x7f0b02b6;
        public static final int more_share_layout = 0x7f0b02b9;
        public static final int more_share_weibo_mes = 0x7f0b02ba;
        public static final int more_share_weibo_mes_change_imagebutton = 0x7f0b02bb;
        
        public static final int more_system_impower_mes = 0x7f0b02c3;
        public static final int more_system_impower_note = 0x7f0b02c5;
        public static final int more_system_push_mes = 0x7f0b02c1;
        public static final int more_system_setting_header = 0x7f0b02bd;
        public static final int more_system_setting_impower_change_image = 0x7f0b02c4;
        public static final int more_system_setting_push_change_image = 0x7f0b02c2;
        public static final int more_system_setting_push_layout = 0x7f0b02c0;
        public static final int more_system_setting_voice_change_image = 0x7f0b02bf;
        public static final int more_system_voice_mes = 0x7f0b02be;
        
        public static final int more_taxi_approve_back_text_mes = 0x7f0b02c7;
        public static final int more_taxi_approve_driver_board = 0x7f0b02cd;
        public static final int more_taxi_approve_driver_board_mes = 0x7f0b02cc;
        public static final int more_taxi_approve_driver_name = 0x7f0b02ca;
        public static final int more_taxi_approve_driver_name_mes = 0x7f0b02c9;
        public static final int more_taxi_approve_header = 0x7f0b02c6;
        public static final int more_taxi_approve_image_button = 0x7f0b02d2;
        public static final int more_taxi_approve_layout_1 = 0x7f0b02c8;
        public static final int more_taxi_approve_layout_3 = 0x7f0b02cb;
        public static final int more_taxi_approve_layout_4 = 0x7f0b02ce;
        public static final int more_taxi_approve_save_photo_hint_4_text = 0x7f0b02d1;
        public static final int more_taxi_approve_taxi_service_image = 0x7f0b02cf;
        public static final int more_taxi_approve_text_layout = 0x7f0b02d0;
        
        public static final int more_taxi_ask_oldtaxi_array = 0x7f0b02da;
        public static final int more_taxi_ask_oldtaxi_button = 0x7f0b02db;
        public static final int more_taxi_ask_oldtaxi_layout = 0x7f0b02d8;
        public static final int more_taxi_ask_oldtaxi_mes = 0x7f0b02d9; 
        
        public static final int more_taxi_has_problem_header = 0x7f0b02d3;
        public static final int more_taxi_hasproblem_help_array = 0x7f0b02d6;
        public static final int more_taxi_hasproblem_help_button = 0x7f0b02d7;
        public static final int more_taxi_hasproblem_help_layout = 0x7f0b02d4;
        public static final int more_taxi_hasproblem_help_mes = 0x7f0b02d5;
        
        public static final int more_taxi_setting_build_business_array = 0x7f0b02f0;
        public static final int more_taxi_setting_build_business_button = 0x7f0b02f1;
        public static final int more_taxi_setting_build_business_mes = 0x7f0b02ef;
        
        public static final int more_taxi_setting_hasproblem_layout = 0x7f0b02e8;
        
        public static final int more_taxi_setting_header = 0x7f0b02df;
        
        public static final int more_taxi_setting_isacceptInquire_layout = 0x7f0b02e5;
        public static final int more_taxi_setting_isacceptInquire_mes = 0x7f0b02e6;
        public static final int more_taxi_setting_select_isacceptInquire_button = 0x7f0b02e7;
        public static final int more_taxi_setting_select_voice_button = 0x7f0b02e1;
        
        public static final int more_taxi_setting_taxi_hasproblem_array = 0x7f0b02ea;
    }

}
