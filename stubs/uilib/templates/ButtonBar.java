// Stand-in for the host app's UI toolkit: a row of buttons made from MenuItems.
package uilib.templates;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import tcs.MenuItem;
import uilib.components.QButton;

public class ButtonBar extends LinearLayout {

    public ButtonBar(Context context) {
        super(context);
    }

    /** Replaces the buttons with one per item, in order. */
    public void setDataModel(List<MenuItem> items) {
        removeAllViews();
        for (MenuItem item : items) {
            addView(item.createButton(getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public QButton getButton(int index) {
        return (QButton) getChildAt(index);
    }
}
