package com.zalsavel.ui;

/*
 * Re-exports resource identifiers from the payments UI resources.
 */
public final class R {


	public static final class string {

		public static final int uf12e=com.zalsavel.payments.android.ui.R.string.uf12e;

		public static final int icon_content_description=com.zalsavel.payments.android.ui.R.string.icon_content_description;
		public static final int list_icon=com.zalsavel.payments.android.ui.R.string.list_icon;
		public static final int true_empty=com.zalsavel.payments.android.ui.R.string.true_empty;

		public static final int abc_action_bar_home_description = com.zalsavel.payments.android.ui.R.string.abc_action_bar_home_description;
		public static final int abc_action_bar_up_description = com.zalsavel.payments.android.ui.R.string.abc_action_bar_up_description;
		public static final int abc_action_menu_overflow_description = com.zalsavel.payments.android.ui.R.string.abc_action_menu_overflow_description;
		public static final int abc_action_mode_done = com.zalsavel.payments.android.ui.R.string.abc_action_mode_done;
		public static final int abc_activity_chooser_view_see_all = com.zalsavel.payments.android.ui.R.string.abc_activity_chooser_view_see_all;
		public static final int abc_activitychooserview_choose_application = com.zalsavel.payments.android.ui.R.string.abc_activitychooserview_choose_application;
		public static final int abc_capital_off = com.zalsavel.payments.android.ui.R.string.abc_capital_off;
		public static final int abc_capital_on = com.zalsavel.payments.android.ui.R.string.abc_capital_on;
		public static final int abc_menu_alt_shortcut_label = com.zalsavel.payments.android.ui.R.string.abc_menu_alt_shortcut_label;
		public static final int abc_menu_ctrl_shortcut_label = com.zalsavel.payments.android.ui.R.string.abc_menu_ctrl_shortcut_label;
		public static final int abc_menu_delete_shortcut_label = com.zalsavel.payments.android.ui.R.string.abc_menu_delete_shortcut_label;
		public static final int abc_menu_enter_shortcut_label = com.zalsavel.payments.android.ui.R.string.abc_menu_enter_shortcut_label;
		public static final int abc_menu_function_shortcut_label = com.zalsavel.payments.android.ui.R.string.abc_menu_function_shortcut_label;
		public static final int abc_menu_meta_shortcut_label = com.zalsavel.payments.android.ui.R.string.abc_menu_meta_shortcut_label;
		public static final int abc_menu_shift_shortcut_label = com.zalsavel.payments.android.ui.R.string.abc_menu_shift_shortcut_label;
		public static final int abc_menu_space_shortcut_label = com.zalsavel.payments.android.ui.R.string.abc_menu_space_shortcut_label;
		public static final int abc_menu_sym_shortcut_label = com.zalsavel.payments.android.ui.R.string.abc_menu_sym_shortcut_label;
		public static final int abc_prepend_shortcut_label = com.zalsavel.payments.android.ui.R.string.abc_prepend_shortcut_label;
		public static final int abc_search_hint = com.zalsavel.payments.android.ui.R.string.abc_search_hint;
		public static final int abc_searchview_description_clear = com.zalsavel.payments.android.ui.R.string.abc_searchview_description_clear;
		public static final int abc_searchview_description_query = com.zalsavel.payments.android.ui.R.string.abc_searchview_description_query;
		public static final int abc_searchview_description_search = com.zalsavel.payments.android.ui.R.string.abc_searchview_description_search;
		public static final int abc_searchview_description_submit = com.zalsavel.payments.android.ui.R.string.abc_searchview_description_submit;
		public static final int abc_searchview_description_voice = com.zalsavel.payments.android.ui.R.string.abc_searchview_description_voice;
		public static final int abc_shareactionprovider_share_with = com.zalsavel.payments.android.ui.R.string.abc_shareactionprovider_share_with;
		public static final int abc_shareactionprovider_share_with_application = com.zalsavel.payments.android.ui.R.string.abc_shareactionprovider_share_with_application;
		public static final int abc_toolbar_collapse_description = com.zalsavel.payments.android.ui.R.string.abc_toolbar_collapse_description;
		public static final int appbar_scrolling_view_behavior = com.zalsavel.payments.android.ui.R.string.appbar_scrolling_view_behavior;
		public static final int bottom_sheet_behavior = com.zalsavel.payments.android.ui.R.string.bottom_sheet_behavior;
		public static final int character_counter_content_description = com.zalsavel.payments.android.ui.R.string.character_counter_content_description;
		public static final int character_counter_overflowed_content_description = com.zalsavel.payments.android.ui.R.string.character_counter_overflowed_content_description;
		public static final int character_counter_pattern = com.zalsavel.payments.android.ui.R.string.character_counter_pattern;
		public static final int chip_text = com.zalsavel.payments.android.ui.R.string.chip_text;
		public static final int clear_text_end_icon_content_description = com.zalsavel.payments.android.ui.R.string.clear_text_end_icon_content_description;
		public static final int error_icon_content_description = com.zalsavel.payments.android.ui.R.string.error_icon_content_description;
		public static final int exposed_dropdown_menu_content_description = com.zalsavel.payments.android.ui.R.string.exposed_dropdown_menu_content_description;
		public static final int f000 = com.zalsavel.payments.android.ui.R.string.f000;
		public static final int f001 = com.zalsavel.payments.android.ui.R.string.f001;
		public static final int f002 = com.zalsavel.payments.android.ui.R.string.f002;
		public static final int f004 = com.zalsavel.payments.android.ui.R.string.f004;
		public static final int f005 = com.zalsavel.payments.android.ui.R.string.f005;
		public static final int f008 = com.zalsavel.payments.android.ui.R.string.f008;
		public static final int f00c = com.zalsavel.payments.android.ui.R.string.f00c;
		public static final int f010 = com.zalsavel.payments.android.ui.R.string.f010;
		public static final int f011 = com.zalsavel.payments.android.ui.R.string.f011;
		public static final int f012 = com.zalsavel.payments.android.ui.R.string.f012;
		public static final int f018 = com.zalsavel.payments.android.ui.R.string.f018;
		public static final int f019 = com.zalsavel.payments.android.ui.R.string.f019;
		public static final int f01a = com.zalsavel.payments.android.ui.R.string.f01a;
		public static final int f01c = com.zalsavel.payments.android.ui.R.string.f01c;
		public static final int f020 = com.zalsavel.payments.android.ui.R.string.f020;
		public static final int f023 = com.zalsavel.payments.android.ui.R.string.f023;
		public static final int f026 = com.zalsavel.payments.android.ui.R.string.f026;
		public static final int f028 = com.zalsavel.payments.android.ui.R.string.f028;
		public static final int f02a = com.zalsavel.payments.android.ui.R.string.f02a;
		public static final int f02d = com.zalsavel.payments.android.ui.R.string.f02d;
		public static final int f031 = com.zalsavel.payments.android.ui.R.string.f031;
		public static final int f03b = com.zalsavel.payments.android.ui.R.string.f03b;
		public static final int f041 = com.zalsavel.payments.android.ui.R.string.f041;
		public static final int f043 = com.zalsavel.payments.android.ui.R.string.f043;
		public static final int f044 = com.zalsavel.payments.android.ui.R.string.f044;
		public static final int f045 = com.zalsavel.payments.android.ui.R.string.f045;
		public static final int f046 = com.zalsavel.payments.android.ui.R.string.f046;
		public static final int f047 = com.zalsavel.payments.android.ui.R.string.f047;
		public static final int f04a = com.zalsavel.payments.android.ui.R.string.f04a;
		public static final int f04c = com.zalsavel.payments.android.ui.R.string.f04c;
		public static final int f04d = com.zalsavel.payments.android.ui.R.string.f04d;
		public static final int f04f = com.zalsavel.payments.android.ui.R.string.f04f;
		public static final int f070 = com.zalsavel.payments.android.ui.R.string.f070;
		public static final int f071 = com.zalsavel.payments.android.ui.R.string.f071;
		public static final int f073 = com.zalsavel.payments.android.ui.R.string.f073;
		public static final int f075 = com.zalsavel.payments.android.ui.R.string.f075;
		public static final int f078 = com.zalsavel.payments.android.ui.R.string.f078;
		public static final int f079 = com.zalsavel.payments.android.ui.R.string.f079;
		public static final int f07a = com.zalsavel.payments.android.ui.R.string.f07a;
		public static final int f07e = com.zalsavel.payments.android.ui.R.string.f07e;
		public static final int f07f = com.zalsavel.payments.android.ui.R.string.f07f;
		public static final int f081 = com.zalsavel.payments.android.ui.R.string.f081;
		public static final int f082 = com.zalsavel.payments.android.ui.R.string.f082;
		public static final int f083 = com.zalsavel.payments.android.ui.R.string.f083;
		public static final int f084 = com.zalsavel.payments.android.ui.R.string.f084;
		public static final int f088 = com.zalsavel.payments.android.ui.R.string.f088;
		public static final int f08b = com.zalsavel.payments.android.ui.R.string.f08b;
		public static final int f090 = com.zalsavel.payments.android.ui.R.string.f090;
		public static final int f09b = com.zalsavel.payments.android.ui.R.string.f09b;
		public static final int f0a1 = com.zalsavel.payments.android.ui.R.string.f0a1;
		public static final int f0b0 = com.zalsavel.payments.android.ui.R.string.f0b0;
		public static final int f0b3 = com.zalsavel.payments.android.ui.R.string.f0b3;
		public static final int f0b5 = com.zalsavel.payments.android.ui.R.string.f0b5;
		public static final int f0b8 = com.zalsavel.payments.android.ui.R.string.f0b8;
		public static final int f0ba = com.zalsavel.payments.android.ui.R.string.f0ba;
		public static final int f0bc = com.zalsavel.payments.android.ui.R.string.f0bc;
		public static final int f0bd = com.zalsavel.payments.android.ui.R.string.f0bd;
		public static final int f0c2 = com.zalsavel.payments.android.ui.R.string.f0c2;
		public static final int f0f0 = com.zalsavel.payments.android.ui.R.string.f0f0;
		public static final int f100 = com.zalsavel.payments.android.ui.R.string.f100;
		public static final int f100_new = com.zalsavel.payments.android.ui.R.string.f100_new;
		public static final int f121 = com.zalsavel.payments.android.ui.R.string.f121;
		public static final int f124 = com.zalsavel.payments.android.ui.R.string.f124;
		public static final int f125 = com.zalsavel.payments.android.ui.R.string.f125;
		public static final int f130 = com.zalsavel.payments.android.ui.R.string.f130;
		public static final int f131 = com.zalsavel.payments.android.ui.R.string.f131;
		public static final int f133 = com.zalsavel.payments.android.ui.R.string.f133;
		public static final int f135 = com.zalsavel.payments.android.ui.R.string.f135;
		public static final int f136 = com.zalsavel.payments.android.ui.R.string.f136;
		public static final int f137 = com.zalsavel.payments.android.ui.R.string.f137;
		public static final int f139 = com.zalsavel.payments.android.ui.R.string.f139;
		public static final int f13a = com.zalsavel.payments.android.ui.R.string.f13a;
		public static final int f13e = com.zalsavel.payments.android.ui.R.string.f13e;
		public static final int f13f = com.zalsavel.payments.android.ui.R.string.f13f;
		public static final int f140 = com.zalsavel.payments.android.ui.R.string.f140;
		public static final int f141 = com.zalsavel.payments.android.ui.R.string.f141;
		public static final int f142 = com.zalsavel.payments.android.ui.R.string.f142;
		public static final int f143 = com.zalsavel.payments.android.ui.R.string.f143;
		public static final int f144 = com.zalsavel.payments.android.ui.R.string.f144;
		public static final int f145 = com.zalsavel.payments.android.ui.R.string.f145;
		public static final int f146 = com.zalsavel.payments.android.ui.R.string.f146;
		public static final int f147 = com.zalsavel.payments.android.ui.R.string.f147;
		public static final int f148 = com.zalsavel.payments.android.ui.R.string.f148;
		public static final int f149 = com.zalsavel.payments.android.ui.R.string.f149;
		public static final int f150 = com.zalsavel.payments.android.ui.R.string.f150;
		public static final int f151 = com.zalsavel.payments.android.ui.R.string.f151;
		public static final int f152 = com.zalsavel.payments.android.ui.R.string.f152;
		public static final int f153 = com.zalsavel.payments.android.ui.R.string.f153;
		public static final int fab_transformation_scrim_behavior = com.zalsavel.payments.android.ui.R.string.fab_transformation_scrim_behavior;
		public static final int fab_transformation_sheet_behavior = com.zalsavel.payments.android.ui.R.string.fab_transformation_sheet_behavior;
		public static final int hide_bottom_view_on_scroll_behavior = com.zalsavel.payments.android.ui.R.string.hide_bottom_view_on_scroll_behavior;
		public static final int mtrl_badge_numberless_content_description = com.zalsavel.payments.android.ui.R.string.mtrl_badge_numberless_content_description;
		public static final int mtrl_chip_close_icon_content_description = com.zalsavel.payments.android.ui.R.string.mtrl_chip_close_icon_content_description;
		public static final int mtrl_exceed_max_badge_number_suffix = com.zalsavel.payments.android.ui.R.string.mtrl_exceed_max_badge_number_suffix;
		public static final int mtrl_picker_a11y_next_month = com.zalsavel.payments.android.ui.R.string.mtrl_picker_a11y_next_month;
		public static final int mtrl_picker_a11y_prev_month = com.zalsavel.payments.android.ui.R.string.mtrl_picker_a11y_prev_month;
		public static final int mtrl_picker_announce_current_selection = com.zalsavel.payments.android.ui.R.string.mtrl_picker_announce_current_selection;
		public static final int mtrl_picker_cancel = com.zalsavel.payments.android.ui.R.string.mtrl_picker_cancel;
		public static final int mtrl_picker_confirm = com.zalsavel.payments.android.ui.R.string.mtrl_picker_confirm;
		public static final int mtrl_picker_date_header_selected = com.zalsavel.payments.android.ui.R.string.mtrl_picker_date_header_selected;
		public static final int mtrl_picker_date_header_title = com.zalsavel.payments.android.ui.R.string.mtrl_picker_date_header_title;
		public static final int mtrl_picker_date_header_unselected = com.zalsavel.payments.android.ui.R.string.mtrl_picker_date_header_unselected;
		public static final int mtrl_picker_day_of_week_column_header = com.zalsavel.payments.android.ui.R.string.mtrl_picker_day_of_week_column_header;
		public static final int mtrl_picker_invalid_format = com.zalsavel.payments.android.ui.R.string.mtrl_picker_invalid_format;
		public static final int mtrl_picker_invalid_format_example = com.zalsavel.payments.android.ui.R.string.mtrl_picker_invalid_format_example;
		public static final int mtrl_picker_invalid_format_use = com.zalsavel.payments.android.ui.R.string.mtrl_picker_invalid_format_use;
		public static final int mtrl_picker_invalid_range = com.zalsavel.payments.android.ui.R.string.mtrl_picker_invalid_range;
		public static final int mtrl_picker_navigate_to_year_description = com.zalsavel.payments.android.ui.R.string.mtrl_picker_navigate_to_year_description;
		public static final int mtrl_picker_out_of_range = com.zalsavel.payments.android.ui.R.string.mtrl_picker_out_of_range;
		public static final int mtrl_picker_range_header_only_end_selected = com.zalsavel.payments.android.ui.R.string.mtrl_picker_range_header_only_end_selected;
		public static final int mtrl_picker_range_header_only_start_selected = com.zalsavel.payments.android.ui.R.string.mtrl_picker_range_header_only_start_selected;
		public static final int mtrl_picker_range_header_selected = com.zalsavel.payments.android.ui.R.string.mtrl_picker_range_header_selected;
		public static final int mtrl_picker_range_header_title = com.zalsavel.payments.android.ui.R.string.mtrl_picker_range_header_title;
		public static final int mtrl_picker_range_header_unselected = com.zalsavel.payments.android.ui.R.string.mtrl_picker_range_header_unselected;
		public static final int mtrl_picker_save = com.zalsavel.payments.android.ui.R.string.mtrl_picker_save;
		public static final int mtrl_picker_text_input_date_hint = com.zalsavel.payments.android.ui.R.string.mtrl_picker_text_input_date_hint;
		public static final int mtrl_picker_text_input_date_range_end_hint = com.zalsavel.payments.android.ui.R.string.mtrl_picker_text_input_date_range_end_hint;
		public static final int mtrl_picker_text_input_date_range_start_hint = com.zalsavel.payments.android.ui.R.string.mtrl_picker_text_input_date_range_start_hint;
		public static final int mtrl_picker_text_input_day_abbr = com.zalsavel.payments.android.ui.R.string.mtrl_picker_text_input_day_abbr;
		public static final int mtrl_picker_text_input_month_abbr = com.zalsavel.payments.android.ui.R.string.mtrl_picker_text_input_month_abbr;
		public static final int mtrl_picker_text_input_year_abbr = com.zalsavel.payments.android.ui.R.string.mtrl_picker_text_input_year_abbr;
		public static final int mtrl_picker_toggle_to_calendar_input_mode = com.zalsavel.payments.android.ui.R.string.mtrl_picker_toggle_to_calendar_input_mode;
		public static final int mtrl_picker_toggle_to_day_selection = com.zalsavel.payments.android.ui.R.string.mtrl_picker_toggle_to_day_selection;
		public static final int mtrl_picker_toggle_to_text_input_mode = com.zalsavel.payments.android.ui.R.string.mtrl_picker_toggle_to_text_input_mode;
		public static final int mtrl_picker_toggle_to_year_selection = com.zalsavel.payments.android.ui.R.string.mtrl_picker_toggle_to_year_selection;
		public static final int password_toggle_content_description = com.zalsavel.payments.android.ui.R.string.password_toggle_content_description;
		public static final int path_password_eye = com.zalsavel.payments.android.ui.R.string.path_password_eye;
		public static final int path_password_eye_mask_strike_through = com.zalsavel.payments.android.ui.R.string.path_password_eye_mask_strike_through;
		public static final int path_password_eye_mask_visible = com.zalsavel.payments.android.ui.R.string.path_password_eye_mask_visible;
		public static final int path_password_strike_through = com.zalsavel.payments.android.ui.R.string.path_password_strike_through;
		public static final int search_menu_title = com.zalsavel.payments.android.ui.R.string.search_menu_title;
		public static final int status_bar_notification_info_overflow = com.zalsavel.payments.android.ui.R.string.status_bar_notification_info_overflow;
		public static final int text_field_error_text = com.zalsavel.payments.android.ui.R.string.text_field_error_text;

	}

