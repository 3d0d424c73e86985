// Stand-in for a Play services request sent as a parcelable.
package requests;

import android.os.Parcelable;

public interface ParcelableRequest extends Parcelable {
}
