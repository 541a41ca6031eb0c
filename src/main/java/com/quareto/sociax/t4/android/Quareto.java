/*
 * Keeps a static handle to itself so that static getters can read the "user" preferences, and
 * lazily owns the one ChatMsgSqlhelper.
 */
package com.quareto.sociax.t4.android;

import android.app.Application;
import android.content.SharedPreferences;

import com.quareto.sociax.api.ApiMessage;
import com.quareto.sociax.db.ChatMsgSqlhelper;
import com.quareto.sociax.t4.model.ModelSite;
import com.quareto.sociax.t4.model.ModelUser;

/**
 * The application. Sign-in is not part of this code: the sign-in screen stores the signed-in
 * user's "uid", "uname" and "face", and the current site's "site_id", in the "user" preferences,
 * and they are read from there.
 */
public class Quareto extends Application {
    private static Quareto app;
    private final ApiMessage messages = new ApiMessage();
    private ChatMsgSqlhelper chatMsgSql;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity starts; getMy and getMySite fail if they are called before this.
        app = this;
    }

    private static SharedPreferences getUserPreferences() {
        return app.getSharedPreferences("user", MODE_PRIVATE);
    }

    public static ModelUser getMy() {
        SharedPreferences preferences = getUserPreferences();
        // With nobody signed in, this gives uid 0 and an empty name and face.
        return new ModelUser(preferences.getInt("uid", 0), preferences.getString("uname", ""),
                preferences.getString("face", ""));
    }

    public static ModelSite getMySite() {
        SharedPreferences preferences = getUserPreferences();
        // Null when no site_id key exists, which addMessage stores as site 0.
        return preferences.contains("site_id") ? new ModelSite(preferences.getInt("site_id", 0)) : null;
    }

    /**
     * Synchronized because the socket's receiving thread and the UI thread both reach it, and both
     * must get the same instance.
     */
    public synchronized ChatMsgSqlhelper getChatMsgSql() {
        if (chatMsgSql == null) {
            chatMsgSql = new ChatMsgSqlhelper(this);
        }
        return chatMsgSql;
    }

    public ApiMessage getMessages() {
        return messages;
    }
}
