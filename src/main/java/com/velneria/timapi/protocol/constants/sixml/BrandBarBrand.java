/*
 * Translates card brands between the library's constant and the brand name string the protocol
 * uses. Two static maps, filled once at class load, hold the same 35 pairs in opposite directions.
 * convert(BrandBarBrand) reads one map, while convert(String) and convertIfValid read the other.
 * Any constant or name without an entry comes back as null instead of raising an error.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * Card brand
 */
public final class BrandBarBrand {

  /**
   * HashMap matches names exactly and case-sensitively, so the spelling here is what goes on the
   * wire, for example "CUP" in capitals against "Jcb" in mixed case. Every pair added here must
   * also be added in reverse to protocol2TimApi, or reading it back returns null.
   */
  private static final Map<com.velneria.timapi.constants.BrandBarBrand, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.BrandBarBrand, String>();

  static {
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.ALIPAY, "Alipay");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.AMEX, "Amex");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.BONUSCARD, "Bonuscard");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.CASH, "Cash");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.CONFORAMA, "Conforama");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.COOP_MOBILE, "CoopMobile");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.CUP, "CUP");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.DINERS, "Diners");
    // DINERS and DINER_CLUB are separate constants with separate names, "Diners" and "DinerClub",
    // so each round-trips to itself rather than folding into one.
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.DINER_CLUB, "DinerClub");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.DIPLOMATKARTE, "Diplomatkarte");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.FREI_UND_FLOTT, "FreiUndFlott");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.JCB, "Jcb");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.LEBARA, "Lebara");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.LYCA_MOBILE, "LycaMobile");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.MAESTRO, "Maestro");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.MASTER_CARD, "MasterCard");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.MBUDGET_MC, "MBudgetMc");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.MCARD, "MCard");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.MEDIA_MARKT, "MediaMarkt");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.MY_ONE, "MyOne");
    // The name carries a trailing full stop, and "Salt" without it has no entry in the reverse
    // map.
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.SALT, "Salt.");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.PHARMACARD, "Pharmacard");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.PHONECARD, "Phonecard");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.POST_CARD, "PostCard");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.POWER_CARD, "PowerCard");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.REKA, "Reka");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.SUNRISE, "Sunrise");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.SUPERCARD_PLUS, "SupercardPlus");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.SWISSCOM, "Swisscom");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.VISA, "Visa");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.VISA_ELECTRON, "VisaElectron");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.VPAY, "VPay");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.WE_CHAT, "WeChat");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.WIR_CARD, "WirCard");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandBarBrand.YALLO, "Yallo");
  }

  /**
   * Reverse of timApi2Protocol, keyed by the protocol string. Each name and each constant appears
   * once, so convert(convert(brand)) returns brand for every one of the 35 listed brands.
   */
  private static final Map<String, com.velneria.timapi.constants.BrandBarBrand> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.BrandBarBrand>();

  static {
    protocol2TimApi.put("Alipay", com.velneria.timapi.constants.BrandBarBrand.ALIPAY);
    protocol2TimApi.put("Amex", com.velneria.timapi.constants.BrandBarBrand.AMEX);
    protocol2TimApi.put("Bonuscard", com.velneria.timapi.constants.BrandBarBrand.BONUSCARD);
    protocol2TimApi.put("Cash", com.velneria.timapi.constants.BrandBarBrand.CASH);
    protocol2TimApi.put("Conforama", com.velneria.timapi.constants.BrandBarBrand.CONFORAMA);
    protocol2TimApi.put("CoopMobile", com.velneria.timapi.constants.BrandBarBrand.COOP_MOBILE);
    protocol2TimApi.put("CUP", com.velneria.timapi.constants.BrandBarBrand.CUP);
    protocol2TimApi.put("Diners", com.velneria.timapi.constants.BrandBarBrand.DINERS);
    protocol2TimApi.put("DinerClub", com.velneria.timapi.constants.BrandBarBrand.DINER_CLUB);
    protocol2TimApi.put("Diplomatkarte", com.velneria.timapi.constants.BrandBarBrand.DIPLOMATKARTE);
    protocol2TimApi.put("FreiUndFlott", com.velneria.timapi.constants.BrandBarBrand.FREI_UND_FLOTT);
    protocol2TimApi.put("Jcb", com.velneria.timapi.constants.BrandBarBrand.JCB);
    protocol2TimApi.put("Lebara", com.velneria.timapi.constants.BrandBarBrand.LEBARA);
    protocol2TimApi.put("LycaMobile", com.velneria.timapi.constants.BrandBarBrand.LYCA_MOBILE);
    protocol2TimApi.put("Maestro", com.velneria.timapi.constants.BrandBarBrand.MAESTRO);
    protocol2TimApi.put("MasterCard", com.velneria.timapi.constants.BrandBarBrand.MASTER_CARD);
    protocol2TimApi.put("MBudgetMc", com.velneria.timapi.constants.BrandBarBrand.MBUDGET_MC);
    protocol2TimApi.put("MCard", com.velneria.timapi.constants.BrandBarBrand.MCARD);
    protocol2TimApi.put("MediaMarkt", com.velneria.timapi.constants.BrandBarBrand.MEDIA_MARKT);
    protocol2TimApi.put("MyOne", com.velneria.timapi.constants.BrandBarBrand.MY_ONE);
    // The key keeps the same trailing full stop as the forward entry, so only exactly "Salt."
    // resolves to SALT.
    protocol2TimApi.put("Salt.", com.velneria.timapi.constants.BrandBarBrand.SALT);
    protocol2TimApi.put("Pharmacard", com.velneria.timapi.constants.BrandBarBrand.PHARMACARD);
    protocol2TimApi.put("Phonecard", com.velneria.timapi.constants.BrandBarBrand.PHONECARD);
    protocol2TimApi.put("PostCard", com.velneria.timapi.constants.BrandBarBrand.POST_CARD);
    protocol2TimApi.put("PowerCard", com.velneria.timapi.constants.BrandBarBrand.POWER_CARD);
    protocol2TimApi.put("Reka", com.velneria.timapi.constants.BrandBarBrand.REKA);
    protocol2TimApi.put("Sunrise", com.velneria.timapi.constants.BrandBarBrand.SUNRISE);
    protocol2TimApi.put("SupercardPlus", com.velneria.timapi.constants.BrandBarBrand.SUPERCARD_PLUS);
    protocol2TimApi.put("Swisscom", com.velneria.timapi.constants.BrandBarBrand.SWISSCOM);
    protocol2TimApi.put("Visa", com.velneria.timapi.constants.BrandBarBrand.VISA);
    protocol2TimApi.put("VisaElectron", com.velneria.timapi.constants.BrandBarBrand.VISA_ELECTRON);
    protocol2TimApi.put("VPay", com.velneria.timapi.constants.BrandBarBrand.VPAY);
    protocol2TimApi.put("WeChat", com.velneria.timapi.constants.BrandBarBrand.WE_CHAT);
    protocol2TimApi.put("WirCard", com.velneria.timapi.constants.BrandBarBrand.WIR_CARD);
    protocol2TimApi.put("Yallo", com.velneria.timapi.constants.BrandBarBrand.YALLO);
  }
  
  /**
   * Private constructor, since the class offers only static lookups.
   */
  private BrandBarBrand() {
  }
  
  /**
   * Converts the public representation into an protocol value.
   * 
   * @param value the public library value
   * @return the protocol value
   */
  public static String convert(final com.velneria.timapi.constants.BrandBarBrand value) {
    // A null argument or a constant with no entry yields null, so the caller receives null rather
    // than an exception.
    return timApi2Protocol.get(value);
  }

  /**
   * Converts the protocol representation into a TIM value.
   * 
   * @param value the protocol value
   * @return the TIM library value
   */
  public static com.velneria.timapi.constants.BrandBarBrand convert(final String value) {
    // Lookup is exact, so "visa", or "Visa" with a trailing space, returns null just like an
    // unknown name. A null argument also returns null, since HashMap accepts a null key.
    return protocol2TimApi.get(value);
  }

  /**
   * Converts the protocol representation into a TIM value and checks if the value exists.
   * 
   * @param value the protocol value
   * @return the TIM library value; is null, if the protocol value is not valid
   */
  public static com.velneria.timapi.constants.BrandBarBrand convertIfValid(final String value) {
    // containsKey decides validity. No entry maps to a null value, so the result here equals
    // convert(String) for every input, unknown and null names included.
    if(!protocol2TimApi.containsKey(value)) {
      return null;
    }
    // Reached only for a known name, so the value returned here is never null.
    return protocol2TimApi.get(value);
  }
  
}
