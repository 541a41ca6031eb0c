/*
 * A plain holder for one chat message, with one field per tb_chat_detal column. ChatMsgSqlhelper
 * fills it from rows and ChatSocketClient fills it from received JSON, and MessageDetailAdapter
 * reads it to draw a row.
 */
package com.quareto.sociax.modle;

import com.quareto.sociax.t4.model.SociaxItem;

/**
 * A chat message; id is its row in the message table, once stored.
 */
public class Message extends SociaxItem {
    /**
     * Stays 0 until ChatMsgSqlhelper.addMessage stores the row and sets it, and becomes -1 if that
     * insert failed. The adapter uses it as the item id and as the key for appending new rows.
     */
    private long id;
    private int listId;
    private int room_id;
    private String from_client_id;
    private int from_uid;
    private String from_uname;
    private String min_max;
    /**
     * Chooses how the row is drawn: "pic" makes content a file path to decode, "war" shows a voice
     * label, and anything else shows content as text.
     */
    private String msgtype;
    private String to_client_id;
    private int to_uid;
    private String to_uname;
    /**
     * Received messages get "say" here.
     */
    private String type;
    /**
     * Text for most types and a file path for "pic".
     */
    private String content;
    /**
     * Stored in an INTEGER column and read back with getInt.
     */
    private int time;
    private int forNew;
    private String fromFace;
    private int degree;
    /**
     * latitude and longitude stay 0 unless set, and messages received over the socket never set
     * them.
     */
    private double latitude;
    private double longitude;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public int getListId() { return listId; }
    public void setListId(int listId) { this.listId = listId; }

    public int getRoom_id() { return room_id; }
    public void setRoom_id(int room_id) { this.room_id = room_id; }

    public String getFrom_client_id() { return from_client_id; }
    public void setFrom_client_id(String from_client_id) { this.from_client_id = from_client_id; }

    public int getFrom_uid() { return from_uid; }
    public void setFrom_uid(int from_uid) { this.from_uid = from_uid; }

    public String getFrom_uname() { return from_uname; }
    public void setFrom_uname(String from_uname) { this.from_uname = from_uname; }

    public String getMin_max() { return min_max; }
    public void setMin_max(String min_max) { this.min_max = min_max; }

    public String getMsgtype() { return msgtype; }
    public void setMsgtype(String msgtype) { this.msgtype = msgtype; }

    public String getTo_client_id() { return to_client_id; }
    public void setTo_client_id(String to_client_id) { this.to_client_id = to_client_id; }

    public int getTo_uid() { return to_uid; }
    public void setTo_uid(int to_uid) { this.to_uid = to_uid; }

    public String getTo_uname() { return to_uname; }
    public void setTo_uname(String to_uname) { this.to_uname = to_uname; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }

    public int getForNew() { return forNew; }
    public void setForNew(int forNew) { this.forNew = forNew; }

    public String getFromFace() { return fromFace; }
    public void setFromFace(String fromFace) { this.fromFace = fromFace; }

    public int getDegree() { return degree; }
    public void setDegree(int degree) { this.degree = degree; }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
}
