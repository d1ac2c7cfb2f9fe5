package com.bridador.helper;

public final class R {
    public static final class anim {
        public static final int dialog_tran_in = 0x7f040000;
        public static final int dialog_tran_out = 0x7f040001;
        public static final int loading = 0x7f040002;
        public static final int umeng_fb_audio_play_anim = 0x7f040003;
        public static final int umeng_fb_dialog_enter_anim = 0x7f040004;
        public static final int umeng_fb_dialog_exit_anim = 0x7f040005;
    }
    public static final class array {
        public static final int umeng_fb_contact_key_array = 0x7f0b0001;
        public static final int umeng_fb_contact_type_array = 0x7f0b0000;
    }
    public static final class attr {
        public static final int centreColor = 0x7f010006;
        public static final int max = 0x7f010001;
        public static final int progress = 0x7f010000;
        public static final int ringColor = 0x7f010003;
        public static final int ringProgressColor = 0x7f010004;
        public static final int ringWidth = 0x7f010005;
        public static final int startAngle = 0x7f010002;
        public static final int style = 0x7f01000a;
        public static final int textColor = 0x7f010007;
        public static final int textIsDisplayable = 0x7f010009;
        public static final int textSize = 0x7f010008;
    }
    public static final class color {
        public static final int actionbar_background_end = 0x7f090010;
        public static final int actionbar_background_start = 0x7f09000f;
        public static final int kyx_00000000 = 0x7f090002;
        public static final int kyx_00aeff = 0x7f090006;
        public static final int kyx_00afff = 0x7f090004;
        public static final int kyx_666666 = 0x7f09000b;
        public static final int kyx_90000000 = 0x7f09000e;
        public static final int kyx_99000000 = 0x7f09000d;
        public static final int kyx_999999 = 0x7f090003;
        public static final int kyx_cccccc = 0x7f090005;
        public static final int kyx_d5f2ff = 0x7f090009;
        public static final int kyx_ececec = 0x7f09000c;
        public static final int kyx_f1f1f1 = 0x7f090007;
        public static final int kyx_ff5a09 = 0x7f09000a;
        public static final int kyx_ffffff = 0x7f090001;
        public static final int kyx_splash_text = 0x7f090000;
        public static final int pure_while = 0x7f090008;
        public static final int umeng_fb_audo_dialog_bg = 0x7f090016;
        public static final int umeng_fb_gray = 0x7f090012;
        public static final int umeng_fb_lightblue = 0x7f090011;
        public static final int umeng_fb_line = 0x7f090013;
        public static final int umeng_fb_secondary_text_light = 0x7f090014;
        public static final int umeng_fb_white = 0x7f090015;
    }
    public static final class dimen {
        public static final int actionbar_height = 0x7f0a0001;
        public static final int actionbar_item_width = 0x7f0a0002;
        public static final int text_size_small = 0x7f0a0000;
        public static final int umeng_fb_item_content_size = 0x7f0a0004;
        public static final int umeng_fb_item_height = 0x7f0a0003;
        public static final int umeng_fb_item_line_height = 0x7f0a0006;
        public static final int umeng_fb_item_time_size = 0x7f0a0005;
        public static final int umeng_fb_record_btn_text_size = 0x7f0a0008;
        public static final int umeng_fb_spinner_padding_left = 0x7f0a0007;
    }
    public static final class drawable {
        public static final int actionbar_background = 0x7f020000;
        public static final int ic_launcher = 0x7f020001;
        public static final int kuai_app_welcome = 0x7f020002;
        public static final int kyx_51_xiaomihezi_icon_noselect = 0x7f020003;
        public static final int kyx_51_xiaomihezi_icon_select = 0x7f020004;
        public static final int kyx_51app_back = 0x7f020005;
        public static final int kyx_back_white = 0x7f020006;
        public static final int kyx_deatil_progressbar_color = 0x7f020007;
        public static final int kyx_detail_delete = 0x7f020008;
        public static final int kyx_detail_down_start = 0x7f020009;
        public static final int kyx_detail_down_stop = 0x7f02000a;
        public static final int kyx_detail_downl_operate_selector = 0x7f02000b;
        public static final int kyx_detail_showall_close = 0x7f02000c;
        public static final int kyx_detail_showall_open = 0x7f02000d;
        public static final int kyx_detail_showall_operate_selector = 0x7f02000e;
        public static final int kyx_helper_default_rectangle_bg = 0x7f02000f;
        public static final int kyx_helper_default_square_bg = 0x7f020010;
        public static final int kyx_index_connect_common = 0x7f020011;
        public static final int kyx_index_connect_operate_selector = 0x7f020012;
        public static final int kyx_index_connect_select = 0x7f020013;
        public static final int kyx_index_dialog_add_btn = 0x7f020014;
        public static final int kyx_index_head_img = 0x7f020015;
        public static final int kyx_index_item_operate_downed = 0x7f020016;
        public static final int kyx_index_item_operate_install = 0x7f020017;
        public static final int kyx_index_refresh_btn = 0x7f020018;
        public static final int kyx_loading_01 = 0x7f020019;
        public static final int kyx_loading_02 = 0x7f02001a;
        public static final int kyx_loading_03 = 0x7f02001b;
        public static final int kyx_loading_04 = 0x7f02001c;
        public static final int kyx_loading_05 = 0x7f02001d;
        public static final int kyx_loading_06 = 0x7f02001e;
        public static final int kyx_loading_07 = 0x7f02001f;
        public static final int kyx_loading_08 = 0x7f020020;
        public static final int kyx_no_information = 0x7f020021;
        public static final int kyx_no_wifi = 0x7f020022;
        public static final int kyx_san_button_bg = 0x7f020023;
        public static final int kyx_san_listview_bg = 0x7f020024;
        public static final int kyx_scan_bg = 0x7f020025;
        public static final int kyx_scan_no_wifi_icon = 0x7f020026;
        public static final int kyx_scan_wifi_icon = 0x7f020027;
        public static final int umeng_common_gradient_green = 0x7f020028;
        public static final int umeng_common_gradient_orange = 0x7f020029;
        public static final int umeng_common_gradient_red = 0x7f02002a;
        public static final int umeng_example_xp_shape_frame_grey = 0x7f02002b;
        public static final int umeng_example_xp_shape_gradient_grey_list = 0x7f02002c;
        public static final int umeng_fb_action_replay = 0x7f02002d;
        public static final int umeng_fb_arrow_right = 0x7f02002e;
        public static final int umeng_fb_audio_dialog_cancel = 0x7f02002f;
        public static final int umeng_fb_audio_dialog_content = 0x7f020030;
        public static final int umeng_fb_audio_play_01 = 0x7f020031;
        public static final int umeng_fb_audio_play_02 = 0x7f020032;
        public static final int umeng_fb_audio_play_03 = 0x7f020033;
        public static final int umeng_fb_audio_play_bg = 0x7f020034;
        public static final int umeng_fb_back_normal = 0x7f020035;
        public static final int umeng_fb_back_selected = 0x7f020036;
        public static final int umeng_fb_back_selector = 0x7f020037;
        public static final int umeng_fb_bar_bg = 0x7f020038;
        public static final int umeng_fb_conversation_bg = 0x7f020039;
        public static final int umeng_fb_gradient_green = 0x7f02003a;
        public static final int umeng_fb_gradient_orange = 0x7f02003b;
        public static final int umeng_fb_gray_frame = 0x7f02003c;
        public static final int umeng_fb_keyboard = 0x7f02003d;
        public static final int umeng_fb_list_item = 0x7f02003e;
        public static final int umeng_fb_list_item_pressed = 0x7f02003f;
        public static final int umeng_fb_list_item_selector = 0x7f020040;
        public static final int umeng_fb_logo = 0x7f020041;
        public static final int umeng_fb_plus = 0x7f020042;
        public static final int umeng_fb_point_new = 0x7f020043;
        public static final int umeng_fb_point_normal = 0x7f020044;
        public static final int umeng_fb_record = 0x7f020045;
        public static final int umeng_fb_reply_right_bg = 0x7f020046;
        public static final int umeng_fb_see_list_normal = 0x7f020047;
        public static final int umeng_fb_see_list_pressed = 0x7f020048;
        public static final int umeng_fb_see_list_selector = 0x7f020049;
        public static final int umeng_fb_submit_selector = 0x7f02004a;
        public static final int umeng_fb_tick_normal = 0x7f02004b;
        public static final int umeng_fb_tick_selected = 0x7f02004c;
        public static final int umeng_fb_tick_selector = 0x7f02004d;
        public static final int umeng_fb_top_banner = 0x7f02004e;
        public static final int umeng_fb_write_normal = 0x7f02004f;
        public static final int umeng_fb_write_pressed = 0x7f020050;
        public static final int umeng_fb_write_selector = 0x7f020051;
        public static final int umeng_strock_bg_1 = 0x7f020052;
        public static final int umeng_update_btn_check_off_focused_holo_light = 0x7f020053;
        public static final int umeng_update_btn_check_off_holo_light = 0x7f020054;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 0x7f020055;
        public static final int umeng_update_btn_check_on_focused_holo_light = 0x7f020056;
        public static final int umeng_update_btn_check_on_holo_light = 0x7f020057;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 0x7f020058;
        public static final int umeng_update_button_ = 0x7f020059;
        public static final int umeng_update_button_bg = 0x7f02005a;
        public static final int umeng_update_button_cancel_bg_focused = 0x7f02005b;
        public static final int umeng_update_button_cancel_bg_normal = 0x7f02005c;
        public static final int umeng_update_button_cancel_bg_selector = 0x7f02005d;
        public static final int umeng_update_button_cancel_bg_tap = 0x7f02005e;
        public static final int umeng_update_button_check_selector = 0x7f02005f;
        public static final int umeng_update_button_close_bg_selector = 0x7f020060;
        public static final int umeng_update_button_ok_bg_focused = 0x7f020061;
        public static final int umeng_update_button_ok_bg_normal = 0x7f020062;
        public static final int umeng_update_button_ok_bg_selector = 0x7f020063;
        public static final int umeng_update_button_ok_bg_tap = 0x7f020064;
        public static final int umeng_update_close_bg_normal = 0x7f020065;
        public static final int umeng_update_close_bg_tap = 0x7f020066;
        public static final int umeng_update_dialog_bg = 0x7f020067;
        public static final int umeng_update_hover = 0x7f020068;
        public static final int umeng_update_title_bg = 0x7f020069;
        public static final int umeng_update_wifi_disable = 0x7f02006a;
    }
    public static final class id {
        public static final int FILL = 0x7f080001;
        public static final int STROKE = 0x7f080000;
        public static final int btn1 = 0x7f080058;
        public static final int btn2 = 0x7f080059;
        public static final int btn3 = 0x7f08005a;
        public static final int content_layout = 0x7f080006;
        public static final int fb_reply_item_view_line = 0x7f08007c;
        public static final int fb_reply_item_view_tag = 0x7f08007b;
        public static final int head_img = 0x7f080047;
        public static final int index_dialog_bottom_v = 0x7f080019;
        public static final int index_dialog_content = 0x7f08002c;
        public static final int index_dialog_content_l = 0x7f080018;
        public static final int index_dialog_list_l = 0x7f08001b;
        public static final int index_dialog_lv = 0x7f08001c;
        public static final int index_dialog_no_wifi_rl = 0x7f08001d;
        public static final int index_dialog_nowifi_head_l = 0x7f08001e;
        public static final int index_dialog_setting_wifi_btn = 0x7f080020;
        public static final int index_dialog_top_v = 0x7f08001a;
        public static final int item_bottom_line = 0x7f080045;
        public static final int item_bottomline = 0x7f080011;
        public static final int item_progressline = 0x7f080013;
        public static final int item_topline = 0x7f080007;
        public static final int iv = 0x7f08005b;
        public static final int kyx_app_desc = 0x7f080040;
        public static final int kyx_app_sizeanddown = 0x7f08000b;
        public static final int kyx_app_title = 0x7f080009;
        public static final int kyx_app_version = 0x7f08000a;
        public static final int kyx_appdetail_desc = 0x7f080012;
        public static final int kyx_connect_head = 0x7f080023;
        public static final int kyx_connect_refresh_img = 0x7f080024;
        public static final int kyx_detail_app_icon = 0x7f080008;
        public static final int kyx_detail_bottom_rl = 0x7f080005;
        public static final int kyx_detail_delete_btn = 0x7f080017;
        public static final int kyx_detail_down_btn = 0x7f080014;
        public static final int kyx_detail_down_present = 0x7f080016;
        public static final int kyx_detail_progressbar = 0x7f080015;
        public static final int kyx_detail_screenshot_viewpager = 0x7f080054;
        public static final int kyx_detail_scrollview = 0x7f080004;
        public static final int kyx_detail_showall_btn = 0x7f080010;
        public static final int kyx_empty_go = 0x7f08004d;
        public static final int kyx_empty_layout = 0x7f08002b;
        public static final int kyx_error_go = 0x7f080050;
        public static final int kyx_error_layout = 0x7f08002a;
        public static final int kyx_gamedetails_img_content = 0x7f08000d;
        public static final int kyx_gamedetails_screenshots = 0x7f08000c;
        public static final int kyx_head = 0x7f080002;
        public static final int kyx_head_return_img = 0x7f080022;
        public static final int kyx_head_return_layout = 0x7f080021;
        public static final int kyx_head_return_text = 0x7f08002d;
        public static final int kyx_helper_listview = 0x7f080026;
        public static final int kyx_idnex_connect_btn = 0x7f080029;
        public static final int kyx_idnex_connect_msg_big = 0x7f080027;
        public static final int kyx_idnex_connect_msg_small = 0x7f080028;
        public static final int kyx_index_app_icon = 0x7f08003f;
        public static final int kyx_index_connect_dialog = 0x7f080025;
        public static final int kyx_index_dialog_head_tip = 0x7f08001f;
        public static final int kyx_index_item_progress_text = 0x7f080044;
        public static final int kyx_index_opearte = 0x7f080041;
        public static final int kyx_index_roundProgressBar = 0x7f080043;
        public static final int kyx_item_detail_category = 0x7f08000f;
        public static final int kyx_item_detail_lefttag = 0x7f08000e;
        public static final int kyx_item_index_category = 0x7f080049;
        public static final int kyx_item_index_head_layout = 0x7f080046;
        public static final int kyx_item_index_lefttag = 0x7f080048;
        public static final int kyx_item_scan_count = 0x7f080038;
        public static final int kyx_item_scan_icon = 0x7f080055;
        public static final int kyx_item_scan_name = 0x7f080056;
        public static final int kyx_item_scan_wifi_tip = 0x7f080057;
        public static final int kyx_loading = 0x7f080003;
        public static final int kyx_loading_empty_1 = 0x7f08004a;
        public static final int kyx_loading_empty_2 = 0x7f08004b;
        public static final int kyx_loading_empty_text = 0x7f08004c;
        public static final int kyx_loading_error = 0x7f08004e;
        public static final int kyx_loading_error_text = 0x7f08004f;
        public static final int kyx_network_error = 0x7f080051;
        public static final int kyx_network_error_brn = 0x7f080053;
        public static final int kyx_network_error_text = 0x7f080052;
        public static final int kyx_scan_bg = 0x7f080033;
        public static final int kyx_scan_img = 0x7f080030;
        public static final int kyx_scan_listview = 0x7f08003a;
        public static final int kyx_scan_no_head_rl = 0x7f080034;
        public static final int kyx_scan_no_img = 0x7f080035;
        public static final int kyx_scaning_head_rl = 0x7f08002f;
        public static final int message = 0x7f08005e;
        public static final int progressbar_layout = 0x7f080042;
        public static final int scan_bg_rl = 0x7f08002e;
        public static final int scan_head_line = 0x7f080039;
        public static final int scan_list_head = 0x7f080037;
        public static final int scan_list_rl = 0x7f080036;
        public static final int scan_one_restart_btn = 0x7f08003e;
        public static final int scan_restart_btn = 0x7f08003d;
        public static final int scan_setting_rl = 0x7f08003b;
        public static final int scan_setting_wifi_btn = 0x7f08003c;
        public static final int scan_tip = 0x7f080032;
        public static final int scan_wifi_name = 0x7f080031;
        public static final int share = 0x7f08005c;
        public static final int share_btn = 0x7f08005d;
        public static final int umeng_common_icon_view = 0x7f08005f;
        public static final int umeng_common_notification = 0x7f080063;
        public static final int umeng_common_notification_controller = 0x7f080060;
        public static final int umeng_common_progress_bar = 0x7f080066;
        public static final int umeng_common_progress_text = 0x7f080065;
        public static final int umeng_common_rich_notification_cancel = 0x7f080062;
        public static final int umeng_common_rich_notification_continue = 0x7f080061;
        public static final int umeng_common_title = 0x7f080064;
        public static final int umeng_fb_action_collapse = 0x7f08006d;
        public static final int umeng_fb_audio_dialog_count_down_tag_tv = 0x7f08006b;
        public static final int umeng_fb_audio_dialog_count_down_tv = 0x7f080069;
        public static final int umeng_fb_audio_dialog_count_tv = 0x7f08006a;
        public static final int umeng_fb_audio_dialog_layout = 0x7f080068;
        public static final int umeng_fb_contact_spinner = 0x7f080076;
        public static final int umeng_fb_contact_title = 0x7f08006c;
        public static final int umeng_fb_container = 0x7f080067;
        public static final int umeng_fb_image_detail_imageview = 0x7f080072;
        public static final int umeng_fb_input_layout = 0x7f080073;
        public static final int umeng_fb_keyboard_tag_btn = 0x7f08007d;
        public static final int umeng_fb_plus_btn = 0x7f08007a;
        public static final int umeng_fb_record_btn = 0x7f08007e;
        public static final int umeng_fb_record_tag_btn = 0x7f080079;
        public static final int umeng_fb_reply_audio_duration = 0x7f080082;
        public static final int umeng_fb_reply_audio_layout = 0x7f080080;
        public static final int umeng_fb_reply_audio_play_anim = 0x7f080081;
        public static final int umeng_fb_reply_content = 0x7f080085;
        public static final int umeng_fb_reply_content_layout = 0x7f08007f;
        public static final int umeng_fb_reply_date = 0x7f080083;
        public static final int umeng_fb_reply_image = 0x7f080086;
        public static final int umeng_fb_reply_item_view_line = 0x7f080075;
        public static final int umeng_fb_reply_item_view_tag = 0x7f080074;
        public static final int umeng_fb_reply_list = 0x7f080071;
        public static final int umeng_fb_resend = 0x7f080084;
        public static final int umeng_fb_send_btn = 0x7f080077;
        public static final int umeng_fb_send_content = 0x7f080078;
        public static final int umeng_fb_send_layout = 0x7f08006f;
        public static final int umeng_fb_spinnerTarget = 0x7f08006e;
        public static final int umeng_fb_swipe_container = 0x7f080070;
        public static final int umeng_fb_welcome_info = 0x7f080087;
        public static final int umeng_update_content = 0x7f08008a;
        public static final int umeng_update_id_cancel = 0x7f08008c;
        public static final int umeng_update_id_check = 0x7f08008b;
        public static final int umeng_update_id_close = 0x7f080089;
        public static final int umeng_update_id_ignore = 0x7f08008e;
        public static final int umeng_update_id_ok = 0x7f08008d;
        public static final int umeng_update_wifi_indicator = 0x7f080088;
    }
    public static final class layout {
        public static final int activity_detail_layout = 0x7f030000;
        public static final int activity_dialog_connect = 0x7f030001;
        public static final int activity_index_dialog_foot = 0x7f030002;
        public static final int activity_index_dialog_head = 0x7f030003;
        public static final int activity_index_layout = 0x7f030004;
        public static final int activity_kuai_app_splash = 0x7f030005;
        public static final int activity_kyx_head = 0x7f030006;
        public static final int activity_kyx_scandevice = 0x7f030007;
        public static final int item_index_common_layout = 0x7f030008;
        public static final int item_index_head_layout = 0x7f030009;
        public static final int kyx_empty = 0x7f03000a;
        public static final int kyx_error = 0x7f03000b;
        public static final int kyx_gamedetail_dialog_screenshot = 0x7f03000c;
        public static final int kyx_head_scan_device = 0x7f03000d;
        public static final int kyx_item_scan_device = 0x7f03000e;
        public static final int main = 0x7f03000f;
        public static final int test_share = 0x7f030010;
        public static final int toast_layout = 0x7f030011;
        public static final int umeng_common_download_notification = 0x7f030012;
        public static final int umeng_fb_activity_conversation = 0x7f030013;
        public static final int umeng_fb_audio_dialog = 0x7f030014;
        public static final int umeng_fb_contact = 0x7f030015;
        public static final int umeng_fb_contact_spinner = 0x7f030016;
        public static final int umeng_fb_fragment = 0x7f030017;
        public static final int umeng_fb_image_dialog = 0x7f030018;
        public static final int umeng_fb_input_contact = 0x7f030019;
        public static final int umeng_fb_input_conversation = 0x7f03001a;
        public static final int umeng_fb_input_conversation_audio = 0x7f03001b;
        public static final int umeng_fb_reply_item_audio = 0x7f03001c;
        public static final int umeng_fb_reply_item_image = 0x7f03001d;
        public static final int umeng_fb_reply_item_text = 0x7f03001e;
        public static final int umeng_fb_welcome_item = 0x7f03001f;
        public static final int umeng_update_dialog = 0x7f030020;
    }
    public static final class raw {
        public static final int image = 0x7f050000;
    }
    public static final class string {
        public static final int UMAppUpdate = 0x7f06007e;
        public static final int UMBreak_Network = 0x7f060076;
        public static final int UMDialog_InstallAPK = 0x7f060082;
        public static final int UMGprsCondition = 0x7f06007c;
        public static final int UMIgnore = 0x7f060080;
        public static final int UMNewVersion = 0x7f060078;
        public static final int UMNotNow = 0x7f06007f;
        public static final int UMTargetSize = 0x7f06007b;
        public static final int UMToast_IsUpdating = 0x7f060081;
        public static final int UMUpdateCheck = 0x7f060083;
        public static final int UMUpdateContent = 0x7f060079;
        public static final int UMUpdateNow = 0x7f06007d;
        public static final int UMUpdateSize = 0x7f06007a;
        public static final int UMUpdateTitle = 0x7f060077;
        public static final int add = 0x7f060032;
        public static final int app_name = 0x7f060000;
        public static final int event_begin = 0x7f060005;
        public static final int event_duration = 0x7f060007;
        public static final int event_end = 0x7f060006;
        public static final int flush_cache = 0x7f06000c;
        public static final int index_connect_t = 0x7f060042;
        public static final int index_dialog_connect_wifi_t = 0x7f060041;
        public static final int index_dialog_foot_tip = 0x7f06003c;
        public static final int index_dialog_head_tip = 0x7f06003b;
        public static final int index_dialog_nowifi_head_tip = 0x7f06003f;
        public static final int index_dialog_setting_wifi = 0x7f060040;
        public static final int index_wifi_no_tip = 0x7f06003e;
        public static final int index_wifi_tip = 0x7f06003d;
        public static final int js_in_webview = 0x7f06000b;
        public static final int kv_event = 0x7f060003;
        public static final int kyx_click_exit = 0x7f060030;
        public static final int kyx_connect_exception = 0x7f060020;
        public static final int kyx_down_bengin = 0x7f06001a;
        public static final int kyx_down_cancel = 0x7f06001b;
        public static final int kyx_down_complete = 0x7f06001d;
        public static final int kyx_down_default_progresstext = 0x7f060024;
        public static final int kyx_down_default_speed = 0x7f060025;
        public static final int kyx_down_doing = 0x7f060027;
        public static final int kyx_down_stop = 0x7f060021;
        public static final int kyx_down_stopdown = 0x7f06001c;
        public static final int kyx_down_wait = 0x7f060022;
        public static final int kyx_index_recyler_adpter_down = 0x7f06002c;
        public static final int kyx_index_recyler_adpter_downloaded = 0x7f06002e;
        public static final int kyx_index_recyler_adpter_install = 0x7f06002d;
        public static final int kyx_index_recyler_adpter_installed = 0x7f06002f;
        public static final int kyx_index_title = 0x7f06002b;
        public static final int kyx_install_complete = 0x7f06001e;
        public static final int kyx_install_complete_progresstext = 0x7f060026;
        public static final int kyx_install_doing = 0x7f060028;
        public static final int kyx_install_fail = 0x7f06001f;
        public static final int kyx_install_wait = 0x7f060023;
        public static final int kyx_intent_datanull = 0x7f060029;
        public static final int kyx_intent_datawrong = 0x7f06002a;
        public static final int kyx_opearte_id = 0x7f060031;
        public static final int kyx_scan_device_count_tip = 0x7f060034;
        public static final int make_crash = 0x7f060002;
        public static final int mzw_download_error_404 = 0x7f060011;
        public static final int mzw_download_error_network = 0x7f060012;
        public static final int mzw_download_error_nolength = 0x7f060015;
        public static final int mzw_download_error_not_full = 0x7f060017;
        public static final int mzw_download_error_other = 0x7f060019;
        public static final int mzw_download_error_resource_error = 0x7f060014;
        public static final int mzw_download_error_sdcard_filenotfound = 0x7f060010;
        public static final int mzw_download_error_sdcard_mkdirs = 0x7f06000f;
        public static final int mzw_download_error_sdcard_notenough = 0x7f06000e;
        public static final int mzw_download_error_sdcard_notfound = 0x7f06000d;
        public static final int mzw_download_error_sdcard_save = 0x7f060016;
        public static final int mzw_download_error_timeout = 0x7f060013;
        public static final int mzw_download_error_vcode_empty = 0x7f060018;
        public static final int normal_event = 0x7f060004;
        public static final int online_config = 0x7f060001;
        public static final int page_stack = 0x7f060008;
        public static final int page_tabs = 0x7f060009;
        public static final int scan_button_restart = 0x7f060039;
        public static final int scan_button_wifi_setting = 0x7f060038;
        public static final int scan_device_tip = 0x7f060036;
        public static final int scan_device_title = 0x7f060035;
        public static final int scan_network_tip = 0x7f060037;
        public static final int scan_tip_finish = 0x7f06003a;
        public static final int showall = 0x7f060033;
        public static final int social_analytics = 0x7f06000a;
        public static final int umeng_common_action_cancel = 0x7f060047;
        public static final int umeng_common_action_continue = 0x7f060046;
        public static final int umeng_common_action_info_exist = 0x7f060043;
        public static final int umeng_common_action_pause = 0x7f060045;
        public static final int umeng_common_download_failed = 0x7f06004d;
        public static final int umeng_common_download_finish = 0x7f06004e;
        public static final int umeng_common_download_notification_prefix = 0x7f060048;
        public static final int umeng_common_icon = 0x7f060051;
        public static final int umeng_common_info_interrupt = 0x7f060044;
        public static final int umeng_common_network_break_alert = 0x7f06004c;
        public static final int umeng_common_patch_finish = 0x7f06004f;
        public static final int umeng_common_pause_notification_prefix = 0x7f060049;
        public static final int umeng_common_silent_download_finish = 0x7f060050;
        public static final int umeng_common_start_download_notification = 0x7f06004a;
        public static final int umeng_common_start_patch_notification = 0x7f06004b;
        public static final int umeng_fb_back = 0x7f060053;
        public static final int umeng_fb_change_contact_title = 0x7f060056;
        public static final int umeng_fb_contact_email = 0x7f060064;
        public static final int umeng_fb_contact_info = 0x7f060057;
        public static final int umeng_fb_contact_info_hint = 0x7f060052;
        public static final int umeng_fb_contact_key_email = 0x7f06006a;
        public static final int umeng_fb_contact_key_other = 0x7f06006c;
        public static final int umeng_fb_contact_key_phone = 0x7f06006b;
        public static final int umeng_fb_contact_key_qq = 0x7f060069;
        public static final int umeng_fb_contact_other = 0x7f060066;
        public static final int umeng_fb_contact_phone = 0x7f060065;
        public static final int umeng_fb_contact_qq = 0x7f060063;
        public static final int umeng_fb_contact_save = 0x7f06005e;
        public static final int umeng_fb_count_down = 0x7f060072;
        public static final int umeng_fb_feedback = 0x7f06005d;
        public static final int umeng_fb_no_record_permission = 0x7f060074;
        public static final int umeng_fb_notification_content_formatter_multiple_msg = 0x7f06005c;
        public static final int umeng_fb_notification_content_formatter_single_msg = 0x7f06005b;
        public static final int umeng_fb_notification_ticker_text = 0x7f06005a;
        public static final int umeng_fb_please_select_picture = 0x7f060075;
        public static final int umeng_fb_press_speech = 0x7f06006d;
        public static final int umeng_fb_record_fail = 0x7f060073;
        public static final int umeng_fb_record_time_short = 0x7f060071;
        public static final int umeng_fb_release_cancel = 0x7f06006f;
        public static final int umeng_fb_release_send = 0x7f06006e;
        public static final int umeng_fb_reply_content_default = 0x7f060059;
        public static final int umeng_fb_send = 0x7f060058;
        public static final int umeng_fb_send_fail = 0x7f060067;
        public static final int umeng_fb_sending = 0x7f060068;
        public static final int umeng_fb_slide_up_cancel = 0x7f060070;
        public static final int umeng_fb_time_minutes_ago = 0x7f060060;
        public static final int umeng_fb_time_pre_year_format = 0x7f060062;
        public static final int umeng_fb_time_right_now = 0x7f06005f;
        public static final int umeng_fb_time_this_year_format = 0x7f060061;
        public static final int umeng_fb_title = 0x7f060054;
        public static final int umeng_fb_write_contact_title = 0x7f060055;
    }
    public static final class style {
        public static final int ActionBar = 0x7f070006;
        public static final int ActionBarHomeItem = 0x7f070008;
        public static final int ActionBarHomeLogo = 0x7f070009;
        public static final int ActionBarItem = 0x7f070007;
        public static final int ActionBarProgressBar = 0x7f07000a;
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
        public static final int DashboardButton = 0x7f070005;
        public static final int FullScreenDialog = 0x7f070004;
        public static final int FullScreenTranslucentDialog = 0x7f070002;
        public static final int dialogWindowAnim = 0x7f070003;
        public static final int umeng_fb_image_dialog_anim = 0x7f07000d;
        public static final int umeng_fb_speech_dialog_style = 0x7f07000c;
        public static final int update_dialog_btn = 0x7f07000b;
    }
    public static final class styleable {
        /** Attributes that can be used with a RoundProgressBar.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #RoundProgressBar_centreColor com.bridador.helper:centreColor}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundProgressBar_max com.bridador.helper:max}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundProgressBar_progress com.bridador.helper:progress}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundProgressBar_ringColor com.bridador.helper:ringColor}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundProgressBar_ringProgressColor com.bridador.helper:ringProgressColor}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundProgressBar_ringWidth com.bridador.helper:ringWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundProgressBar_startAngle com.bridador.helper:startAngle}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundProgressBar_style com.bridador.helper:style}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundProgressBar_textColor com.bridador.helper:textColor}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundProgressBar_textIsDisplayable com.bridador.helper:textIsDisplayable}</code></td><td></td></tr>
           <tr><td><code>{@link #RoundProgressBar_textSize com.bridador.helper:textSize}</code></td><td></td></tr>
           </table>
           @see #RoundProgressBar_centreColor
           @see #RoundProgressBar_max
           @see #RoundProgressBar_progress
           @see #RoundProgressBar_ringColor
           @see #RoundProgressBar_ringProgressColor
           @see #RoundProgressBar_ringWidth
           @see #RoundProgressBar_startAngle
           @see #RoundProgressBar_style
           @see #RoundProgressBar_textColor
           @see #RoundProgressBar_textIsDisplayable
           @see #RoundProgressBar_textSize
         */
        public static final int[] RoundProgressBar = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a
        };
        /**
          <p>This symbol is the offset where the {@link com.bridador.helper.R.attr#centreColor}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_centreColor = 6;
        /**
          <p>This symbol is the offset where the {@link com.bridador.helper.R.attr#max}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_max = 1;
        /**
          <p>This symbol is the offset where the {@link com.bridador.helper.R.attr#progress}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_progress = 0;
        /**
          <p>This symbol is the offset where the {@link com.bridador.helper.R.attr#ringColor}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_ringColor = 3;
        /**
          <p>This symbol is the offset where the {@link com.bridador.helper.R.attr#ringProgressColor}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_ringProgressColor = 4;
        /**
          <p>This symbol is the offset where the {@link com.bridador.helper.R.attr#ringWidth}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_ringWidth = 5;
        /**
          <p>This symbol is the offset where the {@link com.bridador.helper.R.attr#startAngle}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_startAngle = 2;
        /**
          <p>This symbol is the offset where the {@link com.bridador.helper.R.attr#style}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_style = 10;
        /**
          <p>This symbol is the offset where the {@link com.bridador.helper.R.attr#textColor}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_textColor = 7;
        /**
          <p>This symbol is the offset where the {@link com.bridador.helper.R.attr#textIsDisplayable}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_textIsDisplayable = 9;
        /**
          <p>This symbol is the offset where the {@link com.bridador.helper.R.attr#textSize}
          attribute's value can be found in the {@link #RoundProgressBar} array.
         */
        public static final int RoundProgressBar_textSize = 8;
    }
}
