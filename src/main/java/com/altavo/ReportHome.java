/*
 * Builds the request URL and sends it inside the constructor, blocking until Constants.webservices
 * returns; reply keeps that result.
 */
package com.altavo;

import android.content.Context;

/**
 * One report to the company server, sent at once on the calling thread: type "reportcompany"
 * calls the given URL (the company's trip report); any other type sends the parameters to the
 * feedback script of {@link Constants#url()}.
 */
public class ReportHome {

    final String reply;

    public ReportHome(String params, String type, Context context) {
        String u;
        // Here params is the whole URL. For every other type it is appended as it is, so it must
        // bring its own leading '&' and its own encoding.
        if (type.equals("reportcompany")) u = params;
        else u = Constants.url() + "feedbackA41.php?type=" + type + "&U=" + Constants.getUDID()
                + "&version=" + BuildConfig.VERSION_NAME + params;
        reply = Constants.webservices(u);
    }
}
