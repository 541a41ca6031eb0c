/*
 * Builds the title bar from the hosting QuaretoAbscractActivity's answers, which are its title
 * text, right image and right listener; tapping the left view finishes the screen.
 */
package com.quareto.sociax.component;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Yuantuan.VCHome.R;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;

/**
 * A title bar: back on the left, the screen's title in the middle and the screen's right button,
 * hidden when it has no image.
 */
public class LeftAndRightTitle extends CustomTitle {

    public LeftAndRightTitle(Activity context) {
        super(context);
    }

    @Override
    public View getView() {
        // The cast means this bar works only inside a QuaretoAbscractActivity, and each call
        // inflates a fresh view.
        final QuaretoAbscractActivity activity = (QuaretoAbscractActivity) context;
        View title = activity.getLayoutInflater().inflate(R.layout.title_bar, null);
        title.findViewById(R.id.tv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        ((TextView) title.findViewById(R.id.tv_title)).setText(activity.getTitleCenter());
        ImageView right = (ImageView) title.findViewById(R.id.iv_title_right);
        // A right resource of 0, the base activity's default, hides the right button and leaves it
        // without a listener.
        if (activity.getRightRes() == 0) {
            right.setVisibility(View.GONE);
        } else {
            right.setImageResource(activity.getRightRes());
            right.setOnClickListener(activity.getRightListener());
        }
        return title;
    }
}
