// Stand-in for the bundled adapter that gives an input connection its EditText.
package widgets;

import android.widget.EditText;

public final class EditTextAdapter {
    public final EditText text;

    public EditTextAdapter(EditText text) {
        this.text = text;
    }
}
