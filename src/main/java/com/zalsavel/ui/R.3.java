package com.zalsavel.ui;

public final class R {

    public static final class style {

        public static final int TextAppearance_AppCompat = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat;

        public static final int TextAppearance_AppCompat_Body1 = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Body1;

        public static final int TextAppearance_AppCompat_Body2 = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Body2;

        public static final int TextAppearance_AppCompat_Button = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Button;

        public static final int TextAppearance_AppCompat_Caption = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Caption;

        public static final int TextAppearance_AppCompat_Display1 = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Display1;

        public static final int TextAppearance_AppCompat_Display2 = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Display2;

        public static final int TextAppearance_AppCompat_Display3 = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Display3;

        public static final int TextAppearance_AppCompat_Display4 = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Display4;

        public static final int TextAppearance_AppCompat_Headline = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Headline;

        public static final int TextAppearance_AppCompat_Inverse = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Inverse;

        public static final int TextAppearance_AppCompat_Large = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Large;

        public static final int TextAppearance_AppCompat_Large_Inverse = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Large_Inverse;

        public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Light_SearchResult_Subtitle;

        public static final int TextAppearance_AppCompat_Light_SearchResult_Title = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Light_SearchResult_Title;

        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Light_Widget_PopupMenu_Large;

        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Light_Widget_PopupMenu_Small;

        public static final int TextAppearance_AppCompat_Medium = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Medium;

        public static final int TextAppearance_AppCompat_Medium_Inverse = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Medium_Inverse;

        public static final int TextAppearance_AppCompat_Menu = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Menu;

        public static final int TextAppearance_AppCompat_SearchResult_Subtitle = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_SearchResult_Subtitle;

        public static final int TextAppearance_AppCompat_SearchResult_Title = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_SearchResult_Title;

        public static final int TextAppearance_AppCompat_Small = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Small;

        public static final int TextAppearance_AppCompat_Small_Inverse = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Small_Inverse;

        public static final int TextAppearance_AppCompat_Subhead = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Subhead;

        public static final int TextAppearance_AppCompat_Subhead_Inverse = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Subhead_Inverse;

        public static final int TextAppearance_AppCompat_Title = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Title;

        public static final int TextAppearance_AppCompat_Title_Inverse = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Title_Inverse;

        public static final int TextAppearance_AppCompat_Tooltip = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Tooltip;

        public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_ActionBar_Menu;

        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle;

        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse;

        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title;

        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse;

        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_ActionMode_Subtitle;

        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse;

        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_ActionMode_Title;

        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse;

        public static final int TextAppearance_AppCompat_Widget_Button = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_Button;

        public static final int TextAppearance_AppCompat_Widget_Button_Borderless_Colored = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_Button_Borderless_Colored;

        public static final int TextAppearance_AppCompat_Widget_Button_Colored = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_Button_Colored;

        public static final int TextAppearance_AppCompat_Widget_Button_Inverse = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_Button_Inverse;

        public static final int TextAppearance_AppCompat_Widget_DropDownItem = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_DropDownItem;

        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_PopupMenu_Header;

        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_PopupMenu_Large;

        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_PopupMenu_Small;

        public static final int TextAppearance_AppCompat_Widget_Switch = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_Switch;

        public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = com.zalsavel.payments.android.ui.R.style.TextAppearance_AppCompat_Widget_TextView_SpinnerItem;

        public static final int TextAppearance_Compat_Notification = com.zalsavel.payments.android.ui.R.style.TextAppearance_Compat_Notification;

        public static final int TextAppearance_Compat_Notification_Info = com.zalsavel.payments.android.ui.R.style.TextAppearance_Compat_Notification_Info;

        public static final int TextAppearance_Compat_Notification_Line2 = com.zalsavel.payments.android.ui.R.style.TextAppearance_Compat_Notification_Line2;

        public static final int TextAppearance_Compat_Notification_Time = com.zalsavel.payments.android.ui.R.style.TextAppearance_Compat_Notification_Time;

        public static final int TextAppearance_Compat_Notification_Title = com.zalsavel.payments.android.ui.R.style.TextAppearance_Compat_Notification_Title;

        public static final int TextAppearance_Design_CollapsingToolbar_Expanded = com.zalsavel.payments.android.ui.R.style.TextAppearance_Design_CollapsingToolbar_Expanded;

