package cn.evtelix.gamesdk.fuse;

public final class R {
    private R() {}

    public static final class anim {
        public static final int hl_core_fragment_popup_anim = 2130771968;
        public static final int hl_core_fragment_push_anim = 2130771969;

        private anim() {}
    }

    public static final class attr {
        public static final int hl_core_radius = 2130903040;
        public static final int hl_core_type = 2130903041;

        private attr() {}
    }

    public static final class color {
        public static final int background_light_dark = 2130968576;
        public static final int black = 2130968577;
        public static final int colorAccent = 2130968579;
        public static final int colorControlActivated = 2130968580;
        public static final int colorPrimaryDark = 2130968581;
        public static final int colorSplashBackground = 2130968582;
        public static final int colorToolbarText = 2130968583;
        public static final int colorTransparent = 2130968584;
        public static final int defaultDivisionLine = 2130968585;
        public static final int defaultHintText = 2130968586;
        public static final int defaultLinkText = 2130968587;
        public static final int defaultMainText = 2130968588;
        public static final int hl_color_black = 2130968591;
        public static final int hl_color_blue = 2130968592;
        public static final int hl_color_blue_70 = 2130968593;
        public static final int hl_color_gray = 2130968594;
        public static final int hl_color_gray_30 = 2130968595;
        public static final int hl_color_gray_50 = 2130968596;
        public static final int hl_color_gray_line = 2130968597;
        public static final int hl_color_gray_text = 2130968598;
        public static final int hl_color_green = 2130968599;
        public static final int hl_color_orange = 2130968600;
        public static final int hl_color_orange_p = 2130968601;
        public static final int hl_color_orange_yellow = 2130968602;
        public static final int hl_color_white = 2130968603;
        public static final int hl_color_white_90 = 2130968604;
        public static final int hl_core_color_black = 2130968605;
        public static final int hl_core_color_blue = 2130968606;
        public static final int hl_core_color_blue_70 = 2130968607;
        public static final int hl_core_color_blue_90 = 2130968608;
        public static final int hl_core_color_gray = 2130968609;
        public static final int hl_core_color_gray_30 = 2130968610;
        public static final int hl_core_color_gray_50 = 2130968611;
        public static final int hl_core_color_gray_70 = 2130968612;
        public static final int hl_core_color_gray_text = 2130968613;
        public static final int hl_core_color_orange = 2130968614;
        public static final int hl_core_color_orange_p = 2130968615;
        public static final int hl_core_color_orange_yellow = 2130968616;
        public static final int hl_core_color_white = 2130968617;
        public static final int hl_core_color_white_90 = 2130968618;
        public static final int switch_blue = 2130968623;
        public static final int w1 = 2130968625;
        public static final int w2 = 2130968626;
        public static final int w3 = 2130968627;
        public static final int w4 = 2130968628;
        public static final int w5 = 2130968629;
        public static final int white = 2130968630;

        private color() {}
    }

    public static final class dimen {
        public static final int hl_account_center_height = 2131034131;
        public static final int hl_account_center_width = 2131034132;
        public static final int hl_core_account_center_height = 2131034133;
        public static final int hl_core_account_center_width = 2131034134;
        public static final int hl_core_login_bg_margin = 2131034135;
        public static final int hl_core_login_land_width = 2131034136;
        public static final int hl_core_login_space = 2131034137;
        public static final int hl_core_login_titlebar = 2131034138;
        public static final int hl_core_verify_code_margin = 2131034139;
        public static final int hl_login_bg_margin = 2131034140;
        public static final int hl_login_land_width = 2131034141;
        public static final int hl_login_space = 2131034142;
        public static final int hl_login_titlebar = 2131034143;
        public static final int hl_verify_code_margin = 2131034144;
        public static final int mohist_utility_large_pad_min_height = 2131034170;
        public static final int mohist_utility_large_pad_min_width = 2131034171;

        private dimen() {}
    }

