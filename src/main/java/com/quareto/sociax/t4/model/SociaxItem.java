package com.quareto.sociax.t4.model;

/**
 * The base of the items the app lists.
 */
public abstract class SociaxItem {
}
