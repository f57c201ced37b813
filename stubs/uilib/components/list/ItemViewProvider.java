// Stand-in for the host app's UI toolkit: builds the row views of a BaseListAdapter.
package uilib.components.list;

import android.view.View;

import tcs.BaseItemData;

public interface ItemViewProvider {
    int getViewTypeCount();

    View createItemView(BaseItemData item);
}
