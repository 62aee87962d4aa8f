/*
 * Builds local records from incoming extras. toDbData turns an ImProficialExtra into a
 * CmProficientMsg tied to a saved sender. getExpFirstMsg and getExpSecMsg derive a text message
 * and an image message from that record, and createExpEndMsg builds a TYPE_END_EXPERT message.
 * Every message gets a JSON ImExtral extra with source "android", net state 2 and status 1.
 * Senders are resolved through CmConversationUser.getUser, and a null or unsaved result makes
 * toDbData and createExpEndMsg return null.
 */
package com.eldara.carmaster.im.util;

import android.text.TextUtils;

import com.json.util.JsonUtils;
import com.eldara.carmaster.im.data.CMMessage;
import com.eldara.carmaster.im.data.CmConversationUser;
import com.eldara.carmaster.im.data.CmProficientMsg;
import com.eldara.carmaster.im.message.BaseMessage;
import com.eldara.carmaster.im.parse.ImEndExpChatExtra;
import com.eldara.carmaster.im.parse.ImExtral;
import com.eldara.carmaster.im.parse.ImProficialExtra;

public class ProficientDataUtil {

    /**
     * Needs a non-null extra and a non-empty qUid. qUid is both the owner of the sender row and
     * the uid of the record, chat_mode is always 0, and the receive time comes from the caller.
     */
    public static CmProficientMsg toDbData(ImProficialExtra iExtral, long recvTime, String qUid) {
        if (iExtral == null || TextUtils.isEmpty(qUid)) {
            return null;
        }
        CmConversationUser tu = new CmConversationUser();
        tu.setAvatar(iExtral.getSender_avatar());
        tu.setName(iExtral.getSender_uname());
        tu.setOwnner(qUid);
        tu.setUid(iExtral.getSender_uid());
        tu = CmConversationUser.getUser(tu);
        if (tu == null || !tu.isSaved()) {
            return null;
        }
        CmProficientMsg pfMsg = new CmProficientMsg();
        pfMsg.setChat_mode(0);
        pfMsg.setEffect_time(iExtral.getQuestion_second());
        pfMsg.setMatter_car_id(iExtral.getCar_id());
        pfMsg.setMatter_car_name(iExtral.getCar_name());
        pfMsg.setMatter_desc(iExtral.getQuestion_content());
        pfMsg.setMatter_postion(iExtral.getQuestion_position());
        pfMsg.setMatter_ques(iExtral.getQuestion_dec());
        pfMsg.setMatter_url(iExtral.getQuestion_img());
        pfMsg.setQuestion_id(iExtral.getQuestion_id());
        pfMsg.setRecv_time(recvTime);
        pfMsg.setSender(tu);
        pfMsg.setSender_car(iExtral.getSender_car());
        pfMsg.setType(iExtral.getType());
        pfMsg.setUid(qUid);
        return pfMsg;
    }

    /**
     * Turns the stored request description into a text message. Both timestamps are the receive
     * time, and the target is the sender's own uid. The result is null when the record or its
     * sender is missing.
     */
    public static CMMessage getExpFirstMsg(CmProficientMsg pfMsg, String qUid) {
        if (pfMsg == null) {
            return null;
        }
        CmConversationUser sender = pfMsg.getSender();
        if (sender == null) {
            return null;
        }
        CMMessage cmMsg = null;

        ImExtral imE = new ImExtral();
        imE.setQuestion_id(pfMsg.getQuestion_id());
        imE.setSender_avatar(sender.getAvatar());
        imE.setSender_uid(sender.getUid());
        imE.setSender_uname(sender.getName());
        imE.setSource("android");
        imE.setType(BaseMessage.IMessageType.TYPE_TEXT.getValue());
        imE.setUrl(null);

        String extral = JsonUtils.toJson(imE);

        cmMsg = new CMMessage();
        cmMsg.setAnswer_id(null);
        cmMsg.setContent(pfMsg.getMatter_desc());
        cmMsg.setCreated_at(pfMsg.getRecv_time());
        cmMsg.setDeleted_at(0L);
        cmMsg.setExtral(extral);
        cmMsg.setNet_state(2);
        cmMsg.setQuestion_id(pfMsg.getQuestion_id());
        cmMsg.setSender(sender);
        cmMsg.setStatus(1);
        cmMsg.setTargetUid(sender.getUid());
        cmMsg.setType(BaseMessage.IMessageType.TYPE_TEXT.getValue());
        cmMsg.setUid(qUid);
        cmMsg.setUpdated_at(pfMsg.getRecv_time());
        return cmMsg;
    }

