// Stand-in for the Flutter engine's host activity: a plain Activity; the engine is not rebuilt.
package host;

import android.app.Activity;

public class HostActivity extends Activity {
}
