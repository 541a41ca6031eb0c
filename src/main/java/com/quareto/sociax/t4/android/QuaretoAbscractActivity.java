package com.quareto.sociax.t4.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * The base of the app's screens: each names its layout and its title.
 */
public abstract class QuaretoAbscractActivity extends FragmentActivity {

    /**
     * Shows the screen's layout with no window title; the layout draws its own title row.
     */
    protected void onCreateNoTitle(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
    }

    public abstract String getTitleCenter();

    protected abstract int getLayoutId();
}
