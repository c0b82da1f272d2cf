package fenvetor.distractedapp.com.repository;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/*
 * Accelerometer listener that reports shakes
 * */
public class ShakeDetector implements SensorEventListener {

    /**
     * A shake is an acceleration over 2.7 g, counted at most once per 500 ms; the count starts
     * again after 3 s without a shake.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
    private static final long SHAKE_SLOP_TIME_MS = 500;
    private static final long SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener _listener;
    private long _shakeTimestamp;
    private int _shakeCount;

    public interface OnShakeListener {
        public void onShake(int count);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        _listener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (_listener == null || event.values == null || event.values.length < 3)
            return;

        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;

        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce <= SHAKE_THRESHOLD_GRAVITY)
            return;

        long now = SystemClock.elapsedRealtime();
        if (_shakeCount > 0) {
            // Shakes closer together than the slop time are one shake.
            if (now - _shakeTimestamp < SHAKE_SLOP_TIME_MS)
                return;
            if (now - _shakeTimestamp > SHAKE_COUNT_RESET_TIME_MS)
                _shakeCount = 0;
        }

        _shakeTimestamp = now;
        _shakeCount++;
        _listener.onShake(_shakeCount);
    }
}