    public static final class drawable {
        public static final int gt_one_login_bg = 2131099664;
        public static final int gt_one_login_btn_normal = 2131099665;
        public static final int gt_one_login_checked = 2131099666;
        public static final int gt_one_login_ic_chevron_left_black = 2131099667;
        public static final int gt_one_login_logo = 2131099668;
        public static final int gt_one_login_unchecked = 2131099669;
        public static final int hl_btn_blue_bg = 2131099670;
        public static final int hl_btn_gray_bg = 2131099671;
        public static final int hl_close_img = 2131099672;
        public static final int hl_core_account_img = 2131099673;
        public static final int hl_core_account_list_color = 2131099674;
        public static final int hl_core_account_list_color_new = 2131099675;
        public static final int hl_core_bg_login_bottom = 2131099676;
        public static final int hl_core_bg_login_top = 2131099677;
        public static final int hl_core_bg_yijianzhuce = 2131099678;
        public static final int hl_core_btn_blue_bg = 2131099679;
        public static final int hl_core_btn_gray_bg = 2131099680;
        public static final int hl_core_btn_orange_bg = 2131099681;
        public static final int hl_core_button_account = 2131099682;
        public static final int hl_core_button_bg = 2131099683;
        public static final int hl_core_button_browse = 2131099684;
        public static final int hl_core_button_browse_fill = 2131099685;
        public static final int hl_core_button_check = 2131099686;
        public static final int hl_core_button_close = 2131099687;
        public static final int hl_core_button_down = 2131099688;
        public static final int hl_core_button_mb = 2131099689;
        public static final int hl_core_button_password = 2131099690;
        public static final int hl_core_button_return = 2131099691;
        public static final int hl_core_button_tick = 2131099692;
        public static final int hl_core_button_untick = 2131099693;
        public static final int hl_core_button_up = 2131099694;
        public static final int hl_core_center_account = 2131099695;
        public static final int hl_core_center_back = 2131099696;
        public static final int hl_core_center_head_img = 2131099697;
        public static final int hl_core_center_kefu = 2131099698;
        public static final int hl_core_center_phone = 2131099699;
        public static final int hl_core_center_psd = 2131099700;
        public static final int hl_core_center_top_bg = 2131099701;
        public static final int hl_core_center_top_blue_bg = 2131099702;
        public static final int hl_core_center_top_white_bg = 2131099703;
        public static final int hl_core_check_img = 2131099704;
        public static final int hl_core_checked_img = 2131099705;
        public static final int hl_core_clear_img = 2131099706;
        public static final int hl_core_close_img = 2131099707;
        public static final int hl_core_edittext_bg = 2131099708;
        public static final int hl_core_et_frame_focused_bg = 2131099709;
        public static final int hl_core_et_frame_normal_bg = 2131099710;
        public static final int hl_core_et_frame_selector_bg = 2131099711;
        public static final int hl_core_eye_close_img = 2131099712;
        public static final int hl_core_eye_img = 2131099713;
        public static final int hl_core_floating_bg = 2131099714;
        public static final int hl_core_floating_panel_content_bg = 2131099715;
        public static final int hl_core_floating_panel_title_bg = 2131099716;
        public static final int hl_core_fw_gm_img = 2131099717;
        public static final int hl_core_fw_left_full_img = 2131099718;
        public static final int hl_core_fw_phone = 2131099719;
        public static final int hl_core_fw_pwd_img = 2131099720;
        public static final int hl_core_fw_real_name = 2131099721;
        public static final int hl_core_icon = 2131099722;
        public static final int hl_core_login_panel_content_bg = 2131099723;
        public static final int hl_core_login_panel_title_bg = 2131099724;
        public static final int hl_core_pack_down_img = 2131099725;
        public static final int hl_core_pack_up_img = 2131099726;
        public static final int hl_core_panel_bg = 2131099727;
        public static final int hl_core_phone_img = 2131099728;
        public static final int hl_core_return_left_img = 2131099729;
        public static final int hl_core_right_img = 2131099730;
        public static final int hl_core_switch_delete = 2131099731;
        public static final int hl_core_switch_item_bg_selected = 2131099732;
        public static final int hl_core_switch_thumb_off = 2131099733;
        public static final int hl_core_switch_thumb_on = 2131099734;
        public static final int hl_core_switch_thumb_selector = 2131099735;
        public static final int hl_core_switch_track_off = 2131099736;
        public static final int hl_core_switch_track_on = 2131099737;
        public static final int hl_core_switch_track_selector = 2131099738;
        public static final int hl_core_theme_color = 2131099739;
        public static final int hl_core_theme_color_h = 2131099740;
        public static final int hl_core_tuijian_img = 2131099741;
        public static final int hl_core_update_bg = 2131099742;
        public static final int hl_core_user_icon_img = 2131099743;
        public static final int hl_dialog_panel_content_bg = 2131099744;
        public static final int hl_dialog_panel_title_bg = 2131099745;
        public static final int hl_edittext_bg = 2131099746;
        public static final int hl_et_frame_focused_bg = 2131099747;
        public static final int hl_et_frame_normal_bg = 2131099748;
        public static final int hl_et_frame_selector_bg = 2131099749;
        public static final int hl_h5_bl_drawable = 2131099750;
        public static final int hl_header_close = 2131099751;
        public static final int hl_notice_dialog_content_bg = 2131099752;
        public static final int hl_notice_dialog_foot_bg = 2131099753;
        public static final int hl_notice_dialog_head_bg = 2131099754;
        public static final int hl_panel_bg = 2131099755;
        public static final int hl_progressbar_0 = 2131099756;
        public static final int hl_progressbar_30 = 2131099757;
        public static final int hl_qq_off = 2131099758;
        public static final int hl_qq_on = 2131099759;
        public static final int hl_qqlogin_btn_selector = 2131099760;
        public static final int hl_return_left_img = 2131099761;
        public static final int hl_seekbar_horizontal = 2131099762;
        public static final int hl_theme_color = 2131099763;
        public static final int hl_wechat_off = 2131099764;
        public static final int hl_wechat_on = 2131099765;
        public static final int hl_wxlogin_btn_selector = 2131099766;
        public static final int umcsdk_load_dot_white = 2131099812;

