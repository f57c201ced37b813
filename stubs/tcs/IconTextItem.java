// Stand-in for the host app's SDK: an item model with an icon and a title.
package tcs;

import android.graphics.drawable.Drawable;

public class IconTextItem extends BaseItemData {

    public IconTextItem(Drawable icon, String title) {
        super(icon, title, null, null);
    }
}
