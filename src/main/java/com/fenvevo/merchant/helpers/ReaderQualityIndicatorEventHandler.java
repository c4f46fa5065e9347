/*
 * Collects reader quality indicators published on the event bus between a start() and a
 * finishAndSend() call and posts them as one RPC log action. start clears earlier data and
 * registers the handler with CoreState's bus. Each ReaderQualityIndicatorEvent delivered on the
 * main thread appends its indicator. finishAndSend unregisters and sends the list tagged with a
 * prefixed status. Calls are expected to alternate start then finish; a second start or an
 * unmatched finish only logs a warning.
 */
package com.fenvevo.merchant.helpers;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcActions.rpcActionLogQualityIndicators;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.readerlib.pinplus.ReaderQualityIndicator;
import com.fenvevo.readerlib.pinplus.ReaderQualityIndicatorEvent;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class ReaderQualityIndicatorEventHandler {

    /**
     * Prepended to the status passed to finishAndSend, so a status of "success" is sent with
     * identifier "quality_indicator#success".
     */
    private static final String IDENTIFIER_PREFIX = "quality_indicator#";

    public static final String IDENTIFIER_PIN_PLUS_SETUP = "pinplus#setup#";
    public static final String IDENTIFIER_PIN_PLUS_CHECKOUT = "pinplus#checkout#";
    public static final String IDENTIFIER_PIN_PLUS_FWUPDATE = "pinplus#firmware_update#";
    public static final String IDENTIFIER_SUCCESS = "success";
    public static final String IDENTIFIER_FAILURE = "failure";


    /**
     * Created lazily on the first event, so it stays null when no event arrived since the last
     * start.
     */
    private List<ReaderQualityIndicator> mReaderQualityIndicators;

    /**
     * Guards bus registration so the handler is registered once per start/finish pair.
     */
    private boolean mIsStarted = false;

    @Inject
    public ReaderQualityIndicatorEventHandler() {
    }

    public synchronized void start() {
        // Cleared before the started check, so a repeated start also drops the indicators
        // collected so far while the earlier registration stays active.
        mReaderQualityIndicators = null;
        if (!mIsStarted) {
            mIsStarted = true;
            CoreState.getBus().register(this);
        } else {
            Log.w("Tried to start event, but last event was not finished");
        }
    }

    public synchronized void finishAndSend(String status) {
        if (mIsStarted) {
            CoreState.getBus().unregister(this);
            mIsStarted = false;
            // Nothing is posted when no indicators were collected, whether the list is null or
            // empty.
            if (mReaderQualityIndicators != null && !mReaderQualityIndicators.isEmpty()) {
                sendData(mReaderQualityIndicators, IDENTIFIER_PREFIX + status);
            }
        } else {
            Log.w("Tried to finish recording but was not started before");
        }
    }

    /**
     * JSON errors while building the action are logged and dropped, so a failed send never reaches
     * the caller.
     */
    private void sendData(List<ReaderQualityIndicator> readerQualityIndicators, String identifier) {
        try {
            rpcManager.Instance().postAction(
                    (new rpcActionLogQualityIndicators(readerQualityIndicators, identifier)));
        } catch (JsonParsingException e) {
            Log.e("Failed to send quality indicator event", e);
        } catch (JSONException e) {
            Log.e("Failed to send quality indicator event", e);
        }
    }


    /**
     * Events arrive only while the handler is registered, that is, between start and
     * finishAndSend.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReaderQualityEvent(ReaderQualityIndicatorEvent event) {
        addEvent(event.getReaderQualityIndicator());
    }

    private void addEvent(ReaderQualityIndicator readerQualityIndicator) {
        if (mReaderQualityIndicators == null) {
            mReaderQualityIndicators = new ArrayList<>();
        }
        mReaderQualityIndicators.add(readerQualityIndicator);
    }
}