        public static final int TextAppearance_Design_Counter = com.zalsavel.payments.android.ui.R.style.TextAppearance_Design_Counter;

        public static final int TextAppearance_Design_Counter_Overflow = com.zalsavel.payments.android.ui.R.style.TextAppearance_Design_Counter_Overflow;

        public static final int TextAppearance_Design_Error = com.zalsavel.payments.android.ui.R.style.TextAppearance_Design_Error;

        public static final int TextAppearance_Design_HelperText = com.zalsavel.payments.android.ui.R.style.TextAppearance_Design_HelperText;

        public static final int TextAppearance_Design_Hint = com.zalsavel.payments.android.ui.R.style.TextAppearance_Design_Hint;

        public static final int TextAppearance_Design_Snackbar_Message = com.zalsavel.payments.android.ui.R.style.TextAppearance_Design_Snackbar_Message;

        public static final int TextAppearance_Design_Tab = com.zalsavel.payments.android.ui.R.style.TextAppearance_Design_Tab;

        public static final int TextAppearance_MaterialComponents_Badge = com.zalsavel.payments.android.ui.R.style.TextAppearance_MaterialComponents_Badge;

        public static final int TextAppearance_MaterialComponents_Body1 = com.zalsavel.payments.android.ui.R.style.TextAppearance_MaterialComponents_Body1;

        public static final int TextAppearance_MaterialComponents_Body2 = com.zalsavel.payments.android.ui.R.style.TextAppearance_MaterialComponents_Body2;

        public static final int TextAppearance_MaterialComponents_Button = com.zalsavel.payments.android.ui.R.style.TextAppearance_MaterialComponents_Button;

        public static final int TextAppearance_MaterialComponents_Caption = com.zalsavel.payments.android.ui.R.style.TextAppearance_MaterialComponents_Caption;

        public static final int TextAppearance_MaterialComponents_Chip = com.zalsavel.payments.android.ui.R.style.TextAppearance_MaterialComponents_Chip;

        public static final int TextAppearance_MaterialComponents_Headline1 = com.zalsavel.payments.android.ui.R.style.TextAppearance_MaterialComponents_Headline1;

        public static final int TextAppearance_MaterialComponents_Headline2 = com.zalsavel.payments.android.ui.R.style.TextAppearance_MaterialComponents_Headline2;

        public static final int TextAppearance_MaterialComponents_Headline3 = com.zalsavel.payments.android.ui.R.style.TextAppearance_MaterialComponents_Headline3;

        public static final int TextAppearance_MaterialComponents_Headline4 = com.zalsavel.payments.android.ui.R.style.TextAppearance_MaterialComponents_Headline4;

        public static final int TextAppearance_MaterialComponents_Headline5 = com.zalsavel.payments.android.ui.R.style.TextAppearance_MaterialComponents_Headline5;

        public static final int TextAppearance_MaterialComponents_Headline6 = com.zalsavel.payments.android.ui.R.style.TextAppearance_MaterialComponents_Headline6;

        public static final int TextAppearance_MaterialComponents_Overline = com.zalsavel.payments.android.ui.R.style.TextAppearance_MaterialComponents_Overline;

        public static final int TextAppearance_MaterialComponents_Subtitle1 = com.zalsavel.payments.android.ui.R.style.TextAppearance_MaterialComponents_Subtitle1;

        public static final int TextAppearance_MaterialComponents_Subtitle2 = com.zalsavel.payments.android.ui.R.style.TextAppearance_MaterialComponents_Subtitle2;

        public static final int TextAppearance_Otto_AmountNumber = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_AmountNumber;

        public static final int TextAppearance_Otto_Huge = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_Huge;

        public static final int TextAppearance_Otto_Large = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_Large;

        public static final int TextAppearance_Otto_LargeBold = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_LargeBold;

        public static final int TextAppearance_Otto_LargeSecondaryBold = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_LargeSecondaryBold;

        public static final int TextAppearance_Otto_Mini = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_Mini;

        public static final int TextAppearance_Otto_NumbersLarge = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_NumbersLarge;

        public static final int TextAppearance_Otto_NumbersRegular = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_NumbersRegular;

