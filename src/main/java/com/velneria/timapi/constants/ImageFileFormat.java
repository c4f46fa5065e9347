/*
 * Three image file formats: JPEG, PNG and BMP.
 */
package com.velneria.timapi.constants;

public enum ImageFileFormat {
    JPEG,
    PNG,
    BMP
}
