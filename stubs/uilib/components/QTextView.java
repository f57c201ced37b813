// Stand-in for the host app's UI toolkit: a TextView with named text styles.
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.Locale;

public class QTextView extends TextView {
    // Text sizes in sp for the size letters a..f of a style name.
    private static final int[] SIZES = {22, 18, 16, 15, 14, 12};
    private static final String[] COLOR_NAMES = {"black", "gray", "blue", "red", "green", "white"};
    private static final int[] COLORS = {0xff333333, 0xff999999, 0xff2d8cf0, 0xffe54d42, 0xff1aad19, 0xffffffff};

    public QTextView(Context context) {
        super(context);
    }

    public QTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QTextView(Context context, String styleName) {
        super(context);
        setTextStyleByName(styleName);
    }

    public void setTextStyleByName(String styleName) {
        applyStyle(this, styleName);
    }

    /**
     * A style name reads "size_colour[_translucent]", e.g. "c_gray" or "e_white_translucent". Parts
     * it does not know leave the view's size or colour as they are.
     */
    static void applyStyle(TextView view, String styleName) {
        if (styleName == null || styleName.isEmpty()) {
            return;
        }
        String[] parts = styleName.toLowerCase(Locale.ROOT).split("_");
        int size = parts[0].length() == 1 ? "abcdef".indexOf(parts[0].charAt(0)) : -1;
        if (size >= 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZES[size]);
        }
        for (int i = 0; parts.length > 1 && i < COLOR_NAMES.length; i++) {
            if (COLOR_NAMES[i].equals(parts[1])) {
                boolean translucent = parts.length > 2 && "translucent".equals(parts[2]);
                view.setTextColor(translucent ? (COLORS[i] & 0x00ffffff) | 0x80000000 : COLORS[i]);
            }
        }
    }
}
