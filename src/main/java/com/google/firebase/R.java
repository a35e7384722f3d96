package com.google.firebase;

public final class R {

    public static final class attr {
        public static final int font = 2130968880;
        public static final int fontProviderAuthority = 2130968882;
        public static final int fontProviderCerts = 2130968883;
        public static final int fontProviderFetchStrategy = 2130968884;
        public static final int fontProviderFetchTimeout = 2130968885;
        public static final int fontProviderPackage = 2130968886;
        public static final int fontProviderQuery = 2130968887;
        public static final int fontStyle = 2130968888;
        public static final int fontWeight = 2130968890;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099913;
        public static final int notification_icon_bg_color = 2131099914;
        public static final int notification_material_background_media_default_color = 2131099915;
        public static final int primary_text_default_material_dark = 2131099922;
        public static final int ripple_material_light = 2131099931;
        public static final int secondary_text_default_material_dark = 2131099932;
        public static final int secondary_text_default_material_light = 2131099933;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165277;
        public static final int compat_button_inset_vertical_material = 2131165278;
        public static final int compat_button_padding_horizontal_material = 2131165279;
        public static final int compat_button_padding_vertical_material = 2131165280;
        public static final int compat_control_corner_material = 2131165281;
        public static final int notification_action_icon_size = 2131165489;
        public static final int notification_action_text_size = 2131165490;
        public static final int notification_big_circle_margin = 2131165491;
        public static final int notification_content_margin_start = 2131165492;
        public static final int notification_large_icon_height = 2131165493;
        public static final int notification_large_icon_width = 2131165494;
        public static final int notification_main_column_padding_top = 2131165495;
        public static final int notification_media_narrow_margin = 2131165496;
        public static final int notification_right_icon_size = 2131165497;
        public static final int notification_right_side_padding_top = 2131165498;
        public static final int notification_small_icon_background_padding = 2131165499;
        public static final int notification_small_icon_size_as_large = 2131165500;
        public static final int notification_subtext_size = 2131165501;
        public static final int notification_top_pad = 2131165502;
        public static final int notification_top_pad_large_text = 2131165503;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231095;
        public static final int notification_bg = 2131231096;
        public static final int notification_bg_low = 2131231097;
        public static final int notification_bg_low_normal = 2131231098;
        public static final int notification_bg_low_pressed = 2131231099;
        public static final int notification_bg_normal = 2131231100;
        public static final int notification_bg_normal_pressed = 2131231101;
        public static final int notification_icon_background = 2131231103;
        public static final int notification_template_icon_bg = 2131231104;
        public static final int notification_template_icon_low_bg = 2131231105;
        public static final int notification_tile_bg = 2131231106;
        public static final int notify_panel_notification_icon_bg = 2131231107;
    }

    public static final class id {
        public static final int action0 = 2131296302;
        public static final int action_container = 2131296311;
        public static final int action_divider = 2131296315;
        public static final int action_image = 2131296318;
        public static final int action_text = 2131296332;
        public static final int actions = 2131296333;
        public static final int async = 2131296354;
        public static final int blocking = 2131296364;
        public static final int cancel_action = 2131296421;
        public static final int chronometer = 2131296463;
        public static final int end_padder = 2131296553;
        public static final int forever = 2131296582;
        public static final int icon = 2131296606;
        public static final int icon_group = 2131296608;
        public static final int info = 2131296696;
        public static final int italic = 2131296710;
        public static final int line1 = 2131296727;
        public static final int line3 = 2131296728;
        public static final int media_actions = 2131296759;
        public static final int normal = 2131296795;
        public static final int notification_background = 2131296796;
        public static final int notification_main_column = 2131296799;
        public static final int notification_main_column_container = 2131296800;
        public static final int right_icon = 2131296905;
        public static final int right_side = 2131296906;
        public static final int status_bar_latest_event_content = 2131297008;
        public static final int text = 2131297042;
        public static final int text2 = 2131297043;
        public static final int time = 2131297081;
        public static final int title = 2131297082;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int google_play_services_version = 2131361803;
        public static final int status_bar_notification_info_maxnum = 2131361812;
    }

    public static final class layout {
        public static final int notification_action = 2131493095;
        public static final int notification_action_tombstone = 2131493096;
        public static final int notification_media_action = 2131493097;
        public static final int notification_media_cancel_action = 2131493098;
        public static final int notification_template_big_media = 2131493099;
        public static final int notification_template_big_media_custom = 2131493100;
        public static final int notification_template_big_media_narrow = 2131493101;
        public static final int notification_template_big_media_narrow_custom = 2131493102;
        public static final int notification_template_custom_big = 2131493103;
        public static final int notification_template_icon_group = 2131493104;
        public static final int notification_template_lines_media = 2131493105;
        public static final int notification_template_media = 2131493106;
        public static final int notification_template_media_custom = 2131493107;
        public static final int notification_template_part_chronometer = 2131493108;
        public static final int notification_template_part_time = 2131493109;
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131820589;
        public static final int status_bar_notification_info_overflow = 2131821222;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886465;
        public static final int TextAppearance_Compat_Notification_Info = 2131886466;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131886467;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886468;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131886469;
        public static final int TextAppearance_Compat_Notification_Media = 2131886470;
        public static final int TextAppearance_Compat_Notification_Time = 2131886471;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131886472;
        public static final int TextAppearance_Compat_Notification_Title = 2131886473;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131886474;
        public static final int Widget_Compat_NotificationActionContainer = 2131886675;
        public static final int Widget_Compat_NotificationActionText = 2131886676;
    }

    public static final class styleable {
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, 2130968889, R.attr.fontWeight, 2130969279};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }
}
