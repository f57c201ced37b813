// Stand-in for the host app's UI toolkit: a dialog with a title, a message, content and two buttons.
package uilib.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The buttons do not close the dialog by themselves; their listeners do.
 */
public class QDialog extends BaseDialog {
    private final QTextView titleView;
    private final QTextView messageView;
    private final LinearLayout buttonLayout;
    private final QButton negativeButton;
    private final QButton positiveButton;

    public QDialog(Context context) {
        super(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        titleView = new QTextView(context, "b_black");
        titleView.setPadding(padding, padding, padding, 0);
        titleView.setVisibility(View.GONE);
        rootLayout.addView(titleView, 0);
        messageView = new QTextView(context, "c_gray");
        messageView.setPadding(padding, padding, padding, 0);
        messageView.setVisibility(View.GONE);
        rootLayout.addView(messageView, 1);
        buttonLayout = new LinearLayout(context);
        buttonLayout.setPadding(padding, padding, padding, padding);
        buttonLayout.setVisibility(View.GONE);
        negativeButton = addButton(context, 17);
        positiveButton = addButton(context, 19);
        rootLayout.addView(buttonLayout);
    }

    private QButton addButton(Context context, int buttonType) {
        QButton button = new QButton(context, buttonType);
        button.setVisibility(View.GONE);
        buttonLayout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    /**
     * Unlike Android's Dialog.setTitle, which sets the window's title, this stub shows the text in
     * its own title view and leaves the window title as it is; the resource form below resolves
     * the string through mContext and then comes here.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(mContext.getString(titleId));
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        setButton(positiveButton, textId, listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        setButton(negativeButton, textId, listener);
    }

    private void setButton(QButton button, int textId, View.OnClickListener listener) {
        button.setText(textId);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
    }

    /** Restyles the negative button (a secondary button by default) with a QButton type. */
    public void setButtonType(int buttonType) {
        negativeButton.setButtonByType(buttonType);
    }
}
