/*
 * Translates result codes between the enum com.velneria.timapi.constants.ResultCode and the plain
 * int values used by the sixml protocol. A static initializer fills two HashMaps exactly once,
 * when the class is initialized: one from enum constant to int, and its mirror from int back to
 * enum constant. The three static methods only read these maps. The two directions therefore agree
 * only while every put in the first map has its reversed put in the second. Outgoing values go
 * through convert(enum), and incoming ones through convert(int) or convertIfValid(int); the class
 * cannot be instantiated.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * The result code of the sixml.
 */
public final class ResultCode {

    /**
     * The map to convert TimApi to protocol.
     */
    private static final Map<com.velneria.timapi.constants.ResultCode, Integer> timApi2Protocol;

    /**
     * The map to convert protocol to TimApi.
     */
    private static final Map<Integer, com.velneria.timapi.constants.ResultCode> protocol2TimApi;

    static {
        // The JVM runs this static block once, before any static method of the class can execute.
        // Nothing writes to the map after that, so concurrent callers of convert only ever read a
        // fully populated map, with no extra locking.
        timApi2Protocol = new HashMap<>();
        // OK is the only entry below 50, so convert(OK) returns 0. The matching put at the start
        // of protocol2TimApi makes convert(0) return OK again, closing the round trip.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.OK, 0);
        // Each enum constant may appear as a key here only once. A second put for the same
        // constant would silently replace the earlier int, and convert would then return the later
        // value while protocol2TimApi still held both ints.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.API_CANCEL_ECR, 50);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.API_INVALID_ANSWER, 51);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.API_DISABLED_FEATURE, 52);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.API_FUNCTION_DISALLOWED, 53);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.API_PERSISTENCY_PROBLEM, 54);
        // From here the ints come in blocks whose first value is a multiple of 50, such as 100,
        // 200 and 250. Inside a block they rise by one, so this block runs from 100 to 107.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.API_CONNECT_FAIL_SERVER, 100);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.API_CONNECT_FAIL_TERMINAL, 101);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.API_CONNECTION_LOST_SERVER, 102);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.API_CONNECTION_LOST_TERMINAL, 103);
        // ETHERNET_DISCONNECTED and RS232_DISCONNECTED sit between the API_ constants in the 100
        // block, so the ordering follows the integer value rather than the name prefix. For
        // example, convert(RS232_DISCONNECTED) returns 105.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.ETHERNET_DISCONNECTED, 104);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.RS232_DISCONNECTED, 105);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.API_TIMEOUT_SERVER, 106);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.API_TIMEOUT_TERMINAL, 107);
        // The SERVER_ constants start at 200. No put uses 204 to 249, so an incoming 210 finds no
        // entry: convert(int) gives null for it and convertIfValid(int) also gives null.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.SERVER_INVALID_ANSWER, 200);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.SERVER_INVALID_REQUEST, 201);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.SERVER_DISABLED_FEATURE, 202);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.SERVER_PERSISTENCY_PROBLEM, 203);
        // The SERVER_ constants whose names end in _TERMINAL use a block of their own at 250 to
        // 252, apart from the 200 to 203 block above. They are not a continuation of it.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.SERVER_CONNECT_FAIL_TERMINAL, 250);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.SERVER_CONNECTION_LOST_TERMINAL, 251);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.SERVER_TIMEOUT_TERMINAL, 252);
        // The 300 block runs without gaps from 300 to 309, pairing the *_UNAVAILABLE,
        // RS232_NOT_CONFIGURED and SW_ constants. For example, convert(DISPLAY_UNAVAILABLE)
        // returns 303.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CCR_UNAVAILABLE, 300);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.MCR_UNAVAILABLE, 301);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.NFC_UNAVAILABLE, 302);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DISPLAY_UNAVAILABLE, 303);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.PIN_PAD_UNAVAILABLE, 304);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.RS232_UNAVAILABLE, 305);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.RS232_NOT_CONFIGURED, 306);
        // A new constant added to this block needs an int no other put uses, such as 310. That
        // same int must also be added to protocol2TimApi, or incoming messages carrying it would
        // convert to null.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.SW_INSTALLATION_FAILED, 307);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.SW_VERSION_NOT_SUITABLE, 308);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.SW_AUTHENTICATION_FAILED, 309);
        // The 400 block is the longest before the 800s and has no gaps from 400 to 416. Reader
        // errors, card errors, timeouts and card-function results all share it. For example,
        // CARD_READ_TIMEOUT maps to 407.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_READER_ERROR_CCR, 400);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_READER_ERROR_MCR, 401);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_READER_ERROR_NFC, 402);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_ERROR_CCR, 403);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_ERROR_MCR, 404);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_ERROR_NFC, 405);
        // CARD_READ_ERROR at 406 follows the three CARD_ERROR_ entries. Its int is the next one
        // after CARD_ERROR_NFC at 405, keeping the block contiguous.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_READ_ERROR, 406);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_READ_TIMEOUT, 407);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_INSERTION_TIMEOUT, 408);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_READER_KEYS_LOST, 409);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_READER_SECURITY_ERROR, 410);
        // CARD_TIMEOUT at 411 is a separate key from CARD_READ_TIMEOUT at 407 and
        // CARD_INSERTION_TIMEOUT at 408. Each enum constant gets its own int, so the reverse
        // lookup of any of these ints returns exactly one constant.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_TIMEOUT, 411);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_NOT_READABLE, 412);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_INVALID_DATA, 413);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_FUNCTION_NOT_FOUND, 414);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_FUNCTION_NOT_ALLOWED, 415);
        // The last entry of the 400 block is 416. Anything from 417 to 499 has no entry in either
        // map.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_UNEXPECTEDLY_PRESENT_IN_READER, 416);
        // PIN_PAD_ constants fill 500 to 502, and the block stops there. The next block starts at
        // 550 for the cardholder-related results.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.PIN_PAD_SECURITY_ERROR, 500);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.PIN_PAD_TAMPERED, 501);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.PIN_PAD_KEYS_LOST, 502);
        // The 550 block holds three entries. CARD_REMOVED belongs here at 552 even though its name
        // starts with CARD_, again showing that blocks follow the numbers rather than name
        // prefixes.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARDHOLDER_STOP, 550);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARDHOLDER_TIMEOUT, 551);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CARD_REMOVED, 552);
        // TIM_ constants run from 600 to 606. convert(TIM_INIT_FAILURE) returns 606, and
        // convert(606) returns TIM_INIT_FAILURE through the matching reverse put.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.TIM_TIMEOUT_ECR, 600);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.TIM_CONNECT_FAIL_PAYMENT_HOST, 601);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.TIM_CONNECTION_LOST_PAYMENT_HOST, 602);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.TIM_TIMEOUT_ANSWER_RS232, 603);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.TIM_COMMUNICATION_FAILURE, 604);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.TIM_CONFIG_FAILURE, 605);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.TIM_INIT_FAILURE, 606);
        // The 700 block mixes SIXML_ constants with BUSY_ and REQUEST_PENDING. All of them are
        // contiguous from 700 to 709.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.SIXML_GENERAL_ERROR, 700);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.SIXML_INVALID_REQUEST, 701);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.SIXML_WRONG_CASHIER, 702);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.SIXML_WRONG_ECR_ID, 703);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.SIXML_UNKNOWN_REFERENCE_NUMBER, 704);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.SIXML_WRONG_STATE, 705);
        // BUSY_OTHER_CONTROLLER and BUSY_MAINTENANCE take 706 and 707, between SIXML_WRONG_STATE
        // at 705 and REQUEST_PENDING at 708.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.BUSY_OTHER_CONTROLLER, 706);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.BUSY_MAINTENANCE, 707);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.REQUEST_PENDING, 708);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.SIXML_UNSUPPORTED_REQUEST, 709);
        // The 800 block is the largest and runs without gaps from 800 to 845. It mixes TRX_,
        // DECLINED_ and other prefixes in numeric order.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.TRX_NO_COMMON_APPLICATIONS, 800);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.TRX_LIMIT_EXCEEDED, 801);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.TRX_NO_COMMON_CVM, 802);
        // DECLINED_CVM_FAILED at 803 sits between TRX_NO_COMMON_CVM and TRX_REFERRAL. A reader
        // looking for DECLINED_ entries therefore cannot rely on them being grouped together.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_CVM_FAILED, 803);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.TRX_REFERRAL, 804);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.TRX_INVALID_AUTH_RESPONSE, 805);
        // DECLINED_GENERIC maps to 806. Because the mirror entry exists, an incoming 806 converts
        // back to DECLINED_GENERIC, and convertIfValid(806) returns the same constant.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_GENERIC, 806);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_SALDO_TOO_LOW, 807);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_WRONG_PIN, 808);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_CARD_BLOCKED, 809);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_SECURITY_ISSUE, 810);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_USAGE_CONTROL, 811);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_DOUBLE_TRANSACTION, 812);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_GENERIC_FIRST_AC, 813);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_GENERIC_SECOND_AC, 814);
        // TRX_COMMIT_TIMEOUT and TRX_ROLLBACK_IMPOSSIBLE at 815 and 816 continue the sequence
        // directly after the two *_AC entries at 813 and 814.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.TRX_COMMIT_TIMEOUT, 815);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.TRX_ROLLBACK_IMPOSSIBLE, 816);
        // The CASHBACK_ pair takes 817 and 818. BASKET_DECLINED follows at 819, so the sequence
        // keeps rising by one.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CASHBACK_AMOUNT_TOO_LOW, 817);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.CASHBACK_AMOUNT_TOO_HIGH, 818);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.BASKET_DECLINED, 819);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.NO_TRX_IN_GROUP_EXCEEDED, 820);
        // UNSUPPORTED_CHARACTERS_IN_MESSAGE at 821 and LOYALTY_CHECK_IN_PENDING at 822 carry no
        // DECLINED_ prefix but share the 800 block with the decline codes.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.UNSUPPORTED_CHARACTERS_IN_MESSAGE, 821);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.LOYALTY_CHECK_IN_PENDING, 822);
        // From 823 the DECLINED_ constants continue without interruption up to 844. Only the final
        // entry, 845, breaks the prefix.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_CARD_ERROR, 823);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_CARD_EXPIRED, 824);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_TRX_INVALID, 825);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_TRY_LATER, 826);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_TRY_ANOTHER_INTERFACE, 827);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_INVALID_MERCHANT, 828);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_RESTRICTION_DECLINED, 829);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_WRONG_CURRENCY, 830);
        // DECLINED_AUTOREVERSAL_PENDING is 831. Keys here are enum constants, so lookups use the
        // enum's identity-based equals and hashCode, and ints equal in value never collide as
        // keys.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_AUTOREVERSAL_PENDING, 831);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_WRONG_CARD_NUMBER, 832);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_WRONG_CARD_EXPIRY_DATE, 833);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_RETRY_TEMPORARY_UNAVAILABLE, 834);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_SERVICE_NOT_ALLOWED, 835);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_CARDHOLDER_INFORMATION_ISSUE, 836);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_REFERRAL_WRONG_AUTH_CODE, 837);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_REFERRAL_WRONG_AMOUNT, 838);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_REFERRAL_OTHER_REASON, 839);
        // The DECLINED_CAPTURE_CARD_ group occupies 840 to 843, four consecutive ints directly
        // before DECLINED_NOT_SUPPORTED at 844.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_CAPTURE_CARD_GENERIC, 840);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_CAPTURE_CARD_INFO_TO_CLIENT, 841);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_CAPTURE_CARD_ORDER_TO_CLIENT, 842);
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_CAPTURE_CARD_TIMEOUT_REMOVING_CARD, 843);
        // DECLINED_NOT_SUPPORTED at 844 is the last DECLINED_ entry in the table.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.DECLINED_NOT_SUPPORTED, 844);
        // 845 is the highest int stored. convertIfValid therefore returns null for every input
        // above it, and for every negative input, since the smallest key is 0.
        timApi2Protocol.put(com.velneria.timapi.constants.ResultCode.VALUE_OUT_OF_RANGE_IN_THIS_CONTEXT, 845);

