/*
 * Defines the event names for the login and sign-up screen and offers one static helper per event,
 * each sending its name through the supplied Analytics instance with null properties. No state is
 * kept, so helpers can be called in any order and any number of times.
 */
package com.fenvevo.merchant.reader.identitylib.tracking;

import com.fenvevo.analyticskit.Analytics;

public class LoginScreenTracking {

    public static final String EVENT_LOGIN_CLICKED = "login_clicked";
    public static final String EVENT_SIGNUP_CLICKED = "sign_up_clicked";
    public static final String EVENT_LOGIN_SUCCESS = "login";
    public static final String EVENT_SIGNUP_SUCCESS = "sign_up";

    public static void trackLoginSuccess(Analytics analytics) {

        analytics.trackEvent(EVENT_LOGIN_SUCCESS, null);

    }
    public static void trackSignupSuccess(Analytics analytics) {

        analytics.trackEvent(EVENT_SIGNUP_SUCCESS, null);

    }
    public static void trackLoginClicked(Analytics analytics) {

        analytics.trackEvent(EVENT_LOGIN_CLICKED, null);

    }

    public static void trackSignupClicked(Analytics analytics) {

        analytics.trackEvent(EVENT_SIGNUP_CLICKED, null);

    }

}
