/*
 * Keeps one socket to the chat server. Connecting, sending and closing all run on one
 * single-thread executor, so they happen in call order and share socket and out without locks,
 * while a separate thread blocks on reading. Each received "say" addressed to the signed-in user
 * is stored through ChatMsgSqlhelper before ACTION_NEW_MESSAGE goes out, so receivers can reload
 * from the database.
 */
package com.quareto.sociax.t4.android.chat;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.Yuantuan.VCHome.R;
import com.quareto.sociax.db.ChatMsgSqlhelper;
import com.quareto.sociax.modle.Message;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.model.ModelUser;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The connection to the chat server that chat_host and chat_port name, one JSON object a line.
 * It says who the signed-in user is, then stores each message sent to that user and broadcasts
 * ACTION_NEW_MESSAGE; sendMes sends a "say" to another user.
 */
public class ChatSocketClient {
    public static final String ACTION_NEW_MESSAGE = "com.quareto.sociax.chat.NEW_MESSAGE";
    private static final String TAG = "ChatSocketClient";
    private final Context context;
    /**
     * The only thread that touches socket and out.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private Socket socket;
    private PrintWriter out;

    public ChatSocketClient(Context context) {
        this.context = context.getApplicationContext();
        sender.execute(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    private void connect() {
        try {
            socket = new Socket(context.getString(R.string.chat_host),
                    context.getResources().getInteger(R.integer.chat_port));
            // Autoflush makes each println go out at once, and the login line is always the first
            // one sent.
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
            ModelUser my = Quareto.getMy();
            out.println(new JSONObject().put("type", "login").put("uid", my.getUid()).put("uname", my.getUserName()));
            final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // Reading on its own thread keeps blocking reads from holding up queued sends.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    receive(in);
                }
            }, TAG).start();
        } catch (Exception e) {
            // On failure out stays null, so each later sendMes ends in its catch and is logged as
            // not sent.
            Log.w(TAG, "chat server unreachable: " + e);
        }
    }

    private void receive(BufferedReader in) {
        // The uid is read once, so a later sign-in change doesn't affect this connection's filter.
        int myUid = Quareto.getMy().getUid();
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                JSONObject json = new JSONObject(line);
                // Missing fields read as "" or 0 through optString and optInt. A line that isn't a
                // JSON object throws and ends the loop, just as a closed connection does.
                if (!"say".equals(json.optString("type")) || json.optInt("to_uid") != myUid) {
                    continue;
                }
                Message message = new Message();
                message.setType("say");
                message.setFrom_uid(json.optInt("from_uid"));
                message.setFrom_uname(json.optString("from_uname"));
                message.setTo_uid(myUid);
                message.setTo_uname(json.optString("to_uname"));
                message.setContent(json.optString("content"));
                message.setMsgtype(json.optString("msgtype"));
                message.setTime(json.optInt("time"));
                // Stored first so that a receiver reloading on the broadcast sees the row; the
                // intent itself carries no data.
                ChatMsgSqlhelper.getInstance(context).addMessage(message);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_NEW_MESSAGE));
            }
        } catch (Exception e) {
            // Also reached when close() shuts the socket under a blocked readLine.
            Log.d(TAG, "chat connection closed: " + e);
        }
    }

    public void sendMes(final String toName, final int toUid, final String content, final String msgtype) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    out.println(new JSONObject().put("type", "say").put("to_uid", toUid).put("to_uname", toName)
                            .put("content", content).put("msgtype", msgtype));
                } catch (Exception e) {
                    Log.w(TAG, "not sent: " + e);
                }
            }
        });
    }

    /**
     * Ends the connection once what was sent before has gone.
     */
    public void close() {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "close: " + e);
                }
            }
        });
        // shutdown lets the queued close run but rejects any sendMes made after it.
        sender.shutdown();
    }
}
