/*
 * Converts chat messages between three forms. exchange turns an outgoing BaseMessage subtype into
 * a BcBTextMessage whose body is text and whose extra is JSON (an ImExtral or a SuggestionExtra
 * carrying sender, question and type). parseMessage turns such a BcBTextMessage into a CMMessage
 * for local storage with net state 1. format turns a server answer list for a two-user
 * conversation into CMMessages with net state 2. Senders are resolved to stored CmConversationUser
 * rows through CmConversationUser.getUser. Conversion failures inside the builders are caught
 * rather than thrown, and most of them yield null.
 */
package com.eldara.carmaster.im.util;

import android.text.TextUtils;

import com.eldara.carmaster.im.ChatParam;
import com.eldara.carmaster.im.LocalUser;
import com.eldara.carmaster.im.data.BcBTextMessage;
import com.eldara.carmaster.im.data.CMMessage;
import com.eldara.carmaster.im.data.CmConversationUser;
import com.eldara.carmaster.im.message.AdoptMessage;
import com.eldara.carmaster.im.message.BaseMessage;
import com.eldara.carmaster.im.message.CutdownMessage;
import com.eldara.carmaster.im.message.ImageMessage;
import com.eldara.carmaster.im.message.InviteRepairMessage;
import com.eldara.carmaster.im.message.SuggestionMessage;
import com.eldara.carmaster.im.message.TextMessage;
import com.eldara.carmaster.im.message.VoiceMessage;
import com.eldara.carmaster.im.parse.ImExtral;
import com.eldara.carmaster.im.parse.SuggestionExtra;
import com.json.util.JsonUtils;
import com.eldara.log.BcbLogger;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.http.entity.ConversationDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息解析器
 */
public class MessageExchanger {

    /**
     * @param user 当前用户信息
     * @param param 当前聊天会话的参数
     * @param bcbMst 待发送的消息
     * @param imType 消息类型
     * @return 本地缓存的消息，发送者无效或出错时返回null
     */
    public static CMMessage parseMessage(LocalUser user, ChatParam param, BcBTextMessage bcbMst, BaseMessage.IMessageType imType) {
        // cmMsg stays null unless the sender resolves to a saved user, and any exception below
        // also leaves it null.
        CMMessage cmMsg = null;
        try {
            int type = imType.getValue();
            // The lookup user is built from the local user with uid as both owner and uid. getUser
            // returns the stored row or null, and only a saved row may become the sender.
            CmConversationUser tempU = new CmConversationUser();
            tempU.setAvatar(user.avatar);
            tempU.setName(user.name);
            tempU.setOwnner(user.uid);
            tempU.setUid(user.uid);
            tempU = CmConversationUser.getUser(tempU);
            if (tempU == null || !tempU.isSaved()) {
                BcbLogger.error("RcClient-->sendMessage()  it's illegal because of sender is null, ");
            } else {
                String img_url = null;
                try {
                    // The extra is expected to be JSON. Only its "url" key is read. A parse
                    // failure or a missing key leaves img_url null, but the message is still
                    // built.
                    JSONObject json = JSONObjectInstrumentation.init(bcbMst.getExtra());
                    img_url = json.has("url") ? json.getString("url") : null;
                } catch (Exception ex) {
                    BcbLogger.debug("", ex);
                }
                cmMsg = new CMMessage();
                cmMsg.setAnswer_id(param.qAnswerId);
                cmMsg.setContent(bcbMst.getContent());
                // Both timestamps are the local clock in milliseconds, while format converts
                // server seconds.
                cmMsg.setCreated_at(System.currentTimeMillis());
                cmMsg.setDeleted_at(0L);
                cmMsg.setExtral(bcbMst.getExtra());
                // 类型 3 的地址存为语音地址，其余存为图片地址
                if (3 == type) {
                    cmMsg.setAudio_url(img_url);
                } else {
                    cmMsg.setImg_url(img_url);
                }
                // Net state 1 is set here, while format and ProficientDataUtil set 2 for messages
                // built from server or incoming data.
                cmMsg.setNet_state(1);
                cmMsg.setQuestion_id(param.qid);
                cmMsg.setSender(tempU);
                cmMsg.setStatus(1);
                cmMsg.setTargetUid(param.targetUid);
                cmMsg.setType(type);
                cmMsg.setUid(user.uid);
                cmMsg.setUpdated_at(System.currentTimeMillis());
            }
        } catch (Exception e) {
            BcbLogger.error("", e);
        }
        return cmMsg;
    }

