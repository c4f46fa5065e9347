package com.zalsavel.payments.android.payment;

public final class R {

    private R() {
    }

    public static final class drawable {

        public static final int card_reader_datecs_touch = 2131231888;
        public static final int card_reader_datecs_v1 = 2131231889;
        public static final int card_reader_datecs_v2_black = 2131231890;
        public static final int card_reader_datecs_v2_ocean = 2131231891;
        public static final int card_reader_datecs_v2_white = 2131231893;
        public static final int card_reader_miura_m10 = 2131231894;
        public static final int card_reader_miura_m6 = 2131231897;
        public static final int reader_update_notification_icon = 2131233080;
        public static final int reader_update_notification_icon_1 = 2131233081;
        public static final int reader_update_notification_icon_10 = 2131233082;
        public static final int reader_update_notification_icon_11 = 2131233083;
        public static final int reader_update_notification_icon_12 = 2131233084;
        public static final int reader_update_notification_icon_13 = 2131233085;
        public static final int reader_update_notification_icon_14 = 2131233086;
        public static final int reader_update_notification_icon_15 = 2131233087;
        public static final int reader_update_notification_icon_16 = 2131233088;
        public static final int reader_update_notification_icon_17 = 2131233089;
        public static final int reader_update_notification_icon_18 = 2131233090;
        public static final int reader_update_notification_icon_19 = 2131233091;
        public static final int reader_update_notification_icon_2 = 2131233092;
        public static final int reader_update_notification_icon_20 = 2131233093;
        public static final int reader_update_notification_icon_21 = 2131233094;
        public static final int reader_update_notification_icon_22 = 2131233095;
        public static final int reader_update_notification_icon_3 = 2131233096;
        public static final int reader_update_notification_icon_4 = 2131233097;
        public static final int reader_update_notification_icon_5 = 2131233098;
        public static final int reader_update_notification_icon_6 = 2131233099;
        public static final int reader_update_notification_icon_7 = 2131233100;
        public static final int reader_update_notification_icon_8 = 2131233101;
        public static final int reader_update_notification_icon_9 = 2131233102;

        private drawable() {
        }
    }

    public static final class string {

