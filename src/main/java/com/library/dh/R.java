package com.library.dh;

public final class R {
    public static final class anim {
        public static final int progressbar = 2130968579;
        public static final int translate_hide_bottom_to_top = 2130968586;
        public static final int translate_hide_lef_to_right = 2130968587;
        public static final int translate_hide_right_to_left = 2130968588;
        public static final int translate_hide_top_to_bottom = 2130968589;
        public static final int translate_show_bottom_to_top = 2130968590;
        public static final int translate_show_left_to_right = 2130968591;
        public static final int translate_show_right_to_left = 2130968592;
        public static final int translate_show_top_to_bottom = 2130968593;
    }
    public static final class attr {
        public static final int calendarDayStyle = 2130771999;
        public static final int calendarHeaderStyle = 2130771998;
        public static final int calendarTitleStyle = 2130771997;
        public static final int dividerColor = 2130772003;
        public static final int edgeSlide = 2130771993;
        public static final int edgeSlideWidth = 2130771994;
        public static final int interpolator = 2130771996;
        public static final int layout_role = 2130771988;
        public static final int primaryShadowDrawable = 2130771991;
        public static final int primaryShadowWidth = 2130771989;
        public static final int ptrAdapterViewBackground = 2130771984;
        public static final int ptrAnimationStyle = 2130771980;
        public static final int ptrDrawable = 2130771974;
        public static final int ptrDrawableBottom = 2130771986;
        public static final int ptrDrawableEnd = 2130771976;
        public static final int ptrDrawableStart = 2130771975;
        public static final int ptrDrawableTop = 2130771985;
        public static final int ptrHeaderBackground = 2130771969;
        public static final int ptrHeaderSubTextColor = 2130771971;
        public static final int ptrHeaderTextAppearance = 2130771978;
        public static final int ptrHeaderTextColor = 2130771970;
        public static final int ptrListViewExtrasEnabled = 2130771982;
        public static final int ptrMode = 2130771972;
        public static final int ptrOverScroll = 2130771977;
        public static final int ptrRefreshableViewBackground = 2130771968;
        public static final int ptrRotateDrawableWhilePulling = 2130771983;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130771981;
        public static final int ptrShowIndicator = 2130771973;
        public static final int ptrSubHeaderTextAppearance = 2130771979;
        public static final int sameFor = 2130772004;
        public static final int secondaryShadowDrawable = 2130771992;
        public static final int secondaryShadowWidth = 2130771990;
        public static final int slideDirection = 2130771995;
        public static final int slideMenuStyle = 2130771987;
        public static final int state_current_month = 2130772000;
        public static final int state_highlighted = 2130772002;
        public static final int state_today = 2130772001;
        public static final int tabHeight = 2130772006;
        public static final int tabalign = 2130772005;
    }
    public static final class drawable {
        public static final int clear_btn = 2130837520;
        public static final int clear_normal = 2130837521;
        public static final int clear_pressed = 2130837522;
        public static final int default_ptr_flip = 2130837525;
        public static final int default_ptr_rotate = 2130837526;
        public static final int delete_selector = 2130837528;
        public static final int indicator_arrow = 2130837575;
        public static final int indicator_bg_bottom = 2130837576;
        public static final int indicator_bg_top = 2130837577;
        public static final int progress_loading = 2130837591;
        public static final int simplehud_bg = 2130837627;
        public static final int simplehud_error = 2130837628;
        public static final int simplehud_info = 2130837629;
        public static final int simplehud_spinner = 2130837630;
        public static final int simplehud_success = 2130837631;
        public static final int toggle_btn = 2130837633;
        public static final int toggle_btn_checked = 2130837634;
        public static final int toggle_btn_unchecked = 2130837635;
        public static final int wheel_bg = 2130837778;
        public static final int wheel_val = 2130837779;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296267;
        public static final int activity_vertical_margin = 2131296268;
        public static final int dimen_calendar_header_padding = 2131296266;
        public static final int dimen_hud_padding_l_r = 2131296270;
        public static final int dimen_hud_padding_t_b = 2131296271;
        public static final int header_footer_left_right_padding = 2131296264;
        public static final int header_footer_top_bottom_padding = 2131296265;
        public static final int indicator_corner_radius = 2131296262;
        public static final int indicator_internal_padding = 2131296263;
        public static final int indicator_right_padding = 2131296261;
        public static final int togglebutton_minwidth = 2131296269;
    }
    public static final class id {
        public static final int both = 2131361844;
        public static final int bottom = 2131361860;
        public static final int btn_authcode = 2131361796;
        public static final int btn_back = 2131361799;
        public static final int btn_bak = 2131361800;
        public static final int btn_bind = 2131361798;
        public static final int btn_cancel = 2131361803;
        public static final int btn_corps = 2131361825;
        public static final int btn_enter = 2131361843;
        public static final int btn_forum = 2131361820;
        public static final int btn_fydz = 2131361819;
        public static final int btn_hero = 2131361824;
        public static final int btn_intro = 2131361823;
        public static final int btn_login = 2131361807;
        public static final int btn_menu = 2131361811;
        public static final int btn_menu2 = 2131361812;
        public static final int btn_nav = 2131361831;
        public static final int btn_nextMonth = 2131361817;
        public static final int btn_preMonth = 2131361815;
        public static final int btn_role = 2131361821;
        public static final int btn_sign = 2131361814;
        public static final int calendar = 2131361818;
        public static final int container = 2131361802;
        public static final int content = 2131361853;
        public static final int disabled = 2131361845;
        public static final int edt_authcode = 2131361797;
        public static final int edt_phone = 2131361795;
        public static final int edt_pwd = 2131361805;
        public static final int edt_user = 2131361804;
        public static final int fl_container = 2131361813;
        public static final int fl_inner = 2131361838;
        public static final int flip = 2131361851;
        public static final int gridview = 2131361792;
        public static final int height = 2131361858;
        public static final int hsv_nav = 2131361826;
        public static final int img = 2131361829;
        public static final int left = 2131361856;
        public static final int ll_content = 2131361810;
        public static final int manualOnly = 2131361846;
        public static final int menu_primary = 2131361809;
        public static final int primaryMenu = 2131361854;
        public static final int pullDownFromTop = 2131361847;
        public static final int pullFromEnd = 2131361848;
        public static final int pullFromStart = 2131361849;
        public static final int pullUpFromBottom = 2131361850;
        public static final int pull_to_refresh_image = 2131361839;
        public static final int pull_to_refresh_progress = 2131361840;
        public static final int pull_to_refresh_sub_text = 2131361842;
        public static final int pull_to_refresh_text = 2131361841;
        public static final int rb_find = 2131361836;
        public static final int rb_friends = 2131361835;
        public static final int rb_infos = 2131361834;
        public static final int rb_sign = 2131361837;
        public static final int rg_tabs = 2131361833;
        public static final int right = 2131361857;
        public static final int rl_user_info = 2131361832;
        public static final int rotate = 2131361852;
        public static final int scrollview = 2131361794;
        public static final int secondaryMenu = 2131361855;
        public static final int simplehud_image = 2131362023;
        public static final int simplehud_message = 2131362024;
        public static final int slideMenu = 2131361808;
        public static final int sp_region = 2131361806;
        public static final int top = 2131361861;
        public static final int tv_calendar_title = 2131361816;
        public static final int tv_name = 2131361822;
        public static final int tv_title = 2131361801;
        public static final int tv_type = 2131361830;
        public static final int vp_ads = 2131361827;
        public static final int vp_infos = 2131361828;
        public static final int webview = 2131361793;
        public static final int width = 2131361859;
    }
    public static final class layout {
        public static final int pull_to_refresh_header_horizontal = 2130903077;
        public static final int pull_to_refresh_header_vertical = 2130903078;
        public static final int simplehud = 2130903081;
    }
    public static final class string {
        public static final int string_dialog_title = 2131230861;
        public static final int string_pull_to_loadmore = 2131230857;
        public static final int string_pull_to_refresh = 2131230856;
        public static final int string_refreshing = 2131230859;
        public static final int string_release_to_refresh = 2131230858;
        public static final int string_timepicker_title = 2131230860;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131099681;
        public static final int AppTheme = 2131099682;
        public static final int CalendarView = 2131099677;
        public static final int CalendarView_DefaultCalendarDay = 2131099680;
        public static final int CalendarView_DefaultCalendarHeader = 2131099679;
        public static final int CalendarView_DefaultCalendarTitle = 2131099678;
        public static final int style_custom_dialog = 2131099686;
        public static final int style_custom_dialog_SimpleHUD = 2131099687;
        public static final int style_nobg = 2131099683;
        public static final int style_nobg_imagebutton = 2131099684;
        public static final int style_toggle_btn = 2131099685;
    }
    public static final class styleable {
        public static final int[] CalendarView = { 2130772003 };
        public static final int CalendarView_dividerColor = 0x00000000;
        public static final int[] PullToRefresh = {
                2130771968, 2130771969, 2130771970, 2130771971,
                2130771972, 2130771973, 2130771974, 2130771975,
                2130771976, 2130771977, 2130771978, 2130771979,
                2130771980, 2130771981, 2130771982, 2130771983,
                2130771984, 2130771985, 2130771986
        };
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] SameImageButton = { 2130772004 };
        public static final int SameImageButton_sameFor = 0;
        public static final int[] SlideMenu = {
                2130771989,
                2130771990,
                2130771991,
                2130771992,
                2130771993,
                2130771994,
                2130771995,
                2130771996
        };
        public static final int[] SlideMenu_Layout = { 2130771988 };
        public static final int SlideMenu_Layout_layout_role = 0;
        public static final int SlideMenu_edgeSlide = 4;
        public static final int SlideMenu_edgeSlideWidth = 5;
        public static final int SlideMenu_interpolator = 7;
        public static final int SlideMenu_primaryShadowDrawable = 2;
        public static final int SlideMenu_primaryShadowWidth = 0;
        public static final int SlideMenu_secondaryShadowDrawable = 3;
        public static final int SlideMenu_secondaryShadowWidth = 1;
        public static final int SlideMenu_slideDirection = 6;
        public static final int[] TabViewPager = {
                2130772005,
                2130772006
        };
        public static final int TabViewPager_tabHeight = 1;
        public static final int TabViewPager_tabalign = 0;
        public static final int[] calendar_cell = {
                2130772000, 2130772001, 2130772002
        };
        public static final int calendar_cell_state_current_month = 0;
        public static final int calendar_cell_state_highlighted = 2;
        public static final int calendar_cell_state_today = 1;
    }
}
