/*
 * A page listing every medal from the server's medals path.
 */
package com.quareto.sociax.t4.android.fragment;

/**
 * All medals.
 */
public class FragmentAllMedals extends FragmentSociax {
    @Override
    protected String getApiPath() {
        return "medals";
    }
}
