/*
 * Stand-in for com.here.sdk.search.Suggestion of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. One result of a suggest request (a query
 * suggestion has no place); SearchEngine suggests nothing, so nothing in this build makes one.
 */
package com.here.sdk.search;

public abstract class Suggestion {

    public abstract Place getPlace();
}
