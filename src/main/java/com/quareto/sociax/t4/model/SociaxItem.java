/*
 * Empty abstract base the model classes extend as a common type.
 */
package com.quareto.sociax.t4.model;

public abstract class SociaxItem {
}
