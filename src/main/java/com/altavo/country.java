/*
 * Serializable pair of country and city strings whose clone returns a field-by-field copy sharing
 * the same strings.
 */
package com.altavo;

import java.io.Serializable;

public class country implements  Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	 public Object clone() throws CloneNotSupportedException
	  {
	    return (country) super.clone();
	  }
	String country;
	 String city;
	
}
