/*
 * Wraps each screen's layout in a vertical LinearLayout so that a title bar can be put on top. It
 * also gives defaults for the hooks that title bars and lists call.
 */
package com.quareto.sociax.t4.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.listener.OnTouchListListener;

/**
 * The base of the app's screens: each names its layout and its title.
 */
public abstract class QuaretoAbscractActivity extends FragmentActivity {
    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        getLayoutInflater().inflate(getLayoutId(), content);
        setContentView(content);
    }

    protected void initTitle() {
        CustomTitle title = setCustomTitle();
        if (title != null) {
            // Index 0 puts the title above the inflated layout; call this after onCreate, because
            // content is null before it.
            content.addView(title.getView(), 0);
        }
    }

    /**
     * Skips the wrapper, so initTitle must not be used after it.
     */
    protected void onCreateNoTitle(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
    }

    public abstract String getTitleCenter();

    protected abstract int getLayoutId();

    protected CustomTitle setCustomTitle() {
        return null;
    }

    public OnTouchListListener getListView() {
        return null;
    }

    /**
     * 0 means no right button in LeftAndRightTitle.
     */
    public int getRightRes() {
        return 0;
    }

    public View.OnClickListener getRightListener() {
        return null;
    }

    /**
     * No-op defaults; MessageDetail calls these on drags at the list's ends.
     */
    public void refreshHeader() {
    }

    public void refreshFooter() {
    }

    public Bundle getIntentData() {
        return getIntent().getExtras();
    }
}
