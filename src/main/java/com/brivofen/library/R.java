package com.brivofen.library;

public final class R {

    public static final class anim {

        public static final int push_left_in = 0x7f040001;
        public static final int push_left_out = 0x7f040002;
        public static final int slide_in_from_bottom = 0x7f040005;
        public static final int slide_in_from_top = 0x7f040006;
        public static final int slide_out_to_bottom = 0x7f040007;
        public static final int slide_out_to_top = 0x7f040008;
        public static final int voice_anim = 0x7f04000a;
    }

    public static final class attr {

        public static final int ptrAdapterViewBackground = 0x7f010010;
        public static final int ptrAnimationStyle = 0x7f01000c;
        public static final int ptrDrawable = 0x7f010006;
        public static final int ptrDrawableBottom = 0x7f010012;
        public static final int ptrDrawableEnd = 0x7f010008;
        public static final int ptrDrawableStart = 0x7f010007;
        public static final int ptrDrawableTop = 0x7f010011;
        public static final int ptrHeaderBackground = 0x7f010001;
        public static final int ptrHeaderSubTextColor = 0x7f010003;
        public static final int ptrHeaderTextAppearance = 0x7f01000a;
        public static final int ptrHeaderTextColor = 0x7f010002;
        public static final int ptrListViewExtrasEnabled = 0x7f01000e;
        public static final int ptrMode = 0x7f010004;
        public static final int ptrOverScroll = 0x7f010009;
        public static final int ptrRefreshableViewBackground = 0x7f010000;
        public static final int ptrRotateDrawableWhilePulling = 0x7f01000f;
        public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01000d;
        public static final int ptrShowIndicator = 0x7f010005;
        public static final int ptrSubHeaderTextAppearance = 0x7f01000b;
    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f070000;
        public static final int activity_vertical_margin = 0x7f070001;
        public static final int drop_down_list_footer_button_height = 0x7f07000d;
        public static final int drop_down_list_footer_button_margin_left = 0x7f07000c;
        public static final int drop_down_list_footer_progress_bar_height = 0x7f07000b;
        public static final int drop_down_list_header_padding_bottom = 0x7f070008;
        public static final int drop_down_list_header_padding_top = 0x7f070007;
        public static final int drop_down_list_header_progress_bar_height = 0x7f07000a;
        public static final int drop_down_list_header_release_min_distance = 0x7f070009;
        public static final int header_footer_left_right_padding = 0x7f070005;
        public static final int header_footer_top_bottom_padding = 0x7f070006;
        public static final int indicator_corner_radius = 0x7f070003;
        public static final int indicator_internal_padding = 0x7f070004;
        public static final int indicator_right_padding = 0x7f070002;
    }

    public static final class drawable {

        public static final int default_ptr_flip = 0x7f02008e;
        public static final int default_ptr_rotate = 0x7f02008f;
        public static final int ic_launcher = 0x7f0200ed;
        public static final int indicator_arrow = 0x7f020127;
        public static final int indicator_bg_bottom = 0x7f020128;
        public static final int indicator_bg_top = 0x7f020129;
        public static final int voice_ugc_icon_recording = 0x7f020251;
        public static final int voice_ugc_icon_recordinglight = 0x7f020252;
        public static final int voice_ugc_icon_recordingring = 0x7f020253;
        public static final int voice_ugc_icon_recordingvolume = 0x7f020254;
        public static final int xlistview_arrow = 0x7f020271;
    }

    public static final class id {

        public static final int both = 0x7f060003;
        public static final int disabled = 0x7f060000;
        public static final int fl_inner = 0x7f06046d;
        public static final int flip = 0x7f060008;
        public static final int gridview = 0x7f060009;
        public static final int manualOnly = 0x7f060004;
        public static final int pullDownFromTop = 0x7f060005;
        public static final int pullFromEnd = 0x7f060002;
        public static final int pullFromStart = 0x7f060001;
        public static final int pullUpFromBottom = 0x7f060006;
        public static final int pull_to_refresh_image = 0x7f06046c;
        public static final int pull_to_refresh_progress = 0x7f06046b;
        public static final int pull_to_refresh_sub_text = 0x7f06046e;
        public static final int pull_to_refresh_text = 0x7f06046a;
        public static final int rotate = 0x7f060007;
        public static final int scrollview = 0x7f06000b;
        public static final int voice_parent = 0x7f060310;
        public static final int voice_record_layout = 0x7f060311;
        public static final int voice_recording_volume = 0x7f060312;
        public static final int voice_recordinglight_1 = 0x7f060314;
        public static final int voice_recordinglight_2 = 0x7f060315;
        public static final int voice_recordinglight_3 = 0x7f060316;
        public static final int voice_recordinglight_layout = 0x7f060313;
        public static final int webview = 0x7f06000a;
        public static final int xlistview_footer_content = 0x7f060530;
        public static final int xlistview_footer_hint_textview = 0x7f060532;
        public static final int xlistview_footer_progressbar = 0x7f060531;
        public static final int xlistview_header_arrow = 0x7f060537;
        public static final int xlistview_header_content = 0x7f060533;
        public static final int xlistview_header_hint_textview = 0x7f060535;
        public static final int xlistview_header_progressbar = 0x7f060538;
        public static final int xlistview_header_text = 0x7f060534;
        public static final int xlistview_header_time = 0x7f060536;
    }

    public static final class layout {

        public static final int new_voice_pop_layout = 0x7f030085;
        public static final int pull_to_refresh_header = 0x7f0300c8;
        public static final int pull_to_refresh_header_horizontal = 0x7f0300c9;
        public static final int pull_to_refresh_header_vertical = 0x7f0300ca;
        public static final int xlistview_footer = 0x7f0300ef;
        public static final int xlistview_header = 0x7f0300f0;
    }

    public static final class string {

        public static final int app_name = 0x7f080000;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f08000a;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f08000c;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f08000b;
        public static final int pull_to_refresh_pull_label = 0x7f080007;
        public static final int pull_to_refresh_refreshing_label = 0x7f080009;
        public static final int pull_to_refresh_release_label = 0x7f080008;
        public static final int xlistview_footer_hint_normal = 0x7f080005;
        public static final int xlistview_footer_hint_ready = 0x7f080006;
        public static final int xlistview_header_hint_loading = 0x7f080003;
        public static final int xlistview_header_hint_normal = 0x7f080001;
        public static final int xlistview_header_hint_ready = 0x7f080002;
        public static final int xlistview_header_last_time = 0x7f080004;
    }

    public static final class style {

        public static final int AppBaseTheme = 0x7f090000;
        public static final int AppTheme = 0x7f090001;
    }

    public static final class styleable {

        public static final int[] PullToRefresh = new int[]{2130771968, 2130771969, 2130771970,
                2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977,
                2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984,
                2130771985, 2130771986};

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
    }
}
