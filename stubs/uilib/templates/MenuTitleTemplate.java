// Stand-in for the host app's UI toolkit: a title bar template with the given buttons in the title bar.
package uilib.templates;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tcs.MenuItem;
import uilib.components.QButton;

public class MenuTitleTemplate extends TitleBarTemplate {
    private final Map<MenuItem, QButton> menuButtons = new HashMap<MenuItem, QButton>();

    public MenuTitleTemplate(Context context, String title, ArrayList<MenuItem> menuItems) {
        super(context, title);
        for (MenuItem item : menuItems) {
            QButton button = item.createButton(context);
            menuButtons.put(item, button);
            titleBar.addView(button);
        }
    }

    public QButton getMenuButton(MenuItem item) {
        return menuButtons.get(item);
    }
}
