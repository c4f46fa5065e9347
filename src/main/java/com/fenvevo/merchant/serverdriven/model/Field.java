package com.fenvevo.merchant.serverdriven.model;

/**
 * A field of a screen that the back end describes (here the description lines of UserDetails);
 * nothing in the build reads its content yet.
 */
public class Field {
}