    /**
     * format synchronizes on this string so that concurrent calls to format run one at a time.
     */
    private static final String FORMAT_LOCK = "format";

    /**
     * 将一个BaseMessage数据转换为一个BcBTextMessage数据
     *
     * @param bm 发送的内容
     * @param sender 聊天拥有者的（id,名称，头像）
     * @param qid 问题id
     * @return 转换后的消息，返回null表示类型不支持或不能解析
     */
    public static BcBTextMessage exchange(BaseMessage bm, LocalUser sender, String qid) {
        // The result stays null for a null message or sender, and for any type without a case
        // below. For example, a TYPE_END_EXPERT message gives null.
        BcBTextMessage result = null;
        if (bm != null && sender != null) {
            // Each case casts bm to the subclass matching its type. A mismatch throws
            // ClassCastException, which is not caught here.
            switch (bm.getType()) {
                case TYPE_IMAGE:
                    result = changeToBcBTextMessage((ImageMessage) bm, sender, qid);
                    break;
                case TYPE_TEXT:
                    result = changeBcBTextMessage((TextMessage) bm, sender, qid);
                    break;
                case TYPE_REPAIR_SUGG:
                    result = changeToBcBTextMessage((SuggestionMessage) bm, sender, qid);
                    break;
                case TYPE_VOICE:
                    result = changeTextMessage((VoiceMessage) bm, sender, qid);
                    break;
                case TYPE_ADOPT:
                    result = changeBcBTextMessage((AdoptMessage) bm, sender, qid);
                    break;
                case TYPE_CUTDOWN:
                    result = changeToBcBTextMessage((CutdownMessage) bm, sender, qid);
                    break;
                case TYPE_INVITE_REPAIR:
                    result = changeIvMsgToBcBTextMessage((InviteRepairMessage) bm, sender, qid);
                    break;
                default:
                    break;
            }

        }
        return result;
    }

    /**
     * For voice messages the body is empty. The local path goes into the extra as url, and the
     * duration is cast to int.
     */
    private static BcBTextMessage changeTextMessage(VoiceMessage bm, LocalUser sender, String qid) {
        BcBTextMessage result = null;
        String extralStr = null;
        try {
            ImExtral iExtral = getImExtra(qid, sender, bm.getType().getValue());
            iExtral.setUrl(bm.getPath());
            iExtral.setDuration((int) bm.getDuration());
            iExtral.setQuestion_uid_type(bm.getQuestion_uid_type());
            iExtral.setQuestion_uid(bm.getQuestion_uid());
            extralStr = JsonUtils.toJson(iExtral);
        } catch (Exception ex) {
            BcbLogger.debug("changeToTextMessage()", ex);
            return null;
        }
        // Reached only when the extra was serialized. A failure returns null before this point.
        result = new BcBTextMessage("");
        result.setExtra(extralStr);
        return result;
    }

    /**
     * Unlike the other builders, this one skips getImExtra. The question id comes from the message
     * itself rather than qid, and a failure returns null without logging.
     */
    private static BcBTextMessage changeToBcBTextMessage(SuggestionMessage bm, LocalUser sender, String qid) {
        BcBTextMessage result = null;
        String extralStr = null;
        try {
            SuggestionExtra iExtral = new SuggestionExtra();

            iExtral.setQuestion_id(bm.getQuesId());
            iExtral.setRepair_id(bm.getRepairId());
            iExtral.setSender_avatar(sender.avatar);
            iExtral.setSender_uid(sender.uid);
            iExtral.setSender_uname(sender.name);
            iExtral.setQuestion_uid_type(bm.getQuestion_uid_type());
            iExtral.setQuestion_uid(bm.getQuestion_uid());

            iExtral.setSource("android");
            iExtral.setType(bm.getType().getValue());
            extralStr = JsonUtils.toJson(iExtral);
        } catch (Exception ex) {
            return result;
        }
        // The suggestion description becomes the visible text body.
        result = new BcBTextMessage(bm.getDescription());
        result.setExtra(extralStr);
        return result;
    }

