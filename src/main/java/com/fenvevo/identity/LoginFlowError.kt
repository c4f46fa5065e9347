/*
 * Closed set of login flow failures; its only case is a denied location permission.
 */
package com.fenvevo.identity

sealed class LoginFlowError {
    object LocationPermissionDenied : LoginFlowError()
}
