package com.zalsavel.ui;

public final class R {

  // Drawable ids re-exported from the payments UI library.
  public static final class drawable {
    public static final int ic_z_108dp = com.zalsavel.payments.android.ui.R.drawable.ic_z_108dp;
    public static final int ic_z_lilac_108dp = com.zalsavel.payments.android.ui.R.drawable.ic_z_lilac_108dp;
    public static final int ic_z_white_108dp = com.zalsavel.payments.android.ui.R.drawable.ic_z_white_108dp;
    public static final int ic_keyboard_arrow_right_black_24dp = com.zalsavel.payments.android.ui.R.drawable.ic_keyboard_arrow_right_black_24dp;
    public static final int ic_keyboard_arrow_left_black_24dp = com.zalsavel.payments.android.ui.R.drawable.ic_keyboard_arrow_left_black_24dp;
    public static final int ic_edit_black_24dp = com.zalsavel.payments.android.ui.R.drawable.ic_edit_black_24dp;
    public static final int ic_menu_arrow_down_black_24dp = com.zalsavel.payments.android.ui.R.drawable.ic_menu_arrow_down_black_24dp;

    public static final int ic_menu_arrow_up_black_24dp = com.zalsavel.payments.android.ui.R.drawable.ic_menu_arrow_up_black_24dp;
    public static final int mtrl_ic_arrow_drop_down = com.zalsavel.payments.android.ui.R.drawable.mtrl_ic_arrow_drop_down;
    public static final int mtrl_ic_arrow_drop_up = com.zalsavel.payments.android.ui.R.drawable.mtrl_ic_arrow_drop_up;

    public static final int ic_mtrl_chip_checked_black = com.zalsavel.payments.android.ui.R.drawable.ic_mtrl_chip_checked_black;
    public static final int ic_mtrl_chip_checked_circle = com.zalsavel.payments.android.ui.R.drawable.ic_mtrl_chip_checked_circle;
    public static final int ic_mtrl_chip_close_circle = com.zalsavel.payments.android.ui.R.drawable.ic_mtrl_chip_close_circle;
    public static final int ic_mtrl_checked_circle = com.zalsavel.payments.android.ui.R.drawable.ic_mtrl_checked_circle;
    public static final int mtrl_dropdown_arrow = com.zalsavel.payments.android.ui.R.drawable.mtrl_dropdown_arrow;

    public static final int ic_launch_z = com.zalsavel.payments.android.ui.R.drawable.ic_launch_z;
    public static final int ic_launch_pp = com.zalsavel.payments.android.ui.R.drawable.ic_launch_pp;

    public static final int mtrl_dialog_background = com.zalsavel.payments.android.ui.R.drawable.mtrl_dialog_background;
    public static final int mtrl_ic_cancel = com.zalsavel.payments.android.ui.R.drawable.mtrl_ic_cancel;
    public static final int mtrl_ic_error = com.zalsavel.payments.android.ui.R.drawable.mtrl_ic_error;
    public static final int mtrl_tabs_default_indicator = com.zalsavel.payments.android.ui.R.drawable.mtrl_tabs_default_indicator;

    public static final int list_item_divider = com.zalsavel.payments.android.ui.R.drawable.list_item_divider;
    public static final int list_item_divider_inset_left_right = com.zalsavel.payments.android.ui.R.drawable.list_item_divider_inset_left_right;

    public static final int mtrl_popupmenu_background = com.zalsavel.payments.android.ui.R.drawable.mtrl_popupmenu_background;
    public static final int mtrl_popupmenu_background_dark = com.zalsavel.payments.android.ui.R.drawable.mtrl_popupmenu_background_dark;

    public static final int notification_action_background = com.zalsavel.payments.android.ui.R.drawable.notification_action_background;
    public static final int notification_bg = com.zalsavel.payments.android.ui.R.drawable.notification_bg;
    public static final int notification_bg_low = com.zalsavel.payments.android.ui.R.drawable.notification_bg_low;
    public static final int notification_bg_low_normal = com.zalsavel.payments.android.ui.R.drawable.notification_bg_low_normal;
    public static final int notification_bg_low_pressed = com.zalsavel.payments.android.ui.R.drawable.notification_bg_low_pressed;
    public static final int notification_bg_normal = com.zalsavel.payments.android.ui.R.drawable.notification_bg_normal;
    public static final int notification_bg_normal_pressed = com.zalsavel.payments.android.ui.R.drawable.notification_bg_normal_pressed;
    public static final int notification_icon_background = com.zalsavel.payments.android.ui.R.drawable.notification_icon_background;
    public static final int notification_template_icon_bg = com.zalsavel.payments.android.ui.R.drawable.notification_template_icon_bg;
    public static final int notification_template_icon_low_bg = com.zalsavel.payments.android.ui.R.drawable.notification_template_icon_low_bg;
    public static final int notification_tile_bg = com.zalsavel.payments.android.ui.R.drawable.notification_tile_bg;
    public static final int notify_panel_notification_icon_bg = com.zalsavel.payments.android.ui.R.drawable.notify_panel_notification_icon_bg;

