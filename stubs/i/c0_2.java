// Stand-in for appcompat's delegate implementation: a delegate with its context.
package i;

import android.content.Context;

import java.lang.ref.WeakReference;

public class c0_2 extends p {
    public Context o;

    public c0_2(Context context) {
        this.o = context;
        synchronized (k) {
            k.add(new WeakReference<>(this));
        }
    }
}
