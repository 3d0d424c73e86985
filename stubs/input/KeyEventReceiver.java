// Stand-in for Flutter's keyboard manager: redispatches a key event no handler took to the view's
// window.
package input;

import android.view.KeyEvent;
import android.view.View;

public final class KeyEventReceiver {
    public final View view;

    public KeyEventReceiver(View view) {
        this.view = view;
    }

    public void redispatch(KeyEvent event) {
        view.getRootView().dispatchKeyEvent(event);
    }
}
