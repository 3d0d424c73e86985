// Stand-in for appcompat's AppCompatDelegate statics: the live delegates, the requested app
// locales below API 33, and whether the locale sync has run.
package i;

import f0.d_2;

import q.f_2;

public abstract class p {
    public static final f_2 k = new f_2();
    public static d_2 g;
    public static volatile boolean j;
}
