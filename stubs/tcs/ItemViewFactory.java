// Stand-in for the host app's SDK: draws item models as list rows and handles their clicks.
package tcs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class ItemViewFactory {

    /** One row: icon, the title over the summary, the right-hand text, then the check box if any. */
    public static View createView(Context context, BaseItemData item) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DimenUtils.dpToPx(context, 16);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setMinimumHeight(DimenUtils.dpToPx(context, 56));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding / 2, 0, padding / 2, 0);
        ItemWidget[] widgets = item.widgets;
        if (widgets.length > 0 && widgets[0] != null) {
            row.addView(widgets[0].getView(context));
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        for (int i = 1; i < widgets.length; i++) {
            if (widgets[i] != null) {
                (i < 6 ? texts : row).addView(widgets[i].getView(context));
            }
        }
        if (item.checked != null) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setChecked(item.checked);
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            row.addView(checkBox);
            row.setTag(checkBox);
        }
        return row;
    }

    /** Called by the host's lists when a row is clicked. */
    public static void performItemClick(BaseItemData item, View row, int position) {
        int widgetMask = 0;
        if (item instanceof CheckableItemData) {
            item.checked = !item.checked;
            widgetMask = 1;
        } else if (item instanceof CheckableListItem) {
            item.checked = true;
        }
        if (row.getTag() instanceof CheckBox) {
            ((CheckBox) row.getTag()).setChecked(item.checked);
        }
        if (item instanceof ListItemModel && ((ListItemModel) item).viewClickListener != null) {
            ((ListItemModel) item).viewClickListener.onItemViewClick((ListItemModel) item, position);
        }
        if (item.itemClickListener != null) {
            item.itemClickListener.onItemClick(item, widgetMask);
        }
    }
}
