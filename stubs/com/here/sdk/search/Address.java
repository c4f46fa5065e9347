/*
 * Stand-in for com.here.sdk.search.Address of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. The postal address of a place; a missing part is
 * empty.
 */
package com.here.sdk.search;

public final class Address {
    public String houseNumOrName = "";
    public String streetName = "";
    public String postalCode = "";
    public String city = "";
}
