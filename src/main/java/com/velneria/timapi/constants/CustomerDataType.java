/*
 * Three kinds of customer data: customer ID, loyalty brand ID or further info.
 */
package com.velneria.timapi.constants;

public enum CustomerDataType {
    CUSTOMER_ID,
    LOYALTY_BRAND_ID,
    FURTHER_INFO
}
