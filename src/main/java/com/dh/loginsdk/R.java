package com.dh.loginsdk;

public final class R {
    public static final class anim {
        public static final int dh_login_dialog_enter = 2130968577;
        public static final int dh_login_dialog_exit = 2130968578;
    }

    public static final class color {
        public static final int dh_login_back = 2131165197;
        public static final int dh_login_blue4876FF = 2131165203;
        public static final int dh_login_gray9C9FA5 = 2131165202;
        public static final int dh_login_grayCDD1DC = 2131165201;
        public static final int dh_login_transparent = 2131165199;
        public static final int dh_login_transparent50 = 2131165200;
        public static final int dh_login_white = 2131165198;
    }

    public static final class dimen {
        public static final int dh_login_dialog_layout_height = 2131296259;
        public static final int dh_login_dialog_layout_width = 2131296260;
    }

    public static final class drawable {
        public static final int dh_login_btn_blue_color_selector = 2130837533;
        public static final int dh_login_btn_login_blue_normal = 2130837534;
        public static final int dh_login_btn_login_blue_pass = 2130837535;
        public static final int dh_login_btn_login_blue_selector = 2130837536;
        public static final int dh_login_btn_login_sky_blue_selector = 2130837537;
        public static final int dh_login_btn_login_tourist_normal = 2130837538;
        public static final int dh_login_btn_login_tourist_pass = 2130837539;
        public static final int dh_login_btn_login_yellow_normal = 2130837540;
        public static final int dh_login_btn_login_yellow_pass = 2130837541;
        public static final int dh_login_btn_login_yellow_selector = 2130837542;
        public static final int dh_login_div_login_bg = 2130837543;
        public static final int dh_login_edt_account = 2130837544;
        public static final int dh_login_edt_pw = 2130837545;
        public static final int dh_login_header_back = 2130837546;
        public static final int dh_login_header_close = 2130837547;
        public static final int dh_login_ic_close = 2130837548;
        public static final int dh_login_ic_goback = 2130837549;
        public static final int dh_login_item_quick_login_icon = 2130837550;
        public static final int dh_login_item_quick_login_normal = 2130837551;
        public static final int dh_login_item_quick_login_pass = 2130837552;
        public static final int dh_login_item_quick_login_selector = 2130837553;
        public static final int dh_login_logo_dianhun_game = 2130837554;
        public static final int dh_login_logo_tjl_quick = 2130837555;
        public static final int dh_login_search_clear_normal = 2130837556;
    }

    public static final class id {
        public static final int account_edt = 2131361883;
        public static final int bind_btn = 2131361885;
        public static final int header_tv = 2131361903;
        public static final int id_dialog_login_common = 2131361909;
        public static final int id_dialog_login_main = 2131361908;
        public static final int id_dialog_login_quick = 2131361910;
        public static final int img_close = 2131361904;
        public static final int img_goback = 2131361902;
        public static final int item_quick_login_account_tv = 2131361907;
        public static final int layout_top = 2131361901;
        public static final int login_common_btn = 2131361893;
        public static final int login_header_back_imv = 2131361890;
        public static final int login_header_close_imv = 2131361891;
        public static final int login_pb_loading = 2131361888;
        public static final int login_quick_btn = 2131361894;
        public static final int login_quick_listview = 2131361896;
        public static final int login_tip_tv = 2131361889;
        public static final int login_tjl_btn = 2131361897;
        public static final int login_tourist_btn = 2131361895;
        public static final int login_webview = 2131361887;
        public static final int password_edt = 2131361884;
        public static final int pb_loading = 2131361905;
        public static final int register_account_tv = 2131361886;
        public static final int webview = 2131361793;
        public static final int login_mian_title = 2131361892;
        public static final int login_quick_title_tv = 2131361898;
        public static final int progressBar1 = 2131361899;
        public static final int text = 2131361900;
        public static final int item_quick_login_header_imv = 2131361906;
    }

    public static final class layout {
        public static final int dh_login_dialog_bind_layout = 2130903048;
        public static final int dh_login_dialog_login_common = 2130903049;
        public static final int dh_login_dialog_login_header = 2130903050;
        public static final int dh_login_dialog_login_mian = 2130903051;
        public static final int dh_login_dialog_login_quick = 2130903052;
        public static final int dh_login_dialog_login_waitting = 2130903053;
        public static final int dh_login_dialog_login_webview = 2130903054;
        public static final int dh_login_item_quick_login = 2130903055;
        public static final int dh_login_login_mian = 2130903056;
    }

    public static final class string {
        public static final int dh_login_bind_ = 2131230849;
        public static final int dh_login_bind_account_fail_ = 2131230844;
        public static final int dh_login_bind_account_not_login_ = 2131230845;
        public static final int dh_login_bind_account_not_tourist_ = 2131230846;
        public static final int dh_login_bind_account_success_ = 2131230843;
        public static final int dh_login_click_account_login_game_ = 2131230839;
        public static final int dh_login_common_login_ = 2131230837;
        public static final int dh_login_hint_input_dianhun_account_ = 2131230847;
        public static final int dh_login_hint_input_dianhun_pw_ = 2131230848;
        public static final int dh_login_login_tjl_ = 2131230853;
        public static final int dh_login_quick_login_ = 2131230838;
        public static final int dh_login_reg_dh_account_ = 2131230854;
        public static final int dh_login_register_account_header_ = 2131230851;
        public static final int dh_login_register_dianhun_account_ = 2131230850;
        public static final int dh_login_this_mobile_had_bind_accouont_ = 2131230855;
        public static final int dh_login_tip_bind_account_input_null_ = 2131230841;
        public static final int dh_login_tip_bind_account_input_zifu_ = 2131230842;
        public static final int dh_login_tip_net_work_fail_ = 2131230852;
        public static final int dh_login_tourist_str_ = 2131230840;
    }

    public static final class style {
        public static final int dh_login_AppBaseTheme = 2131099668;
        public static final int dh_login_AppTheme = 2131099669;
        public static final int dh_login_CustomDialog = 2131099671;
        public static final int dh_login_CustomProgressDialog = 2131099672;
        public static final int dh_login_DialogLogin = 2131099673;
        public static final int dh_login_EditextCanClear = 2131099675;
        public static final int dh_login_EnterUpAndExitDownAnim = 2131099676;
        public static final int dh_login_font_login_white = 2131099667;
        public static final int dh_login_CustomDialogAnim = 2131099674;
        public static final int dh_login_logindilaog = 2131099670;
    }
}
