// Stand-in for androidx.collection's ArraySet, holding appcompat's delegates.
package q;

import java.util.ArrayList;

public final class f_2 extends ArrayList<Object> {
}
