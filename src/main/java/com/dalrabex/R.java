package com.dalrabex;

public final class R {
    public static final class anim {
        public static final int loading=0x7f040000;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int padding_large=0x7f050002;
        public static final int padding_medium=0x7f050001;
        public static final int padding_small=0x7f050000;
    }
    public static final class drawable {
        public static final int arrowhead=0x7f020000;
        public static final int bicon1=0x7f020001;
        public static final int bicon1_p=0x7f020002;
        public static final int bicon2=0x7f020003;
        public static final int bicon2_p=0x7f020004;
        public static final int bicon3=0x7f020005;
        public static final int bicon3_p=0x7f020006;
        public static final int bicon4=0x7f020007;
        public static final int bicon4_p=0x7f020008;
        public static final int ic_action_search=0x7f020009;
        public static final int ic_launcher=0x7f02000a;
        public static final int icon1_btn=0x7f02000b;
        public static final int icon2_btn=0x7f02000c;
        public static final int icon3_btn=0x7f02000d;
        public static final int icon4_btn=0x7f02000e;
        public static final int loading_01=0x7f02000f;
        public static final int loading_02=0x7f020010;
        public static final int loading_03=0x7f020011;
        public static final int loading_04=0x7f020012;
        public static final int loading_05=0x7f020013;
        public static final int loading_06=0x7f020014;
        public static final int loading_07=0x7f020015;
        public static final int loading_08=0x7f020016;
        public static final int loading_09=0x7f020017;
        public static final int loading_10=0x7f020018;
        public static final int loading_11=0x7f020019;
        public static final int loading_12=0x7f02001a;
        public static final int progress_small=0x7f02001b;
        public static final int reload=0x7f02001c;
        public static final int welcome1=0x7f02001d;
    }
    public static final class id {
        public static final int activityRoot=0x7f090000;
        public static final int back_btn=0x7f090004;
        public static final int bottom_btn1=0x7f090006;
        public static final int bottom_btn2=0x7f090007;
        public static final int bottom_btn3=0x7f090008;
        public static final int bottom_btn4=0x7f090009;
        public static final int bottom_tab=0x7f090005;
        public static final int error_rl=0x7f090002;
        public static final int load_rl=0x7f090003;
        public static final int menu_settings=0x7f09000b;
        public static final int splash=0x7f09000a;
        public static final int webView=0x7f090001;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_splash=0x7f030001;
    }
    public static final class menu {
        public static final int activity_main=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
        public static final int menu_settings=0x7f060002;
        public static final int title_activity_main=0x7f060003;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
    }
}
