// Stand-in for the host app's SDK: an item model with a check box (or switch) at its right.
package tcs;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * A click flips the check and reaches the listener with widgetMask 1.
 */
public class CheckableItemData extends IconTextItemData {

    public CheckableItemData(Drawable icon, String title, String summary, Object detail, boolean checked) {
        super(icon, title, summary, detail != null ? detail.toString() : null);
        this.checked = checked;
    }

    public CheckableItemData(Bitmap icon, String title, String summary, Object detail, boolean checked) {
        this(ItemWidget.toDrawable(icon), title, summary, detail, checked);
    }

    public boolean isChecked() {
        return checked;
    }
}
