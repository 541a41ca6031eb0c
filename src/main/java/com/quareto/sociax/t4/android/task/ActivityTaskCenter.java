/*
 * Shows the task center as three ViewPager pages, built from FragmentMainTask, FragmentDailyTask
 * and FragmentCopyTask and chosen by three radio buttons. onCreate finds the views and builds the
 * main-thread Handler, wires the click listeners, then requests page 0. setSelecte records the
 * index in selected and posts a message from a worker thread. On the first message the Handler
 * creates the fragments, adapter and page-change listener, and on every message it moves the pager
 * to selected. The listener then checks the matching button, colours its label and gives it the
 * blue bottom border while clearing the other two; the right-hand title link opens
 * ActivityMedalPavilion.
 */
package com.quareto.sociax.t4.android.task;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Yuantuan.VCHome.R;
import com.quareto.sociax.t4.adapter.AdapterViewPager;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.fragment.FragmentCopyTask;
import com.quareto.sociax.t4.android.fragment.FragmentDailyTask;
import com.quareto.sociax.t4.android.fragment.FragmentMainTask;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务中心
 */
public class ActivityTaskCenter extends QuaretoAbscractActivity {

    private RadioGroup radioGroup;
    private RadioButton rb_main_task, rb_daily_task, rb_copy_task;
    private ImageView tv_title_left;
    private TextView tv_title_right;
    private ViewPager viewPager_task;// 用于放置FragmentMainTask、FragmentDailyTask、FragmentCopyTask
    private View view_main_task, view_daily_task,view_copy_task;
    /**
     * Page indexes; their order must match the order in which the fragments are added to
     * fragList_task (main, daily, copy).
     */
    private final int SELECTED_MAIN_TASK = 0;
    private final int SELECTED_DAILY_TASK = 1;
    private final int SELECTED_COPY_TASK = 2;
    /**
     * Marker in msg.arg1 that identifies a page-select request; messages with any other arg1 are
     * ignored by the Handler's switch.
     */
    private final int SELECT = 101;
    /**
     * Set true once the fragments and adapter exist; fragList_task stays null until the first
     * SELECT message is handled.
     */
    private boolean isInitData = false;
    private List<FragmentSociax> fragList_task;
    private AdapterViewPager adapter_task;
    private Handler handler;
    private int selected = SELECTED_MAIN_TASK;
    private Fragment fragment_current;// 当前Fragment

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initListener and setSelecte, because both use the views and the
        // handler it creates.
        super.onCreateNoTitle(savedInstanceState);
        initIntentData();
        initView();
        initListener();
        initData();
        setSelecte(SELECTED_MAIN_TASK);
    }

    /**
     * Called from the click listeners and onCreate; the posted message is handled on the main
     * thread because handler was created there in initView. Example: tapping rb_copy_task sets
     * selected to 2 and posts arg1 = 101, and the Handler calls setCurrentItem(2).
     */
    private void setSelecte(final int selected) {
        this.selected = selected;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                // The index travels in msg.what, though handleMessage reads the selected field.
                msg.what = getSelected();
                msg.arg1 = SELECT;
                msg.sendToTarget();

            }
        }).start();

    }

    private void initData() {

    }

    private void initListener() {
        tv_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rb_main_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelecte(SELECTED_MAIN_TASK);
            }
        });
        rb_daily_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelecte(SELECTED_DAILY_TASK);
            }
        });
        rb_copy_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelecte(SELECTED_COPY_TASK);
            }
        });
        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityTaskCenter.this, ActivityMedalPavilion.class);
                startActivity(intent);
            }
        });

    }

    private void initIntentData() {

    }

    private void initView() {
        rb_main_task = (RadioButton) findViewById(R.id.rb_main_task);
        rb_daily_task = (RadioButton) findViewById(R.id.rb_daily_task);
        rb_copy_task = (RadioButton) findViewById(R.id.rb_copy_task);
        tv_title_left = (ImageView) findViewById(R.id.tv_title_left);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        viewPager_task = (ViewPager) findViewById(R.id.vp_task);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.arg1) {
                    case SELECT:
                        // First-time setup: the adapter is attached before the listener is
                        // registered, and the offscreen limit of 3 keeps all pages in memory.
                        if (!isInitData) {
                            adapter_task = new AdapterViewPager(getSupportFragmentManager());
                            fragList_task = new ArrayList<FragmentSociax>();
                            fragList_task.add(new FragmentMainTask());
                            fragList_task.add(new FragmentDailyTask());
                            fragList_task.add(new FragmentCopyTask());
                            adapter_task.bindData(fragList_task);
                            viewPager_task.setAdapter(adapter_task);
                            viewPager_task.setOffscreenPageLimit(fragList_task.size());
                            initHomeViewPagerListener();
                            isInitData = true;
                        }
                        // Unlike the medal screen, the radio state and colours are not set here;
                        // they come only from onPageSelected.
                        viewPager_task.setCurrentItem(selected);
                        break;
                }
            }
        };

    }

    protected void initHomeViewPagerListener() {
        viewPager_task.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // fragment_current tracks the page the user is on.
                fragment_current = fragList_task.get(index);
                // Must run before the switch: setButtonBackGround clears every button's
                // background, and the switch then adds the blue bottom border to the selected one;
                // in the other order the border would be wiped.
                setButtonBackGround(index);
                switch (index) {
                    case SELECTED_MAIN_TASK:
                        rb_main_task.setTextColor(getResources().getColor(R.color.title_background));
                        rb_daily_task.setTextColor(getResources().getColor(R.color.title_graybg));
                        rb_copy_task.setTextColor(getResources().getColor(R.color.title_graybg));
                        rb_main_task.setBackgroundResource(R.drawable.bottom_border_blue);
                        break;
                    case SELECTED_DAILY_TASK:
                        rb_daily_task.setTextColor(getResources().getColor(R.color.title_background));
                        rb_main_task.setTextColor(getResources().getColor(R.color.title_graybg));
                        rb_copy_task.setTextColor(getResources().getColor(R.color.title_graybg));
                        rb_daily_task.setBackgroundResource(R.drawable.bottom_border_blue);
                        break;
                    case SELECTED_COPY_TASK:
                        rb_copy_task.setTextColor(getResources().getColor(R.color.title_background));
                        rb_main_task.setTextColor(getResources().getColor(R.color.title_graybg));
                        rb_daily_task.setTextColor(getResources().getColor(R.color.title_graybg));
                        rb_copy_task.setBackgroundResource(R.drawable.bottom_border_blue);
                        break;
                    // An index outside 0 to 2 leaves the label colours untouched, with all three
                    // buttons already unchecked by setButtonBackGround.
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Delegates to super without extra work, as does onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getTitleCenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_task;
    }

    /**
     * Last requested index; the Handler reads this field when moving the pager.
     */
    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * setBackground is an API 16 call, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    private void setButtonBackGround(int selected) {
        // Resets the checked state and background of all three buttons first, so only the button
        // for selected ends up checked; an index outside 0 to 2 leaves all three unchecked.
        rb_main_task.setChecked(false);
        rb_daily_task.setChecked(false);
        rb_copy_task.setChecked(false);
        rb_main_task.setBackground(null);
        rb_daily_task.setBackground(null);
        rb_copy_task.setBackground(null);
        switch (selected) {
            case SELECTED_MAIN_TASK:
                rb_main_task.setChecked(true);
                break;
            case SELECTED_DAILY_TASK:
                rb_daily_task.setChecked(true);
                break;
            case SELECTED_COPY_TASK:
                rb_copy_task.setChecked(true);
                break;
        }
    }

}