    public static final int nav_menu_background_selector = com.zalsavel.payments.android.ui.R.drawable.nav_menu_background_selector;
    public static final int navigation_empty_icon = com.zalsavel.payments.android.ui.R.drawable.navigation_empty_icon;
    public static final int nav_menu_background = com.zalsavel.payments.android.ui.R.drawable.nav_menu_background;

    public static final int otto_icon_hardware_camera_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_camera_l;

    public static final int otto_icon_circles_circle_cross_filled_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_cross_filled_m;
    public static final int otto_icon_circles_circle_cross_filled_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_cross_filled_s;
    public static final int otto_icon_circles_circle_cross_filled_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_cross_filled_xs;

    public static final int otto_icon_circles_circle_cross_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_cross_l;

    public static final int otto_icon_circles_circle_cross_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_cross_m;
    public static final int otto_icon_circles_circle_cross_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_cross_s;
    public static final int otto_icon_circles_circle_cross_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_cross_xl;
    public static final int otto_icon_circles_circle_cross_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_cross_xs;

    public static final int otto_icon_circles_circle_minus_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_minus_l;
    public static final int otto_icon_circles_circle_minus_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_minus_m;
    public static final int otto_icon_circles_circle_minus_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_minus_s;
    public static final int otto_icon_circles_circle_minus_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_minus_xl;
    public static final int otto_icon_circles_circle_minus_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_minus_xs;

    public static final int otto_icon_circles_circle_plus_filled_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_plus_filled_m;
    public static final int otto_icon_circles_circle_plus_filled_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_plus_filled_s;
    public static final int otto_icon_circles_circle_plus_filled_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_plus_filled_xs;

    public static final int otto_icon_circles_circle_plus_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_plus_l;
    public static final int otto_icon_circles_circle_plus_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_plus_m;
    public static final int otto_icon_circles_circle_plus_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_plus_s;
    public static final int otto_icon_circles_circle_plus_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_plus_xl;
    public static final int otto_icon_circles_circle_plus_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_plus_xs;

    public static final int otto_icon_circles_circle_tick_filled_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_tick_filled_m;
    public static final int otto_icon_circles_circle_tick_filled_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_tick_filled_s;
    public static final int otto_icon_circles_circle_tick_filled_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_tick_filled_xs;
    public static final int otto_icon_circles_circle_tick_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_tick_l;
    public static final int otto_icon_circles_circle_tick_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_tick_m;
    public static final int otto_icon_circles_circle_tick_open_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_tick_open_l;
    public static final int otto_icon_circles_circle_tick_open_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_tick_open_m;
    public static final int otto_icon_circles_circle_tick_open_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_tick_open_s;
    public static final int otto_icon_circles_circle_tick_open_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_tick_open_xl;
    public static final int otto_icon_circles_circle_tick_open_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_tick_open_xs;
    public static final int otto_icon_circles_circle_tick_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_tick_xs;
    public static final int otto_icon_circles_circle_tick_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_tick_xl;
    public static final int otto_icon_circles_circle_tick_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_circle_tick_s;

    public static final int otto_icon_circles_clock_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_clock_l;
    public static final int otto_icon_circles_clock_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_clock_m;
    public static final int otto_icon_circles_clock_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_clock_s;
    public static final int otto_icon_circles_clock_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_clock_xl;

    public static final int otto_icon_circles_compass_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_compass_l;
    public static final int otto_icon_circles_compass_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_compass_m;
    public static final int otto_icon_circles_compass_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_compass_s;
    public static final int otto_icon_circles_compass_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_compass_xl;

    public static final int otto_icon_circles_dead_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_dead_l;
    public static final int otto_icon_circles_dead_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_dead_m;
    public static final int otto_icon_circles_dead_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_dead_s;
    public static final int otto_icon_circles_dead_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_dead_xl;

    public static final int otto_icon_circles_denied_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_denied_l;
    public static final int otto_icon_circles_denied_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_denied_m;
    public static final int otto_icon_circles_denied_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_denied_s;
    public static final int otto_icon_circles_denied_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_denied_xl;
    public static final int otto_icon_circles_denied_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_denied_xs;

    public static final int otto_icon_circles_happy_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_happy_l;
    public static final int otto_icon_circles_happy_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_happy_m;
    public static final int otto_icon_circles_happy_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_happy_s;
    public static final int otto_icon_circles_happy_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_happy_xl;

