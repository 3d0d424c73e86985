// Stand-in for Play services' parcel helper: value is the parcelable-write flag a request writes with.
package binder;

public final class ParcelHelper {
    private ParcelHelper() { }

    public static final int value = 0;
}
