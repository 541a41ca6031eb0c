/*
 * Holds one site id, fixed at construction and only read back afterwards.
 */
package com.quareto.sociax.t4.model;

/**
 * A site of the social network, the one the signed-in user is on.
 */
public class ModelSite extends SociaxItem {
    private final int site_id;

    public ModelSite(int site_id) {
        this.site_id = site_id;
    }

    public int getSite_id() {
        return site_id;
    }
}
