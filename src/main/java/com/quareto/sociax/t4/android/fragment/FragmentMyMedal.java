/*
 * A page of one user's medals. It must be hosted by ActivityMedalPavilion, whose uid it reads when
 * the path is built.
 */
package com.quareto.sociax.t4.android.fragment;

import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.task.ActivityMedalPavilion;

/**
 * The medals of the pavilion's user: the signed-in user's when its uid is -1 or 0.
 */
public class FragmentMyMedal extends FragmentSociax {
    @Override
    protected String getApiPath() {
        int uid = ((ActivityMedalPavilion) getActivity()).getUid();
        if (uid == -1 || uid == 0) {
            uid = Quareto.getMy().getUid();
        }
        return "medals?uid=" + uid;
    }
}
