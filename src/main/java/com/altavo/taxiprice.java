/*
 * Holds one price amount with an integer reference number.
 */
package com.altavo;

public class taxiprice {
	  int refer;
	  double amount;
	}
