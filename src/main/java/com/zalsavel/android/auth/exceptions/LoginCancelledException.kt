/*
 * Checked exception with a fixed message, visible only inside this module.
 */
package com.zalsavel.android.auth.exceptions

internal class LoginCancelledException :
    Exception("User cancelled login prematurely")