        private drawable() {}
    }

    public static final class id {
        public static final int circle = 2131165195;
        public static final int gt_one_login_bg_layout = 2131165217;
        public static final int gt_one_login_check = 2131165218;
        public static final int gt_one_login_login_tv = 2131165219;
        public static final int gt_one_login_logo = 2131165220;
        public static final int gt_one_login_main_layout = 2131165221;
        public static final int gt_one_login_nav_iv = 2131165222;
        public static final int gt_one_login_nav_layout = 2131165223;
        public static final int gt_one_login_nav_title = 2131165224;
        public static final int gt_one_login_number_tv = 2131165225;
        public static final int gt_one_login_param_tv = 2131165226;
        public static final int gt_one_login_privacy_ll = 2131165227;
        public static final int gt_one_login_submit_gif = 2131165228;
        public static final int gt_one_login_submit_iv = 2131165229;
        public static final int gt_one_login_submit_layout = 2131165230;
        public static final int gt_one_login_submit_tv = 2131165231;
        public static final int gt_one_login_switch_layout = 2131165232;
        public static final int gt_one_login_switch_tv = 2131165233;
        public static final int gt_one_login_web = 2131165234;
        public static final int gt_one_login_web_bg_layout = 2131165235;
        public static final int gt_one_login_web_nav_layout = 2131165236;
        public static final int hl_btn_cancel = 2131165238;
        public static final int hl_btn_confirm = 2131165239;
        public static final int hl_close = 2131165240;
        public static final int hl_core_account_list = 2131165241;
        public static final int hl_core_account_tv_find_pwd = 2131165242;
        public static final int hl_core_account_tv_register = 2131165243;
        public static final int hl_core_auto_panel = 2131165244;
        public static final int hl_core_bind_phone = 2131165245;
        public static final int hl_core_btn_cancel = 2131165246;
        public static final int hl_core_btn_confirm = 2131165247;
        public static final int hl_core_btn_get_code = 2131165248;
        public static final int hl_core_btn_login = 2131165249;
        public static final int hl_core_btn_logout = 2131165250;
        public static final int hl_core_btn_modify = 2131165251;
        public static final int hl_core_btn_register = 2131165252;
        public static final int hl_core_center_iv_back = 2131165253;
        public static final int hl_core_center_iv_kefu = 2131165254;
        public static final int hl_core_center_ll_account = 2131165255;
        public static final int hl_core_center_ll_account_line = 2131165256;
        public static final int hl_core_center_ll_bind_phone = 2131165257;
        public static final int hl_core_center_ll_kefu = 2131165258;
        public static final int hl_core_center_ll_kefu_show = 2131165259;
        public static final int hl_core_center_ll_pwd = 2131165260;
        public static final int hl_core_center_ll_pwd_line = 2131165261;
        public static final int hl_core_center_tv_bind_phone = 2131165262;
        public static final int hl_core_center_tv_kefu = 2131165263;
        public static final int hl_core_center_tv_kefu_copy = 2131165264;
        public static final int hl_core_choose_panel = 2131165265;
        public static final int hl_core_close = 2131165266;
        public static final int hl_core_content_line = 2131165267;
        public static final int hl_core_copy_id = 2131165268;
        public static final int hl_core_dialog_action_line = 2131165269;
        public static final int hl_core_dialog_close = 2131165270;
        public static final int hl_core_dialog_content = 2131165271;
        public static final int hl_core_dialog_left = 2131165272;
        public static final int hl_core_dialog_right = 2131165273;
        public static final int hl_core_dialog_title = 2131165274;
        public static final int hl_core_eet_focus_view = 2131165275;
        public static final int hl_core_eet_input_view = 2131165276;
        public static final int hl_core_eet_left_img = 2131165277;
        public static final int hl_core_eet_right_img = 2131165278;
        public static final int hl_core_et_account = 2131165279;
        public static final int hl_core_et_newpwd = 2131165280;
        public static final int hl_core_et_phone = 2131165281;
        public static final int hl_core_et_pwd = 2131165282;
        public static final int hl_core_event_rl = 2131165283;
        public static final int hl_core_feature_group = 2131165284;
        public static final int hl_core_feature_item_desc = 2131165285;
        public static final int hl_core_feature_item_icon = 2131165286;
        public static final int hl_core_floating_center_container = 2131165287;
        public static final int hl_core_fragment_container = 2131165288;
        public static final int hl_core_iv_account_delete = 2131165289;
        public static final int hl_core_iv_check = 2131165290;
        public static final int hl_core_iv_close = 2131165291;
        public static final int hl_core_iv_return = 2131165292;
        public static final int hl_core_iv_save_photo = 2131165293;
        public static final int hl_core_ll_account_list = 2131165294;
        public static final int hl_core_ll_item = 2131165295;
        public static final int hl_core_login_container = 2131165296;
        public static final int hl_core_login_title_container = 2131165297;
        public static final int hl_core_logout = 2131165298;
        public static final int hl_core_phone_code = 2131165299;
        public static final int hl_core_rl_account = 2131165300;
        public static final int hl_core_rl_register = 2131165301;
        public static final int hl_core_sv_account_list = 2131165302;
        public static final int hl_core_tv_account = 2131165303;
        public static final int hl_core_tv_account_login = 2131165304;
        public static final int hl_core_tv_account_name = 2131165305;
        public static final int hl_core_tv_bind_title = 2131165306;
        public static final int hl_core_tv_game_private = 2131165307;
        public static final int hl_core_tv_game_server = 2131165308;
        public static final int hl_core_tv_login_hint = 2131165309;
        public static final int hl_core_tv_server_text = 2131165310;
        public static final int hl_core_tv_switch_other = 2131165311;
        public static final int hl_core_tv_tips_bottom = 2131165312;
        public static final int hl_core_tv_uid = 2131165313;
        public static final int hl_core_tv_user_id = 2131165314;
        public static final int hl_core_user_icon = 2131165315;
        public static final int hl_core_verify_code_et = 2131165316;
        public static final int hl_core_verify_line_1 = 2131165317;
        public static final int hl_core_verify_line_2 = 2131165318;
        public static final int hl_core_verify_line_3 = 2131165319;
        public static final int hl_core_verify_line_4 = 2131165320;
        public static final int hl_core_verify_line_5 = 2131165321;
        public static final int hl_core_verify_line_6 = 2131165322;
        public static final int hl_core_verify_tv_code_1 = 2131165323;
        public static final int hl_core_verify_tv_code_2 = 2131165324;
        public static final int hl_core_verify_tv_code_3 = 2131165325;
        public static final int hl_core_verify_tv_code_4 = 2131165326;
        public static final int hl_core_verify_tv_code_5 = 2131165327;
        public static final int hl_core_verify_tv_code_6 = 2131165328;
        public static final int hl_core_webview_back = 2131165329;
        public static final int hl_core_webview_container = 2131165330;
        public static final int hl_core_webview_title = 2131165331;
        public static final int hl_dialog_action_line = 2131165332;
        public static final int hl_dialog_btn_left = 2131165333;
        public static final int hl_dialog_btn_right = 2131165334;
        public static final int hl_dialog_bttom_ll = 2131165335;
        public static final int hl_dialog_close = 2131165336;
        public static final int hl_dialog_content = 2131165337;
        public static final int hl_dialog_content_minute = 2131165338;
        public static final int hl_dialog_left = 2131165339;
        public static final int hl_dialog_line = 2131165340;
        public static final int hl_dialog_right = 2131165341;
        public static final int hl_dialog_sv = 2131165342;
        public static final int hl_dialog_title = 2131165343;
        public static final int hl_dialog_version = 2131165344;
        public static final int hl_eet_focus_view = 2131165345;
        public static final int hl_eet_input_view = 2131165346;
        public static final int hl_eet_right_img = 2131165347;
        public static final int hl_et_id_name = 2131165348;
        public static final int hl_et_id_number = 2131165349;
        public static final int hl_et_panel = 2131165350;
        public static final int hl_fragment_container = 2131165351;
        public static final int hl_h5_bottom_btn = 2131165352;
        public static final int hl_iv_check = 2131165353;
        public static final int hl_iv_close = 2131165354;
        public static final int hl_iv_return = 2131165355;
        public static final int hl_iv_tips_bottom = 2131165356;
        public static final int hl_ll_do_to_web = 2131165357;
        public static final int hl_login_title_container = 2131165358;
        public static final int hl_real_name_dialog_tips_layout = 2131165359;
        public static final int hl_rl_down = 2131165360;
        public static final int hl_seekbar = 2131165361;
        public static final int hl_seekbar_layout = 2131165362;
        public static final int hl_sv_content = 2131165363;
        public static final int hl_tv_do_to_web = 2131165364;
        public static final int hl_tv_downspeed = 2131165365;
        public static final int hl_tv_progress = 2131165366;
        public static final int hl_tv_ps = 2131165367;
        public static final int hl_tv_tips_bottom = 2131165368;
        public static final int hl_tv_tips_top = 2131165369;
        public static final int hl_update_bg_layout = 2131165370;
        public static final int hl_update_icon = 2131165371;
        public static final int hl_update_title = 2131165372;
        public static final int hl_webview_back = 2131165373;
        public static final int hl_webview_container = 2131165374;
        public static final int hl_webview_rl = 2131165375;
        public static final int hl_webview_title = 2131165376;
        public static final int id_group = 2131165377;
        public static final int round = 2131165417;
        public static final int text_tip = 2131165422;

