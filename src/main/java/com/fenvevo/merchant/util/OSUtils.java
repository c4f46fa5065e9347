package com.fenvevo.merchant.util;

/**
 * What the device offers, as the SDK's screens ask: the reader module's OSUtils (the contact
 * picker, the support line's dialer) under the name the older screens use.
 */
public class OSUtils extends com.fenvevo.merchant.reader.util.OSUtils {
}
