package com.fenvevo.merchant.Models;

/**
 * One of the merchant's branding logos (UserDetails.Data); nothing in the build reads its content
 * yet.
 */
public class BrandingLogo {
}
