// Stand-in for the host app's UI toolkit: the click listener of list item models.
package uilib.components.item;

import tcs.ListItemModel;

public interface OnItemViewClickListener {
    void onItemViewClick(ListItemModel item, int position);
}
