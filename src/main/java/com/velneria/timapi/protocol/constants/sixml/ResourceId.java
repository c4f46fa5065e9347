/*
 * Translates in both directions between the library's ResourceId enum constants and the integer
 * resource ids of the SIXML protocol. A static initializer fills two lookup tables once, when the
 * class is first initialized: one keyed by enum constant for outgoing values and one keyed by
 * protocol integer for incoming values. The class cannot be instantiated, and its three static
 * convert methods only read those tables and never change them. Each table is written out by hand,
 * so a pair added, removed or renumbered in one has to be mirrored in the other, or a round trip
 * through both convert overloads no longer returns the starting value.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides an internal database which handles the resource ids of the SIXML protocol and the
 * values of the enum ResourceId and converts between the protocol ids and the corresponding ResourceId.
 */
public final class ResourceId
{
    // This map stores the values of the ResourceId-enum (key) and the resource ids of the protocol (value)
    private static final Map<com.velneria.timapi.constants.ResourceId, Integer> timApi2Protocol;

    // This map stores the resource ids of the protocol (key) and the values of the ResourceId-enum (value)
    private static final Map<Integer, com.velneria.timapi.constants.ResourceId> protocol2TimApi;

    /**
     * The JVM runs this block exactly once, during class initialization and before any static
     * method of the class can execute, so every lookup sees both tables fully populated. Nothing
     * outside this block writes to either map afterwards. The forward table is filled first and
     * the reverse table second. The ids come in ascending runs with gaps between them, for example
     * 100 to 133 followed directly by 601, so an id inside a gap, such as 134 or 600, has no entry
     * in either direction.
     */
    static
    {
        // Initialize.
        timApi2Protocol = new HashMap<com.velneria.timapi.constants.ResourceId, Integer>();

        // One boxed Integer variable is reused for every forward entry. put keeps the Integer it
        // was handed, and reassigning the variable afterwards only points the local at another
        // Integer, so entries already stored keep the id they were given.
        Integer tmpId;

        // The first run covers ids 100 through 133 without gaps, from ENTER_MILEAGE at 100 to
        // PETROL_TANKCODE_INCORRECT at 133. For example, convert(ENTER_MILEAGE) finds 100 here and
        // returns it as a primitive int.
        tmpId = 100;
        // HashMap.put replaces silently on a repeated key, so listing the same enum constant twice
        // would keep only the later id. Two constants sharing one id would both be kept here but
        // would collide in the reverse table, where the later put wins. Each constant and each id
        // therefore appears exactly once in these blocks.
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.ENTER_MILEAGE, tmpId);

