// Stand-in for the host app's UI toolkit: a list adapter over item models.
package uilib.components.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import tcs.BaseItemData;
import tcs.ItemViewFactory;

/**
 * Rows come from the provider, or from ItemViewFactory when there is none. Provider rows are not
 * recycled; a subclass that overrides getView gets its old rows back as convertView.
 */
public class BaseListAdapter extends BaseAdapter {
    protected Context mContext;
    private List<BaseItemData> items;
    private final ItemViewProvider provider;

    public BaseListAdapter(Context context, List<BaseItemData> items, ItemViewProvider provider) {
        mContext = context;
        this.items = items;
        this.provider = provider;
    }

    public List<BaseItemData> getItems() {
        return items;
    }

    /** Must be called on the main thread. */
    public void setItems(List<BaseItemData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return provider != null ? Math.max(1, provider.getViewTypeCount()) : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return provider != null ? IGNORE_ITEM_VIEW_TYPE : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseItemData item = items.get(position);
        return provider != null ? provider.createItemView(item) : ItemViewFactory.createView(mContext, item);
    }
}
