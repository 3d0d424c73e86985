/*
 * Callback pair for location updates and for errors raised while getting them.
 */
package app.datastore;

import androidx.lifecycle.d0_2;

/**
 * Gets location updates: holder.y() is the newest location, or null when there is none.
 */
public interface LocationListener {
    void onLocationChanged(d0_2 holder);

    void onError(Exception exception);
}
