/*
 * Shows a single-choice list dialog with one icon-and-label row per bank from the shared
 * BankRegistry, and each row carries its BankEntry as a tag. Tapping a row closes the dialog and
 * passes that entry to the AccountSelectListener given at construction. The positive button only
 * cancels the dialog.
 */
package alice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.qqpimsecure.plugin.alice.R;

import java.util.ArrayList;
import java.util.List;

import alice.BankRegistry.BankEntry;
import tcs.BaseItemData;
import tcs.IconTextItem;
import uilib.components.ListDialog;
import uilib.components.item.OnItemClickListener;

public class AccountPickerDialog extends ListDialog implements View.OnClickListener, OnItemClickListener {

    public interface AccountSelectListener {
        void onAccountSelected(BankEntry entry);
    }

    /**
     * May be null, in which case tapping a row just closes the dialog.
     */
    private AccountSelectListener listener;

    public AccountPickerDialog(Context context, AccountSelectListener listener) {
        super(context);
        this.listener = listener;
        // Rows are built once here, so banks added to the registry later do not appear in an open
        // dialog.
        setupViews();
    }

    private void setupViews() {
        setMultiChoice(false);

        List<BaseItemData> items = new ArrayList<>();
        for (BankEntry entry : BankRegistry.getInstance().getBanks()) {
            IconTextItem item = createAccountItem(entry);
            items.add(item);
        }
        setListItems(items);

        setTitle(R.string.co);
        setPositiveButton(R.string.cq, this);
    }

    private IconTextItem createAccountItem(BankEntry entry) {
        Drawable logo = PluginInstance.getInstance().getDrawable(entry.iconRes);
        String label = entry.displayName;
        IconTextItem item = new IconTextItem(logo, label);
        // onItemClick casts this tag back to a BankEntry, so the tag must stay a BankEntry.
        item.setTag(entry);
        item.setOnItemClickListener(this);
        return item;
    }

    @Override
    public void onItemClick(BaseItemData item, int position) {
        // The dialog is dismissed first, so the listener runs after it has closed.
        dismiss();
        BankEntry entry = (BankEntry) item.getTag();
        if (listener != null) {
            listener.onAccountSelected(entry);
        }
    }

    @Override
    public void onClick(View v) {
        cancel();
    }
}