        private id() {}
    }

    public static final class layout {
        public static final int activity_simulate = 2131296260;
        public static final int gt_activity_one_login = 2131296264;
        public static final int gt_activity_one_login_web = 2131296265;
        public static final int gt_one_login_nav = 2131296266;
        public static final int hl_core_bind_phone_dialog_tips = 2131296267;
        public static final int hl_core_dialog_tips = 2131296268;
        public static final int hl_core_event_edittext = 2131296269;
        public static final int hl_core_floating = 2131296270;
        public static final int hl_core_floating_center = 2131296271;
        public static final int hl_core_floating_center_feature_item = 2131296272;
        public static final int hl_core_layout_floating_titlebar = 2131296273;
        public static final int hl_core_layout_switch_other = 2131296274;
        public static final int hl_core_layout_verify_code = 2131296275;
        public static final int hl_core_login = 2131296276;
        public static final int hl_core_login_account = 2131296277;
        public static final int hl_core_login_choose = 2131296278;
        public static final int hl_core_login_forget_pwd = 2131296279;
        public static final int hl_core_login_phone = 2131296280;
        public static final int hl_core_login_register = 2131296281;
        public static final int hl_core_modify_password_dialog_tips = 2131296282;
        public static final int hl_core_switch_account_item = 2131296283;
        public static final int hl_core_terms_service = 2131296284;
        public static final int hl_core_web_view = 2131296285;
        public static final int hl_dialog_tips = 2131296286;
        public static final int hl_down_seekbar = 2131296287;
        public static final int hl_event_edittext = 2131296288;
        public static final int hl_notice_dialog = 2131296289;
        public static final int hl_real_name_dialog_tips = 2131296290;
        public static final int hl_web_view = 2131296291;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131427337;
        public static final int hours_ago = 2131427375;
        public static final int just_now = 2131427383;
        public static final int minutes_ago = 2131427407;

        private string() {}
    }

    public static final class style {
        public static final int GtOneLoginTheme = 2131492869;
        public static final int hl_bg_style = 2131492874;

        private style() {}
    }

    public static final class styleable {
        public static final int hl_core_round_image_view_hl_core_radius = 0;
        public static final int hl_core_round_image_view_hl_core_type = 1;
        public static final int[] hl_core_round_image_view = { 2130903040, 2130903041 };

        private styleable() {}
    }

    public static final class xml {
        public static final int file_paths = 2131623938;
        public static final int gdt_file_path = 2131623939;

        private xml() {}
    }
}