        public static final int already_refunded = 2131951728;
        public static final int amount_too_high_message = 2131951731;
        public static final int amount_too_high_title = 2131951732;
        public static final int amount_too_low_message = 2131951733;
        public static final int amount_too_low_title = 2131951734;
        public static final int card_blocked_text = 2131951807;
        public static final int card_invalid_text = 2131951808;
        public static final int card_not_read_text = 2131951809;
        public static final int card_payment_try_again_text = 2131951810;
        public static final int card_payment_try_again_title = 2131951811;
        public static final int card_reader_authorizing = 2131951812;
        public static final int card_reader_connection_type_bt = 2131951813;
        public static final int card_reader_datecs_V1 = 2131951814;
        public static final int card_reader_datecs_V2 = 2131951815;
        public static final int card_reader_datecs_touch_V1 = 2131951816;
        public static final int card_reader_miura = 2131951817;
        public static final int card_reader_miura_contactless = 2131951818;
        public static final int card_reader_reading_card = 2131951819;
        public static final int card_unknown_error_text = 2131951820;
        public static final int datecs_application_selection_more = 2131951906;
        public static final int datecs_chip_not_read = 2131951907;
        public static final int datecs_enter_pin = 2131951908;
        public static final int datecs_enter_pin_last_attempt_text = 2131951909;
        public static final int datecs_incorrect_pin_text = 2131951910;
        public static final int erroneous_swipe_data_text = 2131951953;
        public static final int erroneous_swipe_data_title = 2131951954;
        public static final int gratuity_extra_over_limit_body = 2131952138;
        public static final int gratuity_over_limit_title = 2131952139;
        public static final int gratuity_total_over_limit_body = 2131952140;
        public static final int gratuity_under_limit_body = 2131952141;
        public static final int gratuity_under_limit_title = 2131952142;
        public static final int instalments_not_eligibile = 2131952206;
        public static final int miura_reader_injecting_key = 2131952302;
        public static final int no_internet_connection_error = 2131952362;
        public static final int payment_declined_text = 2131952559;
        public static final int payment_declined_title = 2131952560;
        public static final int payment_failed_invalid_date_or_time = 2131952565;
        public static final int payment_limit_reached_text = 2131952569;
        public static final int payment_limit_reached_title = 2131952570;
        public static final int payment_not_accepted_text = 2131952572;
        public static final int payment_not_accepted_title = 2131952573;
        public static final int payment_outside_country_text = 2131952574;
        public static final int payment_outside_country_title = 2131952575;
        public static final int payment_processing_error_text = 2131952576;
        public static final int payment_processing_error_title = 2131952577;
        public static final int payment_sender_limit_reached_text = 2131952582;
        public static final int payment_unknown_error_text = 2131952586;
        public static final int payment_unsupported_reader_software = 2131952587;
        public static final int please_wait = 2131952618;
        public static final int processing_payment = 2131952637;
        public static final int purchase_canceled = 2131952644;
        public static final int purchase_canceled_description = 2131952645;
        public static final int reader_configuration_failed = 2131952660;
        public static final int reader_configuration_network_error = 2131952661;
        public static final int reader_display_card_ok = 2131952662;
        public static final int reader_display_card_read = 2131952663;
        public static final int reader_display_idle_mode = 2131952664;
        public static final int reader_display_purchase_aborted = 2131952665;
        public static final int reader_display_purchase_approved = 2131952666;
        public static final int reader_display_purchase_approved_no_card = 2131952667;
        public static final int reader_display_reading_card = 2131952668;
        public static final int reader_display_signature = 2131952669;
        public static final int reader_display_updating = 2131952670;
        public static final int reader_receipt_thank_you = 2131952671;
        public static final int reader_update_done_title = 2131952672;
        public static final int reader_update_notification_description_done = 2131952674;
        public static final int reader_update_notification_info_channel = 2131952675;
        public static final int reader_update_notification_percentage = 2131952676;
        public static final int reader_update_notification_reader_restarting = 2131952677;
        public static final int reader_update_notification_title_progress = 2131952678;
        public static final int refund_amount_exceed_original_amount = 2131952698;
        public static final int refund_date_expired = 2131952699;
        public static final int refund_failed = 2131952700;
        public static final int refund_insufficient_funds = 2131952701;
        public static final int refund_not_allowed = 2131952702;
        public static final int refund_not_approved_by_acquirer = 2131952703;
        public static final int refund_only_full_amout_allowed = 2131952704;
        public static final int refund_transaction_not_found = 2131952705;
        public static final int refund_unknown_error = 2131952706;
        public static final int refund_wrong_password = 2131952707;
        public static final int refunds_failure_already_refunded = 2131952713;
        public static final int refunds_failure_amount_too_high = 2131952714;
        public static final int refunds_failure_expired = 2131952715;
        public static final int refunds_failure_generic = 2131952716;
        public static final int refunds_failure_insufficient_funds = 2131952717;
        public static final int refunds_failure_not_authorized = 2131952718;
        public static final int refunds_failure_not_found = 2131952719;
        public static final int refunds_failure_partial_not_supported = 2131952720;
        public static final int swipe_denied_use_chip = 2131953136;
        public static final int technical_error_abort_description = 2131953161;
        public static final int technical_error_abort_message = 2131953162;
        public static final int technical_error_abort_title = 2131953163;
        public static final int verify_your_account_message = 2131953275;
        public static final int verify_your_bank_account_title = 2131953276;

        private string() {
        }
    }

    public static final class style {

        public static final int ZalsaVel_Theme_Transparent = 2132017463;

        private style() {
        }
    }

    public static final class xml {

        public static final int dynamic_translations = 2132213762;

        private xml() {
        }
    }

}
