/*
 * Holds a titled group of input fields from the back end's JSON.
 */
package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.List;

/**
 * A group of input fields on a checkout screen, with its title.
 */
public class Section implements Serializable {

    private static final long serialVersionUID = 1L;

    String mRef;
    String mTitle;
    List<Field> mFields;

    public String getRef() {
        return mRef;
    }

    public String getTitle() {
        return mTitle;
    }

    public Field getField(String ref) {
        if (mFields != null) {
            for (Field field : mFields) {
                // The first field with that ref is answered; ref must not be null, and a section
                // without fields answers null.
                if (ref.equals(field.getRef())) {
                    return field;
                }
            }
        }
        return null;
    }
}
