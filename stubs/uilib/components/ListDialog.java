// Stand-in for the host app's UI toolkit: a dialog that lists item models.
package uilib.components;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tcs.BaseItemData;
import uilib.components.list.BaseListAdapter;
import uilib.components.list.QListView;

/**
 * A row click goes to the item's own listener.
 */
public class ListDialog extends QDialog {
    private final QListView listView;
    private final BaseListAdapter adapter;

    public ListDialog(Context context) {
        super(context);
        listView = new QListView(context);
        adapter = new BaseListAdapter(context, new ArrayList<BaseItemData>(), null);
        listView.setAdapter(adapter);
        setContent(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), false);
    }

    public void setMultiChoice(boolean multiChoice) {
        listView.setChoiceMode(multiChoice ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_NONE);
    }

    /** Shows the items; called again after items changed, it redraws them. */
    public void setListItems(List<? extends BaseItemData> items) {
        adapter.setItems(new ArrayList<BaseItemData>(items));
    }
}
