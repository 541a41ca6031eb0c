package com.quareto.sociax.component;

import android.app.Activity;
import android.view.View;

/**
 * A screen's title bar.
 */
public abstract class CustomTitle {
    protected final Activity context;

    protected CustomTitle(Activity context) {
        this.context = context;
    }

    public abstract View getView();
}
