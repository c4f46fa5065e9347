package com.zalsavel.ui;

public final class R {
  public static final class styleable {
      public static final int[] NavigationView = com.zalsavel.payments.android.ui.R.styleable.NavigationView;
      /** @attr name android:background        */
      public static final int NavigationView_android_background = com.zalsavel.payments.android.ui.R.styleable.NavigationView_android_background;
      /** @attr name android:fitsSystemWindows        */
      public static final int NavigationView_android_fitsSystemWindows = com.zalsavel.payments.android.ui.R.styleable.NavigationView_android_fitsSystemWindows;
      /** @attr name android:maxWidth        */
      public static final int NavigationView_android_maxWidth = com.zalsavel.payments.android.ui.R.styleable.NavigationView_android_maxWidth;
      /** @attr name elevation        */
      public static final int NavigationView_elevation = com.zalsavel.payments.android.ui.R.styleable.NavigationView_elevation;
      /** @attr name app:headerLayout        */
      public static final int NavigationView_headerLayout = com.zalsavel.payments.android.ui.R.styleable.NavigationView_headerLayout;
      /** @attr name app:itemBackground        */
      public static final int NavigationView_itemBackground = com.zalsavel.payments.android.ui.R.styleable.NavigationView_itemBackground;
      /** @attr name app:itemHorizontalPadding        */
      public static final int NavigationView_itemHorizontalPadding = com.zalsavel.payments.android.ui.R.styleable.NavigationView_itemHorizontalPadding;
      /** @attr name app:itemIconPadding        */
      public static final int NavigationView_itemIconPadding = com.zalsavel.payments.android.ui.R.styleable.NavigationView_itemIconPadding;
      /** @attr name app:itemIconSize        */
      public static final int NavigationView_itemIconSize = com.zalsavel.payments.android.ui.R.styleable.NavigationView_itemIconSize;
      /** @attr name app:itemIconTint        */
      public static final int NavigationView_itemIconTint = com.zalsavel.payments.android.ui.R.styleable.NavigationView_itemIconTint;
      /** @attr name app:itemMaxLines        */
      public static final int NavigationView_itemMaxLines = com.zalsavel.payments.android.ui.R.styleable.NavigationView_itemMaxLines;
      /** @attr name app:itemShapeAppearance        */
      public static final int NavigationView_itemShapeAppearance = com.zalsavel.payments.android.ui.R.styleable.NavigationView_itemShapeAppearance;
      /** @attr name app:itemShapeAppearanceOverlay        */
      public static final int NavigationView_itemShapeAppearanceOverlay = com.zalsavel.payments.android.ui.R.styleable.NavigationView_itemShapeAppearanceOverlay;
      /** @attr name app:itemShapeFillColor        */
      public static final int NavigationView_itemShapeFillColor = com.zalsavel.payments.android.ui.R.styleable.NavigationView_itemShapeFillColor;
      /** @attr name app:itemShapeInsetBottom        */
      public static final int NavigationView_itemShapeInsetBottom = com.zalsavel.payments.android.ui.R.styleable.NavigationView_itemShapeInsetBottom;
      /** @attr name app:itemShapeInsetEnd        */
      public static final int NavigationView_itemShapeInsetEnd = com.zalsavel.payments.android.ui.R.styleable.NavigationView_itemShapeInsetEnd;
      /** @attr name app:itemShapeInsetStart        */
      public static final int NavigationView_itemShapeInsetStart = com.zalsavel.payments.android.ui.R.styleable.NavigationView_itemShapeInsetStart;
      /** @attr name app:itemShapeInsetTop        */
      public static final int NavigationView_itemShapeInsetTop = com.zalsavel.payments.android.ui.R.styleable.NavigationView_itemShapeInsetTop;
      /** @attr name app:itemTextAppearance        */
      public static final int NavigationView_itemTextAppearance = com.zalsavel.payments.android.ui.R.styleable.NavigationView_itemTextAppearance;
      /** @attr name app:itemTextColor        */
      public static final int NavigationView_itemTextColor = com.zalsavel.payments.android.ui.R.styleable.NavigationView_itemTextColor;
      /** @attr name app:menu        */
      public static final int NavigationView_menu = com.zalsavel.payments.android.ui.R.styleable.NavigationView_menu;
      public static final int[] OttoDatePickerComponent = com.zalsavel.payments.android.ui.R.styleable.OttoDatePickerComponent;
      /** @attr name dp_deliveryDateHintTextField        */
      public static final int OttoDatePickerComponent_dp_deliveryDateHintTextField = com.zalsavel.payments.android.ui.R.styleable.OttoDatePickerComponent_dp_deliveryDateHintTextField;
      /** @attr name dp_deliveryDateHintTextFieldContentDescription        */
      public static final int OttoDatePickerComponent_dp_deliveryDateHintTextFieldContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoDatePickerComponent_dp_deliveryDateHintTextFieldContentDescription;
      /** @attr name dp_dueDateHintTextField        */
      public static final int OttoDatePickerComponent_dp_dueDateHintTextField = com.zalsavel.payments.android.ui.R.styleable.OttoDatePickerComponent_dp_dueDateHintTextField;
      /** @attr name dp_dueDateHintTextFieldContentDescription        */
      public static final int OttoDatePickerComponent_dp_dueDateHintTextFieldContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoDatePickerComponent_dp_dueDateHintTextFieldContentDescription;
      /** @attr name dp_errorText        */
      public static final int OttoDatePickerComponent_dp_errorText = com.zalsavel.payments.android.ui.R.styleable.OttoDatePickerComponent_dp_errorText;
      /** @attr name dp_rightIconContentDescription        */
      public static final int OttoDatePickerComponent_dp_rightIconContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoDatePickerComponent_dp_rightIconContentDescription;
      /** @attr name dp_state        */
      public static final int OttoDatePickerComponent_dp_state = com.zalsavel.payments.android.ui.R.styleable.OttoDatePickerComponent_dp_state;
      /** @attr name dp_type        */
      public static final int OttoDatePickerComponent_dp_type = com.zalsavel.payments.android.ui.R.styleable.OttoDatePickerComponent_dp_type;
      public static final int[] OttoEmptyStateComponent = com.zalsavel.payments.android.ui.R.styleable.OttoEmptyStateComponent;
      /** @attr name es_ctaContentDescription        */
      public static final int OttoEmptyStateComponent_es_ctaContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoEmptyStateComponent_es_ctaContentDescription;
      /** @attr name es_ctaText        */
      public static final int OttoEmptyStateComponent_es_ctaText = com.zalsavel.payments.android.ui.R.styleable.OttoEmptyStateComponent_es_ctaText;
      /** @attr name es_imageContentDescription        */
      public static final int OttoEmptyStateComponent_es_imageContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoEmptyStateComponent_es_imageContentDescription;
      /** @attr name es_imgSize        */
      public static final int OttoEmptyStateComponent_es_imgSize = com.zalsavel.payments.android.ui.R.styleable.OttoEmptyStateComponent_es_imgSize;
      /** @attr name es_imgTint        */
      public static final int OttoEmptyStateComponent_es_imgTint = com.zalsavel.payments.android.ui.R.styleable.OttoEmptyStateComponent_es_imgTint;
      /** @attr name es_subtitleContentDescription        */
      public static final int OttoEmptyStateComponent_es_subtitleContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoEmptyStateComponent_es_subtitleContentDescription;
      /** @attr name es_subtitleText        */
      public static final int OttoEmptyStateComponent_es_subtitleText = com.zalsavel.payments.android.ui.R.styleable.OttoEmptyStateComponent_es_subtitleText;
      /** @attr name es_titleContentDescription        */
      public static final int OttoEmptyStateComponent_es_titleContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoEmptyStateComponent_es_titleContentDescription;
      /** @attr name es_titleText        */
      public static final int OttoEmptyStateComponent_es_titleText = com.zalsavel.payments.android.ui.R.styleable.OttoEmptyStateComponent_es_titleText;
      /** @attr name srcCompat        */
      public static final int OttoEmptyStateComponent_srcCompat = com.zalsavel.payments.android.ui.R.styleable.OttoEmptyStateComponent_srcCompat;
      public static final int[] OttoListItemComponent = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent;
      /** @attr name ls_horizontalMode        */
      public static final int OttoListItemComponent_ls_horizontalMode = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_horizontalMode;
      /** @attr name ls_leadingIconContentDescription        */
      public static final int OttoListItemComponent_ls_leadingIconContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_leadingIconContentDescription;
      /** @attr name ls_leadingIconSrc        */
      public static final int OttoListItemComponent_ls_leadingIconSrc = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_leadingIconSrc;
      /** @attr name ls_leadingIconTint        */
      public static final int OttoListItemComponent_ls_leadingIconTint = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_leadingIconTint;
      /** @attr name ls_leadingPrimaryCustomLayout        */
      public static final int OttoListItemComponent_ls_leadingPrimaryCustomLayout = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_leadingPrimaryCustomLayout;
      /** @attr name ls_leadingPrimaryText        */
      public static final int OttoListItemComponent_ls_leadingPrimaryText = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_leadingPrimaryText;
      /** @attr name ls_leadingPrimaryTextAppearance        */
      public static final int OttoListItemComponent_ls_leadingPrimaryTextAppearance = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_leadingPrimaryTextAppearance;
      /** @attr name ls_leadingPrimaryTextContentDescription        */
      public static final int OttoListItemComponent_ls_leadingPrimaryTextContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_leadingPrimaryTextContentDescription;
      /** @attr name ls_leadingSecondaryCustomLayout        */
      public static final int OttoListItemComponent_ls_leadingSecondaryCustomLayout = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_leadingSecondaryCustomLayout;
      /** @attr name ls_leadingSecondaryText        */
      public static final int OttoListItemComponent_ls_leadingSecondaryText = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_leadingSecondaryText;
      /** @attr name ls_leadingSecondaryTextAppearance        */
      public static final int OttoListItemComponent_ls_leadingSecondaryTextAppearance = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_leadingSecondaryTextAppearance;
      /** @attr name ls_leadingSecondaryTextContentDescription        */
      public static final int OttoListItemComponent_ls_leadingSecondaryTextContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_leadingSecondaryTextContentDescription;
      /** @attr name ls_leadingText        */
      public static final int OttoListItemComponent_ls_leadingText = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_leadingText;
      /** @attr name ls_leadingTextContentDescription        */
      public static final int OttoListItemComponent_ls_leadingTextContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_leadingTextContentDescription;
      /** @attr name ls_trailingIconContentDescription        */
      public static final int OttoListItemComponent_ls_trailingIconContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_trailingIconContentDescription;
      /** @attr name ls_trailingIconSrc        */
      public static final int OttoListItemComponent_ls_trailingIconSrc = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_trailingIconSrc;
      /** @attr name ls_trailingIconTint        */
      public static final int OttoListItemComponent_ls_trailingIconTint = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_trailingIconTint;
      /** @attr name ls_trailingPrimaryCustomLayout        */
      public static final int OttoListItemComponent_ls_trailingPrimaryCustomLayout = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_trailingPrimaryCustomLayout;
      /** @attr name ls_trailingPrimaryText        */
      public static final int OttoListItemComponent_ls_trailingPrimaryText = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_trailingPrimaryText;
      /** @attr name ls_trailingPrimaryTextAppearance        */
      public static final int OttoListItemComponent_ls_trailingPrimaryTextAppearance = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_trailingPrimaryTextAppearance;
      /** @attr name ls_trailingPrimaryTextContentDescription        */
      public static final int OttoListItemComponent_ls_trailingPrimaryTextContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_trailingPrimaryTextContentDescription;
      /** @attr name ls_trailingSecondaryCustomLayout        */
      public static final int OttoListItemComponent_ls_trailingSecondaryCustomLayout = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_trailingSecondaryCustomLayout;
      /** @attr name ls_trailingSecondaryText        */
      public static final int OttoListItemComponent_ls_trailingSecondaryText = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_trailingSecondaryText;
      /** @attr name ls_trailingSecondaryTextAppearance        */
      public static final int OttoListItemComponent_ls_trailingSecondaryTextAppearance = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_trailingSecondaryTextAppearance;
      /** @attr name ls_trailingSecondaryTextContentDescription        */
      public static final int OttoListItemComponent_ls_trailingSecondaryTextContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_trailingSecondaryTextContentDescription;
      /** @attr name ls_type        */
      public static final int OttoListItemComponent_ls_type = com.zalsavel.payments.android.ui.R.styleable.OttoListItemComponent_ls_type;
      public static final int[] OttoLoaderComponent = com.zalsavel.payments.android.ui.R.styleable.OttoLoaderComponent;
      /** @attr name loader_descriptionContentDescription        */
      public static final int OttoLoaderComponent_loader_descriptionContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoLoaderComponent_loader_descriptionContentDescription;
      /** @attr name loader_descriptionText        */
      public static final int OttoLoaderComponent_loader_descriptionText = com.zalsavel.payments.android.ui.R.styleable.OttoLoaderComponent_loader_descriptionText;
      /** @attr name loader_spinnerContentDescription        */
      public static final int OttoLoaderComponent_loader_spinnerContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoLoaderComponent_loader_spinnerContentDescription;
      /** @attr name loader_spinnerSize        */
      public static final int OttoLoaderComponent_loader_spinnerSize = com.zalsavel.payments.android.ui.R.styleable.OttoLoaderComponent_loader_spinnerSize;
      public static final int[] OttoMessageComponent = com.zalsavel.payments.android.ui.R.styleable.OttoMessageComponent;
      /** @attr name msg_descriptionContentDescription        */
      public static final int OttoMessageComponent_msg_descriptionContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoMessageComponent_msg_descriptionContentDescription;
      /** @attr name msg_descriptionText        */
      public static final int OttoMessageComponent_msg_descriptionText = com.zalsavel.payments.android.ui.R.styleable.OttoMessageComponent_msg_descriptionText;
      /** @attr name msg_leadingIconContentDescription        */
      public static final int OttoMessageComponent_msg_leadingIconContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoMessageComponent_msg_leadingIconContentDescription;
      /** @attr name msg_leadingIconSrc        */
      public static final int OttoMessageComponent_msg_leadingIconSrc = com.zalsavel.payments.android.ui.R.styleable.OttoMessageComponent_msg_leadingIconSrc;
      /** @attr name msg_leadingIconTint        */
      public static final int OttoMessageComponent_msg_leadingIconTint = com.zalsavel.payments.android.ui.R.styleable.OttoMessageComponent_msg_leadingIconTint;
      /** @attr name msg_style        */
      public static final int OttoMessageComponent_msg_style = com.zalsavel.payments.android.ui.R.styleable.OttoMessageComponent_msg_style;
      /** @attr name msg_titleContentDescription        */
      public static final int OttoMessageComponent_msg_titleContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoMessageComponent_msg_titleContentDescription;
      /** @attr name msg_titleText        */
      public static final int OttoMessageComponent_msg_titleText = com.zalsavel.payments.android.ui.R.styleable.OttoMessageComponent_msg_titleText;
      /** @attr name msg_trailingIconContentDescription        */
      public static final int OttoMessageComponent_msg_trailingIconContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoMessageComponent_msg_trailingIconContentDescription;
      /** @attr name msg_trailingIconSrc        */
      public static final int OttoMessageComponent_msg_trailingIconSrc = com.zalsavel.payments.android.ui.R.styleable.OttoMessageComponent_msg_trailingIconSrc;
      /** @attr name msg_trailingIconTint        */
      public static final int OttoMessageComponent_msg_trailingIconTint = com.zalsavel.payments.android.ui.R.styleable.OttoMessageComponent_msg_trailingIconTint;
      /** @attr name msg_type        */
      public static final int OttoMessageComponent_msg_type = com.zalsavel.payments.android.ui.R.styleable.OttoMessageComponent_msg_type;
      public static final int[] OttoPresentationAreaComponent = com.zalsavel.payments.android.ui.R.styleable.OttoPresentationAreaComponent;
      /** @attr name pa_styles        */
      public static final int OttoPresentationAreaComponent_pa_styles = com.zalsavel.payments.android.ui.R.styleable.OttoPresentationAreaComponent_pa_styles;
      public static final int[] OttoSectionHeaderComponent = com.zalsavel.payments.android.ui.R.styleable.OttoSectionHeaderComponent;
      /** @attr name sh_type        */
      public static final int OttoSectionHeaderComponent_sh_type = com.zalsavel.payments.android.ui.R.styleable.OttoSectionHeaderComponent_sh_type;
      public static final int[] OttoTotalAmountComponent = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent;
      /** @attr name ta_amountCurrencyPosition        */
      public static final int OttoTotalAmountComponent_ta_amountCurrencyPosition = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent_ta_amountCurrencyPosition;
      /** @attr name ta_amountCurrencySymbol        */
      public static final int OttoTotalAmountComponent_ta_amountCurrencySymbol = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent_ta_amountCurrencySymbol;
      /** @attr name ta_amountCurrencySymbolContentDescription        */
      public static final int OttoTotalAmountComponent_ta_amountCurrencySymbolContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent_ta_amountCurrencySymbolContentDescription;
      /** @attr name ta_amountSecondaryButtonTextBottom        */
      public static final int OttoTotalAmountComponent_ta_amountSecondaryButtonTextBottom = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent_ta_amountSecondaryButtonTextBottom;
      /** @attr name ta_amountSecondaryButtonTextBottomContentDescription        */
      public static final int OttoTotalAmountComponent_ta_amountSecondaryButtonTextBottomContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent_ta_amountSecondaryButtonTextBottomContentDescription;
      /** @attr name ta_amountSecondaryButtonTextTop        */
      public static final int OttoTotalAmountComponent_ta_amountSecondaryButtonTextTop = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent_ta_amountSecondaryButtonTextTop;
      /** @attr name ta_amountSecondaryButtonTextTopContentDescription        */
      public static final int OttoTotalAmountComponent_ta_amountSecondaryButtonTextTopContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent_ta_amountSecondaryButtonTextTopContentDescription;
      /** @attr name ta_amountSecondaryTextBottom        */
      public static final int OttoTotalAmountComponent_ta_amountSecondaryTextBottom = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent_ta_amountSecondaryTextBottom;
      /** @attr name ta_amountSecondaryTextBottomContentDescription        */
      public static final int OttoTotalAmountComponent_ta_amountSecondaryTextBottomContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent_ta_amountSecondaryTextBottomContentDescription;
      /** @attr name ta_amountSecondaryTextTop        */
      public static final int OttoTotalAmountComponent_ta_amountSecondaryTextTop = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent_ta_amountSecondaryTextTop;
      /** @attr name ta_amountSecondaryTextTopContentDescription        */
      public static final int OttoTotalAmountComponent_ta_amountSecondaryTextTopContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent_ta_amountSecondaryTextTopContentDescription;
      /** @attr name ta_amountSecondaryViewBottom        */
      public static final int OttoTotalAmountComponent_ta_amountSecondaryViewBottom = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent_ta_amountSecondaryViewBottom;
      /** @attr name ta_amountSecondaryViewTop        */
      public static final int OttoTotalAmountComponent_ta_amountSecondaryViewTop = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent_ta_amountSecondaryViewTop;
      /** @attr name ta_amountType        */
      public static final int OttoTotalAmountComponent_ta_amountType = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent_ta_amountType;
      /** @attr name ta_amountValue        */
      public static final int OttoTotalAmountComponent_ta_amountValue = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent_ta_amountValue;
      /** @attr name ta_amountValueContentDescription        */
      public static final int OttoTotalAmountComponent_ta_amountValueContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent_ta_amountValueContentDescription;
      /** @attr name ta_backButtonContentDescription        */
      public static final int OttoTotalAmountComponent_ta_backButtonContentDescription = com.zalsavel.payments.android.ui.R.styleable.OttoTotalAmountComponent_ta_backButtonContentDescription;
      public static final int[] PopupWindow = com.zalsavel.payments.android.ui.R.styleable.PopupWindow;
      /** @attr name android:popupBackground        */
      public static final int PopupWindow_android_popupBackground = com.zalsavel.payments.android.ui.R.styleable.PopupWindow_android_popupBackground;
      /** @attr name android:popupAnimationStyle        */
      public static final int PopupWindow_android_popupAnimationStyle = com.zalsavel.payments.android.ui.R.styleable.PopupWindow_android_popupAnimationStyle;
      /** @attr name overlapAnchor        */
      public static final int PopupWindow_overlapAnchor = com.zalsavel.payments.android.ui.R.styleable.PopupWindow_overlapAnchor;
      public static final int[] PopupWindowBackgroundState = com.zalsavel.payments.android.ui.R.styleable.PopupWindowBackgroundState;
      /** @attr name state_above_anchor        */
      public static final int PopupWindowBackgroundState_state_above_anchor = com.zalsavel.payments.android.ui.R.styleable.PopupWindowBackgroundState_state_above_anchor;
      public static final int[] RecycleListView = com.zalsavel.payments.android.ui.R.styleable.RecycleListView;
      /** @attr name paddingBottomNoButtons        */
      public static final int RecycleListView_paddingBottomNoButtons = com.zalsavel.payments.android.ui.R.styleable.RecycleListView_paddingBottomNoButtons;
      /** @attr name paddingTopNoTitle        */
      public static final int RecycleListView_paddingTopNoTitle = com.zalsavel.payments.android.ui.R.styleable.RecycleListView_paddingTopNoTitle;
      public static final int[] RecyclerView = com.zalsavel.payments.android.ui.R.styleable.RecyclerView;
      /** @attr name android:clipToPadding        */
      public static final int RecyclerView_android_clipToPadding = com.zalsavel.payments.android.ui.R.styleable.RecyclerView_android_clipToPadding;
      /** @attr name android:descendantFocusability        */
      public static final int RecyclerView_android_descendantFocusability = com.zalsavel.payments.android.ui.R.styleable.RecyclerView_android_descendantFocusability;
      /** @attr name android:orientation        */
      public static final int RecyclerView_android_orientation = com.zalsavel.payments.android.ui.R.styleable.RecyclerView_android_orientation;
      /** @attr name fastScrollEnabled        */
      public static final int RecyclerView_fastScrollEnabled = com.zalsavel.payments.android.ui.R.styleable.RecyclerView_fastScrollEnabled;
      /** @attr name fastScrollHorizontalThumbDrawable        */
      public static final int RecyclerView_fastScrollHorizontalThumbDrawable = com.zalsavel.payments.android.ui.R.styleable.RecyclerView_fastScrollHorizontalThumbDrawable;
      /** @attr name fastScrollHorizontalTrackDrawable        */
      public static final int RecyclerView_fastScrollHorizontalTrackDrawable = com.zalsavel.payments.android.ui.R.styleable.RecyclerView_fastScrollHorizontalTrackDrawable;
      /** @attr name fastScrollVerticalThumbDrawable        */
      public static final int RecyclerView_fastScrollVerticalThumbDrawable = com.zalsavel.payments.android.ui.R.styleable.RecyclerView_fastScrollVerticalThumbDrawable;
      /** @attr name fastScrollVerticalTrackDrawable        */
      public static final int RecyclerView_fastScrollVerticalTrackDrawable = com.zalsavel.payments.android.ui.R.styleable.RecyclerView_fastScrollVerticalTrackDrawable;
      /** @attr name layoutManager        */
      public static final int RecyclerView_layoutManager = com.zalsavel.payments.android.ui.R.styleable.RecyclerView_layoutManager;
      /** @attr name reverseLayout        */
      public static final int RecyclerView_reverseLayout = com.zalsavel.payments.android.ui.R.styleable.RecyclerView_reverseLayout;
      /** @attr name spanCount        */
      public static final int RecyclerView_spanCount = com.zalsavel.payments.android.ui.R.styleable.RecyclerView_spanCount;
      /** @attr name stackFromEnd        */
      public static final int RecyclerView_stackFromEnd = com.zalsavel.payments.android.ui.R.styleable.RecyclerView_stackFromEnd;
      public static final int[] Scale = com.zalsavel.payments.android.ui.R.styleable.Scale;
      /** @attr name endScale        */
      public static final int Scale_endScale = com.zalsavel.payments.android.ui.R.styleable.Scale_endScale;
      /** @attr name startScale        */
      public static final int Scale_startScale = com.zalsavel.payments.android.ui.R.styleable.Scale_startScale;
      public static final int[] ScrimInsetsFrameLayout = com.zalsavel.payments.android.ui.R.styleable.ScrimInsetsFrameLayout;
      /** @attr name android:itemIconDisabledAlpha        */
      public static final int MenuView_android_itemIconDisabledAlpha = com.zalsavel.payments.android.ui.R.styleable.MenuView_android_itemIconDisabledAlpha;
      /** @attr name android:itemTextAppearance        */
      public static final int MenuView_android_itemTextAppearance = com.zalsavel.payments.android.ui.R.styleable.MenuView_android_itemTextAppearance;
      /** @attr name android:verticalDivider        */
      public static final int MenuView_android_verticalDivider = com.zalsavel.payments.android.ui.R.styleable.MenuView_android_verticalDivider;
      /** @attr name android:windowAnimationStyle        */
      public static final int MenuView_android_windowAnimationStyle = com.zalsavel.payments.android.ui.R.styleable.MenuView_android_windowAnimationStyle;
      /** @attr name preserveIconSpacing        */
      public static final int MenuView_preserveIconSpacing = com.zalsavel.payments.android.ui.R.styleable.MenuView_preserveIconSpacing;
      /** @attr name subMenuArrow        */
      public static final int MenuView_subMenuArrow = com.zalsavel.payments.android.ui.R.styleable.MenuView_subMenuArrow;
  }
}
