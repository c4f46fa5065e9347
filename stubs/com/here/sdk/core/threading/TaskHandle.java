/*
 * Stand-in for com.here.sdk.core.threading.TaskHandle of the HERE SDK for Android (not served by
 * any registry), with the members QuotesHere calls. The handle of a request in progress.
 */
package com.here.sdk.core.threading;

/**
 * There is no cancel here, unlike HERE's TaskHandle, whose cancel stops the request in progress.
 */
public interface TaskHandle {
}
