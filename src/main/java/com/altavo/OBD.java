/*
 * Holds one speed sample and its time in package-visible fields that are set and read directly.
 */
package com.altavo;

/** One speed reading of the OBD adapter: the speed and when it was read (ms). */
public class OBD {
    double speed;
    long when;
}
