// Stand-in for the host app's SDK: a text part of an item model's row.
package tcs;

import android.content.Context;
import android.view.View;

import host.Host;
import uilib.components.QTextView;

public class TextItemWidget extends ItemWidget {
    private final CharSequence text;
    private final String styleName;

    TextItemWidget(CharSequence text, String styleName) {
        super(null);
        this.text = text;
        this.styleName = styleName;
    }

    @Override
    View createView(Context context) {
        QTextView textView = new QTextView(context, styleName);
        textView.setText(text);
        return textView;
    }

    /** The text view the row shows; made on first use, so it can be styled before the row exists. */
    public QTextView getTextView() {
        if (view == null) {
            view = createView(Host.get().getContext());
        }
        return (QTextView) view;
    }
}