        // This map is built right after timApi2Protocol, inside the same static block. Both are
        // complete before the block ends, so no caller ever sees one map filled and the other
        // still empty.
        protocol2TimApi = new HashMap<>();
        // Each put here is the reverse of a put in timApi2Protocol, listed in the same order. For
        // example, 0 to OK here matches OK to 0 above, so convert(convert(OK)) returns OK.
        protocol2TimApi.put(0, com.velneria.timapi.constants.ResultCode.OK);
        protocol2TimApi.put(50, com.velneria.timapi.constants.ResultCode.API_CANCEL_ECR);
        protocol2TimApi.put(51, com.velneria.timapi.constants.ResultCode.API_INVALID_ANSWER);
        protocol2TimApi.put(52, com.velneria.timapi.constants.ResultCode.API_DISABLED_FEATURE);
        protocol2TimApi.put(53, com.velneria.timapi.constants.ResultCode.API_FUNCTION_DISALLOWED);
        protocol2TimApi.put(54, com.velneria.timapi.constants.ResultCode.API_PERSISTENCY_PROBLEM);
        // The int keys are autoboxed to Integer. HashMap matches them by equals, so a later lookup
        // with any boxed 101 finds this entry, not only one sharing the same Integer instance.
        protocol2TimApi.put(100, com.velneria.timapi.constants.ResultCode.API_CONNECT_FAIL_SERVER);
        protocol2TimApi.put(101, com.velneria.timapi.constants.ResultCode.API_CONNECT_FAIL_TERMINAL);
        protocol2TimApi.put(102, com.velneria.timapi.constants.ResultCode.API_CONNECTION_LOST_SERVER);
        protocol2TimApi.put(103, com.velneria.timapi.constants.ResultCode.API_CONNECTION_LOST_TERMINAL);
        protocol2TimApi.put(104, com.velneria.timapi.constants.ResultCode.ETHERNET_DISCONNECTED);
        protocol2TimApi.put(105, com.velneria.timapi.constants.ResultCode.RS232_DISCONNECTED);
        protocol2TimApi.put(106, com.velneria.timapi.constants.ResultCode.API_TIMEOUT_SERVER);
        protocol2TimApi.put(107, com.velneria.timapi.constants.ResultCode.API_TIMEOUT_TERMINAL);
        // Ints with no put in this map, such as 204 to 249, make convert(int) return null rather
        // than throw. Callers of convert(int) must therefore handle null themselves.
        protocol2TimApi.put(200, com.velneria.timapi.constants.ResultCode.SERVER_INVALID_ANSWER);
        protocol2TimApi.put(201, com.velneria.timapi.constants.ResultCode.SERVER_INVALID_REQUEST);
        protocol2TimApi.put(202, com.velneria.timapi.constants.ResultCode.SERVER_DISABLED_FEATURE);
        protocol2TimApi.put(203, com.velneria.timapi.constants.ResultCode.SERVER_PERSISTENCY_PROBLEM);
        protocol2TimApi.put(250, com.velneria.timapi.constants.ResultCode.SERVER_CONNECT_FAIL_TERMINAL);
        protocol2TimApi.put(251, com.velneria.timapi.constants.ResultCode.SERVER_CONNECTION_LOST_TERMINAL);
        protocol2TimApi.put(252, com.velneria.timapi.constants.ResultCode.SERVER_TIMEOUT_TERMINAL);
        // This block mirrors 300 to 309 above. A change to one of those ints must be repeated
        // here, or the round trip from enum to int and back would stop returning the original
        // constant.
        protocol2TimApi.put(300, com.velneria.timapi.constants.ResultCode.CCR_UNAVAILABLE);
        protocol2TimApi.put(301, com.velneria.timapi.constants.ResultCode.MCR_UNAVAILABLE);
        protocol2TimApi.put(302, com.velneria.timapi.constants.ResultCode.NFC_UNAVAILABLE);
        protocol2TimApi.put(303, com.velneria.timapi.constants.ResultCode.DISPLAY_UNAVAILABLE);
        protocol2TimApi.put(304, com.velneria.timapi.constants.ResultCode.PIN_PAD_UNAVAILABLE);
        protocol2TimApi.put(305, com.velneria.timapi.constants.ResultCode.RS232_UNAVAILABLE);
        protocol2TimApi.put(306, com.velneria.timapi.constants.ResultCode.RS232_NOT_CONFIGURED);
        protocol2TimApi.put(307, com.velneria.timapi.constants.ResultCode.SW_INSTALLATION_FAILED);
        protocol2TimApi.put(308, com.velneria.timapi.constants.ResultCode.SW_VERSION_NOT_SUITABLE);
        protocol2TimApi.put(309, com.velneria.timapi.constants.ResultCode.SW_AUTHENTICATION_FAILED);
        // Each int appears here only once. If an int were put twice, the later put would win, and
        // two enum constants would convert to the same int while only one of them came back.
        protocol2TimApi.put(400, com.velneria.timapi.constants.ResultCode.CARD_READER_ERROR_CCR);
        protocol2TimApi.put(401, com.velneria.timapi.constants.ResultCode.CARD_READER_ERROR_MCR);
        protocol2TimApi.put(402, com.velneria.timapi.constants.ResultCode.CARD_READER_ERROR_NFC);
        protocol2TimApi.put(403, com.velneria.timapi.constants.ResultCode.CARD_ERROR_CCR);
        protocol2TimApi.put(404, com.velneria.timapi.constants.ResultCode.CARD_ERROR_MCR);
        protocol2TimApi.put(405, com.velneria.timapi.constants.ResultCode.CARD_ERROR_NFC);
        protocol2TimApi.put(406, com.velneria.timapi.constants.ResultCode.CARD_READ_ERROR);
        protocol2TimApi.put(407, com.velneria.timapi.constants.ResultCode.CARD_READ_TIMEOUT);
        protocol2TimApi.put(408, com.velneria.timapi.constants.ResultCode.CARD_INSERTION_TIMEOUT);
        protocol2TimApi.put(409, com.velneria.timapi.constants.ResultCode.CARD_READER_KEYS_LOST);
        protocol2TimApi.put(410, com.velneria.timapi.constants.ResultCode.CARD_READER_SECURITY_ERROR);
        protocol2TimApi.put(411, com.velneria.timapi.constants.ResultCode.CARD_TIMEOUT);
        protocol2TimApi.put(412, com.velneria.timapi.constants.ResultCode.CARD_NOT_READABLE);
        protocol2TimApi.put(413, com.velneria.timapi.constants.ResultCode.CARD_INVALID_DATA);
        protocol2TimApi.put(414, com.velneria.timapi.constants.ResultCode.CARD_FUNCTION_NOT_FOUND);
        protocol2TimApi.put(415, com.velneria.timapi.constants.ResultCode.CARD_FUNCTION_NOT_ALLOWED);
        protocol2TimApi.put(416, com.velneria.timapi.constants.ResultCode.CARD_UNEXPECTEDLY_PRESENT_IN_READER);
        // The reverse entries for 500 to 502 match the PIN_PAD_ puts above one for one.
        protocol2TimApi.put(500, com.velneria.timapi.constants.ResultCode.PIN_PAD_SECURITY_ERROR);
        protocol2TimApi.put(501, com.velneria.timapi.constants.ResultCode.PIN_PAD_TAMPERED);
        protocol2TimApi.put(502, com.velneria.timapi.constants.ResultCode.PIN_PAD_KEYS_LOST);
        protocol2TimApi.put(550, com.velneria.timapi.constants.ResultCode.CARDHOLDER_STOP);
        protocol2TimApi.put(551, com.velneria.timapi.constants.ResultCode.CARDHOLDER_TIMEOUT);
        protocol2TimApi.put(552, com.velneria.timapi.constants.ResultCode.CARD_REMOVED);
        // TIM_ reverse entries, 600 to 606. For example, convert(603) returns
        // TIM_TIMEOUT_ANSWER_RS232.
        protocol2TimApi.put(600, com.velneria.timapi.constants.ResultCode.TIM_TIMEOUT_ECR);
        protocol2TimApi.put(601, com.velneria.timapi.constants.ResultCode.TIM_CONNECT_FAIL_PAYMENT_HOST);
        protocol2TimApi.put(602, com.velneria.timapi.constants.ResultCode.TIM_CONNECTION_LOST_PAYMENT_HOST);
        protocol2TimApi.put(603, com.velneria.timapi.constants.ResultCode.TIM_TIMEOUT_ANSWER_RS232);
        protocol2TimApi.put(604, com.velneria.timapi.constants.ResultCode.TIM_COMMUNICATION_FAILURE);
        protocol2TimApi.put(605, com.velneria.timapi.constants.ResultCode.TIM_CONFIG_FAILURE);
        protocol2TimApi.put(606, com.velneria.timapi.constants.ResultCode.TIM_INIT_FAILURE);
        // Reverse entries for the 700 block, 700 to 709. For example, convert(708) returns
        // REQUEST_PENDING.
        protocol2TimApi.put(700, com.velneria.timapi.constants.ResultCode.SIXML_GENERAL_ERROR);
        protocol2TimApi.put(701, com.velneria.timapi.constants.ResultCode.SIXML_INVALID_REQUEST);
        protocol2TimApi.put(702, com.velneria.timapi.constants.ResultCode.SIXML_WRONG_CASHIER);
        protocol2TimApi.put(703, com.velneria.timapi.constants.ResultCode.SIXML_WRONG_ECR_ID);
        protocol2TimApi.put(704, com.velneria.timapi.constants.ResultCode.SIXML_UNKNOWN_REFERENCE_NUMBER);
        protocol2TimApi.put(705, com.velneria.timapi.constants.ResultCode.SIXML_WRONG_STATE);
        protocol2TimApi.put(706, com.velneria.timapi.constants.ResultCode.BUSY_OTHER_CONTROLLER);
        protocol2TimApi.put(707, com.velneria.timapi.constants.ResultCode.BUSY_MAINTENANCE);
        protocol2TimApi.put(708, com.velneria.timapi.constants.ResultCode.REQUEST_PENDING);
        protocol2TimApi.put(709, com.velneria.timapi.constants.ResultCode.SIXML_UNSUPPORTED_REQUEST);
        // Reverse entries for the 800 block start here and run to 845 in the same order as the
        // forward puts. That order makes a line-by-line comparison of the two tables
        // straightforward.
        protocol2TimApi.put(800, com.velneria.timapi.constants.ResultCode.TRX_NO_COMMON_APPLICATIONS);
        protocol2TimApi.put(801, com.velneria.timapi.constants.ResultCode.TRX_LIMIT_EXCEEDED);
        protocol2TimApi.put(802, com.velneria.timapi.constants.ResultCode.TRX_NO_COMMON_CVM);
        protocol2TimApi.put(803, com.velneria.timapi.constants.ResultCode.DECLINED_CVM_FAILED);
        protocol2TimApi.put(804, com.velneria.timapi.constants.ResultCode.TRX_REFERRAL);
        protocol2TimApi.put(805, com.velneria.timapi.constants.ResultCode.TRX_INVALID_AUTH_RESPONSE);
        protocol2TimApi.put(806, com.velneria.timapi.constants.ResultCode.DECLINED_GENERIC);
        protocol2TimApi.put(807, com.velneria.timapi.constants.ResultCode.DECLINED_SALDO_TOO_LOW);
        protocol2TimApi.put(808, com.velneria.timapi.constants.ResultCode.DECLINED_WRONG_PIN);
        protocol2TimApi.put(809, com.velneria.timapi.constants.ResultCode.DECLINED_CARD_BLOCKED);
        protocol2TimApi.put(810, com.velneria.timapi.constants.ResultCode.DECLINED_SECURITY_ISSUE);
        protocol2TimApi.put(811, com.velneria.timapi.constants.ResultCode.DECLINED_USAGE_CONTROL);
        protocol2TimApi.put(812, com.velneria.timapi.constants.ResultCode.DECLINED_DOUBLE_TRANSACTION);
        protocol2TimApi.put(813, com.velneria.timapi.constants.ResultCode.DECLINED_GENERIC_FIRST_AC);
        protocol2TimApi.put(814, com.velneria.timapi.constants.ResultCode.DECLINED_GENERIC_SECOND_AC);
        protocol2TimApi.put(815, com.velneria.timapi.constants.ResultCode.TRX_COMMIT_TIMEOUT);
        protocol2TimApi.put(816, com.velneria.timapi.constants.ResultCode.TRX_ROLLBACK_IMPOSSIBLE);
        protocol2TimApi.put(817, com.velneria.timapi.constants.ResultCode.CASHBACK_AMOUNT_TOO_LOW);
        protocol2TimApi.put(818, com.velneria.timapi.constants.ResultCode.CASHBACK_AMOUNT_TOO_HIGH);
        protocol2TimApi.put(819, com.velneria.timapi.constants.ResultCode.BASKET_DECLINED);
        // NO_TRX_IN_GROUP_EXCEEDED comes back for 820, matching the forward put that sends it to
        // 820.
        protocol2TimApi.put(820, com.velneria.timapi.constants.ResultCode.NO_TRX_IN_GROUP_EXCEEDED);
        protocol2TimApi.put(821, com.velneria.timapi.constants.ResultCode.UNSUPPORTED_CHARACTERS_IN_MESSAGE);
        protocol2TimApi.put(822, com.velneria.timapi.constants.ResultCode.LOYALTY_CHECK_IN_PENDING);
        protocol2TimApi.put(823, com.velneria.timapi.constants.ResultCode.DECLINED_CARD_ERROR);
        protocol2TimApi.put(824, com.velneria.timapi.constants.ResultCode.DECLINED_CARD_EXPIRED);
        protocol2TimApi.put(825, com.velneria.timapi.constants.ResultCode.DECLINED_TRX_INVALID);
        protocol2TimApi.put(826, com.velneria.timapi.constants.ResultCode.DECLINED_TRY_LATER);
        protocol2TimApi.put(827, com.velneria.timapi.constants.ResultCode.DECLINED_TRY_ANOTHER_INTERFACE);
        protocol2TimApi.put(828, com.velneria.timapi.constants.ResultCode.DECLINED_INVALID_MERCHANT);
        protocol2TimApi.put(829, com.velneria.timapi.constants.ResultCode.DECLINED_RESTRICTION_DECLINED);
        protocol2TimApi.put(830, com.velneria.timapi.constants.ResultCode.DECLINED_WRONG_CURRENCY);
        protocol2TimApi.put(831, com.velneria.timapi.constants.ResultCode.DECLINED_AUTOREVERSAL_PENDING);
        protocol2TimApi.put(832, com.velneria.timapi.constants.ResultCode.DECLINED_WRONG_CARD_NUMBER);
        protocol2TimApi.put(833, com.velneria.timapi.constants.ResultCode.DECLINED_WRONG_CARD_EXPIRY_DATE);
        protocol2TimApi.put(834, com.velneria.timapi.constants.ResultCode.DECLINED_RETRY_TEMPORARY_UNAVAILABLE);
        protocol2TimApi.put(835, com.velneria.timapi.constants.ResultCode.DECLINED_SERVICE_NOT_ALLOWED);
        protocol2TimApi.put(836, com.velneria.timapi.constants.ResultCode.DECLINED_CARDHOLDER_INFORMATION_ISSUE);
        protocol2TimApi.put(837, com.velneria.timapi.constants.ResultCode.DECLINED_REFERRAL_WRONG_AUTH_CODE);
        protocol2TimApi.put(838, com.velneria.timapi.constants.ResultCode.DECLINED_REFERRAL_WRONG_AMOUNT);
        protocol2TimApi.put(839, com.velneria.timapi.constants.ResultCode.DECLINED_REFERRAL_OTHER_REASON);
        protocol2TimApi.put(840, com.velneria.timapi.constants.ResultCode.DECLINED_CAPTURE_CARD_GENERIC);
        protocol2TimApi.put(841, com.velneria.timapi.constants.ResultCode.DECLINED_CAPTURE_CARD_INFO_TO_CLIENT);
        protocol2TimApi.put(842, com.velneria.timapi.constants.ResultCode.DECLINED_CAPTURE_CARD_ORDER_TO_CLIENT);
        protocol2TimApi.put(843, com.velneria.timapi.constants.ResultCode.DECLINED_CAPTURE_CARD_TIMEOUT_REMOVING_CARD);
        protocol2TimApi.put(844, com.velneria.timapi.constants.ResultCode.DECLINED_NOT_SUPPORTED);
        // This is the last reverse entry. After the static block finishes, neither map is written
        // again, so the tables are fixed for the life of the class.
        protocol2TimApi.put(845, com.velneria.timapi.constants.ResultCode.VALUE_OUT_OF_RANGE_IN_THIS_CONTEXT);
    }

    /**
     * Hidden constructor.
     */
    private ResultCode() {
    }

    /**
     * Converts a {@code com.velneria.timapi.constants.ResultCode} to {@code int}.
     *
     * @param resultCode the timApi result code
     * @return the protocol result code
     * @throws NullPointerException if the resultCode is <tt>null</tt>
     */
    public static int convert(final com.velneria.timapi.constants.ResultCode resultCode) {
        // This unboxes the Integer returned by the map lookup. HashMap accepts a null key, so a
        // null argument is not rejected by the map itself: get simply finds no entry and returns
        // null. The NullPointerException then comes from unboxing that null into an int. The same
        // exception is thrown for any enum constant that has no entry in timApi2Protocol. A
        // constant added to com.velneria.timapi.constants.ResultCode without a matching put above will
        // therefore fail here at run time, not at compile time. Callers cannot tell that case
        // apart from a null argument.
        return timApi2Protocol.get(resultCode);
    }

    /**
     * Converts a {@code int} to {@code com.velneria.timapi.constants.ResultCode}.
     *
     * @param resultCode the protocol result code
     * @return the timApi result code
     */
    public static com.velneria.timapi.constants.ResultCode convert(final int resultCode) {
        // The int is boxed for the lookup, and HashMap.get returns null when the key is absent.
        // convert(999) or convert(55) yields null, while convert(806) yields DECLINED_GENERIC. No
        // exception is thrown for unknown codes.
        return protocol2TimApi.get(resultCode);
    }

    /**
     * Converts a {@code int} to {@code com.velneria.timapi.constants.ResultCode}.
     *
     * @param resultCode the protocol result code
     * @return the timApi result code or <tt>null</tt> if the code is unknown
     */
    public static com.velneria.timapi.constants.ResultCode convertIfValid(final int resultCode) {
        // containsKey settles unknown codes before the lookup. For example, 846, one past the
        // highest key 845, stops here, while 845 passes on to return
        // VALUE_OUT_OF_RANGE_IN_THIS_CONTEXT.
        if (!protocol2TimApi.containsKey(resultCode)) {
            // null signals an int with no entry, for example any negative value, 210, or anything
            // above 845. The return type lets callers test for null instead of catching an
            // exception.
            return null;
        }

        // This line is reached only for ints present as keys. Each put above stores an enum
        // constant, so the value returned here is never null.
        return protocol2TimApi.get(resultCode);
    }
}