    /**
     * Invite-repair messages carry only sender, question and type data in the extra, and use the
     * message content as body.
     */
    private static BcBTextMessage changeIvMsgToBcBTextMessage(InviteRepairMessage bm, LocalUser sender, String qid) {
        BcBTextMessage result = null;
        String extralStr = null;
        try {
            ImExtral iExtral = getImExtra(qid, sender, bm.getType().getValue());

            iExtral.setQuestion_uid_type(bm.getQuestion_uid_type());
            iExtral.setQuestion_uid(bm.getQuestion_uid());

            extralStr = JsonUtils.toJson(iExtral);
        } catch (Exception ex) {
            BcbLogger.debug("changeToBcBTextMessage()", ex);
            return null;
        }
        result = new BcBTextMessage(bm.getContent());
        result.setExtra(extralStr);
        return result;
    }

    /**
     * Cutdown messages use their text as body, with the common extra plus question_uid fields.
     */
    private static BcBTextMessage changeToBcBTextMessage(CutdownMessage bm, LocalUser sender, String qid) {
        BcBTextMessage result = null;
        String extralStr = null;
        try {
            ImExtral iExtral = getImExtra(qid, sender, bm.getType().getValue());

            iExtral.setQuestion_uid_type(bm.getQuestion_uid_type());
            iExtral.setQuestion_uid(bm.getQuestion_uid());

            extralStr = JsonUtils.toJson(iExtral);
        } catch (Exception ex) {
            BcbLogger.debug("changeToBcBTextMessage()", ex);
            return null;
        }
        result = new BcBTextMessage(bm.getText());
        result.setExtra(extralStr);
        return result;
    }

    /**
     * Image messages have an empty body, and the image path travels as url in the extra.
     */
    private static BcBTextMessage changeToBcBTextMessage(ImageMessage bm, LocalUser sender, String qid) {
        BcBTextMessage result = null;
        String extralStr = null;
        try {
            ImExtral iExtral = getImExtra(qid, sender, bm.getType().getValue());
            iExtral.setUrl(bm.getPath());

            iExtral.setQuestion_uid_type(bm.getQuestion_uid_type());
            iExtral.setQuestion_uid(bm.getQuestion_uid());

            extralStr = JsonUtils.toJson(iExtral);
        } catch (Exception ex) {
            BcbLogger.debug("changeToBcBTextMessage()", ex);
            return null;
        }
        result = new BcBTextMessage("");
        result.setExtra(extralStr);
        return result;
    }

    /**
     * The text message is created first, but it is returned only if its extra serialized
     * successfully. Otherwise the result is null.
     */
    private static BcBTextMessage changeBcBTextMessage(TextMessage bm, LocalUser sender, String qid) {
        BcBTextMessage result = null;
        BcBTextMessage tMsg = new BcBTextMessage(bm.getText());
        String extra = null;
        try {
            // Fields match getImExtra's plus question_uid fields and an explicit null url.
            ImExtral iExtral = new ImExtral();

            iExtral.setQuestion_id(qid);
            iExtral.setSender_avatar(sender.avatar);
            iExtral.setSender_uid(sender.uid);
            iExtral.setSender_uname(sender.name);

            iExtral.setQuestion_uid_type(bm.getQuestion_uid_type());
            iExtral.setQuestion_uid(bm.getQuestion_uid());

            iExtral.setType(bm.getType().getValue());
            iExtral.setUrl(null);
            iExtral.setSource("android");

            extra = JsonUtils.toJson(iExtral);
        } catch (Exception ex) {
            BcbLogger.debug("MessageExchanger-->exchange(tMsg)", ex);
        }
        if (extra != null) {
            tMsg.setExtra(extra);
            result = tMsg;
        }
        return result;
    }

