/*
 * Keeps one shared instance that records touch events for a named field and uploads them as type
 * "td". Each down, up or move becomes a point with rounded screen coordinates, plus pressure, size
 * and pointer count when they are present. Points build a gesture batch that closes on finger up,
 * and closed batches queue for upload. Collection for a field stops at 400 points, at a full queue
 * of five batches, or five seconds after the first down, and a new field name sends what is queued
 * and starts over. recordMotionEvent and the timer task lock the same instance, and setup must run
 * first or every event is ignored.
 */
package lib.android.paypal.com.magnessdk;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

import lib.android.paypal.com.magnessdk.logging.Logger2;
import lib.android.paypal.com.magnessdk.network.DataSink;
import lib.android.paypal.com.magnessdk.network.NetworkContext;
import lib.android.paypal.com.magnessdk.network.TouchEventUploader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TouchCollector extends BaseCollector {
    private static TouchCollector instance = null;
    private NetworkContext networkContext;
    private MagnesSettings settings;
    private Handler handler;
    private Context context;
    /**
     * Gesture being built: "st" start, "et" end and "te" points.
     */
    private JSONObject currentTouchBatch = new JSONObject();
    private JSONArray touchRecords = new JSONArray();
    /**
     * Closed gestures awaiting upload, at most five.
     */
    private JSONArray pendingBatches = new JSONArray();
    /**
     * -1000 is the "no time" sentinel here and in TouchPoint.
     */
    private long lastDownTime;
    /**
     * Once true, finishCollecting does not send again until reset clears it.
     */
    private boolean sending;
    /**
     * Incremented on each down and zeroed by reset; the first down schedules the timeout.
     */
    private int activePointers;
    private boolean timeoutScheduled;
    private boolean collecting;
    /**
     * Points recorded for the current field, capped at 400.
     */
    private int eventCount;
    private String fieldId;
    private Timer batchTimer;

    TouchCollector() {
        this.lastDownTime = -1000L;
        this.sending = false;
        this.activePointers = 0;
        this.timeoutScheduled = false;
        this.collecting = true;
        this.eventCount = 0;
        this.fieldId = "";
        this.batchTimer = new Timer();
    }

    @Override
    JSONObject getData() {
        return null;
    }

    @Override
    JSONObject collect(MagnesSettings settings, NetworkContext networkContext, DataSink sink) {
        return null;
    }

    private String formatFloat(float value) {
        // Rounds to seven decimal places, e.g. 0.123456789 becomes "0.1234568".
        return String.valueOf(Math.round(value * 1.0E7D) / 1.0E7D);
    }

    /**
     * Shallow copy: a new array holding the same JSONObject references.
     */
    private JSONArray copyArray(JSONArray source) throws JSONException {
        JSONArray copy = new JSONArray();

        for (int i = 0; i < source.length(); ++i) {
            copy.put(source.getJSONObject(i));
        }

        return copy;
    }

    /**
     * Adds a point to the current gesture and closes it on release. At the 400-point cap, the
     * point is stamped with an end time and collection ends. Example: with eventCount 399, "et" is
     * set, the point is added and the count becomes 400. The batch then flushes, and
     * finishCollecting runs.
     */
    private void recordTouch(TouchCollector.TouchPoint point) {
        try {
            if (point.timestamp != -1000L) {
                this.currentTouchBatch.put("st", String.valueOf(point.timestamp));
            }

            if (point.releaseTime != -1000L) {
                this.currentTouchBatch.put("et", String.valueOf(point.releaseTime));
            } else if (this.eventCount >= 399) {
                // Stamping releaseTime on the point makes the flush below run for this forced end.
                point.releaseTime = System.currentTimeMillis();
                this.currentTouchBatch.put("et", String.valueOf(point.releaseTime));
            }

            this.touchRecords.put(this.toJson(point));
            ++this.eventCount;
            if (point.releaseTime != -1000L) {
                this.flushBatch();
            }

            if (this.eventCount >= 400) {
                this.finishCollecting();
            }

        } catch (JSONException e) {
            Logger2.log(this.getClass(), 3, e);
        }
    }

    @Override
    void configure(int value, MagnesSettings settings) {
    }

    static synchronized TouchCollector getInstance() {
        if (instance == null) {
            instance = new TouchCollector();
        }

        return instance;
    }

    private JSONObject toJson(TouchCollector.TouchPoint point) {
        // Zero pressure or size and single-pointer counts are left out; coordinates are whole
        // numbers stored as strings.
        if (point != null) {
            try {
                JSONObject json = new JSONObject();
                if (point.pressure != 0.0F) {
                    json.put("f", this.formatFloat(point.pressure));
                }

                if (point.size != 0.0F) {
                    json.put("r", this.formatFloat(point.size));
                }

                json.put("x", String.valueOf(Math.round(point.x)));
                json.put("y", String.valueOf(Math.round(point.y)));
                if (point.touchCount > 1) {
                    json.put("tc", String.valueOf(point.touchCount));
                }

                return json;
            } catch (JSONException e) {
                Logger2.log(this.getClass(), 3, e);
            }
        }

        return null;
    }

    private void switchField(String newFieldId) {
        this.reset();
        this.fieldId = newFieldId;
    }

    /**
     * Below five queued gestures, the current one is queued if it has points and a fresh gesture
     * begins. At five, collection ends and the current gesture is not cleared.
     */
    private void flushBatch() throws JSONException {
        if (this.pendingBatches.length() < 5) {
            if (this.touchRecords != null && this.touchRecords.length() > 0) {
                this.currentTouchBatch.put("te", this.copyArray(this.touchRecords));
                this.pendingBatches.put(this.currentTouchBatch);
            }

            this.touchRecords = new JSONArray();
            this.currentTouchBatch = new JSONObject();
        } else {
            this.finishCollecting();
        }

    }

    // ends collection five seconds after the first touch
    private void scheduleTimeout() {
        // The captured timer lets the task see whether reset has since replaced it.
        final Timer timer = this.batchTimer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (TouchCollector.this) {
                    // A task belonging to a replaced timer does nothing.
                    if (timer != TouchCollector.this.batchTimer) {
                        return;
                    }
                    TouchCollector.this.timeoutScheduled = true;
                    TouchCollector.this.closeTouch();
                    TouchCollector.this.finishCollecting();
                }
            }
        };
        this.batchTimer.schedule(task, 5000L);
    }

    private void sendPending() {
        JSONObject payload;
        // Marked even when nothing is queued, so later finishCollecting calls will not send.
        this.sending = true;
        if (this.pendingBatches.length() == 0) {
            return;
        }

        try {
            if (this.pendingBatches != null && this.pendingBatches.length() > 0) {
                // The queue is copied and cleared before the payload is built, so a failed upload
                // does not resend it.
                JSONArray batches = this.copyArray(this.pendingBatches);
                this.pendingBatches = new JSONArray();
                if (this.shouldUseAlternateFormat(this.networkContext, "td")) {
                    payload = buildAlternatePayload(this.fieldId, batches, "td");
                } else {
                    payload = buildPayload(this.fieldId, batches, "td");
                }

                if (payload != null) {
                    (new TouchEventUploader(payload, this.networkContext, this.settings, this.handler)).send();
                }
            }
        } catch (Exception e) {
            Logger2.log(this.getClass(), 3, e);
        }

    }

    private void finishCollecting() {
        // Stops recordMotionEvent from accepting events until reset.
        this.collecting = false;
        if (!this.sending) {
            this.sendPending();
        }

    }

    private void closeTouch() {
        try {
            // Stamps an end time only if the gesture lacks one, then queues it.
            String endTime = this.currentTouchBatch.optString("et");
            if (endTime == null || endTime.isEmpty()) {
                this.currentTouchBatch.put("et", String.valueOf(System.currentTimeMillis()));
            }

            this.flushBatch();
        } catch (JSONException e) {
            Logger2.log(this.getClass(), 3, e);
        }

    }

    /**
     * Sends anything still queued for the previous field before clearing. A cancelled Timer
     * cannot be reused, so a fresh one replaces it.
     */
    private void reset() {
        // A cancelled Timer cannot be reused, so it is replaced only when a timeout may be
        // pending.
        if (this.timeoutScheduled || this.activePointers > 0) {
            this.batchTimer.cancel();
            this.batchTimer = new Timer();
        }

        this.timeoutScheduled = false;
        this.eventCount = 0;
        this.activePointers = 0;
        this.collecting = true;
        if (!this.sending) {
            this.sendPending();
        }

        this.touchRecords = new JSONArray();
        this.pendingBatches = new JSONArray();
        // Cleared last so the new field can upload.
        this.sending = false;
    }

    synchronized void recordMotionEvent(MotionEvent event, String fieldName, Context context) {
        this.context = context;
        // Events are ignored once collection has ended, for an empty field name, before setup, or
        // when "td" collection is disabled.
        if (this.collecting && fieldName != null && !fieldName.isEmpty() && event != null && this.networkContext != null && this.isCollectionEnabled(this.networkContext, this.settings.getMagnesSource(), collectionConfig, "td", this.settings.getContext())) {
            // A different field name sends the old field's queue and restarts counters.
            if (!this.fieldId.equals(fieldName)) {
                this.switchField(fieldName);
            }

            long releaseTime = -1000L;
            switch (event.getActionMasked()) {
                // 0, 1 and 2 are MotionEvent's down, up and move actions; other actions are
                // ignored.
                case 0:
                    this.lastDownTime = System.currentTimeMillis();
                    ++this.activePointers;
                    if (this.activePointers == 1) {
                        this.scheduleTimeout();
                    }
                    break;
                case 1:
                    // Only a down carries a start time; up also supplies the release time that
                    // closes the gesture.
                    this.lastDownTime = -1000L;
                    releaseTime = System.currentTimeMillis();
                    break;
                case 2:
                    this.lastDownTime = -1000L;
                    break;
                default:
                    return;
            }

            this.recordTouch(new TouchCollector.TouchPoint(event, this.lastDownTime, releaseTime));
        }

    }

    void setup(NetworkContext networkContext, MagnesSettings settings, Handler handler) {
        this.networkContext = networkContext;
        this.settings = settings;
        this.handler = handler;
    }

    /**
     * Values copied from one MotionEvent, with the collector's start and release times.
     */
    class TouchPoint {
        float pressure;
        float size;
        float x;
        float y;
        int touchCount;
        long timestamp;
        long releaseTime;

        TouchPoint(MotionEvent event, long timestamp, long releaseTime) {
            this.pressure = event.getPressure();
            this.size = event.getSize();
            this.x = event.getRawX();
            this.y = event.getRawY();
            this.touchCount = event.getPointerCount();
            this.timestamp = timestamp;
            this.releaseTime = releaseTime;
        }
    }
}
