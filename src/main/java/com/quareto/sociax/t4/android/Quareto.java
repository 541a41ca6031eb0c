package com.quareto.sociax.t4.android;

import android.app.Application;
import android.content.SharedPreferences;

import com.quareto.sociax.t4.model.ModelUser;

/**
 * The application. Sign-in is not part of this code: the sign-in screen stores the signed-in
 * user's "uid", "uname" and "face" in the "user" preferences, and they are read from there.
 */
public class Quareto extends Application {
    private static Quareto app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    private static SharedPreferences getUserPreferences() {
        return app.getSharedPreferences("user", MODE_PRIVATE);
    }

    /**
     * The signed-in user; uid 0 and an empty name when nobody has signed in.
     */
    public static ModelUser getMy() {
        SharedPreferences preferences = getUserPreferences();
        return new ModelUser(preferences.getInt("uid", 0), preferences.getString("uname", ""),
                preferences.getString("face", ""));
    }
}
