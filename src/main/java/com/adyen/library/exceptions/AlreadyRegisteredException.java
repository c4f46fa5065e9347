/*
 * A checked exception type that declares no members of its own.
 */
package com.adyen.library.exceptions;

public class AlreadyRegisteredException extends Exception {}
