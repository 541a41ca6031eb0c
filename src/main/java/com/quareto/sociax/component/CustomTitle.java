/*
 * Base of a screen's title bar: subclasses build its view from the held activity.
 */
package com.quareto.sociax.component;

import android.app.Activity;
import android.view.View;

public abstract class CustomTitle {
    protected final Activity context;

    protected CustomTitle(Activity context) {
        this.context = context;
    }

    public abstract View getView();
}
