package com.melnotor.android;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int in_left=0x7f040002;
        public static final int in_right=0x7f040003;
        public static final int out_left=0x7f040004;
        public static final int out_right=0x7f040005;
        public static final int rotate_scale=0x7f040006;
        public static final int show_piece=0x7f040007;
        public static final int show_piece_stand=0x7f040008;
        public static final int translate=0x7f040009;
    }
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        /**  Ads attributes 
         */
        public static final int adUnitId=0x7f010002;
        public static final int appTheme=0x7f010011;
        public static final int autoScaleTextViewStyle=0x7f010020;
        public static final int buyButtonAppearance=0x7f010018;
        public static final int buyButtonHeight=0x7f010015;
        public static final int buyButtonText=0x7f010017;
        public static final int buyButtonWidth=0x7f010016;
        public static final int cameraBearing=0x7f010004;
        public static final int cameraTargetLat=0x7f010005;
        public static final int cameraTargetLng=0x7f010006;
        public static final int cameraTilt=0x7f010007;
        public static final int cameraZoom=0x7f010008;
        public static final int confirm_logout=0x7f01003f;
        public static final int done_button_background=0x7f010039;
        public static final int done_button_text=0x7f010037;
        public static final int environment=0x7f010012;
        public static final int extra_fields=0x7f010034;
        public static final int fetch_user_info=0x7f010040;
        public static final int fragmentMode=0x7f010014;
        public static final int fragmentStyle=0x7f010013;
        public static final int is_cropped=0x7f010044;
        public static final int login_text=0x7f010041;
        public static final int logout_text=0x7f010042;
        public static final int mapType=0x7f010003;
        public static final int maskedWalletDetailsBackground=0x7f01001b;
        public static final int maskedWalletDetailsButtonBackground=0x7f01001d;
        public static final int maskedWalletDetailsButtonTextAppearance=0x7f01001c;
        public static final int maskedWalletDetailsHeaderTextAppearance=0x7f01001a;
        public static final int maskedWalletDetailsLogoImageType=0x7f01001f;
        public static final int maskedWalletDetailsLogoTextColor=0x7f01001e;
        public static final int maskedWalletDetailsTextAppearance=0x7f010019;
        public static final int mdActiveIndicator=0x7f010026;
        public static final int mdAllowIndicatorAnimation=0x7f01002c;
        public static final int mdContentBackground=0x7f010023;
        public static final int mdDrawOverlay=0x7f010031;
        public static final int mdDrawerClosedUpContentDescription=0x7f010030;
        public static final int mdDrawerOpenUpContentDescription=0x7f01002f;
        public static final int mdDropShadow=0x7f01002a;
        public static final int mdDropShadowColor=0x7f010029;
        public static final int mdDropShadowEnabled=0x7f010027;
        public static final int mdDropShadowSize=0x7f010028;
        public static final int mdMaxAnimationDuration=0x7f01002d;
        public static final int mdMenuBackground=0x7f010024;
        public static final int mdMenuSize=0x7f010025;
        public static final int mdPosition=0x7f010032;
        public static final int mdSlideDrawable=0x7f01002e;
        public static final int mdTouchBezelSize=0x7f01002b;
        public static final int menuDrawerStyle=0x7f010022;
        /**  AutoScaleTextView attributes 
         */
        public static final int minTextSize=0x7f010021;
        public static final int multi_select=0x7f01003a;
        public static final int preset_size=0x7f010043;
        public static final int radius_in_meters=0x7f01003b;
        public static final int results_limit=0x7f01003c;
        public static final int search_text=0x7f01003d;
        public static final int show_pictures=0x7f010033;
        public static final int show_search_box=0x7f01003e;
        public static final int show_title_bar=0x7f010035;
        public static final int title_bar_background=0x7f010038;
        public static final int title_text=0x7f010036;
        public static final int uiCompass=0x7f010009;
        public static final int uiRotateGestures=0x7f01000a;
        public static final int uiScrollGestures=0x7f01000b;
        public static final int uiTiltGestures=0x7f01000c;
        public static final int uiZoomControls=0x7f01000d;
        public static final int uiZoomGestures=0x7f01000e;
        public static final int useViewLifecycle=0x7f01000f;
        public static final int zOrderOnTop=0x7f010010;
    }
    public static final class color {
        public static final int com_facebook_blue=0x7f090018;
        public static final int com_facebook_loginview_text_color=0x7f09001c;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color=0x7f09001a;
        public static final int com_facebook_usersettingsfragment_connected_text_color=0x7f090019;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color=0x7f09001b;
        public static final int common_action_bar_splitter=0x7f090009;
        public static final int common_signin_btn_dark_text_default=0x7f090000;
        public static final int common_signin_btn_dark_text_disabled=0x7f090002;
        public static final int common_signin_btn_dark_text_focused=0x7f090003;
        public static final int common_signin_btn_dark_text_pressed=0x7f090001;
        public static final int common_signin_btn_default_background=0x7f090008;
        public static final int common_signin_btn_light_text_default=0x7f090004;
        public static final int common_signin_btn_light_text_disabled=0x7f090006;
        public static final int common_signin_btn_light_text_focused=0x7f090007;
        public static final int common_signin_btn_light_text_pressed=0x7f090005;
        public static final int common_signin_btn_text_dark=0x7f09001d;
        public static final int common_signin_btn_text_light=0x7f09001e;
        public static final int md__defaultBackground=0x7f090017;
        public static final int wallet_bright_foreground_disabled_holo_light=0x7f09000f;
        public static final int wallet_bright_foreground_holo_dark=0x7f09000a;
        public static final int wallet_bright_foreground_holo_light=0x7f090010;
        public static final int wallet_dim_foreground_disabled_holo_dark=0x7f09000c;
        public static final int wallet_dim_foreground_holo_dark=0x7f09000b;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark=0x7f09000e;
        public static final int wallet_dim_foreground_inverse_holo_dark=0x7f09000d;
        public static final int wallet_highlighted_text_holo_dark=0x7f090014;
        public static final int wallet_highlighted_text_holo_light=0x7f090013;
        public static final int wallet_hint_foreground_holo_dark=0x7f090012;
        public static final int wallet_hint_foreground_holo_light=0x7f090011;
        public static final int wallet_holo_blue_light=0x7f090015;
        public static final int wallet_link_text_light=0x7f090016;
        public static final int wallet_primary_text_holo_light=0x7f09001f;
        public static final int wallet_secondary_text_holo_dark=0x7f090020;
    }
    public static final class dimen {
        public static final int com_facebook_loginview_height=0x7f0c0007;
        public static final int com_facebook_loginview_padding_bottom=0x7f0c0005;
        public static final int com_facebook_loginview_padding_left=0x7f0c0002;
        public static final int com_facebook_loginview_padding_right=0x7f0c0003;
        public static final int com_facebook_loginview_padding_top=0x7f0c0004;
        public static final int com_facebook_loginview_text_size=0x7f0c0008;
        public static final int com_facebook_loginview_width=0x7f0c0006;
        public static final int com_facebook_profilepictureview_preset_size_large=0x7f0c000b;
        public static final int com_facebook_profilepictureview_preset_size_normal=0x7f0c000a;
        public static final int com_facebook_profilepictureview_preset_size_small=0x7f0c0009;
        public static final int com_facebook_usersettingsfragment_profile_picture_height=0x7f0c0001;
        public static final int com_facebook_usersettingsfragment_profile_picture_width=0x7f0c0000;
    }
    public static final class drawable {
        public static final int after_login_footer=0x7f020000;
        public static final int appwidget_bg=0x7f020001;
        public static final int arrow=0x7f020002;
        public static final int av_caoco=0x7f020003;
        public static final int av_daikientuong=0x7f020004;
        public static final int av_kientuong=0x7f020005;
        public static final int av_kithu=0x7f020006;
        public static final int av_moichoi=0x7f020007;
        public static final int av_tapsu=0x7f020008;
        public static final int av_vua_co=0x7f020009;
        public static final int background=0x7f02000a;
        public static final int before_login_header=0x7f02000b;
        public static final int bg_his=0x7f02000c;
        public static final int bg_load_popup=0x7f02000d;
        public static final int bg_match_info=0x7f02000e;
        public static final int bg_notification=0x7f02000f;
        public static final int bg_player=0x7f020010;
        public static final int bg_request_list=0x7f020011;
        public static final int bg_spinner=0x7f020012;
        public static final int bg_spinner_pressed=0x7f020013;
        public static final int bg_state_selector=0x7f020014;
        public static final int bg_status=0x7f020015;
        public static final int bg_status_2=0x7f020016;
        public static final int bmp_footer_bg=0x7f020017;
        public static final int bmp_foreground=0x7f020018;
        public static final int bmp_wait_background=0x7f020019;
        public static final int board_background=0x7f02001a;
        public static final int board_bg=0x7f02001b;
        public static final int board_score=0x7f02001c;
        public static final int btn_add_friend=0x7f02001d;
        public static final int btn_add_friend_active=0x7f02001e;
        public static final int btn_after=0x7f02001f;
        public static final int btn_after_focus=0x7f020020;
        public static final int btn_back=0x7f020021;
        public static final int btn_back_active=0x7f020022;
        public static final int btn_change_speed=0x7f020023;
        public static final int btn_change_speed_active=0x7f020024;
        public static final int btn_chat=0x7f020025;
        public static final int btn_chat_focus=0x7f020026;
        public static final int btn_check_off=0x7f020027;
        public static final int btn_check_on=0x7f020028;
        public static final int btn_compose=0x7f020029;
        public static final int btn_compose_active=0x7f02002a;
        public static final int btn_highscore=0x7f02002b;
        public static final int btn_highscore_focus=0x7f02002c;
        public static final int btn_logout=0x7f02002d;
        public static final int btn_logout_active=0x7f02002e;
        public static final int btn_lost=0x7f02002f;
        public static final int btn_lost_active=0x7f020030;
        public static final int btn_match=0x7f020031;
        public static final int btn_match_active=0x7f020032;
        public static final int btn_profile=0x7f020033;
        public static final int btn_profile_focus=0x7f020034;
        public static final int btn_refresh=0x7f020035;
        public static final int btn_refresh_active=0x7f020036;
        public static final int btn_request=0x7f020037;
        public static final int btn_request_active=0x7f020038;
        public static final int btn_share=0x7f020039;
        public static final int btn_share_active=0x7f02003a;
        public static final int btn_toggle_off=0x7f02003b;
        public static final int btn_toggle_on=0x7f02003c;
        public static final int btn_tour_setting=0x7f02003d;
        public static final int btn_tour_setting_active=0x7f02003e;
        public static final int busy_status=0x7f02003f;
        public static final int button_active=0x7f020040;
        public static final int button_delete=0x7f020041;
        public static final int button_normal=0x7f020042;
        public static final int chat_input=0x7f020043;
        public static final int classic_quanco_1=0x7f020044;
        public static final int classic_quanco_10=0x7f020045;
        public static final int classic_quanco_11=0x7f020046;
        public static final int classic_quanco_12=0x7f020047;
        public static final int classic_quanco_13=0x7f020048;
        public static final int classic_quanco_14=0x7f020049;
        public static final int classic_quanco_2=0x7f02004a;
        public static final int classic_quanco_3=0x7f02004b;
        public static final int classic_quanco_4=0x7f02004c;
        public static final int classic_quanco_5=0x7f02004d;
        public static final int classic_quanco_6=0x7f02004e;
        public static final int classic_quanco_7=0x7f02004f;
        public static final int classic_quanco_8=0x7f020050;
        public static final int classic_quanco_9=0x7f020051;
        public static final int co_up_automatch=0x7f020052;
        public static final int com_facebook_button_check=0x7f020053;
        public static final int com_facebook_button_check_off=0x7f020054;
        public static final int com_facebook_button_check_on=0x7f020055;
        public static final int com_facebook_button_grey_focused=0x7f020056;
        public static final int com_facebook_button_grey_normal=0x7f020057;
        public static final int com_facebook_button_grey_pressed=0x7f020058;
        public static final int com_facebook_close=0x7f020059;
        public static final int com_facebook_icon=0x7f02005a;
        public static final int com_facebook_list_divider=0x7f02005b;
        public static final int com_facebook_list_section_header_background=0x7f02005c;
        public static final int com_facebook_loginbutton_blue=0x7f02005d;
        public static final int com_facebook_loginbutton_blue_focused=0x7f02005e;
        public static final int com_facebook_loginbutton_blue_normal=0x7f02005f;
        public static final int com_facebook_loginbutton_blue_pressed=0x7f020060;
        public static final int com_facebook_loginbutton_silver=0x7f020061;
        public static final int com_facebook_logo=0x7f020062;
        public static final int com_facebook_picker_item_background=0x7f020063;
        public static final int com_facebook_picker_list_focused=0x7f020064;
        public static final int com_facebook_picker_list_longpressed=0x7f020065;
        public static final int com_facebook_picker_list_pressed=0x7f020066;
        public static final int com_facebook_picker_list_selector=0x7f020067;
        public static final int com_facebook_picker_list_selector_background_transition=0x7f020068;
        public static final int com_facebook_picker_list_selector_disabled=0x7f020069;
        public static final int com_facebook_picker_top_button=0x7f02006a;
        public static final int com_facebook_place_default_icon=0x7f02006b;
        public static final int com_facebook_profile_default_icon=0x7f02006c;
        public static final int com_facebook_profile_picture_blank_portrait=0x7f02006d;
        public static final int com_facebook_profile_picture_blank_square=0x7f02006e;
        public static final int com_facebook_top_background=0x7f02006f;
        public static final int com_facebook_top_button=0x7f020070;
        public static final int com_facebook_usersettingsfragment_background_gradient=0x7f020071;
        public static final int common_full_open_on_phone=0x7f020072;
        public static final int common_ic_googleplayservices=0x7f020073;
        public static final int common_signin_btn_icon_dark=0x7f020074;
        public static final int common_signin_btn_icon_disabled_dark=0x7f020075;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020076;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020077;
        public static final int common_signin_btn_icon_disabled_light=0x7f020078;
        public static final int common_signin_btn_icon_focus_dark=0x7f020079;
        public static final int common_signin_btn_icon_focus_light=0x7f02007a;
        public static final int common_signin_btn_icon_light=0x7f02007b;
        public static final int common_signin_btn_icon_normal_dark=0x7f02007c;
        public static final int common_signin_btn_icon_normal_light=0x7f02007d;
        public static final int common_signin_btn_icon_pressed_dark=0x7f02007e;
        public static final int common_signin_btn_icon_pressed_light=0x7f02007f;
        public static final int common_signin_btn_text_dark=0x7f020080;
        public static final int common_signin_btn_text_disabled_dark=0x7f020081;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f020082;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f020083;
        public static final int common_signin_btn_text_disabled_light=0x7f020084;
        public static final int common_signin_btn_text_focus_dark=0x7f020085;
        public static final int common_signin_btn_text_focus_light=0x7f020086;
        public static final int common_signin_btn_text_light=0x7f020087;
        public static final int common_signin_btn_text_normal_dark=0x7f020088;
        public static final int common_signin_btn_text_normal_light=0x7f020089;
        public static final int common_signin_btn_text_pressed_dark=0x7f02008a;
        public static final int common_signin_btn_text_pressed_light=0x7f02008b;
        public static final int computer=0x7f02008c;
        public static final int congratulation=0x7f02008d;
        public static final int conversation_footer_bg=0x7f02008e;
        public static final int day_header=0x7f02008f;
        public static final int default_bg_avatar=0x7f020090;
        public static final int default_header=0x7f020091;
        public static final int document=0x7f020092;
        public static final int down_active=0x7f020093;
        public static final int down_normal=0x7f020094;
        public static final int edit_profiles=0x7f020095;
        public static final int edit_rect=0x7f020096;
        public static final int edt_bet_score=0x7f020097;
        public static final int facebook=0x7f020098;
        public static final int folder=0x7f020099;
        public static final int folder_row_bg=0x7f02009a;
        public static final int footer_bg=0x7f02009b;
        public static final int footer_btn_pause=0x7f02009c;
        public static final int footer_btn_pause_active=0x7f02009d;
        public static final int footer_btn_pause_focus=0x7f02009e;
        public static final int footer_history=0x7f02009f;
        public static final int footer_history_active=0x7f0200a0;
        public static final int footer_replay=0x7f0200a1;
        public static final int footer_replay_active=0x7f0200a2;
        public static final int foreground=0x7f0200a3;
        public static final int friend_divider=0x7f0200a4;
        public static final int friend_popup_add_friend=0x7f0200a5;
        public static final int friend_popup_find_match=0x7f0200a6;
        public static final int friend_popup_invite_play=0x7f0200a7;
        public static final int friend_popup_kick=0x7f0200a8;
        public static final int friend_popup_message=0x7f0200a9;
        public static final int friend_popup_unfriend=0x7f0200aa;
        public static final int friend_popup_view_info=0x7f0200ab;
        public static final int gradient_chat_footer=0x7f0200ac;
        public static final int green_tick=0x7f0200ad;
        public static final int hienthiso_active=0x7f0200ae;
        public static final int hienthiso_normal=0x7f0200af;
        public static final int home_bg=0x7f0200b0;
        public static final int human=0x7f0200b1;
        public static final int ic_action=0x7f0200b2;
        public static final int ic_action_lock=0x7f0200b3;
        public static final int ic_auto_match=0x7f0200b4;
        public static final int ic_co_up_action=0x7f0200b5;
        public static final int ic_co_up_action_lock=0x7f0200b6;
        public static final int ic_co_up_open=0x7f0200b7;
        public static final int ic_co_up_open_lock=0x7f0200b8;
        public static final int ic_coup_automatch=0x7f0200b9;
        public static final int ic_launcher=0x7f0200ba;
        public static final int ic_load_posture=0x7f0200bb;
        public static final int ic_open=0x7f0200bc;
        public static final int ic_open_lock=0x7f0200bd;
        public static final int ic_plusone_medium_off_client=0x7f0200be;
        public static final int ic_plusone_small_off_client=0x7f0200bf;
        public static final int ic_plusone_standard_off_client=0x7f0200c0;
        public static final int ic_plusone_tall_off_client=0x7f0200c1;
        public static final int ic_posture=0x7f0200c2;
        public static final int ic_posture_lock=0x7f0200c3;
        public static final int ic_save_posture=0x7f0200c4;
        public static final int ic_share_email=0x7f0200c5;
        public static final int ic_share_facebook=0x7f0200c6;
        public static final int khung=0x7f0200c7;
        public static final int la_truc=0x7f0200c8;
        public static final int load_btn_default=0x7f0200c9;
        public static final int load_btn_popup=0x7f0200ca;
        public static final int load_btn_popup_active=0x7f0200cb;
        public static final int load_copy=0x7f0200cc;
        public static final int load_cut=0x7f0200cd;
        public static final int load_delete=0x7f0200ce;
        public static final int load_new=0x7f0200cf;
        public static final int load_paste=0x7f0200d0;
        public static final int load_refresh=0x7f0200d1;
        public static final int load_rename=0x7f0200d2;
        public static final int login_fb=0x7f0200d3;
        public static final int login_fb_active=0x7f0200d4;
        public static final int logo2=0x7f0200d5;
        public static final int lost_popup=0x7f0200d6;
        public static final int match_info_bg=0x7f0200d7;
        public static final int match_info_rounded_rec=0x7f0200d8;
        public static final int menu_content=0x7f0200d9;
        public static final int menu_line=0x7f0200da;
        public static final int menu_select=0x7f0200db;
        public static final int message_center_background=0x7f0200dc;
        public static final int more=0x7f0200dd;
        public static final int more_about_us=0x7f0200de;
        public static final int more_active=0x7f0200df;
        public static final int more_arrow=0x7f0200e0;
        public static final int more_feedback=0x7f0200e1;
        public static final int more_help=0x7f0200e2;
        public static final int more_rate=0x7f0200e3;
        public static final int more_tell_friends=0x7f0200e4;
        public static final int new_co_up_match=0x7f0200e5;
        public static final int new_game_button_bg=0x7f0200e6;
        public static final int new_game_line=0x7f0200e7;
        public static final int new_posture_match=0x7f0200e8;
        public static final int newgame_com_vs_com=0x7f0200e9;
        public static final int newgame_com_vs_com_active=0x7f0200ea;
        public static final int newgame_multi=0x7f0200eb;
        public static final int newgame_multi_active=0x7f0200ec;
        public static final int newgame_single=0x7f0200ed;
        public static final int newgame_single_active=0x7f0200ee;
        public static final int offline_status=0x7f0200ef;
        public static final int online_status=0x7f0200f0;
        public static final int online_wait=0x7f0200f1;
        public static final int paper_hint=0x7f0200f2;
        public static final int paper_hint_focus=0x7f0200f3;
        public static final int paper_hint_indicator=0x7f0200f4;
        public static final int paper_home=0x7f0200f5;
        public static final int paper_home_focus=0x7f0200f6;
        public static final int paper_legal_move=0x7f0200f7;
        public static final int paper_loadsave=0x7f0200f8;
        public static final int paper_loadsave_focus=0x7f0200f9;
        public static final int paper_quanco_selection=0x7f0200fa;
        public static final int paper_redo=0x7f0200fb;
        public static final int paper_redo_focus=0x7f0200fc;
        public static final int paper_talk=0x7f0200fd;
        public static final int paper_talk_focus=0x7f0200fe;
        public static final int paper_undo=0x7f0200ff;
        public static final int paper_undo_focus=0x7f020100;
        public static final int peace=0x7f020101;
        public static final int peace_active=0x7f020102;
        public static final int play_online_time_header=0x7f020103;
        public static final int playonline_rematch=0x7f020104;
        public static final int playonline_rematch_active=0x7f020105;
        public static final int playonline_resign=0x7f020106;
        public static final int playonline_resign_active=0x7f020107;
        public static final int posture_btn=0x7f020108;
        public static final int posture_btn_active=0x7f020109;
        public static final int posture_btn_info=0x7f02010a;
        public static final int posture_btn_info_active=0x7f02010b;
        public static final int posture_request=0x7f02010c;
        public static final int posture_request_active=0x7f02010d;
        public static final int postureboard_solved=0x7f02010e;
        public static final int postureboard_unsolved=0x7f02010f;
        public static final int powered_by_google_dark=0x7f020110;
        public static final int powered_by_google_light=0x7f020111;
        public static final int ppclink_logo=0x7f020112;
        public static final int profiles_forebg=0x7f020113;
        public static final int quan_co_up=0x7f020114;
        public static final int ready=0x7f020115;
        public static final int remove_ads_btn=0x7f020116;
        public static final int rounded_rectangle=0x7f020117;
        public static final int rounded_rectangle_focused=0x7f020118;
        public static final int search=0x7f020119;
        public static final int select=0x7f02011a;
        public static final int semitransparent_white=0x7f020132;
        public static final int send=0x7f02011b;
        public static final int send_active=0x7f02011c;
        public static final int talk_box=0x7f02011d;
        public static final int thanh_truc=0x7f02011e;
        public static final int thanhtreo=0x7f02011f;
        public static final int toggle_active=0x7f020120;
        public static final int toggle_normal=0x7f020121;
        public static final int tour_download=0x7f020122;
        public static final int tour_search=0x7f020123;
        public static final int trang_tri1=0x7f020124;
        public static final int unselect=0x7f020125;
        public static final int up_active=0x7f020126;
        public static final int up_normal=0x7f020127;
        public static final int vet=0x7f020128;
        public static final int view_match=0x7f020129;
        public static final int vs=0x7f02012a;
        public static final int vs_wait=0x7f02012b;
        public static final int wait_bg=0x7f02012c;
        public static final int wait_vs_bg=0x7f02012d;
        public static final int waitroom_setting_bg=0x7f02012e;
        public static final int watchgame_header=0x7f02012f;
        public static final int x=0x7f020130;
        public static final int yellow_tick=0x7f020131;
    }
    public static final class id {
        public static final int afterlogin_btn_chat=0x7f0a003b;
        public static final int afterlogin_btn_profile=0x7f0a003a;
        public static final int afterlogin_btn_refresh=0x7f0a0035;
        public static final int afterlogin_btn_share=0x7f0a0037;
        public static final int afterlogin_friend=0x7f0a0039;
        public static final int afterlogin_friend_option=0x7f0a0036;
        public static final int afterlogin_logout=0x7f0a0033;
        public static final int afterlogin_match=0x7f0a0038;
        public static final int afterlogin_match_option=0x7f0a0034;
        public static final int book_now=0x7f0a0010;
        public static final int bottom=0x7f0a0017;
        public static final int buyButton=0x7f0a000a;
        public static final int buy_now=0x7f0a000f;
        public static final int buy_with_google=0x7f0a000e;
        public static final int classic=0x7f0a0011;
        public static final int close=0x7f0a005b;
        public static final int com_facebook_login_activity_progress_bar=0x7f0a0087;
        public static final int com_facebook_picker_activity_circle=0x7f0a0086;
        public static final int com_facebook_picker_checkbox=0x7f0a0089;
        public static final int com_facebook_picker_checkbox_stub=0x7f0a008d;
        public static final int com_facebook_picker_divider=0x7f0a0091;
        public static final int com_facebook_picker_done_button=0x7f0a0090;
        public static final int com_facebook_picker_image=0x7f0a008a;
        public static final int com_facebook_picker_list_section_header=0x7f0a008e;
        public static final int com_facebook_picker_list_view=0x7f0a0085;
        public static final int com_facebook_picker_profile_pic_stub=0x7f0a008b;
        public static final int com_facebook_picker_row_activity_circle=0x7f0a0088;
        public static final int com_facebook_picker_title=0x7f0a008c;
        public static final int com_facebook_picker_title_bar=0x7f0a0093;
        public static final int com_facebook_picker_title_bar_stub=0x7f0a0092;
        public static final int com_facebook_placepickerfragment_search_box_stub=0x7f0a0094;
        public static final int com_facebook_usersettingsfragment_login_button=0x7f0a0099;
        public static final int com_facebook_usersettingsfragment_logo_image=0x7f0a0097;
        public static final int com_facebook_usersettingsfragment_profile_name=0x7f0a0098;
        public static final int coup_online_btn_chat=0x7f0a0080;
        public static final int coup_online_btn_home=0x7f0a007d;
        public static final int coup_online_btn_lost=0x7f0a0084;
        public static final int coup_online_btn_rematch=0x7f0a0083;
        public static final int coup_online_btn_requestdraw=0x7f0a0081;
        public static final int coup_online_btn_resign=0x7f0a0082;
        public static final int coup_online_btn_save=0x7f0a007e;
        public static final int coup_online_btn_undo=0x7f0a007f;
        public static final int create_posture_popup_invite=0x7f0a0078;
        public static final int create_posture_popup_load=0x7f0a0079;
        public static final int create_posture_popup_play=0x7f0a0077;
        public static final int create_posture_popup_save=0x7f0a007a;
        public static final int file_action_btn_copy=0x7f0a0064;
        public static final int file_action_btn_cut=0x7f0a0065;
        public static final int file_action_btn_default_path=0x7f0a0069;
        public static final int file_action_btn_delete=0x7f0a0067;
        public static final int file_action_btn_newfolder=0x7f0a0068;
        public static final int file_action_btn_paste=0x7f0a0066;
        public static final int file_action_btn_refresh=0x7f0a0062;
        public static final int file_action_btn_rename=0x7f0a0063;
        public static final int grayscale=0x7f0a0012;
        public static final int holo_dark=0x7f0a0005;
        public static final int holo_light=0x7f0a0006;
        public static final int hybrid=0x7f0a0004;
        public static final int include_url=0x7f0a005c;
        public static final int large=0x7f0a0019;
        public static final int left=0x7f0a0014;
        public static final int match_parent=0x7f0a000c;
        public static final int mdActiveViewPosition=0x7f0a001f;
        public static final int mdContent=0x7f0a001a;
        public static final int mdMenu=0x7f0a001b;
        public static final int md__content=0x7f0a001c;
        public static final int md__drawer=0x7f0a001e;
        public static final int md__menu=0x7f0a001d;
        public static final int md__translationX=0x7f0a0020;
        public static final int md__translationY=0x7f0a0021;
        public static final int menu_gametour=0x7f0a0026;
        public static final int menu_loadgame=0x7f0a0027;
        public static final int menu_more=0x7f0a002a;
        public static final int menu_playoffline=0x7f0a0023;
        public static final int menu_playonline=0x7f0a0022;
        public static final int menu_posture=0x7f0a0024;
        public static final int menu_problem=0x7f0a0025;
        public static final int menu_settings=0x7f0a0028;
        public static final int menu_statistics=0x7f0a0029;
        public static final int monochrome=0x7f0a0013;
        public static final int new_match_pop_up_coup=0x7f0a007c;
        public static final int new_match_pop_up_normal=0x7f0a007b;
        public static final int newgame_btn_com_vs_com=0x7f0a0032;
        public static final int newgame_btn_multi=0x7f0a0031;
        public static final int newgame_btn_single=0x7f0a0030;
        public static final int none=0x7f0a0000;
        public static final int normal=0x7f0a0001;
        public static final int picker_subtitle=0x7f0a0096;
        public static final int play_footer_hint=0x7f0a002f;
        public static final int play_footer_home=0x7f0a002b;
        public static final int play_footer_redo=0x7f0a002e;
        public static final int play_footer_save=0x7f0a002c;
        public static final int play_footer_undo=0x7f0a002d;
        public static final int playonline_btn_chat=0x7f0a003f;
        public static final int playonline_btn_home=0x7f0a003c;
        public static final int playonline_btn_rematch=0x7f0a0042;
        public static final int playonline_btn_requestdraw=0x7f0a0040;
        public static final int playonline_btn_resign=0x7f0a0041;
        public static final int playonline_btn_save=0x7f0a003e;
        public static final int playonline_btn_undo=0x7f0a003d;
        public static final int posture_black_advisor=0x7f0a0053;
        public static final int posture_black_cannon=0x7f0a0056;
        public static final int posture_black_chariot=0x7f0a0055;
        public static final int posture_black_elephant=0x7f0a0054;
        public static final int posture_black_horse=0x7f0a0057;
        public static final int posture_black_king=0x7f0a0052;
        public static final int posture_black_pawn=0x7f0a0058;
        public static final int posture_btn_delete=0x7f0a004a;
        public static final int posture_online_btn_chat=0x7f0a0071;
        public static final int posture_online_btn_home=0x7f0a006e;
        public static final int posture_online_btn_information=0x7f0a0073;
        public static final int posture_online_btn_rematch=0x7f0a0076;
        public static final int posture_online_btn_request_draw=0x7f0a0075;
        public static final int posture_online_btn_request_solve=0x7f0a0072;
        public static final int posture_online_btn_resign=0x7f0a0074;
        public static final int posture_online_btn_save=0x7f0a006f;
        public static final int posture_online_btn_undo=0x7f0a0070;
        public static final int posture_red_advisor=0x7f0a004c;
        public static final int posture_red_cannon=0x7f0a004f;
        public static final int posture_red_chariot=0x7f0a004e;
        public static final int posture_red_elephant=0x7f0a004d;
        public static final int posture_red_horse=0x7f0a0050;
        public static final int posture_red_king=0x7f0a004b;
        public static final int posture_red_pawn=0x7f0a0051;
        public static final int production=0x7f0a0007;
        public static final int profile_avatar=0x7f0a0045;
        public static final int profile_btn_back=0x7f0a0043;
        public static final int profile_btn_update=0x7f0a0044;
        public static final int profile_sp_gender=0x7f0a0047;
        public static final int profile_sp_state=0x7f0a0046;
        public static final int restart=0x7f0a005a;
        public static final int right=0x7f0a0016;
        public static final int sandbox=0x7f0a0008;
        public static final int satellite=0x7f0a0002;
        public static final int search_box=0x7f0a0095;
        public static final int selectionDetails=0x7f0a000b;
        public static final int sending_crash_report=0x7f0a0059;
        public static final int small=0x7f0a0018;
        public static final int strict_sandbox=0x7f0a0009;
        public static final int terrain=0x7f0a0003;
        public static final int top=0x7f0a0015;
        public static final int tour_popup=0x7f0a006a;
        public static final int tour_popup_btn_download=0x7f0a006d;
        public static final int tour_popup_btn_refresh=0x7f0a006b;
        public static final int tour_popup_btn_search=0x7f0a006c;
        public static final int wait_opponent_btn_back=0x7f0a0048;
        public static final int wait_opponent_btn_start=0x7f0a0049;
        public static final int watch_game_btn_hint=0x7f0a0061;
        public static final int watch_game_btn_history=0x7f0a0060;
        public static final int watch_game_btn_home=0x7f0a005d;
        public static final int watch_game_btn_replay=0x7f0a005f;
        public static final int watch_game_btn_save=0x7f0a005e;
        public static final int wrap_content=0x7f0a000d;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0b0000;
    }
    public static final class layout {
        public static final int com_facebook_friendpickerfragment=0x7f030000;
        public static final int com_facebook_login_activity_layout=0x7f030001;
        public static final int com_facebook_picker_activity_circle_row=0x7f030002;
        public static final int com_facebook_picker_checkbox=0x7f030003;
        public static final int com_facebook_picker_image=0x7f030004;
        public static final int com_facebook_picker_list_row=0x7f030005;
        public static final int com_facebook_picker_list_section_header=0x7f030006;
        public static final int com_facebook_picker_search_box=0x7f030007;
        public static final int com_facebook_picker_title_bar=0x7f030008;
        public static final int com_facebook_picker_title_bar_stub=0x7f030009;
        public static final int com_facebook_placepickerfragment=0x7f03000a;
        public static final int com_facebook_placepickerfragment_list_row=0x7f03000b;
        public static final int com_facebook_usersettingsfragment=0x7f03000c;
        public static final int com_synerex_crash_reporter=0x7f03000d;
    }
    public static final class raw {
        public static final int check=0x7f060000;
        public static final int denial=0x7f060001;
        public static final int eat_piece=0x7f060002;
        public static final int gameover=0x7f060003;
        public static final int move=0x7f060004;
        public static final int notify=0x7f060005;
        public static final int ready=0x7f060006;
        public static final int win=0x7f060007;
    }
    public static final class string {
        public static final int accept=0x7f080002;
        public static final int app_name=0x7f080023;
        public static final int applicationId=0x7f080024;
        public static final int com_facebook_choose_friends=0x7f080036;
        public static final int com_facebook_dialogloginactivity_ok_button=0x7f080027;
        public static final int com_facebook_internet_permission_error_message=0x7f08003a;
        public static final int com_facebook_internet_permission_error_title=0x7f080039;
        public static final int com_facebook_loading=0x7f080038;
        public static final int com_facebook_loginview_cancel_action=0x7f08002d;
        public static final int com_facebook_loginview_log_in_button=0x7f080029;
        public static final int com_facebook_loginview_log_out_action=0x7f08002c;
        public static final int com_facebook_loginview_log_out_button=0x7f080028;
        public static final int com_facebook_loginview_logged_in_as=0x7f08002a;
        public static final int com_facebook_loginview_logged_in_using_facebook=0x7f08002b;
        public static final int com_facebook_logo_content_description=0x7f08002e;
        public static final int com_facebook_nearby=0x7f080037;
        public static final int com_facebook_picker_done_button_text=0x7f080035;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format=0x7f080033;
        public static final int com_facebook_placepicker_subtitle_format=0x7f080032;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format=0x7f080034;
        public static final int com_facebook_requesterror_password_changed=0x7f08003d;
        public static final int com_facebook_requesterror_permissions=0x7f08003f;
        public static final int com_facebook_requesterror_reconnect=0x7f08003e;
        public static final int com_facebook_requesterror_relogin=0x7f08003c;
        public static final int com_facebook_requesterror_web_login=0x7f08003b;
        public static final int com_facebook_usersettingsfragment_log_in_button=0x7f08002f;
        public static final int com_facebook_usersettingsfragment_logged_in=0x7f080030;
        public static final int com_facebook_usersettingsfragment_not_logged_in=0x7f080031;
        public static final int common_android_wear_notification_needs_update_text=0x7f080009;
        public static final int common_android_wear_update_text=0x7f080016;
        public static final int common_android_wear_update_title=0x7f080014;
        public static final int common_google_play_services_enable_button=0x7f080012;
        public static final int common_google_play_services_enable_text=0x7f080011;
        public static final int common_google_play_services_enable_title=0x7f080010;
        public static final int common_google_play_services_error_notification_requested_by_msg=0x7f08000b;
        public static final int common_google_play_services_install_button=0x7f08000f;
        public static final int common_google_play_services_install_text_phone=0x7f08000d;
        public static final int common_google_play_services_install_text_tablet=0x7f08000e;
        public static final int common_google_play_services_install_title=0x7f08000c;
        public static final int common_google_play_services_invalid_account_text=0x7f08001a;
        public static final int common_google_play_services_invalid_account_title=0x7f080019;
        public static final int common_google_play_services_needs_enabling_title=0x7f08000a;
        public static final int common_google_play_services_network_error_text=0x7f080018;
        public static final int common_google_play_services_network_error_title=0x7f080017;
        public static final int common_google_play_services_notification_needs_installation_title=0x7f080007;
        public static final int common_google_play_services_notification_needs_update_title=0x7f080008;
        public static final int common_google_play_services_notification_ticker=0x7f080006;
        public static final int common_google_play_services_unknown_issue=0x7f08001b;
        public static final int common_google_play_services_unsupported_text=0x7f08001d;
        public static final int common_google_play_services_unsupported_title=0x7f08001c;
        public static final int common_google_play_services_update_button=0x7f08001e;
        public static final int common_google_play_services_update_text=0x7f080015;
        public static final int common_google_play_services_update_title=0x7f080013;
        public static final int common_open_on_phone=0x7f080021;
        public static final int common_signin_button_text=0x7f08001f;
        public static final int common_signin_button_text_long=0x7f080020;
        public static final int create_calendar_message=0x7f080005;
        public static final int create_calendar_title=0x7f080004;
        public static final int decline=0x7f080003;
        public static final int md__drawerClosedIndicatorDesc=0x7f080026;
        public static final int md__drawerOpenIndicatorDesc=0x7f080025;
        public static final int store_picture_message=0x7f080001;
        public static final int store_picture_title=0x7f080000;
        public static final int wallet_buy_button_place_holder=0x7f080022;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f07000d;
        public static final int CrashReporter=0x7f07000e;
        public static final int Fade=0x7f070007;
        public static final int MyAppTheme=0x7f070008;
        public static final int PopupAnimation=0x7f070006;
        public static final int Theme_IAPTheme=0x7f070000;
        public static final int WalletFragmentDefaultButtonTextAppearance=0x7f070003;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance=0x7f070002;
        public static final int WalletFragmentDefaultDetailsTextAppearance=0x7f070001;
        public static final int WalletFragmentDefaultStyle=0x7f070004;
        public static final int Widget=0x7f070009;
        public static final int Widget_MenuDrawer=0x7f07000a;
        public static final int autoScaleTextView=0x7f070005;
        public static final int com_facebook_loginview_default_style=0x7f07000b;
        public static final int com_facebook_loginview_silver_style=0x7f07000c;
    }
    public static final class styleable {
        /**  Attributes that can be used with a AdsAttrs.
         */
        public static final int[] AdsAttrs = { 0x7f010000, 0x7f010001, 0x7f010002 };
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.
          
          </p>*/
        public static final int AdsAttrs_adSize = 0;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.
          
          </p>*/
        public static final int AdsAttrs_adSizes = 1;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.
          
          
          </p>*/
        public static final int AdsAttrs_adUnitId = 2;
        /** Attributes that can be used with a AutoScaleTextView.
         */
        public static final int[] AutoScaleTextView = { 0x7f010021 };
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#minTextSize}
          attribute's value can be found in the {@link #AutoScaleTextView} array.
          
          </p>*/
        public static final int AutoScaleTextView_minTextSize = 0;
        /** GoogleMapOptions
         */
        public static final int[] MapAttrs = { 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010 };
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
          
          </p>
          */
        public static final int MapAttrs_cameraBearing = 1;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
          
          </p>
          */
        public static final int MapAttrs_cameraTargetLat = 2;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
          
          </p>
          */
        public static final int MapAttrs_cameraTargetLng = 3;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
          
          </p>
          */
        public static final int MapAttrs_cameraTilt = 4;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
          
          </p>
          */
        public static final int MapAttrs_cameraZoom = 5;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
          
          </p>
          */
        public static final int MapAttrs_mapType = 0;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
          
          </p>
          */
        public static final int MapAttrs_uiCompass = 6;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          
          </p>
          */
        public static final int MapAttrs_uiRotateGestures = 7;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          
          </p>
          */
        public static final int MapAttrs_uiScrollGestures = 8;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          
          </p>
          */
        public static final int MapAttrs_uiTiltGestures = 9;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
          
          </p>
          */
        public static final int MapAttrs_uiZoomControls = 10;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
          
          </p>
          */
        public static final int MapAttrs_uiZoomGestures = 11;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
          
          </p>
          */
        public static final int MapAttrs_useViewLifecycle = 12;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
          
          </p>
          */
        public static final int MapAttrs_zOrderOnTop = 13;
        /** Attributes that can be used with a MenuDrawer.
         */
        public static final int[] MenuDrawer = { 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032 };
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#mdActiveIndicator}
          attribute's value can be found in the {@link #MenuDrawer} array.
          
          </p>*/
        public static final int MenuDrawer_mdActiveIndicator = 3;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#mdAllowIndicatorAnimation}
          attribute's value can be found in the {@link #MenuDrawer} array.
          
          </p>*/
        public static final int MenuDrawer_mdAllowIndicatorAnimation = 9;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#mdContentBackground}
          attribute's value can be found in the {@link #MenuDrawer} array.
          
          </p>*/
        public static final int MenuDrawer_mdContentBackground = 0;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#mdDrawOverlay}
          attribute's value can be found in the {@link #MenuDrawer} array.
          
          </p>*/
        public static final int MenuDrawer_mdDrawOverlay = 14;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#mdDrawerClosedUpContentDescription}
          attribute's value can be found in the {@link #MenuDrawer} array.
          
          </p>*/
        public static final int MenuDrawer_mdDrawerClosedUpContentDescription = 13;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#mdDrawerOpenUpContentDescription}
          attribute's value can be found in the {@link #MenuDrawer} array.
          
          </p>*/
        public static final int MenuDrawer_mdDrawerOpenUpContentDescription = 12;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#mdDropShadow}
          attribute's value can be found in the {@link #MenuDrawer} array.
          
          </p>*/
        public static final int MenuDrawer_mdDropShadow = 7;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#mdDropShadowColor}
          attribute's value can be found in the {@link #MenuDrawer} array.
          
          </p>*/
        public static final int MenuDrawer_mdDropShadowColor = 6;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#mdDropShadowEnabled}
          attribute's value can be found in the {@link #MenuDrawer} array.
          
          </p>*/
        public static final int MenuDrawer_mdDropShadowEnabled = 4;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#mdDropShadowSize}
          attribute's value can be found in the {@link #MenuDrawer} array.
          
          </p>*/
        public static final int MenuDrawer_mdDropShadowSize = 5;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#mdMaxAnimationDuration}
          attribute's value can be found in the {@link #MenuDrawer} array.
          
          </p>*/
        public static final int MenuDrawer_mdMaxAnimationDuration = 10;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#mdMenuBackground}
          attribute's value can be found in the {@link #MenuDrawer} array.
          
          </p>*/
        public static final int MenuDrawer_mdMenuBackground = 1;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#mdMenuSize}
          attribute's value can be found in the {@link #MenuDrawer} array.
          
          </p>*/
        public static final int MenuDrawer_mdMenuSize = 2;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#mdPosition}
          attribute's value can be found in the {@link #MenuDrawer} array.
          
          </p>*/
        public static final int MenuDrawer_mdPosition = 15;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#mdSlideDrawable}
          attribute's value can be found in the {@link #MenuDrawer} array.
          
          </p>*/
        public static final int MenuDrawer_mdSlideDrawable = 11;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#mdTouchBezelSize}
          attribute's value can be found in the {@link #MenuDrawer} array.
          
          </p>*/
        public static final int MenuDrawer_mdTouchBezelSize = 8;
        /** Attributes that can be used with a WalletFragmentOptions.
         */
        public static final int[] WalletFragmentOptions = { 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014 };
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#appTheme}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.
          
          
          </p>*/
        public static final int WalletFragmentOptions_appTheme = 0;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#environment}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.
          
          
          </p>*/
        public static final int WalletFragmentOptions_environment = 1;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#fragmentMode}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.
          
          
          </p>*/
        public static final int WalletFragmentOptions_fragmentMode = 3;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#fragmentStyle}
          attribute's value can be found in the {@link #WalletFragmentOptions} array.
          
          
          </p>*/
        public static final int WalletFragmentOptions_fragmentStyle = 2;
        /** Attributes that can be used with a WalletFragmentStyle.
         */
        public static final int[] WalletFragmentStyle = { 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f };
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#buyButtonAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          
          
          </p>*/
        public static final int WalletFragmentStyle_buyButtonAppearance = 3;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#buyButtonHeight}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          
          
          </p>*/
        public static final int WalletFragmentStyle_buyButtonHeight = 0;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#buyButtonText}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          
          
          </p>*/
        public static final int WalletFragmentStyle_buyButtonText = 2;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#buyButtonWidth}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          
          
          </p>*/
        public static final int WalletFragmentStyle_buyButtonWidth = 1;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#maskedWalletDetailsBackground}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          
          
          </p>*/
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#maskedWalletDetailsButtonBackground}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          
          
          </p>*/
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#maskedWalletDetailsButtonTextAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          
          
          </p>*/
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#maskedWalletDetailsHeaderTextAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          
          
          </p>*/
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#maskedWalletDetailsLogoImageType}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          
          
          </p>*/
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#maskedWalletDetailsLogoTextColor}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          
          
          </p>*/
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#maskedWalletDetailsTextAppearance}
          attribute's value can be found in the {@link #WalletFragmentStyle} array.
          
          
          </p>*/
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
        /** Attributes that can be used with a com_facebook_friend_picker_fragment.
         */
        public static final int[] com_facebook_friend_picker_fragment = { 0x7f01003a };
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#multi_select}
          attribute's value can be found in the {@link #com_facebook_friend_picker_fragment} array.
          
          
          </p>*/
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        /** Attributes that can be used with a com_facebook_login_view.
         */
        public static final int[] com_facebook_login_view = { 0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042 };
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#confirm_logout}
          attribute's value can be found in the {@link #com_facebook_login_view} array.
          
          
          </p>*/
        public static final int com_facebook_login_view_confirm_logout = 0;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#fetch_user_info}
          attribute's value can be found in the {@link #com_facebook_login_view} array.
          
          
          </p>*/
        public static final int com_facebook_login_view_fetch_user_info = 1;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#login_text}
          attribute's value can be found in the {@link #com_facebook_login_view} array.
          
          
          </p>*/
        public static final int com_facebook_login_view_login_text = 2;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#logout_text}
          attribute's value can be found in the {@link #com_facebook_login_view} array.
          
          
          </p>*/
        public static final int com_facebook_login_view_logout_text = 3;
        /** Attributes that can be used with a com_facebook_picker_fragment.
         */
        public static final int[] com_facebook_picker_fragment = { 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039 };
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#done_button_background}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
          
          
          </p>*/
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#done_button_text}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
          
          
          </p>*/
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#extra_fields}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
          
          
          </p>*/
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#show_pictures}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
          
          
          </p>*/
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#show_title_bar}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
          
          
          </p>*/
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#title_bar_background}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
          
          
          </p>*/
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#title_text}
          attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
          
          
          </p>*/
        public static final int com_facebook_picker_fragment_title_text = 3;
        /** Attributes that can be used with a com_facebook_place_picker_fragment.
         */
        public static final int[] com_facebook_place_picker_fragment = { 0x7f01003b, 0x7f01003c, 0x7f01003d, 0x7f01003e };
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#radius_in_meters}
          attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.
          
          
          </p>*/
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#results_limit}
          attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.
          
          
          </p>*/
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#search_text}
          attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.
          
          
          </p>*/
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#show_search_box}
          attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.
          
          
          </p>*/
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        /** Attributes that can be used with a com_facebook_profile_picture_view.
         */
        public static final int[] com_facebook_profile_picture_view = { 0x7f010043, 0x7f010044 };
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#is_cropped}
          attribute's value can be found in the {@link #com_facebook_profile_picture_view} array.
          
          
          </p>*/
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
        /** <p>This symbol is the offset where the {@link com.melnotor.android.R.attr#preset_size}
          attribute's value can be found in the {@link #com_facebook_profile_picture_view} array.
          
          
          </p>*/
        public static final int com_facebook_profile_picture_view_preset_size = 0;
    };
    public static final class xml {
        public static final int progress=0x7f050000;
    }
}
