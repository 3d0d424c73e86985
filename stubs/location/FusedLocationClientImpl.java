// Stand-in for Play services' fused location client.
package location;

import android.os.IInterface;
import com.google.android.gms.common.internal.a_2;

public class FusedLocationClientImpl extends a_2 {
    public FusedLocationClientImpl(IInterface service) {
        super(service);
    }
}
