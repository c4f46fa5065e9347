/*
 * Samples one hardware sensor, chosen by the type passed to the constructor, and keeps three-axis
 * readings for return as JSON. Calls need a set order: initialize creates the JSON containers and
 * starts collection, run registers the listener on the supplied Handler, and finish unregisters it
 * and attaches the readings. Sensor callbacks arrive on the handler's thread and fill the readings
 * array. That array is throttled to one sample per 25 ms and capped at 150 entries.
 */
package lib.android.paypal.com.magnessdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import lib.android.paypal.com.magnessdk.logging.Logger2;
import lib.android.paypal.com.magnessdk.network.CollectorBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SensorCollector extends CollectorBase implements SensorEventListener {
    private JSONObject sensorJson;
    private JSONArray readings;
    private JSONArray batches;
    private long lastSampleTime = 0L;
    private Handler handler;
    private MagnesSettings settings;
    private SensorManager sensorManager;
    private int sensorType;
    private Sensor sensor;
    private Context context;

    SensorCollector(Context context, MagnesSettings settings, Handler handler, int sensorType) {
        this.handler = handler;
        this.settings = settings;
        // The sensor service comes from the settings' context, not from the context parameter.
        this.sensorManager = (SensorManager) settings.getContext().getSystemService("sensor");
        this.sensorType = sensorType;
        // Null when the device has no sensor of this type; register and finish both check for that
        // case.
        this.sensor = this.sensorManager.getDefaultSensor(sensorType);
        this.context = context;
    }

    private void startListening(SensorManager manager) {
        this.register(manager);
    }

    private void register(SensorManager manager) {
        try {
            if (this.sensor != null) {
                // Requests a 50000 microsecond (50 ms) sampling period, delivered on the handler's
                // thread; onSensorChanged still applies its own 25 ms throttle.
                manager.registerListener(this, this.sensor, 50000, this.handler);
                JSONObject sensorInfo = JsonUtils.sensorToJson(this.sensor);
                // Merges the sensor's descriptive fields into sensorJson, so initialize must
                // already have created it.
                this.sensorJson = JsonUtils.merge(this.sensorJson, sensorInfo);
                // Type 1 is the accelerometer and type 4 the gyroscope in Android's Sensor
                // constants; each is tagged under "t".
                if (this.sensorType == 1) {
                    this.sensorJson.put("t", "ac");
                }

                if (this.sensorType == 4) {
                    this.sensorJson.put("t", "gy");
                }
            }

        } catch (JSONException e) {
            Logger2.log(this.getClass(), 3, e);
        }
    }

    private void unregister(SensorManager manager) {
        manager.unregisterListener(this);
    }

    private void flushReadings() {
        try {
            // Readings are attached under "p" of the same object that finish returns, and that
            // object is also appended to batches.
            this.sensorJson.put("p", this.readings);
            this.batches.put(this.sensorJson);
        } catch (JSONException e) {
            Logger2.log(this.getClass(), 3, e);
        }
    }

    @Override
    public void initialize() {
        this.sensorJson = new JSONObject();
        this.readings = new JSONArray();
        this.batches = new JSONArray();
        this.startCollection();
    }

    @Override
    public void startSampling() {
        this.startListening(this.sensorManager);
    }

    public JSONObject finish() {
        // Without a sensor no listener was ever registered, so an empty object is returned and
        // nothing is flushed.
        if (this.sensor == null) {
            return new JSONObject();
        } else {
            this.unregister(this.sensorManager);
            this.flushReadings();
            return this.sensorJson;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        // at most one sample per 25 ms, up to 150 samples
        if (now - this.lastSampleTime > 25L && this.readings.length() < 150) {
            // Each sample is [x, y, z as strings, wall-clock millis].
            JSONArray sample = new JSONArray();
            sample.put(String.valueOf((double) event.values[0]));
            sample.put(String.valueOf((double) event.values[1]));
            sample.put(String.valueOf((double) event.values[2]));
            sample.put(now);
            this.readings.put(sample);
            this.lastSampleTime = now;
        }

    }

    @Override
    public void run() {
        // Without a handler the listener is never registered, and no readings are gathered.
        if (this.handler != null) {
            this.startSampling();
        }

    }
}
