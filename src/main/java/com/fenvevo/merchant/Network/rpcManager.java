/*
 * Runs every call through one background thread in the order it was posted: send builds the
 * parameters, calls the JSON-RPC client, and turns the response or any failure into an rpcEvent,
 * so no exception ever reaches the caller. The overloads differ only in who receives that event: a
 * handler on the main thread, the same handler after a checkout's order and dialog are handled, or
 * the log when a call fails.
 */
package com.fenvevo.merchant.Network;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.jsonRpcUtilities.JsonRpcException;
import com.fenvevo.merchant.jsonRpcUtilities.JsonRpcHttpClient;
import com.fenvevo.merchant.util.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's rpcActions, one after the other on a thread of its own, through the JSON-RPC
 * client, and hands each outcome as an rpcEvent to the caller's handler on the main thread.
 */
public class rpcManager {

    /**
     * Created lazily by Instance and kept for the life of the process.
     */
    private static rpcManager sInstance;

    /**
     * A single thread means no two calls overlap, and a slow call holds back the ones posted after
     * it. As a daemon thread it does not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "rpcManager");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Handlers always run on the main thread, so they may touch views.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized so two threads calling at once cannot create two managers with two executors.
     */
    public static synchronized rpcManager Instance() {
        if (sInstance == null) {
            sInstance = new rpcManager();
        }
        return sInstance;
    }

    public void postAction(final rpcAction action, final RpcEventProgressHelper.RpcEventHandler handler) {
        mExecutor.execute(() -> {
            final rpcEvent event = send(action);
            // The event is handed over even on failure; the handler tells the two apart with
            // isSuccessful.
            mMainHandler.post(() -> handler.onResponse(event));
        });
    }

    /**
     * An action of a checkout: inTransaction is false for the call that begins a new checkout (the
     * order gets a new client transaction id first), true for the calls of the running one. The
     * progress dialog, if any, goes when the outcome arrives.
     */
    public void postAction(final rpcAction action, boolean inTransaction, final Dialog progressDialog,
                           final RpcEventProgressHelper.RpcEventHandler handler) {
        // Runs on the caller's thread before the action is queued, so the new transaction is in
        // place before getParams reads the order.
        if (!inTransaction) {
            OrderModel.Instance().startTransaction();
        }
        postAction(action, event -> {
            // Checked first because the dialog may already be gone by the time the answer arrives.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            handler.onResponse(event);
        });
    }

    /** An action whose outcome nobody waits for. */
    public void postAction(final rpcAction action) {
        mExecutor.execute(() -> {
            rpcEvent event = send(action);
            // Successful outcomes are dropped; only a failure leaves a trace.
            if (!event.isSuccessful()) {
                Log.e("Call " + action.getMethod() + " failed", event.getTechnicalErrorMessage());
            }
        });
    }

    /**
     * Runs on the executor's thread. The action's getParams and createEvent are called here, not
     * on the poster's thread.
     */
    private static rpcEvent send(rpcAction action) {
        try {
            JsonRpcHttpClient client = CoreState.Instance().get(JsonRpcHttpClient.class);
            JSONObject response = client.call(action.getBaseUrl(), action.getTargetApi(), action.getMethod(), action.getParams());
            return action.createEvent(response);
        } catch (JsonRpcException e) {
            return new rpcEvent(e);
        } catch (JSONException | JsonParsingException e) {
            return new rpcEvent(new JsonRpcException(Utils.getString(R.string.error_unexpected_response), e));
        }
    }
}
