/*
 * Chat action that builds custom messages for one session: a file-path snapshot attachment, or a
 * sticker made from two strings. The target id and session type come from the constructor. A
 * broadcast with action "String" replaces them with its "id" and "type" extras. The constructor
 * registers the receiver once, so unregister should be called exactly once per instance; a second
 * unregisterReceiver call throws IllegalArgumentException.
 */
package com.seldeto.medicalcare.CustomMessage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.HashMap;

public class Sendcustom extends BaseAction {

    private int CODE = 1;
    HashMap<String,Activity> map=new HashMap<>();

    private String id;
   private SessionTypeEnum type;
    private Brocase brocase = new Brocase();
    public Sendcustom(String id, SessionTypeEnum type) {
        super(id, type);
        this.id = id;
        this.type = type;
        // Receives the id and session type of the current chat
        IntentFilter filter=new IntentFilter();
        filter.addAction("String");
        getContext().registerReceiver(brocase,filter);

    }

    // Called when the chat that created this action is destroyed.
    public void unregister() {
        getContext().unregisterReceiver(brocase);
    }

    @Override
    public void onClick() {

    }

    /**
     * The size comes from File.length, which is 0 for a missing file. The path stays on the
     * attachment, but toJson with send true leaves it out.
     */
    public IMMessage sendPicByUrl(String uri) {

        File file = new File(uri);
        SnapChatAttachment attachment = new SnapChatAttachment();
        attachment.setPath(uri);
        attachment.setSize(file.length());
        // Uses whatever id and type the last broadcast set. The string argument is the message's
        // text content.
        return MessageBuilder.createCustomMessage(id, type, "阅后即焚消息", attachment);
    }

    public IMMessage senBigbitmap(String catocong, String emonji) {
        StickerAttachment attachment=new StickerAttachment(catocong,emonji);
        return MessageBuilder.createCustomMessage(id, type, "贴图消息", attachment);
    }

    public class Brocase extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("String")){
                id= intent.getStringExtra("id");
                // The cast assumes the "type" extra holds a SessionTypeEnum; any other
                // Serializable throws ClassCastException.
                type = (SessionTypeEnum) intent.getSerializableExtra("type");

            }
        }
    }

}
