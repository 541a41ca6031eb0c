/*
 * Turns vertical drags into refresh calls on the owning screen by comparing where a touch went
 * down with where it was lifted. Refreshes start only after the three-argument setAdapter has
 * stored the activity.
 */
package com.quareto.sociax.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quareto.sociax.listener.OnTouchListListener;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;

/**
 * The chat's message list: a drag down that ends at its top calls the screen's refreshHeader(),
 * a drag up that ends at its bottom its refreshFooter().
 */
public class MessageDetail extends ListView implements OnTouchListListener {
    private QuaretoAbscractActivity activity;
    private float downY;

    public MessageDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter, long time, Activity activity) {
        setAdapter(adapter);
        this.activity = (QuaretoAbscractActivity) activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Remembered so the lift can measure the drag; every event still reaches ListView, so
            // scrolling works as usual.
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && activity != null) {
            float dragged = event.getY() - downY;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // A drag counts only past the touch slop and only when the list can't scroll further
            // that way. Example: with slop 16, down at y 100 and up at 140 while at the top gives
            // 40, so refreshHeader runs.
            if (dragged > slop && !canScrollVertically(-1)) {
                activity.refreshHeader();
            } else if (dragged < -slop && !canScrollVertically(1)) {
                activity.refreshFooter();
            }
        }
        return super.onTouchEvent(event);
    }
}