    /**
     * Unlike the other builders, a serialization failure here still returns a message, with an
     * empty body and a null extra.
     */
    private static BcBTextMessage changeBcBTextMessage(AdoptMessage bm, LocalUser sender, String qid) {
        BcBTextMessage result = null;
        String ext = null;
        try {
            ImExtral iExtral = new ImExtral();
            iExtral.setQuestion_id(qid);
            iExtral.setSender_avatar(sender.avatar);
            iExtral.setSender_uid(sender.uid);
            iExtral.setSender_uname(sender.name);
            iExtral.setQuestion_uid(bm.getQuestion_uid());
            iExtral.setQuestion_uid_type(bm.getQuestion_uid_type());
            iExtral.setType(bm.getType().getValue());
            iExtral.setUrl(null);
            iExtral.setSource("android");
            ext = JsonUtils.toJson(iExtral);
        } catch (Exception ex) {
            BcbLogger.debug("MessageExchanger-->exchange(tMsg)", ex);
        }
        result = new BcBTextMessage("");
        result.setExtra(ext);
        return result;
    }

    /**
     * 根据三参数，获取ImExtral对象
     */
    private static ImExtral getImExtra(String qid, LocalUser sender, int type) {
        // Holds the common part of every ImExtral built for sending: question, sender identity,
        // type and source "android". Callers add url, duration or question_uid fields afterwards.
        ImExtral iExtral = new ImExtral();
        iExtral.setQuestion_id(qid);
        iExtral.setSender_avatar(sender.avatar);
        iExtral.setSender_uid(sender.uid);
        iExtral.setSender_uname(sender.name);
        iExtral.setType(type);
        iExtral.setSource("android");
        return iExtral;
    }

    /**
     * 将一组回答数据解析为 CMMessage 列表
     *
     * @param answers 回答详情信息
     * @param users 用户列表，至少需要两个用户
     * @param qid 问题id
     * @param ownerUid 聊天拥有者的用户id，为空时按 "0" 处理
     * @param showWeiXiuTiShi 是否显示维修提示
     * @return 返回CMMessage 列表，返回null表示参数错误，不能解析
     */
    public static List<CMMessage> format(List<ConversationDetail.Answers> answers, final List<ConversationDetail.User> users, final String qid, String ownerUid, boolean showWeiXiuTiShi) {
        // The whole conversion, including the early returns, runs under the lock.
        synchronized (FORMAT_LOCK) {
            if (answers == null) {
                return null;
            }
            // Only the first two users are used, and any further entries are ignored.
            if (users == null || users.size() < 2) {
                return null;
            }
            CMMessage temp = null;
            // An empty owner becomes "0". It is then the owner for both user lookups and the uid
            // of every message.
            if (TextUtils.isEmpty(ownerUid)){
                ownerUid = "0";
            }
            ConversationDetail.User user1 = users.get(0);
            ConversationDetail.User user2 = users.get(1);
            ConversationDetail.User tUser = null;
            // Both senders are resolved once, before the loop, and reused for every answer.
            CmConversationUser dbSender1 = getDbUser(user1, ownerUid);
            CmConversationUser dbSender2 = getDbUser(user2, ownerUid);
            CmConversationUser tDbSender = null;
            String receiver = null;
            // The receiver is the user who is not the owner. For example, owner "7" with users "7"
            // and "9" gives receiver "9". If the owner matches neither, receiver stays null for
            // every message.
            if(TextUtils.equals(ownerUid, user1.getId())){
                receiver = dbSender2.getUid();
            }else if(TextUtils.equals(ownerUid, user2.getId())){
                receiver = dbSender1.getUid();
            }
            List<CMMessage> result = new ArrayList<CMMessage>();
            for (int i = 0, size = answers.size(); i < size; i++) {
                ConversationDetail.Answers answer = answers.get(i);
                if (answer == null) {
                    continue;
                }
                String content = null;
                // content is set to the other user's name, which is used only in the suggestion
                // sentence below.
                if (TextUtils.equals(answer.getUid(), user1.getId())) {
                    tDbSender = dbSender1;
                    tUser = user1;
                    content = user2.getUser_name();
                } else if (TextUtils.equals(answer.getUid(), user2.getId())) {
                    tDbSender = dbSender2;
                    tUser = user2;
                    content = user1.getUser_name();
                } else {
                    // 类型 13（维修提示）即使不属于两位用户也归到第一个用户名下
                    if(answer.getType()==13){
                        content = user2.getUser_name();
                        tDbSender = dbSender1;
                        tUser = user1;
                    }else{
                        // An answer from neither user, of any type other than 13, is dropped.
                        continue;
                    }
                }
                temp = new CMMessage();

                String extral = null;
                // 类型 10 为维修建议单
                if (10 == answer.getType()) {
                    SuggestionExtra sExtral = null;
                    try {
                        // A serialization failure skips this answer entirely.
                        sExtral = new SuggestionExtra();
                        sExtral.setMid(answer.getMid());

                        sExtral.setQuestion_id(qid);
                        sExtral.setRepair_id(answer.getSuggest_id());
                        sExtral.setSender_avatar(tUser.getAvatar_file());
                        sExtral.setSender_uid(tUser.getId());
                        sExtral.setSender_uname(tUser.getUser_name());
                        sExtral.setSource("android");
                        sExtral.setType(answer.getType());
                        extral = JsonUtils.toJson(sExtral);
                        // The answer's own content is ignored. The visible text is a fixed
                        // sentence naming the other user.
                        temp.setContent("您对" + content + "发送了维修建议单");
                    } catch (Exception ex) {
                        continue;
                    }
                } else {
                    // getExtral sits outside any try, so a failure there propagates out of format.
                    extral = getExtral(qid, tUser, answer);
                    // Type 13 is kept only when showWeiXiuTiShi is true. If the "mechanic_warning"
                    // key is present but empty, the answer is dropped. If the key is absent or the
                    // JSON fails to parse, the message is kept with no content.
                    if (13 == answer.getType()) {
                        if (showWeiXiuTiShi) {
                            try {
                                JSONObject json = JSONObjectInstrumentation.init(answer.getContent());
                                String mes = null;
                                if (json.has("mechanic_warning")) {
                                    mes = json.getString("mechanic_warning");
                                    if (TextUtils.isEmpty(mes)) {
                                        continue;
                                    } else {
                                        temp.setContent(mes);
                                    }
                                }
                            } catch (Exception ex) {
                                BcbLogger.debug("", ex);
                            }

                        } else {
                            continue;
                        }
                    } else {
                        temp.setContent(answer.getContent());
                    }
                }
                temp.setAnswer_id(answer.getAnswer_id());
                // Server times are in seconds and are stored in milliseconds. For example, 12
                // becomes 12000, and the 1000L makes the product a long.
                temp.setCreated_at(answer.getCreated_at() * 1000L);
                temp.setDeleted_at(0L);
                temp.setExtral(extral);
                // The url is copied for every type, not only images.
                temp.setImg_url(answer.getUrl());
                temp.setMsg_id(answer.getMid());
                temp.setNet_state(2);
                temp.setQuestion_id(qid);
                temp.setSender(tDbSender);
                temp.setStatus(1);
                temp.setTargetUid(receiver);
                temp.setType(answer.getType());
                // Every message belongs to the owner, whichever user sent it.
                temp.setUid(ownerUid);
                temp.setUpdated_at(answer.getCreated_at() * 1000L);
                result.add(temp);
            }
            return result;
        }
    }

