/*
 * A page listing copy tasks for the signed-in uid, which is 0 when nobody is signed in.
 */
package com.quareto.sociax.t4.android.fragment;

import com.quareto.sociax.t4.android.Quareto;

/**
 * The signed-in user's copy tasks, each with whether it is done.
 */
public class FragmentCopyTask extends FragmentSociax {
    @Override
    protected String getApiPath() {
        return "tasks?kind=copy&uid=" + Quareto.getMy().getUid();
    }
}
