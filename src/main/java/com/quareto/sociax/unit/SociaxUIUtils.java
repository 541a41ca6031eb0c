/*
 * Shows or hides the soft keyboard for a given view, and colors the bracketed face tags inside
 * editable text.
 */
package com.quareto.sociax.unit;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.Yuantuan.VCHome.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SociaxUIUtils {
    /**
     * Matches one bracket pair with no bracket inside, so "[a[b]" matches only "[b]" and "[]"
     * matches nothing.
     */
    private static final Pattern FACE_TAG = Pattern.compile("\\[[^\\[\\]]+\\]");

    public static void hideSoftKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Context context, View view) {
        // Focus is requested before asking the input method to show, so the keyboard is aimed at
        // this view.
        view.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    public static void highlightContent(Context context, SpannableStringBuilder content) {
        int color = context.getResources().getColor(R.color.title_background);
        Matcher tag = FACE_TAG.matcher(content);
        // Each match gets its own span object; exclusive bounds leave text typed at either edge
        // uncolored. For "a[x]b" the colored range is indices 1 to 4.
        while (tag.find()) {
            content.setSpan(new ForegroundColorSpan(color), tag.start(), tag.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
