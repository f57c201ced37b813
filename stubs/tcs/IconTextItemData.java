// Stand-in for the host app's SDK: an item model with an icon, a title, a summary and a right-hand text.
package tcs;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class IconTextItemData extends BaseItemData {

    public IconTextItemData(Drawable icon, CharSequence title, CharSequence summary, CharSequence detail) {
        super(icon, title, summary, detail);
    }

    public IconTextItemData(Bitmap icon, CharSequence title, CharSequence summary, CharSequence detail) {
        this(ItemWidget.toDrawable(icon), title, summary, detail);
    }

    public ItemWidget[] getWidgets() {
        return widgets;
    }

    /** Type 1 is a row that leads on to another page; it gets an arrow where no right-hand text is. */
    public void setItemType(int itemType) {
        if (itemType == 1 && widgets[6] == null) {
            widgets[6] = new TextItemWidget("\u203a", "b_gray");
        }
    }
}