        public static final int TextAppearance_Otto_NumbersSmall = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_NumbersSmall;

        public static final int TextAppearance_Otto_Regular = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_Regular;

        public static final int TextAppearance_Otto_RegularBold = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_RegularBold;

        public static final int TextAppearance_Otto_RegularSecondary = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_RegularSecondary;

        public static final int TextAppearance_Otto_Regular_Long = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_Regular_Long;

        public static final int TextAppearance_Otto_SemiBold = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_SemiBold;

        public static final int TextAppearance_Otto_Small = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_Small;

        public static final int TextAppearance_Otto_SmallBold = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_SmallBold;

        public static final int TextAppearance_Otto_SmallCaps = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_SmallCaps;

        public static final int TextAppearance_Otto_SmallCapsSecondary = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_SmallCapsSecondary;

        public static final int TextAppearance_Otto_SmallSecondary = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_SmallSecondary;

        public static final int TextAppearance_Otto_Title1 = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_Title1;

        public static final int TextAppearance_Otto_Title2 = com.zalsavel.payments.android.ui.R.style.TextAppearance_Otto_Title2;

        public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = com.zalsavel.payments.android.ui.R.style.TextAppearance_Widget_AppCompat_ExpandedMenu_Item;

        public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = com.zalsavel.payments.android.ui.R.style.TextAppearance_Widget_AppCompat_Toolbar_Subtitle;

        public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = com.zalsavel.payments.android.ui.R.style.TextAppearance_Widget_AppCompat_Toolbar_Title;

        public static final int TextButtonSmall = com.zalsavel.payments.android.ui.R.style.TextButtonSmall;

        public static final int TextFieldComponent_Helper = com.zalsavel.payments.android.ui.R.style.TextFieldComponent_Helper;

        public static final int TextFieldComponent_Helper_Error = com.zalsavel.payments.android.ui.R.style.TextFieldComponent_Helper_Error;

        public static final int TextFieldComponent_Helper_Success = com.zalsavel.payments.android.ui.R.style.TextFieldComponent_Helper_Success;

        public static final int TextFieldComponent_Hint = com.zalsavel.payments.android.ui.R.style.TextFieldComponent_Hint;

        public static final int TextFieldComponent_Hint_Success = com.zalsavel.payments.android.ui.R.style.TextFieldComponent_Hint_Success;

        public static final int TextFieldComponent_Otto = com.zalsavel.payments.android.ui.R.style.TextFieldComponent_Otto;

        public static final int TextFieldComponent_Otto_EditText = com.zalsavel.payments.android.ui.R.style.TextFieldComponent_Otto_EditText;

        public static final int TextFieldComponent_Otto_Small = com.zalsavel.payments.android.ui.R.style.TextFieldComponent_Otto_Small;

        public static final int TextInputLayout = com.zalsavel.payments.android.ui.R.style.TextInputLayout;

        public static final int ThemeOverlay_AppCompat = com.zalsavel.payments.android.ui.R.style.ThemeOverlay_AppCompat;

        public static final int ThemeOverlay_AppCompat_ActionBar = com.zalsavel.payments.android.ui.R.style.ThemeOverlay_AppCompat_ActionBar;

        public static final int ThemeOverlay_AppCompat_Dark = com.zalsavel.payments.android.ui.R.style.ThemeOverlay_AppCompat_Dark;

        public static final int ThemeOverlay_AppCompat_Dark_ActionBar = com.zalsavel.payments.android.ui.R.style.ThemeOverlay_AppCompat_Dark_ActionBar;

        public static final int ThemeOverlay_AppCompat_DayNight = com.zalsavel.payments.android.ui.R.style.ThemeOverlay_AppCompat_DayNight;

        public static final int ThemeOverlay_AppCompat_DayNight_ActionBar = com.zalsavel.payments.android.ui.R.style.ThemeOverlay_AppCompat_DayNight_ActionBar;

        public static final int ThemeOverlay_AppCompat_Dialog = com.zalsavel.payments.android.ui.R.style.ThemeOverlay_AppCompat_Dialog;

        public static final int ThemeOverlay_AppCompat_Dialog_Alert = com.zalsavel.payments.android.ui.R.style.ThemeOverlay_AppCompat_Dialog_Alert;

