package com.quareto.sociax.t4.model;

import java.util.ArrayList;

/**
 * A list of items, as the adapters show them.
 */
public class ListData<T> extends ArrayList<T> {
}
