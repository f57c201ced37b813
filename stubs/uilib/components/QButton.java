// Stand-in for the host app's UI toolkit: a Button styled by button type.
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class QButton extends Button {

    public QButton(Context context) {
        super(context);
    }

    public QButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QButton(Context context, int buttonType) {
        super(context);
        setButtonByType(buttonType);
    }

    /**
     * 19 primary (green), 21 destructive (red), 23 in progress (gray); any other type, such as 17,
     * is the plain secondary button.
     */
    public void setButtonByType(int buttonType) {
        switch (buttonType) {
            case 19:
                setBackgroundColor(0xff1aad19);
                setTextColor(0xffffffff);
                break;
            case 21:
                setBackgroundColor(0xffe54d42);
                setTextColor(0xffffffff);
                break;
            case 23:
                setBackgroundColor(0xffe0e0e0);
                setTextColor(0xff333333);
                break;
            default:
                setBackgroundColor(0xfff5f5f5);
                setTextColor(0xff333333);
                break;
        }
    }

    public void setTextStyleByName(String styleName) {
        QTextView.applyStyle(this, styleName);
    }
}
