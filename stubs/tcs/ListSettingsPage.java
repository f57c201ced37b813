// Stand-in for the host app's SDK: a page that lists item models in titled groups.
package tcs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import uilib.components.list.BaseListAdapter;
import uilib.components.list.QListView;
import uilib.frame.BasePage;

public abstract class ListSettingsPage extends BasePage {
    private final List<BaseItemData> items = new ArrayList<BaseItemData>();
    private final BaseListAdapter adapter;

    public ListSettingsPage(Context context) {
        super(context);
        adapter = new BaseListAdapter(context, items, null);
    }

    @Override
    protected View createContentView() {
        QListView listView = new QListView(mContext);
        listView.setAdapter(adapter);
        return listView;
    }

    public void resetItems() {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    /** Adds a group under a title row; the title row does nothing on click. */
    public void addItemGroup(String title, ArrayList<BaseItemData> group) {
        BaseItemData header = new IconTextItemData((Drawable) null, title, null, null);
        header.widgets[1] = new TextItemWidget(title, "e_gray");
        items.add(header);
        items.addAll(group);
        adapter.notifyDataSetChanged();
    }
}
