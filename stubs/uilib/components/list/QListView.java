// Stand-in for the host app's UI toolkit: a ListView whose row clicks go to the item models.
package uilib.components.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import tcs.BaseItemData;
import tcs.ItemViewFactory;

public class QListView extends ListView {

    public QListView(Context context) {
        this(context, null);
    }

    public QListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof BaseItemData) {
                    ItemViewFactory.performItemClick((BaseItemData) item, view, position);
                }
            }
        });
    }

    /** Turns the over-scroll bounce on or off. */
    public void setEnableElasticityScroll(boolean enable) {
        setOverScrollMode(enable ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    /** Called when the page that shows the list is destroyed; the list holds nothing to release. */
    public void onDestroy() {
    }
}
