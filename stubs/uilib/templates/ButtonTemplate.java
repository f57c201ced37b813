// Stand-in for the host app's UI toolkit: a title bar template whose button bar shows the given buttons.
package uilib.templates;

import android.content.Context;

import java.util.List;

import tcs.MenuItem;

public class ButtonTemplate extends TitleBarTemplate {

    public ButtonTemplate(Context context, String title, List<MenuItem> buttons) {
        super(context, title, buttons);
        setButtonBarEnabled(true);
    }
}
