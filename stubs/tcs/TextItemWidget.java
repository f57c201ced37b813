// Stand-in for the host app's SDK: a text part of an item model's row.
package tcs;

import android.content.Context;
import android.util.TypedValue;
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
        if (view != null) {
            // a later row's view keeps the style given to the first
            textView.setTextColor(((QTextView) view).getTextColors());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((QTextView) view).getTextSize());
        }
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