	public static final class style {

		public static final int Widget_MaterialComponents_PopupMenu = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_PopupMenu;
		public static final int Widget_MaterialComponents_PopupMenu_ContextMenu = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_PopupMenu_ContextMenu;
		public static final int Widget_MaterialComponents_PopupMenu_ListPopupWindow = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_PopupMenu_ListPopupWindow;
		public static final int Widget_MaterialComponents_PopupMenu_Overflow = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_PopupMenu_Overflow;
		public static final int Widget_MaterialComponents_Snackbar = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_Snackbar;
		public static final int Widget_MaterialComponents_Snackbar_FullWidth = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_Snackbar_FullWidth;
		public static final int Widget_MaterialComponents_TabLayout = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_TabLayout;
		public static final int Widget_MaterialComponents_TabLayout_Colored = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_TabLayout_Colored;
		public static final int Widget_MaterialComponents_TabLayout_PrimarySurface = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_TabLayout_PrimarySurface;
		public static final int Widget_MaterialComponents_TextInputEditText_FilledBox = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_TextInputEditText_FilledBox;
		public static final int Widget_MaterialComponents_TextInputEditText_FilledBox_Dense = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_TextInputEditText_FilledBox_Dense;
		public static final int Widget_MaterialComponents_TextInputEditText_OutlinedBox = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_TextInputEditText_OutlinedBox;
		public static final int Widget_MaterialComponents_TextInputEditText_OutlinedBox_Dense = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_TextInputEditText_OutlinedBox_Dense;
		public static final int Widget_MaterialComponents_TextInputLayout_FilledBox = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_TextInputLayout_FilledBox;
		public static final int Widget_MaterialComponents_TextInputLayout_FilledBox_Dense = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_TextInputLayout_FilledBox_Dense;
		public static final int Widget_MaterialComponents_TextInputLayout_FilledBox_Dense_ExposedDropdownMenu = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_TextInputLayout_FilledBox_Dense_ExposedDropdownMenu;
		public static final int Widget_MaterialComponents_TextInputLayout_FilledBox_ExposedDropdownMenu = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_TextInputLayout_FilledBox_ExposedDropdownMenu;
		public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox;
		public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense;
		public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense_ExposedDropdownMenu = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense_ExposedDropdownMenu;
		public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox_ExposedDropdownMenu = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox_ExposedDropdownMenu;
		public static final int Widget_MaterialComponents_TextView = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_TextView;
		public static final int Widget_MaterialComponents_Toolbar = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_Toolbar;
		public static final int Widget_MaterialComponents_Toolbar_Primary = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_Toolbar_Primary;
		public static final int Widget_MaterialComponents_Toolbar_PrimarySurface = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_Toolbar_PrimarySurface;
		public static final int Widget_MaterialComponents_Toolbar_Surface = com.zalsavel.payments.android.ui.R.style.Widget_MaterialComponents_Toolbar_Surface;
		public static final int Widget_Support_CoordinatorLayout = com.zalsavel.payments.android.ui.R.style.Widget_Support_CoordinatorLayout;
	}

	public static final class plurals {

		public static final int mtrl_badge_content_description = com.zalsavel.payments.android.ui.R.plurals.mtrl_badge_content_description;
	}
}
