package com.zalsavel.android.auth;

public final class R {
  public static final class attr {
        public static final int alpha = com.zalsavel.payments.android.sdk.R.attr.alpha;
        public static final int font = com.zalsavel.payments.android.sdk.R.attr.font;
        public static final int fontProviderAuthority = com.zalsavel.payments.android.sdk.R.attr.fontProviderAuthority;
        public static final int fontProviderCerts = com.zalsavel.payments.android.sdk.R.attr.fontProviderCerts;
        public static final int fontProviderFetchStrategy = com.zalsavel.payments.android.sdk.R.attr.fontProviderFetchStrategy;
        public static final int fontProviderFetchTimeout = com.zalsavel.payments.android.sdk.R.attr.fontProviderFetchTimeout;
        public static final int fontProviderPackage = com.zalsavel.payments.android.sdk.R.attr.fontProviderPackage;
        public static final int fontProviderQuery = com.zalsavel.payments.android.sdk.R.attr.fontProviderQuery;
        public static final int fontStyle = com.zalsavel.payments.android.sdk.R.attr.fontStyle;
        public static final int fontVariationSettings = com.zalsavel.payments.android.sdk.R.attr.fontVariationSettings;
        public static final int fontWeight = com.zalsavel.payments.android.sdk.R.attr.fontWeight;
        public static final int ttcIndex = com.zalsavel.payments.android.sdk.R.attr.ttcIndex;
    }
    public static final class color {
        public static final int auth_launcher_background = com.zalsavel.payments.android.sdk.R.color.auth_launcher_background;
        public static final int auth_launcher_foreground_center = com.zalsavel.payments.android.sdk.R.color.auth_launcher_foreground_center;
        public static final int auth_launcher_foreground_edge = com.zalsavel.payments.android.sdk.R.color.auth_launcher_foreground_edge;
        public static final int browser_actions_bg_grey = com.zalsavel.payments.android.sdk.R.color.browser_actions_bg_grey;
        public static final int browser_actions_divider_color = com.zalsavel.payments.android.sdk.R.color.browser_actions_divider_color;
        public static final int browser_actions_text_color = com.zalsavel.payments.android.sdk.R.color.browser_actions_text_color;
        public static final int browser_actions_title_color = com.zalsavel.payments.android.sdk.R.color.browser_actions_title_color;
        public static final int notification_action_color_filter = com.zalsavel.payments.android.sdk.R.color.notification_action_color_filter;
        public static final int notification_icon_bg_color = com.zalsavel.payments.android.sdk.R.color.notification_icon_bg_color;
        public static final int ripple_material_light = com.zalsavel.payments.android.sdk.R.color.ripple_material_light;
        public static final int secondary_text_default_material_light = com.zalsavel.payments.android.sdk.R.color.secondary_text_default_material_light;
    }
    public static final class dimen {
        public static final int browser_actions_context_menu_max_width = com.zalsavel.payments.android.sdk.R.dimen.browser_actions_context_menu_max_width;
        public static final int browser_actions_context_menu_min_padding = com.zalsavel.payments.android.sdk.R.dimen.browser_actions_context_menu_min_padding;
        public static final int compat_button_inset_horizontal_material = com.zalsavel.payments.android.sdk.R.dimen.compat_button_inset_horizontal_material;
        public static final int compat_button_inset_vertical_material = com.zalsavel.payments.android.sdk.R.dimen.compat_button_inset_vertical_material;
        public static final int compat_button_padding_horizontal_material = com.zalsavel.payments.android.sdk.R.dimen.compat_button_padding_horizontal_material;
        public static final int compat_button_padding_vertical_material = com.zalsavel.payments.android.sdk.R.dimen.compat_button_padding_vertical_material;
        public static final int compat_control_corner_material = com.zalsavel.payments.android.sdk.R.dimen.compat_control_corner_material;
        public static final int compat_notification_large_icon_max_height = com.zalsavel.payments.android.sdk.R.dimen.compat_notification_large_icon_max_height;
        public static final int compat_notification_large_icon_max_width = com.zalsavel.payments.android.sdk.R.dimen.compat_notification_large_icon_max_width;
        public static final int notification_action_icon_size = com.zalsavel.payments.android.sdk.R.dimen.notification_action_icon_size;
        public static final int notification_action_text_size = com.zalsavel.payments.android.sdk.R.dimen.notification_action_text_size;
        public static final int notification_big_circle_margin = com.zalsavel.payments.android.sdk.R.dimen.notification_big_circle_margin;
        public static final int notification_content_margin_start = com.zalsavel.payments.android.sdk.R.dimen.notification_content_margin_start;
        public static final int notification_large_icon_height = com.zalsavel.payments.android.sdk.R.dimen.notification_large_icon_height;
        public static final int notification_large_icon_width = com.zalsavel.payments.android.sdk.R.dimen.notification_large_icon_width;
        public static final int notification_main_column_padding_top = com.zalsavel.payments.android.sdk.R.dimen.notification_main_column_padding_top;
        public static final int notification_media_narrow_margin = com.zalsavel.payments.android.sdk.R.dimen.notification_media_narrow_margin;
        public static final int notification_right_icon_size = com.zalsavel.payments.android.sdk.R.dimen.notification_right_icon_size;
        public static final int notification_right_side_padding_top = com.zalsavel.payments.android.sdk.R.dimen.notification_right_side_padding_top;
        public static final int notification_small_icon_background_padding = com.zalsavel.payments.android.sdk.R.dimen.notification_small_icon_background_padding;
        public static final int notification_small_icon_size_as_large = com.zalsavel.payments.android.sdk.R.dimen.notification_small_icon_size_as_large;
        public static final int notification_subtext_size = com.zalsavel.payments.android.sdk.R.dimen.notification_subtext_size;
        public static final int notification_top_pad = com.zalsavel.payments.android.sdk.R.dimen.notification_top_pad;
        public static final int notification_top_pad_large_text = com.zalsavel.payments.android.sdk.R.dimen.notification_top_pad_large_text;
    }
    public static final class drawable {
        public static final int auth_progress_drawable = com.zalsavel.payments.android.sdk.R.drawable.auth_progress_drawable;
        public static final int ic_auth_z = com.zalsavel.payments.android.sdk.R.drawable.ic_auth_z;
        public static final int notification_action_background = com.zalsavel.payments.android.sdk.R.drawable.notification_action_background;
        public static final int notification_bg = com.zalsavel.payments.android.sdk.R.drawable.notification_bg;
        public static final int notification_bg_low = com.zalsavel.payments.android.sdk.R.drawable.notification_bg_low;
        public static final int notification_bg_low_normal = com.zalsavel.payments.android.sdk.R.drawable.notification_bg_low_normal;
        public static final int notification_bg_low_pressed = com.zalsavel.payments.android.sdk.R.drawable.notification_bg_low_pressed;
        public static final int notification_bg_normal = com.zalsavel.payments.android.sdk.R.drawable.notification_bg_normal;
        public static final int notification_bg_normal_pressed = com.zalsavel.payments.android.sdk.R.drawable.notification_bg_normal_pressed;
        public static final int notification_icon_background = com.zalsavel.payments.android.sdk.R.drawable.notification_icon_background;
        public static final int notification_template_icon_bg = com.zalsavel.payments.android.sdk.R.drawable.notification_template_icon_bg;
        public static final int notification_template_icon_low_bg = com.zalsavel.payments.android.sdk.R.drawable.notification_template_icon_low_bg;
        public static final int notification_tile_bg = com.zalsavel.payments.android.sdk.R.drawable.notification_tile_bg;
        public static final int notify_panel_notification_icon_bg = com.zalsavel.payments.android.sdk.R.drawable.notify_panel_notification_icon_bg;
    }
    public static final class id {
        public static final int accessibility_action_clickable_span = com.zalsavel.payments.android.sdk.R.id.accessibility_action_clickable_span;
        public static final int accessibility_custom_action_0 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_0;
        public static final int accessibility_custom_action_1 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_1;
        public static final int accessibility_custom_action_10 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_10;
        public static final int accessibility_custom_action_11 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_11;
        public static final int accessibility_custom_action_12 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_12;
        public static final int accessibility_custom_action_13 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_13;
        public static final int accessibility_custom_action_14 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_14;
        public static final int accessibility_custom_action_15 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_15;
        public static final int accessibility_custom_action_16 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_16;
        public static final int accessibility_custom_action_17 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_17;
        public static final int accessibility_custom_action_18 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_18;
        public static final int accessibility_custom_action_19 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_19;
        public static final int accessibility_custom_action_2 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_2;
        public static final int accessibility_custom_action_20 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_20;
        public static final int accessibility_custom_action_21 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_21;
        public static final int accessibility_custom_action_22 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_22;
        public static final int accessibility_custom_action_23 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_23;
        public static final int accessibility_custom_action_24 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_24;
        public static final int accessibility_custom_action_25 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_25;
        public static final int accessibility_custom_action_26 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_26;
        public static final int accessibility_custom_action_27 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_27;
        public static final int accessibility_custom_action_28 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_28;
        public static final int accessibility_custom_action_29 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_29;
        public static final int accessibility_custom_action_3 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_3;
        public static final int accessibility_custom_action_30 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_30;
        public static final int accessibility_custom_action_31 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_31;
        public static final int accessibility_custom_action_4 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_4;
        public static final int accessibility_custom_action_5 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_5;
        public static final int accessibility_custom_action_6 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_6;
        public static final int accessibility_custom_action_7 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_7;
        public static final int accessibility_custom_action_8 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_8;
        public static final int accessibility_custom_action_9 = com.zalsavel.payments.android.sdk.R.id.accessibility_custom_action_9;
        public static final int action_container = com.zalsavel.payments.android.sdk.R.id.action_container;
        public static final int action_divider = com.zalsavel.payments.android.sdk.R.id.action_divider;
        public static final int action_image = com.zalsavel.payments.android.sdk.R.id.action_image;
        public static final int action_text = com.zalsavel.payments.android.sdk.R.id.action_text;
        public static final int actions = com.zalsavel.payments.android.sdk.R.id.actions;
        public static final int async = com.zalsavel.payments.android.sdk.R.id.async;
        public static final int blocking = com.zalsavel.payments.android.sdk.R.id.blocking;
        public static final int browser_actions_header_text = com.zalsavel.payments.android.sdk.R.id.browser_actions_header_text;
        public static final int browser_actions_menu_item_icon = com.zalsavel.payments.android.sdk.R.id.browser_actions_menu_item_icon;
        public static final int browser_actions_menu_item_text = com.zalsavel.payments.android.sdk.R.id.browser_actions_menu_item_text;
        public static final int browser_actions_menu_items = com.zalsavel.payments.android.sdk.R.id.browser_actions_menu_items;
        public static final int browser_actions_menu_view = com.zalsavel.payments.android.sdk.R.id.browser_actions_menu_view;
        public static final int chronometer = com.zalsavel.payments.android.sdk.R.id.chronometer;
        public static final int dialog_button = com.zalsavel.payments.android.sdk.R.id.dialog_button;
        public static final int forever = com.zalsavel.payments.android.sdk.R.id.forever;
        public static final int icon = com.zalsavel.payments.android.sdk.R.id.icon;
        public static final int icon_group = com.zalsavel.payments.android.sdk.R.id.icon_group;
        public static final int info = com.zalsavel.payments.android.sdk.R.id.info;
        public static final int italic = com.zalsavel.payments.android.sdk.R.id.italic;
        public static final int line1 = com.zalsavel.payments.android.sdk.R.id.line1;
        public static final int line3 = com.zalsavel.payments.android.sdk.R.id.line3;
        public static final int login = com.zalsavel.payments.android.sdk.R.id.login;
        public static final int loginFail = com.zalsavel.payments.android.sdk.R.id.loginFail;
        public static final int loginSuccess = com.zalsavel.payments.android.sdk.R.id.loginSuccess;
        public static final int normal = com.zalsavel.payments.android.sdk.R.id.normal;
        public static final int notification_background = com.zalsavel.payments.android.sdk.R.id.notification_background;
        public static final int notification_main_column = com.zalsavel.payments.android.sdk.R.id.notification_main_column;
        public static final int notification_main_column_container = com.zalsavel.payments.android.sdk.R.id.notification_main_column_container;
        public static final int right_icon = com.zalsavel.payments.android.sdk.R.id.right_icon;
        public static final int right_side = com.zalsavel.payments.android.sdk.R.id.right_side;
        public static final int spinner = com.zalsavel.payments.android.sdk.R.id.spinner;
        public static final int tag_accessibility_actions = com.zalsavel.payments.android.sdk.R.id.tag_accessibility_actions;
        public static final int tag_accessibility_clickable_spans = com.zalsavel.payments.android.sdk.R.id.tag_accessibility_clickable_spans;
        public static final int tag_accessibility_heading = com.zalsavel.payments.android.sdk.R.id.tag_accessibility_heading;
        public static final int tag_accessibility_pane_title = com.zalsavel.payments.android.sdk.R.id.tag_accessibility_pane_title;
        public static final int tag_screen_reader_focusable = com.zalsavel.payments.android.sdk.R.id.tag_screen_reader_focusable;
        public static final int tag_transition_group = com.zalsavel.payments.android.sdk.R.id.tag_transition_group;
        public static final int tag_unhandled_key_event_manager = com.zalsavel.payments.android.sdk.R.id.tag_unhandled_key_event_manager;
        public static final int tag_unhandled_key_listeners = com.zalsavel.payments.android.sdk.R.id.tag_unhandled_key_listeners;
        public static final int text = com.zalsavel.payments.android.sdk.R.id.text;
        public static final int text2 = com.zalsavel.payments.android.sdk.R.id.text2;
        public static final int time = com.zalsavel.payments.android.sdk.R.id.time;
        public static final int title = com.zalsavel.payments.android.sdk.R.id.title;
        public static final int username = com.zalsavel.payments.android.sdk.R.id.username;
        public static final int verify = com.zalsavel.payments.android.sdk.R.id.verify;
        public static final int verifyFail = com.zalsavel.payments.android.sdk.R.id.verifyFail;
        public static final int verifySuccess = com.zalsavel.payments.android.sdk.R.id.verifySuccess;
    }
    public static final class integer {
        public static final int status_bar_notification_info_maxnum = com.zalsavel.payments.android.sdk.R.integer.status_bar_notification_info_maxnum;
    }
    public static final class layout {
        public static final int activity_oauth = com.zalsavel.payments.android.sdk.R.layout.activity_oauth;
        public static final int activity_oauth_test = com.zalsavel.payments.android.sdk.R.layout.activity_oauth_test;
        public static final int browser_actions_context_menu_page = com.zalsavel.payments.android.sdk.R.layout.browser_actions_context_menu_page;
        public static final int browser_actions_context_menu_row = com.zalsavel.payments.android.sdk.R.layout.browser_actions_context_menu_row;
        public static final int custom_dialog = com.zalsavel.payments.android.sdk.R.layout.custom_dialog;
        public static final int notification_action = com.zalsavel.payments.android.sdk.R.layout.notification_action;
        public static final int notification_action_tombstone = com.zalsavel.payments.android.sdk.R.layout.notification_action_tombstone;
        public static final int notification_template_custom_big = com.zalsavel.payments.android.sdk.R.layout.notification_template_custom_big;
        public static final int notification_template_icon_group = com.zalsavel.payments.android.sdk.R.layout.notification_template_icon_group;
        public static final int notification_template_part_chronometer = com.zalsavel.payments.android.sdk.R.layout.notification_template_part_chronometer;
        public static final int notification_template_part_time = com.zalsavel.payments.android.sdk.R.layout.notification_template_part_time;
    }
    public static final class mipmap {
        public static final int app_icon = com.zalsavel.payments.android.sdk.R.mipmap.app_icon;
    }
    public static final class string {
        public static final int account_app_name = com.zalsavel.payments.android.sdk.R.string.account_app_name;
        public static final int account_type = com.zalsavel.payments.android.sdk.R.string.account_type;
        public static final int copy_toast_msg = com.zalsavel.payments.android.sdk.R.string.copy_toast_msg;
        public static final int fallback_menu_item_copy_link = com.zalsavel.payments.android.sdk.R.string.fallback_menu_item_copy_link;
        public static final int fallback_menu_item_open_in_browser = com.zalsavel.payments.android.sdk.R.string.fallback_menu_item_open_in_browser;
        public static final int fallback_menu_item_share_link = com.zalsavel.payments.android.sdk.R.string.fallback_menu_item_share_link;
        public static final int oauth_activity_task_affinity = com.zalsavel.payments.android.sdk.R.string.oauth_activity_task_affinity;
        public static final int status_bar_notification_info_overflow = com.zalsavel.payments.android.sdk.R.string.status_bar_notification_info_overflow;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = com.zalsavel.payments.android.sdk.R.style.TextAppearance_Compat_Notification;
        public static final int TextAppearance_Compat_Notification_Info = com.zalsavel.payments.android.sdk.R.style.TextAppearance_Compat_Notification_Info;
        public static final int TextAppearance_Compat_Notification_Line2 = com.zalsavel.payments.android.sdk.R.style.TextAppearance_Compat_Notification_Line2;
        public static final int TextAppearance_Compat_Notification_Time = com.zalsavel.payments.android.sdk.R.style.TextAppearance_Compat_Notification_Time;
        public static final int TextAppearance_Compat_Notification_Title = com.zalsavel.payments.android.sdk.R.style.TextAppearance_Compat_Notification_Title;
        public static final int Widget_Compat_NotificationActionContainer = com.zalsavel.payments.android.sdk.R.style.Widget_Compat_NotificationActionContainer;
        public static final int Widget_Compat_NotificationActionText = com.zalsavel.payments.android.sdk.R.style.Widget_Compat_NotificationActionText;
    }
    public static final class xml {
        public static final int auth_backup_rules = com.zalsavel.payments.android.sdk.R.xml.auth_backup_rules;
        public static final int authenticator = com.zalsavel.payments.android.sdk.R.xml.authenticator;
        public static final int image_share_filepaths = com.zalsavel.payments.android.sdk.R.xml.image_share_filepaths;
        public static final int network_security_config = com.zalsavel.payments.android.sdk.R.xml.network_security_config;
    }
    public static final class styleable {
        public static final int[] ColorStateListItem = com.zalsavel.payments.android.sdk.R.styleable.ColorStateListItem;
        public static final int ColorStateListItem_alpha = com.zalsavel.payments.android.sdk.R.styleable.ColorStateListItem_alpha;
        public static final int ColorStateListItem_android_alpha = com.zalsavel.payments.android.sdk.R.styleable.ColorStateListItem_android_alpha;
        public static final int ColorStateListItem_android_color = com.zalsavel.payments.android.sdk.R.styleable.ColorStateListItem_android_color;
        public static final int[] FontFamily = com.zalsavel.payments.android.sdk.R.styleable.FontFamily;
        public static final int FontFamily_fontProviderAuthority = com.zalsavel.payments.android.sdk.R.styleable.FontFamily_fontProviderAuthority;
        public static final int FontFamily_fontProviderCerts = com.zalsavel.payments.android.sdk.R.styleable.FontFamily_fontProviderCerts;
        public static final int FontFamily_fontProviderFetchStrategy = com.zalsavel.payments.android.sdk.R.styleable.FontFamily_fontProviderFetchStrategy;
        public static final int FontFamily_fontProviderFetchTimeout = com.zalsavel.payments.android.sdk.R.styleable.FontFamily_fontProviderFetchTimeout;
        public static final int FontFamily_fontProviderPackage = com.zalsavel.payments.android.sdk.R.styleable.FontFamily_fontProviderPackage;
        public static final int FontFamily_fontProviderQuery = com.zalsavel.payments.android.sdk.R.styleable.FontFamily_fontProviderQuery;
        public static final int[] FontFamilyFont = com.zalsavel.payments.android.sdk.R.styleable.FontFamilyFont;
        public static final int FontFamilyFont_android_font = com.zalsavel.payments.android.sdk.R.styleable.FontFamilyFont_android_font;
        public static final int FontFamilyFont_android_fontStyle = com.zalsavel.payments.android.sdk.R.styleable.FontFamilyFont_android_fontStyle;
        public static final int FontFamilyFont_android_fontVariationSettings = com.zalsavel.payments.android.sdk.R.styleable.FontFamilyFont_android_fontVariationSettings;
        public static final int FontFamilyFont_android_fontWeight = com.zalsavel.payments.android.sdk.R.styleable.FontFamilyFont_android_fontWeight;
        public static final int FontFamilyFont_android_ttcIndex = com.zalsavel.payments.android.sdk.R.styleable.FontFamilyFont_android_ttcIndex;
        public static final int FontFamilyFont_font = com.zalsavel.payments.android.sdk.R.styleable.FontFamilyFont_font;
        public static final int FontFamilyFont_fontStyle = com.zalsavel.payments.android.sdk.R.styleable.FontFamilyFont_fontStyle;
        public static final int FontFamilyFont_fontVariationSettings = com.zalsavel.payments.android.sdk.R.styleable.FontFamilyFont_fontVariationSettings;
        public static final int FontFamilyFont_fontWeight = com.zalsavel.payments.android.sdk.R.styleable.FontFamilyFont_fontWeight;
        public static final int FontFamilyFont_ttcIndex = com.zalsavel.payments.android.sdk.R.styleable.FontFamilyFont_ttcIndex;
        public static final int[] GradientColor = com.zalsavel.payments.android.sdk.R.styleable.GradientColor;
        public static final int GradientColor_android_centerColor = com.zalsavel.payments.android.sdk.R.styleable.GradientColor_android_centerColor;
        public static final int GradientColor_android_centerX = com.zalsavel.payments.android.sdk.R.styleable.GradientColor_android_centerX;
        public static final int GradientColor_android_centerY = com.zalsavel.payments.android.sdk.R.styleable.GradientColor_android_centerY;
        public static final int GradientColor_android_endColor = com.zalsavel.payments.android.sdk.R.styleable.GradientColor_android_endColor;
        public static final int GradientColor_android_endX = com.zalsavel.payments.android.sdk.R.styleable.GradientColor_android_endX;
        public static final int GradientColor_android_endY = com.zalsavel.payments.android.sdk.R.styleable.GradientColor_android_endY;
        public static final int GradientColor_android_gradientRadius = com.zalsavel.payments.android.sdk.R.styleable.GradientColor_android_gradientRadius;
        public static final int GradientColor_android_startColor = com.zalsavel.payments.android.sdk.R.styleable.GradientColor_android_startColor;
        public static final int GradientColor_android_startX = com.zalsavel.payments.android.sdk.R.styleable.GradientColor_android_startX;
        public static final int GradientColor_android_startY = com.zalsavel.payments.android.sdk.R.styleable.GradientColor_android_startY;
        public static final int GradientColor_android_tileMode = com.zalsavel.payments.android.sdk.R.styleable.GradientColor_android_tileMode;
        public static final int GradientColor_android_type = com.zalsavel.payments.android.sdk.R.styleable.GradientColor_android_type;
        public static final int[] GradientColorItem = com.zalsavel.payments.android.sdk.R.styleable.GradientColorItem;
        public static final int GradientColorItem_android_color = com.zalsavel.payments.android.sdk.R.styleable.GradientColorItem_android_color;
        public static final int GradientColorItem_android_offset = com.zalsavel.payments.android.sdk.R.styleable.GradientColorItem_android_offset;
    }
}
