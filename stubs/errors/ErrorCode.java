// Stand-in for the geolocator plugin's ErrorCodes.
package errors;

public enum ErrorCode {
    locationServicesDisabled
}
