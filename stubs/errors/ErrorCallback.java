// Stand-in for the geolocator plugin's ErrorCallback.
package errors;

public interface ErrorCallback {
    void onError(ErrorCode code);
}
