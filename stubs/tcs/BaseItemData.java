// Stand-in for the host app's SDK: the base of the list item models.
package tcs;

import android.graphics.drawable.Drawable;

import uilib.components.item.OnItemClickListener;

/**
 * A row of a list: its widgets by slot (0 icon, 1 title, 3 summary, 6 right-hand text), a tag and
 * a click listener. ItemViewFactory draws it.
 */
public class BaseItemData {
    ItemWidget[] widgets = new ItemWidget[0];
    OnItemClickListener itemClickListener;
    /** Null for an item that cannot be checked. */
    Boolean checked;
    private Object tag;

    /** viewType names the host's row layout; this stand-in draws rows by the item's class. */
    public BaseItemData(short viewType) {
    }

    BaseItemData(Drawable icon, CharSequence title, CharSequence summary, CharSequence detail) {
        this((short) 0);
        widgets = new ItemWidget[7];
        widgets[0] = icon != null ? new ItemWidget(icon) : null;
        widgets[1] = new TextItemWidget(title, "c_black");
        widgets[3] = summary != null ? new TextItemWidget(summary, "e_gray") : null;
        widgets[6] = detail != null ? new TextItemWidget(detail, "e_gray") : null;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