    public static final int otto_icon_circles_help_filled_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_help_filled_m;
    public static final int otto_icon_circles_help_filled_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_help_filled_s;
    public static final int otto_icon_circles_help_filled_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_help_filled_xs;
    public static final int otto_icon_circles_help_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_help_l;
    public static final int otto_icon_circles_help_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_help_m;
    public static final int otto_icon_circles_help_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_help_s;
    public static final int otto_icon_circles_help_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_help_xl;
    public static final int otto_icon_circles_help_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_help_xs;

    public static final int otto_icon_circles_humble_fail_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_humble_fail_l;
    public static final int otto_icon_circles_humble_fail_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_humble_fail_m;
    public static final int otto_icon_circles_humble_fail_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_humble_fail_s;
    public static final int otto_icon_circles_humble_fail_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_humble_fail_xl;

    public static final int otto_icon_circles_info_filled_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_info_filled_m;
    public static final int otto_icon_circles_info_filled_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_info_filled_s;
    public static final int otto_icon_circles_info_filled_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_info_filled_xs;
    public static final int otto_icon_circles_info_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_info_l;
    public static final int otto_icon_circles_info_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_info_m;
    public static final int otto_icon_circles_info_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_info_s;
    public static final int otto_icon_circles_info_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_info_xl;
    public static final int otto_icon_circles_info_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_info_xs;

    public static final int otto_icon_circles_sad_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_sad_l;
    public static final int otto_icon_circles_sad_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_sad_m;
    public static final int otto_icon_circles_sad_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_sad_s;
    public static final int otto_icon_circles_sad_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_sad_xl;

    public static final int otto_icon_circles_very_happy_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_very_happy_l;
    public static final int otto_icon_circles_very_happy_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_very_happy_m;
    public static final int otto_icon_circles_very_happy_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_very_happy_s;
    public static final int otto_icon_circles_very_happy_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_very_happy_xl;

    public static final int otto_icon_circles_warning_filled_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_warning_filled_m;
    public static final int otto_icon_circles_warning_filled_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_warning_filled_s;
    public static final int otto_icon_circles_warning_filled_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_warning_filled_xs;
    public static final int otto_icon_circles_warning_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_warning_l;
    public static final int otto_icon_circles_warning_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_warning_m;
    public static final int otto_icon_circles_warning_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_warning_s;
    public static final int otto_icon_circles_warning_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_warning_xl;
    public static final int otto_icon_circles_warning_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_circles_warning_xs;

    public static final int otto_icon_hardware_battery_charging_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_charging_l;
    public static final int otto_icon_hardware_battery_charging_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_charging_m;
    public static final int otto_icon_hardware_battery_charging_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_charging_s;
    public static final int otto_icon_hardware_battery_charging_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_charging_xl;
    public static final int otto_icon_hardware_battery_charging_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_charging_xs;

    public static final int otto_icon_hardware_battery_critical_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_critical_l;
    public static final int otto_icon_hardware_battery_critical_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_critical_m;
    public static final int otto_icon_hardware_battery_critical_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_critical_s;
    public static final int otto_icon_hardware_battery_critical_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_critical_xl;
    public static final int otto_icon_hardware_battery_critical_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_critical_xs;

    public static final int otto_icon_hardware_battery_empty_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_empty_l;
    public static final int otto_icon_hardware_battery_empty_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_empty_m;
    public static final int otto_icon_hardware_battery_empty_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_empty_s;
    public static final int otto_icon_hardware_battery_empty_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_empty_xl;
    public static final int otto_icon_hardware_battery_empty_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_empty_xs;

    public static final int otto_icon_hardware_battery_one_bar_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_one_bar_l;
    public static final int otto_icon_hardware_battery_one_bar_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_one_bar_m;
    public static final int otto_icon_hardware_battery_one_bar_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_one_bar_s;
    public static final int otto_icon_hardware_battery_one_bar_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_one_bar_xl;
    public static final int otto_icon_hardware_battery_one_bar_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_one_bar_xs;

    public static final int otto_icon_hardware_battery_three_bars_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_three_bars_l;
    public static final int otto_icon_hardware_battery_three_bars_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_three_bars_m;
    public static final int otto_icon_hardware_battery_three_bars_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_three_bars_s;
    public static final int otto_icon_hardware_battery_three_bars_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_three_bars_xl;
    public static final int otto_icon_hardware_battery_three_bars_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_three_bars_xs;

    public static final int otto_icon_hardware_battery_two_bars_l = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_two_bars_l;
    public static final int otto_icon_hardware_battery_two_bars_m = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_two_bars_m;
    public static final int otto_icon_hardware_battery_two_bars_s = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_two_bars_s;
    public static final int otto_icon_hardware_battery_two_bars_xl = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_two_bars_xl;
    public static final int otto_icon_hardware_battery_two_bars_xs = com.zalsavel.payments.android.ui.R.drawable.otto_icon_hardware_battery_two_bars_xs;
  }

}
