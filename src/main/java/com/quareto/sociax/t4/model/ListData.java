/*
 * A generic list that adds nothing to ArrayList except its own type name.
 */
package com.quareto.sociax.t4.model;

import java.util.ArrayList;

public class ListData<T> extends ArrayList<T> {
}
