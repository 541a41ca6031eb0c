/*
 * Reads and writes rows of tb_chat_detal through one QuaretoTableSqlHelper opened at database
 * version 12. addMessage inserts a Message and stores the new row id back on it, and
 * getMessageListById reads the rows back into Message objects, oldest first. Both scope rows by
 * the signed-in user's uid, which is read from Quareto at call time.
 */
package com.quareto.sociax.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quareto.sociax.modle.Message;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.model.ListData;
import com.quareto.sociax.t4.model.ModelSite;

/**
 * The signed-in user's stored chat messages, in the "quareto" database; the application holds
 * the one instance.
 */
public class ChatMsgSqlhelper {
    private final QuaretoTableSqlHelper helper;

    public ChatMsgSqlhelper(Context context) {
        // Raising the version 12 runs onUpgrade, which drops and recreates the table and so
        // discards the stored messages.
        helper = new QuaretoTableSqlHelper(context, "quareto", null, 12);
    }

    public static ChatMsgSqlhelper getInstance(Context context) {
        // Requires the application object to be Quareto, which creates this helper lazily and
        // always returns the same one.
        return ((Quareto) context.getApplicationContext()).getChatMsgSql();
    }

    /**
     * Stores the message for the signed-in user on the current site (0 without one); the message
     * keeps the new row's id, which is returned.
     */
    public long addMessage(Message message) {
        ContentValues map = new ContentValues();
        map.put("list_id", message.getListId());
        map.put("room_id", message.getRoom_id());
        map.put("from_client_id", message.getFrom_client_id());
        map.put("from_uid", message.getFrom_uid());
        map.put("from_uname", message.getFrom_uname());
        map.put("min_max", message.getMin_max());
        map.put("msgtype", message.getMsgtype());
        map.put("to_client_id", message.getTo_client_id());
        map.put("to_uid", message.getTo_uid());
        map.put("to_uname", message.getTo_uname());
        map.put("type", message.getType());
        map.put("content", message.getContent());
        map.put("time", message.getTime());
        map.put("forNew", message.getForNew());
        map.put("fromFace", message.getFromFace());
        map.put("degree", message.getDegree());
        map.put("latitude", message.getLatitude());
        map.put("longitude", message.getLongitude());
        ModelSite site = Quareto.getMySite();
        // The site id and user id come from the preferences at insert time, not from the message.
        map.put("site_id", site != null ? site.getSite_id() : 0);
        map.put("my_uid", Quareto.getMy().getUid());
        // SQLiteDatabase.insert returns -1 when the row can't be inserted, so the message then
        // holds id -1.
        message.setId(helper.getWritableDatabase().insert("tb_chat_detal", null, map));
        return message.getId();
    }

    public ListData<Message> getMessageListById() {
        ListData<Message> messages = new ListData<Message>();
        // Returns all of the user's messages regardless of peer or room, in id order, which is
        // insertion order because ids come from AUTOINCREMENT.
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT id, list_id, room_id, from_client_id, from_uid, from_uname, min_max, msgtype, to_client_id,"
                        + " to_uid, to_uname, type, content, time, forNew, fromFace, degree, latitude, longitude"
                        + " FROM tb_chat_detal WHERE my_uid = ? ORDER BY id",
                new String[]{String.valueOf(Quareto.getMy().getUid())});
        while (c.moveToNext()) {
            Message message = new Message();
            // Column indexes follow the SELECT list, so reordering it or adding a column there
            // means renumbering these.
            message.setId(c.getLong(0));
            message.setListId(c.getInt(1));
            message.setRoom_id(c.getInt(2));
            message.setFrom_client_id(c.getString(3));
            message.setFrom_uid(c.getInt(4));
            message.setFrom_uname(c.getString(5));
            message.setMin_max(c.getString(6));
            message.setMsgtype(c.getString(7));
            message.setTo_client_id(c.getString(8));
            message.setTo_uid(c.getInt(9));
            message.setTo_uname(c.getString(10));
            message.setType(c.getString(11));
            message.setContent(c.getString(12));
            message.setTime(c.getInt(13));
            message.setForNew(c.getInt(14));
            message.setFromFace(c.getString(15));
            message.setDegree(c.getInt(16));
            message.setLatitude(c.getDouble(17));
            message.setLongitude(c.getDouble(18));
            messages.add(message);
        }
        c.close();
        return messages;
    }
}
