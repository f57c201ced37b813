// Stand-in for the host app's SDK: an item model whose clicks go to an OnItemViewClickListener.
package tcs;

import android.graphics.drawable.Drawable;

import uilib.components.item.OnItemViewClickListener;

public class ListItemModel extends BaseItemData {
    OnItemViewClickListener viewClickListener;

    ListItemModel(Drawable icon, CharSequence title) {
        super(icon, title, null, null);
    }

    public void setOnItemViewClickListener(OnItemViewClickListener listener) {
        viewClickListener = listener;
    }
}
