/*
 * Three card reader kinds, named ICC, CL and MS.
 */
package com.velneria.timapi.constants;

public enum CardReader {
    ICC,
    CL,
    MS
}