    /**
     * Returns null when the record has no image url. Otherwise it returns an image message with
     * null content and the url in both img_url and the extra.
     */
    public static CMMessage getExpSecMsg(CmProficientMsg pfMsg, String qUid) {
        if (pfMsg == null) {
            return null;
        }

        CMMessage cmMsg = null;
        if (!TextUtils.isEmpty(pfMsg.getMatter_url())) {
            CmConversationUser sender = pfMsg.getSender();
            if (sender == null) {
                return null;
            }
            ImExtral imE = new ImExtral();
            imE.setQuestion_id(pfMsg.getQuestion_id());
            imE.setSender_avatar(sender.getAvatar());
            imE.setSender_uid(sender.getUid());
            imE.setSender_uname(sender.getName());
            imE.setSource("android");
            imE.setType(BaseMessage.IMessageType.TYPE_IMAGE.getValue());
            imE.setUrl(pfMsg.getMatter_url());

            String extral = JsonUtils.toJson(imE);

            cmMsg = new CMMessage();
            cmMsg.setAnswer_id(null);
            cmMsg.setContent(null);
            cmMsg.setCreated_at(pfMsg.getRecv_time());
            cmMsg.setDeleted_at(0L);
            cmMsg.setExtral(extral);
            cmMsg.setImg_url(pfMsg.getMatter_url());
            cmMsg.setNet_state(2);
            cmMsg.setQuestion_id(pfMsg.getQuestion_id());
            cmMsg.setSender(sender);
            cmMsg.setStatus(1);
            cmMsg.setTargetUid(sender.getUid());
            cmMsg.setType(BaseMessage.IMessageType.TYPE_IMAGE.getValue());
            cmMsg.setUid(qUid);
            cmMsg.setUpdated_at(pfMsg.getRecv_time());

        }
        return cmMsg;

    }

    /**
     * The sender row is owned by eUid. The answer id and question come from the extra, while the
     * visible text is supplied by the caller.
     */
    public static CMMessage createExpEndMsg(ImEndExpChatExtra eEndChatExtra, String eUid, String content) {
        CMMessage t = null;
        CmConversationUser dbUser = new CmConversationUser();
        dbUser.setAvatar(eEndChatExtra.getSender_avatar());
        dbUser.setName(eEndChatExtra.getSender_uname());
        dbUser.setOwnner(eUid);
        dbUser.setUid(eEndChatExtra.getSender_uid());
        dbUser = CmConversationUser.getUser(dbUser);
        if(dbUser==null||!dbUser.isSaved()){
            return null;
        }
        ImExtral imExtral = new ImExtral();
        imExtral.setQuestion_id(eEndChatExtra.getQuestion_id());
        imExtral.setSender_avatar(eEndChatExtra.getSender_avatar());
        imExtral.setSender_uid(eEndChatExtra.getSender_uid());
        imExtral.setSender_uname(eEndChatExtra.getSender_uname());
        imExtral.setType(BaseMessage.IMessageType.TYPE_END_EXPERT.getValue());
        imExtral.setUrl(null);
        
        String extral = JsonUtils.toJson(imExtral);
        t = new CMMessage();
        t.setAnswer_id(eEndChatExtra.getAnswer_id());
        t.setContent(content);
        // Created and updated times come from two separate clock reads, so they can differ by a
        // millisecond.
        t.setCreated_at(System.currentTimeMillis());
        t.setDeleted_at(0L);
        t.setExtral(extral);
        t.setNet_state(2);
        t.setQuestion_id(eEndChatExtra.getQuestion_id());
        t.setSender(dbUser);
        t.setStatus(1);
        t.setTargetUid(eEndChatExtra.getSender_uid());
        t.setType(BaseMessage.IMessageType.TYPE_END_EXPERT.getValue());
        t.setUid(eUid);
        t.setUpdated_at(System.currentTimeMillis());
       return t; 
    }
}
