/*
 * Holds a user's numeric id, name and face string, all set once by the constructor and only read
 * back through getters.
 */
package com.quareto.sociax.t4.model;

/**
 * A user of the social server: the signed-in user among them.
 */
public class ModelUser extends SociaxItem {
    private final int uid;
    private final String userName;
    private final String face;

    public ModelUser(int uid, String userName, String face) {
        this.uid = uid;
        this.userName = userName;
        this.face = face;
    }

    public int getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getFace() {
        return face;
    }
}
