/*
 * Copies the given strings into its own list, builds a ListPopup on that list with itself as
 * callback, and forwards item selections to an optional ItemSelectListener, returning false when
 * none is set.
 */
package alice;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ListPopupController {

    public interface DismissListener {
    }

    public interface ItemSelectListener {
        public boolean onItemSelected(int index);
    }

    public ListPopupController(Context context, View anchorView,
                               List<String> items) {
        // The field is initialised before this body runs, so addAll can fill it. Because the list
        // is copied, later changes to the caller's list do not reach the popup.
        this.items.addAll(items);
        this.popup = new ListPopup(context, this.items, anchorView, this);
    }

    public void show() {
        popup.show();
    }

    public void setItemListener(ItemSelectListener listener) {
        itemListener = listener;
    }

    boolean notifyItemSelected(int index) {
        if (itemListener != null) {
            return itemListener.onItemSelected(index);
        }
        return false;
    }

    void notifyDismiss() {
    }

    private ListPopup popup;
    private List<String> items = new ArrayList<String>();
    private ItemSelectListener itemListener;
    private DismissListener dismissListener;
}
