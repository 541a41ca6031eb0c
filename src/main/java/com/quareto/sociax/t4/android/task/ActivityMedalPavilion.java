/*
 * Shows a two-page medal screen in a ViewPager, with pages from FragmentMyMedal and
 * FragmentAllMedals, switched by two radio buttons. onCreate reads the target uid from the
 * launching intent, finds the views and builds the Handler, attaches click listeners, then
 * requests page 0. Every page request goes through setSelecte, which stores the index in selected
 * and posts a message from a new thread to the Handler created on the main thread. The Handler
 * builds the pager adapter on its first message and then moves the pager. Page changes from taps
 * or swipes reach the page-change listener, which recolours the tab labels and toggles their
 * underline views.
 */
package com.quareto.sociax.t4.android.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Yuantuan.VCHome.R;
import com.quareto.sociax.t4.adapter.AdapterViewPager;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.fragment.FragmentAllMedals;
import com.quareto.sociax.t4.android.fragment.FragmentMyMedal;
import com.quareto.sociax.t4.android.fragment.FragmentSociax;

import java.util.ArrayList;
import java.util.List;

public class ActivityMedalPavilion extends QuaretoAbscractActivity {
    private RadioButton rb_my_medal, rb_all_medals;
    private ImageView tv_title_back;
    private View view_my_medal, view_all_medals;
    private ViewPager vp_medal;// 用于放置FragmentMyMedal、FragmentAllMedals
    /**
     * Page indexes must match the order fragments are added to fragList_medal in the Handler: 0
     * for FragmentMyMedal and 1 for FragmentAllMedals.
     */
    private final int SELECTED_MY_MEDAL = 0;
    private final int SELECTED_ALL_MEDALS = 1;
    private int selected = SELECTED_MY_MEDAL;
    /**
     * Marker put in msg.arg1 so handleMessage can recognise page-select requests; any other arg1
     * falls through to default and does nothing.
     */
    private final int SELECT = 120;
    private Handler handler;
    /**
     * Guards the one-time creation of the adapter and fragment list; it is set true only inside
     * the Handler, so fragList_medal is null until the first SELECT message is handled.
     */
    private boolean isInitData = false;
    private List<FragmentSociax> fragList_medal;
    private AdapterViewPager adapter_medal;
    private Fragment fragment_current;// 当前Fragment
    /**
     * Owner of the medals being shown; -1 when the intent lacks the extra, and left at 0 only if
     * no intent was read.
     */
    private int uid = 0;
    private TextView tv_title_right;


    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order matters: initIntentData must fill uid before initView tests it, and
        // initView must create the views and handler before initListener and setSelecte use them.
        super.onCreateNoTitle(savedInstanceState);
        initIntentData();
        initView();
        initListener();
        initData();
        setSelecte(SELECTED_MY_MEDAL);
    }

    private void initIntentData(){
        Intent intent = getIntent();
        if(intent!=null){
            // Falls back to -1 when the "uid" extra is missing, which initView treats like the
            // current user.
            uid = intent.getIntExtra("uid",-1);
            setUid(uid);
        }
    }
    private void initData() {

    }

    /**
     * Any thread may call this, but the Handler was built on the main thread in initView, so the
     * UI work runs there. Example: tapping rb_all_medals sets selected to 1 and posts arg1 = 120;
     * handleMessage then checks rb_all_medals and moves the pager to page 1.
     */
    private void setSelecte(final int selected) {
        this.selected = selected;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                // msg.what carries the index, but handleMessage reads the selected field instead.
                msg.what = getSelected();
                msg.arg1 = SELECT;
                msg.sendToTarget();
            }
        }).start();
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
    private void initView() {
        rb_my_medal = (RadioButton) findViewById(R.id.rb_my_medal);
        rb_all_medals = (RadioButton) findViewById(R.id.rb_all_medals);
        tv_title_back = (ImageView) findViewById(R.id.tv_title_left);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        // The logged-in user's own uid, 0 and -1 keep the layout's default label and the
        // right-hand title link; any other uid relabels the first tab and hides that link to the
        // task center.
        if(uid == Quareto.getMy().getUid()||uid==0||uid==-1){

        }else{
            rb_my_medal.setText("TA的勋章");
            tv_title_right.setVisibility(View.GONE);
        }
        view_my_medal = findViewById(R.id.view_my_medal);
        view_all_medals = findViewById(R.id.view_all_medals);
        vp_medal = (ViewPager) findViewById(R.id.vp_medal);
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.arg1) {
                    case SELECT:
                        if (!isInitData) {// 只初始化一次数据
                            adapter_medal = new AdapterViewPager(getSupportFragmentManager());
                            fragList_medal = new ArrayList<FragmentSociax>();
                            fragList_medal.add(new FragmentMyMedal());
                            fragList_medal.add(new FragmentAllMedals());
                            adapter_medal.bindData(fragList_medal);
                            // Keeps both pages alive so switching tabs does not recreate them.
                            vp_medal.setOffscreenPageLimit(fragList_medal.size());// 缓存限制量
                            initHomeViewPagerListener();
                            isInitData = true;
                        }
                        // Checks the matching radio button here as well as in onPageSelected;
                        // recolouring labels and underlines is left to the page-change listener.
                        setButtonBackGround(selected);

                        vp_medal.setCurrentItem(selected);
                        fragment_current = fragList_medal.get(selected);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Registers the page-change listener before attaching the adapter, so the listener is in place
     * when the pages are first set up.
     */
    protected void initHomeViewPagerListener() {
        vp_medal.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // fragment_current follows the visible page; index is 0 or 1 here, matching
                // fragList_medal.
                fragment_current = fragList_medal.get(index);

                setButtonBackGround(index);
                switch (index) {
                    case SELECTED_MY_MEDAL:
                        rb_my_medal.setTextColor(getResources().getColor(R.color.title_background));
                        rb_all_medals.setTextColor(getResources().getColor(R.color.title_graybg));
                        view_my_medal.setVisibility(View.VISIBLE);
                        view_all_medals.setVisibility(View.GONE);
                        break;
                    case SELECTED_ALL_MEDALS:
                        rb_my_medal.setTextColor(getResources().getColor(R.color.title_graybg));
                        rb_all_medals.setTextColor(getResources().getColor(R.color.title_background));
                        view_my_medal.setVisibility(View.GONE);
                        view_all_medals.setVisibility(View.VISIBLE);
                        break;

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
        vp_medal.setAdapter(adapter_medal);
    }

    /**
     * Only indexes 0 and 1 change the radio buttons; any other value leaves them as they are.
     */
    private void setButtonBackGround(int selected) {
        switch (selected) {
            case SELECTED_MY_MEDAL:
                rb_my_medal.setChecked(true);
                rb_all_medals.setChecked(false);
                break;
            case SELECTED_ALL_MEDALS:
                rb_my_medal.setChecked(false);
                rb_all_medals.setChecked(true);
                break;
        }

    }

    private void initListener() {
        rb_my_medal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelecte(SELECTED_MY_MEDAL);
            }
        });
        rb_all_medals.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelecte(SELECTED_ALL_MEDALS);
            }
        });
        tv_title_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens ActivityTaskCenter, whose own right-hand title link opens this activity again, so
        // the two screens can stack on each other repeatedly.
        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMedalPavilion.this, ActivityTaskCenter.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public String getTitleCenter() {
        return null;
    }

    /**
     * Layout resource id handed to the base activity.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_medal_pavilion;
    }

}
