// Stand-in for the host app's SDK: a button model for the templates' button bars and menus.
package tcs;

import android.content.Context;
import android.view.View;

import uilib.components.QButton;

public class MenuItem {
    private final CharSequence text;
    private final int buttonType;
    private final View.OnClickListener listener;
    private boolean enabled = true;

    /** buttonType is a QButton type, e.g. 17 secondary or 19 primary. */
    public MenuItem(CharSequence text, int buttonType, View.OnClickListener listener) {
        this.text = text;
        this.buttonType = buttonType;
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The button a template shows for this item; a click reaches the listener with that button. */
    public QButton createButton(Context context) {
        QButton button = new QButton(context, buttonType);
        button.setText(text);
        button.setEnabled(enabled);
        button.setOnClickListener(listener);
        return button;
    }
}
