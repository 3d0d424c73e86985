// Stand-in for androidx.core's platform LocaleList holder.
package f0;

import android.os.LocaleList;

public final class e_2 {
    public final LocaleList a;

    public e_2(LocaleList list) {
        this.a = list;
    }
}
