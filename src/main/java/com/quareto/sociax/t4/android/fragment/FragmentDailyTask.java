/*
 * A page listing daily tasks for the signed-in uid, which is 0 when nobody is signed in.
 */
package com.quareto.sociax.t4.android.fragment;

import com.quareto.sociax.t4.android.Quareto;

/**
 * The signed-in user's daily tasks, each with whether it is done.
 */
public class FragmentDailyTask extends FragmentSociax {
    @Override
    protected String getApiPath() {
        return "tasks?kind=daily&uid=" + Quareto.getMy().getUid();
    }
}
