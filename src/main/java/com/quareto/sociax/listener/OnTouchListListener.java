package com.quareto.sociax.listener;

/**
 * A list that turns the user's drags at its ends into its screen's refreshes.
 */
public interface OnTouchListListener {
}