        tmpId = 101;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.ENTER_CAR_NUMBER, tmpId);

        tmpId = 102;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.ENTER_DRIVER_CODE, tmpId);

        tmpId = 103;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.ENTER_FLEET_ID, tmpId);

        tmpId = 104;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.SELECT_PUMP, tmpId);

        tmpId = 105;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.SELECT_WASHING_STATION, tmpId);

        tmpId = 106;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.SELECT_PROGRAM, tmpId);

        tmpId = 107;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.SELECT_PRODUCT, tmpId);

        tmpId = 108;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.LOAD_CARD, tmpId);

        tmpId = 109;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.READ_CODE, tmpId);

        tmpId = 110;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.CHECK_CODE, tmpId);

        tmpId = 111;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.ENTER_ADDITIONAL_INFORMATION, tmpId);

        tmpId = 112;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.ENTER_COST_CENTER, tmpId);

        tmpId = 113;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.ENTER_EMPLOYEE_NUMBER, tmpId);

        tmpId = 114;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.ENTER_LICENSE_PLATE, tmpId);

        tmpId = 115;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.ENTER_PROJECT_NUMBER, tmpId);

        tmpId = 116;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PRINT_RECEIPT, tmpId);

        tmpId = 117;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_REMOVE_CARD, tmpId);

        tmpId = 118;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_OUT_OF_ORDER, tmpId);

        tmpId = 119;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_INVALID_ENTRY, tmpId);

        tmpId = 120;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_REFUEL_AT_PUMP, tmpId);

        tmpId = 121;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_SEE_OTHER_SCREEN, tmpId);

        tmpId = 122;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PLEASE_REFUEL, tmpId);

        tmpId = 123;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PLEASE_REFUEL_FOR_AMT, tmpId);

        tmpId = 124;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_INSERT_CARD, tmpId);

        tmpId = 125;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PLEASE_WAIT, tmpId);

        tmpId = 126;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_LAST_CODE_TRY, tmpId);

        tmpId = 127;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CODE_TRIES_LEFT, tmpId);

        tmpId = 128;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_NO_CODE_TRIES_LEFT, tmpId);

        tmpId = 129;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CODE_INCORRECT, tmpId);

        tmpId = 130;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_LAST_TANKCODE_TRY, tmpId);

        tmpId = 131;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_TANKCODE_TRIES_LEFT, tmpId);

        tmpId = 132;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_NO_TANKCODE_TRIES_LEFT, tmpId);

        // PETROL_PLEASE_WAIT gets 125 and is a different constant from PLEASE_WAIT at 1006 and
        // COMMON_PLEASE_WAIT at 3001. Each constant keeps its own id, so the reverse lookup can
        // tell them apart.
        tmpId = 133;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_TANKCODE_INCORRECT, tmpId);

        // The PETROL_CARD_ constants start a new run at 601 that ends at 620. Nothing from 134 to
        // 600 is mapped, so convert(400) and convertIfValid(400) both return null.
        tmpId = 601;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_INVERTED, tmpId);

        tmpId = 602;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_OUT_OF_ORDER, tmpId);

        tmpId = 603;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_NOT_AUTHORISED, tmpId);

        tmpId = 604;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_UNKNOWN, tmpId);

        tmpId = 605;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_EXPIRED, tmpId);

        tmpId = 606;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_BLOCKED, tmpId);

        tmpId = 607;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_REFUSED, tmpId);

        tmpId = 608;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_REFUSED_BY_HOST, tmpId);

        tmpId = 609;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_TRX_IN_PROGRESS, tmpId);

        tmpId = 610;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_WITHOUT_PAYMENT_FUNCTION, tmpId);

        tmpId = 611;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_OPERATION_ABORTED, tmpId);

        tmpId = 612;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_PRODUCT_NOT_ALLOWED, tmpId);

        tmpId = 613;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_PRODUCT_NOT_AVAILABLE, tmpId);

        tmpId = 614;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_AMOUNT_TOO_LOW, tmpId);

        tmpId = 615;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_TRANSCTION_STILL_IN_PROGRESS, tmpId);

        tmpId = 616;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_LIMIT_REACHED, tmpId);

        tmpId = 617;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_PERSONALISATION_CARD, tmpId);

        tmpId = 618;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_DUAL_CARD_SYSTEM, tmpId);

        tmpId = 619;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_INSERT_SECOND_CARD, tmpId);

        // This is a single put whose first argument is too long for one line; the id is still 620,
        // the last of the PETROL_CARD_ run.
        tmpId = 620;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_CARD_DUAL_CARD_SYSTEM_INSERT_SECOND_CARD,
                tmpId);

        // The PETROL_PUMP_ constants take 651 to 657, leaving 621 to 650 unmapped. For example,
        // PETROL_PUMP_REFUELING_IN_PROGRESS converts to 654 and 654 converts back to it.
        tmpId = 651;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PUMP_NOT_AVAILABLE, tmpId);

        tmpId = 652;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PUMP_NO_PUMP_FREE, tmpId);

        tmpId = 653;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PUMP_STOPPED_REFUELING, tmpId);

        tmpId = 654;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PUMP_REFUELING_IN_PROGRESS, tmpId);

        tmpId = 655;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PUMP_PRODUCT_NOT_AVAILABLE, tmpId);

        tmpId = 656;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PUMP_REFUELING_ABORTED, tmpId);

        tmpId = 657;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PUMP_PRESS_OK, tmpId);

        // The three PETROL_WELCOME constants take 701 to 703, and 658 to 700 stay unmapped.
        tmpId = 701;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_WELCOME_CLOSED, tmpId);

        tmpId = 702;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_WELCOME, tmpId);

        tmpId = 703;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_WELCOME_SHOP_OPEN, tmpId);

        // The PETROL_BANKNOTE_ constants take 751 to 758. The constant names must match the enum
        // exactly as declared, otherwise this class does not compile.
        tmpId = 751;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_BANKNOTE_INSERT_BANKNOTE, tmpId);

        tmpId = 752;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_BANKNOTE_CREDIT_AMOUNT_PAYBACK, tmpId);

        tmpId = 753;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_BANKNOTE_CREDIT_AMOUNT_INSERT_BANKNOTE, tmpId);

        tmpId = 754;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_BANKNOTE_NO_CREDIT, tmpId);

        tmpId = 755;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_BANKNOTE_OR_CARDS, tmpId);

        tmpId = 756;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_BANKNOTE_ONLY, tmpId);

        tmpId = 757;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_BANKNOTE_CARDS_ONLY, tmpId);

        tmpId = 758;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_BANKNOTE_CREDIT_AMOUNT_PUMP_PRESS_OK, tmpId);

        // The payment-related PETROL_ constants take 801 to 805, including the two whose names
        // begin with PETROL_PAYMEN_.
        tmpId = 801;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PAYMENT_IN_SHOP, tmpId);

        tmpId = 802;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PAYMENT_IN_SHOP_PRESS_BTN, tmpId);

        tmpId = 803;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PAYMENT_AT_PUMP_PRESS_BTN, tmpId);

        tmpId = 804;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PAYMEN_SELECT_SHOP_PUMPT, tmpId);

        tmpId = 805;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PAYMEN_SEE_OTHER_DISPLAY, tmpId);

        // The PETROL_PRINT_ constants that follow the earlier PETROL_PRINT_RECEIPT take their own
        // run, 851 to 854, while PETROL_PRINT_RECEIPT itself stays at 116.
        tmpId = 851;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PRINT_RECEIPT_NOT_AVAILABLE, tmpId);

        tmpId = 852;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PRINT_PRESS_KEY_FOR_SAFE_RECEIPT, tmpId);

        tmpId = 853;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PRINT_OUT_OF_ORDER, tmpId);

        tmpId = 854;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_PRINT_RECEIPT_IN_PRINT, tmpId);

        // The PETROL_VAS constants take 901 to 914, the longest run after the first one and the
        // one starting at 1000.
        tmpId = 901;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_VAS, tmpId);

        tmpId = 902;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_VAS_AMOUNT_CHECKING_SCANCODE, tmpId);

        tmpId = 903;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_VAS_WAIT_CHECKING_SCANCODE, tmpId);

        tmpId = 904;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_VAS_VOUCHER_USED_UP, tmpId);

        tmpId = 905;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_VAS_VOUCHER_INVALID_BLOCKED, tmpId);

        tmpId = 906;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_VAS_VOUCHER_EXPIRED, tmpId);

        tmpId = 907;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_VAS_VOUCHER_CANNOT_BE_EVALUATED, tmpId);

        tmpId = 908;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_VAS_CUMULUS_SCANNED, tmpId);

        tmpId = 909;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_VAS_DISCOUNT_BON_SCANNED, tmpId);

        tmpId = 910;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_VAS_ENTER_SCANCODE, tmpId);

        tmpId = 911;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_VAS_DISCOUNT_VOUCHER_NOT_ACTIVE, tmpId);

        tmpId = 912;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_VAS_CLUBSMART_SCANNED, tmpId);

        tmpId = 913;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_VAS_GIFTCARD_ALREADY_ACTIVE, tmpId);

        tmpId = 914;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_VAS_GIFTCARD_NOT_POSSIBLE, tmpId);

        // The PETROL_MAINTENANCE_ constants take 951 to 955, and ids from 956 to 999 are unmapped.
        tmpId = 951;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_MAINTENANCE_SERVICE_REQUIRED, tmpId);

        tmpId = 952;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_MAINTENANCE_TECHNICAL_PROBLEM, tmpId);

        tmpId = 953;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_MAINTENANCE_DOOR_OPEN, tmpId);

        tmpId = 954;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_MAINTENANCE_COMM_FAILURE, tmpId);

        tmpId = 955;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PETROL_MAINTENANCE_HOST_OUT_OF_ORDER, tmpId);

        // The run from 1000 to 1018 has no gaps and mixes constants without a PETROL_ prefix, such
        // as the phone-number constants, PLEASE_WAIT and PIN_ENTRY. For example,
        // convert(PIN_ENTRY) gives 1018.
        tmpId = 1000;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.NO_RECHARGE_CARD, tmpId);

        tmpId = 1001;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.SHOW_PHONE_NUMBER_WITH_AMOUNT, tmpId);

        tmpId = 1002;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.ENTER_PHONE_OR_PREPAID_NUMBER, tmpId);

        tmpId = 1003;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PHONE_NUMBER_TOO_LONG, tmpId);

        tmpId = 1004;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PHONE_NUMBER_TOO_SHORT, tmpId);

        tmpId = 1005;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.ENTER_PHONE_NUMBER, tmpId);

        tmpId = 1006;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PLEASE_WAIT, tmpId);

        tmpId = 1007;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PROCESSING_DECLINED, tmpId);

        tmpId = 1008;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PROCESSING_OK, tmpId);

        tmpId = 1009;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.REGISTER_CARD, tmpId);

        tmpId = 1010;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.WELCOME_CARD, tmpId);

        tmpId = 1011;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.SHOW_PHONE_NUMBER, tmpId);

        tmpId = 1012;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.INTER_ACCOUNT_TRANSFER, tmpId);

        tmpId = 1013;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.INTER_ACCOUNT_TRANSFER_CONFIRMATION, tmpId);

        tmpId = 1014;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.DISBURSEMENT_FROM_ACCOUNT, tmpId);

        tmpId = 1015;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.DEPOSIT_OWN_ACCOUNT, tmpId);

        tmpId = 1016;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.EMPTY_DIALOG, tmpId);

        tmpId = 1017;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PACKET_ACKNOWLEDGEMENT, tmpId);

        tmpId = 1018;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.PIN_ENTRY, tmpId);

        // The BANKING_ constants take 1100 to 1105, leaving 1019 to 1099 unmapped.
        tmpId = 1100;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.BANKING_INSERT_CARD, tmpId);

        tmpId = 1101;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.BANKING_PIN_CHECK, tmpId);

        tmpId = 1102;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.BANKING_SHOW_SALDO, tmpId);

        tmpId = 1103;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.BANKING_CONFIRM_AMOUNT, tmpId);

        tmpId = 1104;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.BANKING_REMOVE_CARD, tmpId);

        tmpId = 1105;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.BANKING_WELCOME, tmpId);

        // The COMMON_ constants take 3000 to 3005 after a gap from 1106 to 2999. 3005 is the
        // largest id in either table.
        tmpId = 3000;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.COMMON_REGULAR, tmpId);

        tmpId = 3001;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.COMMON_PLEASE_WAIT, tmpId);

        tmpId = 3002;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.COMMON_DATA_SAVED, tmpId);

        tmpId = 3003;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.COMMON_CARD_INITIALIZED, tmpId);

        tmpId = 3004;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.COMMON_CARD_DEINITIALIZED, tmpId);

        tmpId = 3005;
        timApi2Protocol.put(com.velneria.timapi.constants.ResourceId.COMMON_REMOVE_CARD, tmpId);

        // The reverse table is built only after the forward table is complete. It repeats the same
        // pairs with key and value swapped, in the same order, instead of being derived by
        // iterating timApi2Protocol. An id listed only here lets convert(int) return a constant
        // that convert(enum) cannot turn back into a number. A constant listed only in the forward
        // block makes its id come back as null from the reverse lookups.
        protocol2TimApi = new HashMap<Integer, com.velneria.timapi.constants.ResourceId>();

        // Keys are int literals autoboxed to Integer. Lookups autobox or receive an Integer too,
        // and Integer equality and hashing go by numeric value, so a caller's 100 finds this entry
        // whatever Integer object it arrives in.
        protocol2TimApi.put(100, com.velneria.timapi.constants.ResourceId.ENTER_MILEAGE);
        protocol2TimApi.put(101, com.velneria.timapi.constants.ResourceId.ENTER_CAR_NUMBER);
        protocol2TimApi.put(102, com.velneria.timapi.constants.ResourceId.ENTER_DRIVER_CODE);
        protocol2TimApi.put(103, com.velneria.timapi.constants.ResourceId.ENTER_FLEET_ID);
        protocol2TimApi.put(104, com.velneria.timapi.constants.ResourceId.SELECT_PUMP);
        protocol2TimApi.put(105, com.velneria.timapi.constants.ResourceId.SELECT_WASHING_STATION);
        protocol2TimApi.put(106, com.velneria.timapi.constants.ResourceId.SELECT_PROGRAM);
        protocol2TimApi.put(107, com.velneria.timapi.constants.ResourceId.SELECT_PRODUCT);
        protocol2TimApi.put(108, com.velneria.timapi.constants.ResourceId.LOAD_CARD);
        protocol2TimApi.put(109, com.velneria.timapi.constants.ResourceId.READ_CODE);
        protocol2TimApi.put(110, com.velneria.timapi.constants.ResourceId.CHECK_CODE);
        protocol2TimApi.put(111, com.velneria.timapi.constants.ResourceId.ENTER_ADDITIONAL_INFORMATION);
        protocol2TimApi.put(112, com.velneria.timapi.constants.ResourceId.ENTER_COST_CENTER);
        protocol2TimApi.put(113, com.velneria.timapi.constants.ResourceId.ENTER_EMPLOYEE_NUMBER);
        protocol2TimApi.put(114, com.velneria.timapi.constants.ResourceId.ENTER_LICENSE_PLATE);
        protocol2TimApi.put(115, com.velneria.timapi.constants.ResourceId.ENTER_PROJECT_NUMBER);
        protocol2TimApi.put(116, com.velneria.timapi.constants.ResourceId.PETROL_PRINT_RECEIPT);
        protocol2TimApi.put(117, com.velneria.timapi.constants.ResourceId.PETROL_REMOVE_CARD);
        protocol2TimApi.put(118, com.velneria.timapi.constants.ResourceId.PETROL_OUT_OF_ORDER);
        protocol2TimApi.put(119, com.velneria.timapi.constants.ResourceId.PETROL_INVALID_ENTRY);
        protocol2TimApi.put(120, com.velneria.timapi.constants.ResourceId.PETROL_REFUEL_AT_PUMP);
        protocol2TimApi.put(121, com.velneria.timapi.constants.ResourceId.PETROL_SEE_OTHER_SCREEN);
        protocol2TimApi.put(122, com.velneria.timapi.constants.ResourceId.PETROL_PLEASE_REFUEL);
        protocol2TimApi.put(123, com.velneria.timapi.constants.ResourceId.PETROL_PLEASE_REFUEL_FOR_AMT);
        protocol2TimApi.put(124, com.velneria.timapi.constants.ResourceId.PETROL_INSERT_CARD);
        protocol2TimApi.put(125, com.velneria.timapi.constants.ResourceId.PETROL_PLEASE_WAIT);
        protocol2TimApi.put(126, com.velneria.timapi.constants.ResourceId.PETROL_LAST_CODE_TRY);
        protocol2TimApi.put(127, com.velneria.timapi.constants.ResourceId.PETROL_CODE_TRIES_LEFT);
        protocol2TimApi.put(128, com.velneria.timapi.constants.ResourceId.PETROL_NO_CODE_TRIES_LEFT);
        protocol2TimApi.put(129, com.velneria.timapi.constants.ResourceId.PETROL_CODE_INCORRECT);
        protocol2TimApi.put(130, com.velneria.timapi.constants.ResourceId.PETROL_LAST_TANKCODE_TRY);
        protocol2TimApi.put(131, com.velneria.timapi.constants.ResourceId.PETROL_TANKCODE_TRIES_LEFT);
        protocol2TimApi.put(132, com.velneria.timapi.constants.ResourceId.PETROL_NO_TANKCODE_TRIES_LEFT);
        // 133 is the last key of the first run. A lookup of 134 misses, because the next key is
        // 601.
        protocol2TimApi.put(133, com.velneria.timapi.constants.ResourceId.PETROL_TANKCODE_INCORRECT);
        // The PETROL_CARD_ ids 601 to 620 mirror the forward run. For example, convert(605)
        // returns PETROL_CARD_EXPIRED, and convert(PETROL_CARD_EXPIRED) returns 605 again.
        protocol2TimApi.put(601, com.velneria.timapi.constants.ResourceId.PETROL_CARD_INVERTED);
        protocol2TimApi.put(602, com.velneria.timapi.constants.ResourceId.PETROL_CARD_OUT_OF_ORDER);
        protocol2TimApi.put(603, com.velneria.timapi.constants.ResourceId.PETROL_CARD_NOT_AUTHORISED);
        protocol2TimApi.put(604, com.velneria.timapi.constants.ResourceId.PETROL_CARD_UNKNOWN);
        protocol2TimApi.put(605, com.velneria.timapi.constants.ResourceId.PETROL_CARD_EXPIRED);
        protocol2TimApi.put(606, com.velneria.timapi.constants.ResourceId.PETROL_CARD_BLOCKED);
        protocol2TimApi.put(607, com.velneria.timapi.constants.ResourceId.PETROL_CARD_REFUSED);
        protocol2TimApi.put(608, com.velneria.timapi.constants.ResourceId.PETROL_CARD_REFUSED_BY_HOST);
        protocol2TimApi.put(609, com.velneria.timapi.constants.ResourceId.PETROL_CARD_TRX_IN_PROGRESS);
        protocol2TimApi.put(610, com.velneria.timapi.constants.ResourceId.PETROL_CARD_WITHOUT_PAYMENT_FUNCTION);
        protocol2TimApi.put(611, com.velneria.timapi.constants.ResourceId.PETROL_CARD_OPERATION_ABORTED);
        protocol2TimApi.put(612, com.velneria.timapi.constants.ResourceId.PETROL_CARD_PRODUCT_NOT_ALLOWED);
        protocol2TimApi.put(613, com.velneria.timapi.constants.ResourceId.PETROL_CARD_PRODUCT_NOT_AVAILABLE);
        protocol2TimApi.put(614, com.velneria.timapi.constants.ResourceId.PETROL_CARD_AMOUNT_TOO_LOW);
        protocol2TimApi.put(615, com.velneria.timapi.constants.ResourceId.PETROL_CARD_TRANSCTION_STILL_IN_PROGRESS);
        protocol2TimApi.put(616, com.velneria.timapi.constants.ResourceId.PETROL_CARD_LIMIT_REACHED);
        protocol2TimApi.put(617, com.velneria.timapi.constants.ResourceId.PETROL_CARD_PERSONALISATION_CARD);
        protocol2TimApi.put(618, com.velneria.timapi.constants.ResourceId.PETROL_CARD_DUAL_CARD_SYSTEM);
        protocol2TimApi.put(619, com.velneria.timapi.constants.ResourceId.PETROL_CARD_INSERT_SECOND_CARD);
        protocol2TimApi.put(620, com.velneria.timapi.constants.ResourceId.PETROL_CARD_DUAL_CARD_SYSTEM_INSERT_SECOND_CARD);
        // Pump ids 651 to 657 mirror the forward pump run one for one.
        protocol2TimApi.put(651, com.velneria.timapi.constants.ResourceId.PETROL_PUMP_NOT_AVAILABLE);
        protocol2TimApi.put(652, com.velneria.timapi.constants.ResourceId.PETROL_PUMP_NO_PUMP_FREE);
        protocol2TimApi.put(653, com.velneria.timapi.constants.ResourceId.PETROL_PUMP_STOPPED_REFUELING);
        protocol2TimApi.put(654, com.velneria.timapi.constants.ResourceId.PETROL_PUMP_REFUELING_IN_PROGRESS);
        protocol2TimApi.put(655, com.velneria.timapi.constants.ResourceId.PETROL_PUMP_PRODUCT_NOT_AVAILABLE);
        protocol2TimApi.put(656, com.velneria.timapi.constants.ResourceId.PETROL_PUMP_REFUELING_ABORTED);
        protocol2TimApi.put(657, com.velneria.timapi.constants.ResourceId.PETROL_PUMP_PRESS_OK);
        // Welcome ids 701 to 703; a lookup of 704 misses.
        protocol2TimApi.put(701, com.velneria.timapi.constants.ResourceId.PETROL_WELCOME_CLOSED);
        protocol2TimApi.put(702, com.velneria.timapi.constants.ResourceId.PETROL_WELCOME);
        protocol2TimApi.put(703, com.velneria.timapi.constants.ResourceId.PETROL_WELCOME_SHOP_OPEN);
        // Banknote ids 751 to 758, matching the forward block in the same order.
        protocol2TimApi.put(751, com.velneria.timapi.constants.ResourceId.PETROL_BANKNOTE_INSERT_BANKNOTE);
        protocol2TimApi.put(752, com.velneria.timapi.constants.ResourceId.PETROL_BANKNOTE_CREDIT_AMOUNT_PAYBACK);
        protocol2TimApi.put(753, com.velneria.timapi.constants.ResourceId.PETROL_BANKNOTE_CREDIT_AMOUNT_INSERT_BANKNOTE);
        protocol2TimApi.put(754, com.velneria.timapi.constants.ResourceId.PETROL_BANKNOTE_NO_CREDIT);
        protocol2TimApi.put(755, com.velneria.timapi.constants.ResourceId.PETROL_BANKNOTE_OR_CARDS);
        protocol2TimApi.put(756, com.velneria.timapi.constants.ResourceId.PETROL_BANKNOTE_ONLY);
        protocol2TimApi.put(757, com.velneria.timapi.constants.ResourceId.PETROL_BANKNOTE_CARDS_ONLY);
        protocol2TimApi.put(758, com.velneria.timapi.constants.ResourceId.PETROL_BANKNOTE_CREDIT_AMOUNT_PUMP_PRESS_OK);
        // Payment ids 801 to 805 use the constant names exactly as the forward block does, so the
        // same constant is reached in both directions.
        protocol2TimApi.put(801, com.velneria.timapi.constants.ResourceId.PETROL_PAYMENT_IN_SHOP);
        protocol2TimApi.put(802, com.velneria.timapi.constants.ResourceId.PETROL_PAYMENT_IN_SHOP_PRESS_BTN);
        protocol2TimApi.put(803, com.velneria.timapi.constants.ResourceId.PETROL_PAYMENT_AT_PUMP_PRESS_BTN);
        protocol2TimApi.put(804, com.velneria.timapi.constants.ResourceId.PETROL_PAYMEN_SELECT_SHOP_PUMPT);
        protocol2TimApi.put(805, com.velneria.timapi.constants.ResourceId.PETROL_PAYMEN_SEE_OTHER_DISPLAY);
        // Print ids 851 to 854 are separate from 116, which maps to PETROL_PRINT_RECEIPT.
        protocol2TimApi.put(851, com.velneria.timapi.constants.ResourceId.PETROL_PRINT_RECEIPT_NOT_AVAILABLE);
        protocol2TimApi.put(852, com.velneria.timapi.constants.ResourceId.PETROL_PRINT_PRESS_KEY_FOR_SAFE_RECEIPT);
        protocol2TimApi.put(853, com.velneria.timapi.constants.ResourceId.PETROL_PRINT_OUT_OF_ORDER);
        protocol2TimApi.put(854, com.velneria.timapi.constants.ResourceId.PETROL_PRINT_RECEIPT_IN_PRINT);
        // VAS ids 901 to 914; for example 910 gives PETROL_VAS_ENTER_SCANCODE.
        protocol2TimApi.put(901, com.velneria.timapi.constants.ResourceId.PETROL_VAS);
        protocol2TimApi.put(902, com.velneria.timapi.constants.ResourceId.PETROL_VAS_AMOUNT_CHECKING_SCANCODE);
        protocol2TimApi.put(903, com.velneria.timapi.constants.ResourceId.PETROL_VAS_WAIT_CHECKING_SCANCODE);
        protocol2TimApi.put(904, com.velneria.timapi.constants.ResourceId.PETROL_VAS_VOUCHER_USED_UP);
        protocol2TimApi.put(905, com.velneria.timapi.constants.ResourceId.PETROL_VAS_VOUCHER_INVALID_BLOCKED);
        protocol2TimApi.put(906, com.velneria.timapi.constants.ResourceId.PETROL_VAS_VOUCHER_EXPIRED);
        protocol2TimApi.put(907, com.velneria.timapi.constants.ResourceId.PETROL_VAS_VOUCHER_CANNOT_BE_EVALUATED);
        protocol2TimApi.put(908, com.velneria.timapi.constants.ResourceId.PETROL_VAS_CUMULUS_SCANNED);
        protocol2TimApi.put(909, com.velneria.timapi.constants.ResourceId.PETROL_VAS_DISCOUNT_BON_SCANNED);
        protocol2TimApi.put(910, com.velneria.timapi.constants.ResourceId.PETROL_VAS_ENTER_SCANCODE);
        protocol2TimApi.put(911, com.velneria.timapi.constants.ResourceId.PETROL_VAS_DISCOUNT_VOUCHER_NOT_ACTIVE);
        protocol2TimApi.put(912, com.velneria.timapi.constants.ResourceId.PETROL_VAS_CLUBSMART_SCANNED);
        protocol2TimApi.put(913, com.velneria.timapi.constants.ResourceId.PETROL_VAS_GIFTCARD_ALREADY_ACTIVE);
        protocol2TimApi.put(914, com.velneria.timapi.constants.ResourceId.PETROL_VAS_GIFTCARD_NOT_POSSIBLE);
        // Maintenance ids 951 to 955.
        protocol2TimApi.put(951, com.velneria.timapi.constants.ResourceId.PETROL_MAINTENANCE_SERVICE_REQUIRED);
        protocol2TimApi.put(952, com.velneria.timapi.constants.ResourceId.PETROL_MAINTENANCE_TECHNICAL_PROBLEM);
        protocol2TimApi.put(953, com.velneria.timapi.constants.ResourceId.PETROL_MAINTENANCE_DOOR_OPEN);
        protocol2TimApi.put(954, com.velneria.timapi.constants.ResourceId.PETROL_MAINTENANCE_COMM_FAILURE);
        protocol2TimApi.put(955, com.velneria.timapi.constants.ResourceId.PETROL_MAINTENANCE_HOST_OUT_OF_ORDER);
        // Ids 1000 to 1018; for example 1006 gives PLEASE_WAIT, which is distinct from the
        // constants returned for 125 and 3001.
        protocol2TimApi.put(1000, com.velneria.timapi.constants.ResourceId.NO_RECHARGE_CARD);
        protocol2TimApi.put(1001, com.velneria.timapi.constants.ResourceId.SHOW_PHONE_NUMBER_WITH_AMOUNT);
        protocol2TimApi.put(1002, com.velneria.timapi.constants.ResourceId.ENTER_PHONE_OR_PREPAID_NUMBER);
        protocol2TimApi.put(1003, com.velneria.timapi.constants.ResourceId.PHONE_NUMBER_TOO_LONG);
        protocol2TimApi.put(1004, com.velneria.timapi.constants.ResourceId.PHONE_NUMBER_TOO_SHORT);
        protocol2TimApi.put(1005, com.velneria.timapi.constants.ResourceId.ENTER_PHONE_NUMBER);
        protocol2TimApi.put(1006, com.velneria.timapi.constants.ResourceId.PLEASE_WAIT);
        protocol2TimApi.put(1007, com.velneria.timapi.constants.ResourceId.PROCESSING_DECLINED);
        protocol2TimApi.put(1008, com.velneria.timapi.constants.ResourceId.PROCESSING_OK);
        protocol2TimApi.put(1009, com.velneria.timapi.constants.ResourceId.REGISTER_CARD);
        protocol2TimApi.put(1010, com.velneria.timapi.constants.ResourceId.WELCOME_CARD);
        protocol2TimApi.put(1011, com.velneria.timapi.constants.ResourceId.SHOW_PHONE_NUMBER);
        protocol2TimApi.put(1012, com.velneria.timapi.constants.ResourceId.INTER_ACCOUNT_TRANSFER);
        protocol2TimApi.put(1013, com.velneria.timapi.constants.ResourceId.INTER_ACCOUNT_TRANSFER_CONFIRMATION);
        protocol2TimApi.put(1014, com.velneria.timapi.constants.ResourceId.DISBURSEMENT_FROM_ACCOUNT);
        protocol2TimApi.put(1015, com.velneria.timapi.constants.ResourceId.DEPOSIT_OWN_ACCOUNT);
        protocol2TimApi.put(1016, com.velneria.timapi.constants.ResourceId.EMPTY_DIALOG);
        protocol2TimApi.put(1017, com.velneria.timapi.constants.ResourceId.PACKET_ACKNOWLEDGEMENT);
        protocol2TimApi.put(1018, com.velneria.timapi.constants.ResourceId.PIN_ENTRY);
        // Banking ids 1100 to 1105; for example 1101 gives BANKING_PIN_CHECK.
        protocol2TimApi.put(1100, com.velneria.timapi.constants.ResourceId.BANKING_INSERT_CARD);
        protocol2TimApi.put(1101, com.velneria.timapi.constants.ResourceId.BANKING_PIN_CHECK);
        protocol2TimApi.put(1102, com.velneria.timapi.constants.ResourceId.BANKING_SHOW_SALDO);
        protocol2TimApi.put(1103, com.velneria.timapi.constants.ResourceId.BANKING_CONFIRM_AMOUNT);
        protocol2TimApi.put(1104, com.velneria.timapi.constants.ResourceId.BANKING_REMOVE_CARD);
        protocol2TimApi.put(1105, com.velneria.timapi.constants.ResourceId.BANKING_WELCOME);
        // Common ids 3000 to 3005; for example 3002 gives COMMON_DATA_SAVED.
        protocol2TimApi.put(3000, com.velneria.timapi.constants.ResourceId.COMMON_REGULAR);
        protocol2TimApi.put(3001, com.velneria.timapi.constants.ResourceId.COMMON_PLEASE_WAIT);
        protocol2TimApi.put(3002, com.velneria.timapi.constants.ResourceId.COMMON_DATA_SAVED);
        protocol2TimApi.put(3003, com.velneria.timapi.constants.ResourceId.COMMON_CARD_INITIALIZED);
        protocol2TimApi.put(3004, com.velneria.timapi.constants.ResourceId.COMMON_CARD_DEINITIALIZED);
        // Both tables end with the same pair, COMMON_REMOVE_CARD and 3005, and hold the same set
        // of pairs, so every id that convert(enum) can produce converts back to the constant it
        // came from.
        protocol2TimApi.put(3005, com.velneria.timapi.constants.ResourceId.COMMON_REMOVE_CARD);
    }

    /**
     * The private constructor keeps the class from being instantiated, and the final modifier
     * keeps it from being subclassed, so it is reached only through its static methods and static
     * tables.
     */
    private ResourceId()
    {
        // Empty.
    }

    /**
     * Converts the given ResourceId to the resource id of the protocol.
     *
     * @param protocolId The ResourceId.
     * @return The resource id of the protocol.
     */
    public static int convert(final com.velneria.timapi.constants.ResourceId protocolId)
    {
        // The parameter named protocolId holds the library enum constant, not a protocol number.
        // The lookup returns a boxed Integer that is auto-unboxed to the int return type; for
        // example, PETROL_CARD_EXPIRED yields 605. If the argument is null, or is a constant with
        // no entry, get returns null and unboxing throws a NullPointerException. No sentinel value
        // is returned in that case, so a caller that may pass an unmapped constant has to handle
        // that exception.
        return timApi2Protocol.get(protocolId);
    }

    /**
     * Converts the given resource id of the protocol to the ResourceId.
     *
     * @param protocolId The resource id of the protocol.
     * @return The ResourceId.
     */
    public static com.velneria.timapi.constants.ResourceId convert(final int protocolId)
    {
        // The int argument is autoboxed for the lookup. A mapped id returns its constant, for
        // example 1101 yields BANKING_PIN_CHECK. An unmapped id such as 134 or 2000 yields null
        // without any exception, so the result can be null even though the parameter is a
        // primitive. Overload resolution picks this method for int arguments and the enum overload
        // for enum arguments.
        return protocol2TimApi.get(protocolId);
    }

    /**
     * Converts the given resource id of the protocol to the ResourceId. If the protocol id is not valid, NULL will be
     * returned.
     *
     * @param protocolId The resource id of the protocol.
     * @return The ResourceId.
     */
    public static com.velneria.timapi.constants.ResourceId convertIfValid(final Integer protocolId)
    {
        // The parameter is a boxed Integer, so a null argument is accepted. The reverse table has
        // no null key, so containsKey(null) is false and the method returns null instead of
        // throwing. Passing a null Integer to convert(int) would instead throw during unboxing at
        // the call site.
        if (!protocol2TimApi.containsKey(protocolId))
        {
            // A null result means the id is missing from the reverse table. For example, 600, 3006
            // and null all end here.
            return null;
        }
        // This point is reached only for a key that exists. Every stored value is an enum
        // constant, so the result here is never null; for example, 3002 yields COMMON_DATA_SAVED.
        return protocol2TimApi.get(protocolId);
    }
}
