// Stand-in for Play services' internal location request.
package requests;

import android.os.Parcelable;

public interface LocationRequestParcel extends Parcelable {
}
