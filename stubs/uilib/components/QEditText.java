// Stand-in for the host app's UI toolkit: an EditText.
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class QEditText extends EditText {

    public QEditText(Context context) {
        super(context);
    }

    public QEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
