// Stand-in for the host app's UI toolkit: the click listener of item models.
package uilib.components.item;

import tcs.BaseItemData;

public interface OnItemClickListener {
    /** widgetMask is 1 when the click changed a checkable item's check state, else 0. */
    void onItemClick(BaseItemData item, int widgetMask);
}
