/*
 * Shows a single-choice list of bill payment modes and reports the chosen mode to a listener. The
 * constructor fills the list from the static modeItems table, dropping its first row when credit
 * cards are excluded, and each row keeps its table index as a tag. A row click closes the dialog,
 * looks that index back up to get the bill type and title, and passes them on. The positive button
 * only cancels.
 */
package alice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.qqpimsecure.plugin.alice.R;
import com.tencent.qqpimsecure.plugin.alice.model.BillType;

import java.util.ArrayList;
import java.util.List;

import tcs.BaseItemData;
import tcs.IconTextItem;

import uilib.components.ListDialog;
import uilib.components.item.OnItemClickListener;

public class PayModeDialog extends ListDialog implements View.OnClickListener, OnItemClickListener {

    /**
     * May be null, in which case a row click still closes the dialog but the choice goes nowhere.
     */
    private OnModeSelectedListener listener;
    private boolean includeCreditCard;

    public PayModeDialog(Context context, boolean includeCreditCard, OnModeSelectedListener listener) {
        super(context);
        this.includeCreditCard = includeCreditCard;
        this.listener = listener;
        setupView();
    }

    private void setupView() {
        setMultiChoice(false);
        List<IconTextItem> modeList = new ArrayList<IconTextItem>();
        // With includeCreditCard false the loop starts at 1, so five rows are built from table
        // rows 1 to 5.
        int startIndex = 0;
        // The first entry (credit card) is skipped when not included
        if (!this.includeCreditCard) {
            startIndex = 1;
        }
        for (int i = startIndex; i < modeItems.length; i++) {
            IconTextItem modeItem = createItem(i, modeItems[i]);
            modeList.add(modeItem);
        }
        setListItems(modeList);
        setTitle(R.string.cn);
        setPositiveButton(R.string.f, this);
    }

    private IconTextItem createItem(int index, int[] modeItem) {
        PluginInstance plugin = PluginInstance.getInstance();
        Drawable originalIcon = plugin.getDrawable(modeItem[1]);
        String originalTitle = plugin.getString(modeItem[0]);
        IconTextItem dialogItem = new IconTextItem(originalIcon, originalTitle);
        // The tag holds the table index, not the list position: with the first row skipped, list
        // position 0 is table index 1, which onItemClick reads back from here.
        dialogItem.setTag(index);
        dialogItem.setOnItemClickListener(this);
        return dialogItem;
    }

    @Override
    public void onItemClick(BaseItemData baseItemData, int position) {
        // Dismisses before resolving the choice, so the listener runs with the dialog already
        // closed.
        dismiss();
        int index = (Integer) baseItemData.getTag();
        int[] item = modeItems[index];
        PluginInstance plugin = PluginInstance.getInstance();
        // Column 2 was filled from BillType's own ordinals, so indexing values() returns the
        // constant named in the table.
        BillType billType = BillType.values()[item[2]];
        String title = plugin.getString(item[0]);
        if (listener != null) {
            listener.onModeSelected(billType, title);
        }
    }

    @Override
    public void onClick(View view) {
        cancel();
    }

    public interface OnModeSelectedListener {
        void onModeSelected(BillType model, String title);
    }

    // Each row: title string, icon drawable, bill type ordinal
    private static final int[][] modeItems = new int[][] {
            {
                    R.string.be, R.drawable.d0, BillType.CREDITCARD.ordinal()
            }, {
                    R.string.bj, R.drawable.d4, BillType.MORTGAGE.ordinal()
            }, {
                    R.string.bg, R.drawable.d5, BillType.WATERSERVICE.ordinal()
            }, {
                    R.string.bh, R.drawable.d2, BillType.ELECTRICITYSERVICE.ordinal()
            }, {
                    R.string.bi, R.drawable.d3, BillType.GASSERVICE.ordinal()
            }, {
                    R.string.bl, R.drawable.d1, BillType.CUSTOM.ordinal()
            }
    };
}
