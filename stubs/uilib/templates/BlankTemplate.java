// Stand-in for the host app's UI toolkit: a template of the content alone on a transparent ground.
package uilib.templates;

import android.content.Context;

import uilib.frame.BaseTemplate;

public class BlankTemplate extends BaseTemplate {

    public BlankTemplate(Context context) {
        super(context);
    }
}
