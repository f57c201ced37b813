// Stand-in for the host app's SDK: a list item model with a check mark; a click checks it.
package tcs;

import android.graphics.Bitmap;

public class CheckableListItem extends ListItemModel {

    public CheckableListItem(Bitmap icon, String title) {
        super(ItemWidget.toDrawable(icon), title);
        checked = false;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
