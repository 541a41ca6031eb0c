/*
 * Shows the signed-in user's stored messages, read through ChatMsgSqlhelper, in the ListData it is
 * given. loadInitData fills an empty list, doRefreshHeader reloads the whole list, and
 * doRefreshFooter appends only the messages whose ids the list lacks. Every item is cast to
 * Message, so the list must hold nothing else.
 */
package com.quareto.sociax.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Yuantuan.VCHome.R;
import com.quareto.sociax.db.ChatMsgSqlhelper;
import com.quareto.sociax.modle.Message;
import com.quareto.sociax.t4.model.ListData;
import com.quareto.sociax.t4.model.SociaxItem;
import com.quareto.sociax.unit.SociaxUIUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The chat's messages, over the list it is given: each row the sender's name and the message
 * (text with its faces highlighted, a picture, a voice word, or a location's address).
 */
public class MessageDetailAdapter extends BaseAdapter {
    public boolean isHideFootToast;
    public boolean hasRefreshFootData;
    private final Context context;
    private final ListData<SociaxItem> list;

    public MessageDetailAdapter(Context context, Message message, ListData<SociaxItem> list) {
        this.context = context;
        this.list = list;
    }

    public void loadInitData() {
        // Only an empty list is filled, so repeated calls don't duplicate rows.
        if (list.isEmpty()) {
            list.addAll(ChatMsgSqlhelper.getInstance(context).getMessageListById());
        }
        notifyDataSetChanged();
    }

    public void doRefreshHeader() {
        list.clear();
        loadInitData();
    }

    public void doRefreshFooter() {
        // Ids already shown. Example: the list holds ids 1 to 5 and the store holds 1 to 7, so 6
        // and 7 are appended in id order and the size goes from 5 to 7.
        Set<Long> held = new HashSet<Long>();
        for (SociaxItem item : list) {
            held.add(((Message) item).getId());
        }
        int size = list.size();
        for (Message message : ChatMsgSqlhelper.getInstance(context).getMessageListById()) {
            if (!held.contains(message.getId())) {
                list.add(message);
            }
        }
        // With no growth, a short toast says there are no new messages unless isHideFootToast is
        // set; nothing here sets hasRefreshFootData back to false.
        if (list.size() > size) {
            hasRefreshFootData = true;
            notifyDataSetChanged();
        } else if (!isHideFootToast) {
            Toast.makeText(context, "没有新消息", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((Message) list.get(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps its old picture and visibility, so the lines below reset both
            // on every call.
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
        }
        Message message = (Message) list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(message.getFrom_uname());
        TextView content = (TextView) convertView.findViewById(R.id.tv_content);
        ImageView picture = (ImageView) convertView.findViewById(R.id.iv_picture);
        // Only a "pic" message is decoded, with its content taken as a file path; a null result
        // falls back to the text view.
        Bitmap bitmap = "pic".equals(message.getMsgtype()) ? BitmapFactory.decodeFile(message.getContent()) : null;
        picture.setImageBitmap(bitmap);
        picture.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
        content.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
        // A "war" message shows a fixed voice label instead of its content.
        if ("war".equals(message.getMsgtype())) {
            content.setText("[语音]");
        } else {
            SpannableStringBuilder text = new SpannableStringBuilder(message.getContent());
            SociaxUIUtils.highlightContent(context, text);
            content.setText(text);
        }
        return convertView;
    }
}