        public static final int ThemeOverlay_AppCompat_Light = com.zalsavel.payments.android.ui.R.style.ThemeOverlay_AppCompat_Light;

        public static final int ThemeOverlay_Dark_AppBarLayout = com.zalsavel.payments.android.ui.R.style.ThemeOverlay_Dark_AppBarLayout;

        public static final int ThemeOverlay_Dark_AppBarLayout_Style = com.zalsavel.payments.android.ui.R.style.ThemeOverlay_Dark_AppBarLayout_Style;

        public static final int ThemeOverlay_Dark_AppBarLayout_Theme = com.zalsavel.payments.android.ui.R.style.ThemeOverlay_Dark_AppBarLayout_Theme;

        public static final int ShapeAppearance_MaterialComponents = com.zalsavel.payments.android.ui.R.style.ShapeAppearance_MaterialComponents;

        public static final int ShapeAppearance_MaterialComponents_LargeComponent = com.zalsavel.payments.android.ui.R.style.ShapeAppearance_MaterialComponents_LargeComponent;

        public static final int ShapeAppearance_MaterialComponents_MediumComponent = com.zalsavel.payments.android.ui.R.style.ShapeAppearance_MaterialComponents_MediumComponent;

        public static final int ShapeAppearance_MaterialComponents_SmallComponent = com.zalsavel.payments.android.ui.R.style.ShapeAppearance_MaterialComponents_SmallComponent;

        public static final int ShapeAppearance_MaterialComponents_Test = com.zalsavel.payments.android.ui.R.style.ShapeAppearance_MaterialComponents_Test;

        public static final int ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Window_Fullscreen = com.zalsavel.payments.android.ui.R.style.ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Window_Fullscreen;

        public static final int ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Year = com.zalsavel.payments.android.ui.R.style.ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Year;

        public static final int ShapeAppearanceOverlay_MaterialComponents_TextInputLayout_FilledBox = com.zalsavel.payments.android.ui.R.style.ShapeAppearanceOverlay_MaterialComponents_TextInputLayout_FilledBox;

        public static final int ShapeAppearanceOverlay_TopLeftCut = com.zalsavel.payments.android.ui.R.style.ShapeAppearanceOverlay_TopLeftCut;

        public static final int ShapeAppearanceOverlay_TopRightDifferentCornerSize = com.zalsavel.payments.android.ui.R.style.ShapeAppearanceOverlay_TopRightDifferentCornerSize;

        public static final int Test_ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Day = com.zalsavel.payments.android.ui.R.style.Test_ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Day;

        public static final int Test_Theme_MaterialComponents_MaterialCalendar = com.zalsavel.payments.android.ui.R.style.Test_Theme_MaterialComponents_MaterialCalendar;

        public static final int Test_Widget_MaterialComponents_MaterialCalendar = com.zalsavel.payments.android.ui.R.style.Test_Widget_MaterialComponents_MaterialCalendar;

        public static final int Test_Widget_MaterialComponents_MaterialCalendar_Day = com.zalsavel.payments.android.ui.R.style.Test_Widget_MaterialComponents_MaterialCalendar_Day;

        public static final int Test_Widget_MaterialComponents_MaterialCalendar_Day_Selected = com.zalsavel.payments.android.ui.R.style.Test_Widget_MaterialComponents_MaterialCalendar_Day_Selected;

        public static final int TestStyleWithLineHeight = com.zalsavel.payments.android.ui.R.style.TestStyleWithLineHeight;

        public static final int TestStyleWithoutLineHeight = com.zalsavel.payments.android.ui.R.style.TestStyleWithoutLineHeight;

        public static final int TestStyleWithLineHeightAppearance = com.zalsavel.payments.android.ui.R.style.TestStyleWithLineHeightAppearance;

        public static final int TestStyleWithThemeLineHeightAttribute     = com.zalsavel.payments.android.ui.R.style.TestStyleWithThemeLineHeightAttribute;

        public static final int TestThemeWithLineHeight = com.zalsavel.payments.android.ui.R.style.TestThemeWithLineHeight;

        public static final int TestThemeWithLineHeightDisabled = com.zalsavel.payments.android.ui.R.style.TestThemeWithLineHeightDisabled;
    }
}
