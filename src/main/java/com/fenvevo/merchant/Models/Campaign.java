package com.fenvevo.merchant.Models;

/**
 * The referral campaign the back end offers the merchant (UserDetails.Data); nothing in the build
 * reads its content yet.
 */
public class Campaign {
}
