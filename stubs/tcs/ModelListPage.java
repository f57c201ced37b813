// Stand-in for the host app's SDK: a page that lists the item models its subclass makes.
package tcs;

import android.app.Activity;
import android.view.View;

import java.util.List;

import uilib.components.list.BaseListAdapter;
import uilib.components.list.QListView;
import uilib.frame.BasePage;

public abstract class ModelListPage extends BasePage {

    public ModelListPage(Activity activity) {
        super(activity);
    }

    protected abstract List<BaseItemData> createModelListData();

    @Override
    protected View createContentView() {
        QListView listView = new QListView(mContext);
        listView.setAdapter(new BaseListAdapter(mContext, createModelListData(), null));
        return listView;
    }
}