    /**
     * user1 is whichever sender matched the answer. Unlike the send-side builders, this extra also
     * carries mid and suggest_id, and no source is set.
     */
    private static String getExtral(String qid, ConversationDetail.User user1, ConversationDetail.Answers answers) {
        ImExtral ieTral = new ImExtral();
        ieTral.setMid(answers.getMid());

        ieTral.setQuestion_id(qid);
        ieTral.setSender_avatar(user1.getAvatar_file());
        ieTral.setSender_uid(user1.getId());
        ieTral.setSender_uname(user1.getUser_name());
        ieTral.setType(answers.getType());
        ieTral.setUrl(answers.getUrl());

        ieTral.setSuggest_id(answers.getSuggest_id());
        return JsonUtils.toJson(ieTral);
    }

    /**
     * The uid parameter becomes the owner of the row, while the user's own id becomes its uid.
     */
    private static CmConversationUser getDbUser(ConversationDetail.User user, String uid) {
        CmConversationUser dbUser = null;
        CmConversationUser temp = new CmConversationUser();
        temp.setAvatar(user.getAvatar_file());
        temp.setName(user.getUser_name());
        temp.setOwnner(uid);
        temp.setUid(user.getId());
        dbUser = CmConversationUser.getUser(temp);
        return dbUser;
    }
}
