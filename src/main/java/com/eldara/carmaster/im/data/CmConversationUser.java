/*
 * A LitePal model for a chat partner, keyed in practice by the pair (ownner, uid), that holds
 * one-to-many lists of messages, conversations and expert messages. getUser finds, inserts or
 * refreshes that row so callers get a stored record. exist reports whether a row is present, syncs
 * the name and avatar, and deletes duplicate rows beyond the first.
 */
package com.eldara.carmaster.im.data;

import android.text.TextUtils;

import com.eldara.log.BcbLogger;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class CmConversationUser extends DataSupport {
    private long id;
    private String ownner;
    private String uid;
    private String name;
    private String avatar;

    /**
     * LitePal maps these list fields as associations, and the eager find(…, true) calls below load
     * them together with the user.
     */
    private List<CMMessage> msg = new ArrayList<>();
    private List<CMConversation> conversations = new ArrayList<>();
    private List<CmProficientMsg> expertMsg = new ArrayList<>();

    public CmConversationUser() {

    }

    public List<CmProficientMsg> getExpertMsg() {
        return expertMsg;
    }

    public void setExpertMsg(List<CmProficientMsg> expertMsg) {
        this.expertMsg = expertMsg;
    }

    public List<CMConversation> getConversations() {
        return conversations;
    }

    public void setConversations(List<CMConversation> conversations) {
        this.conversations = conversations;
    }

    public List<CMMessage> getMsg() {
        return msg;
    }

    public void setMsg(List<CMMessage> msg) {
        this.msg = msg;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOwnner() {
        return ownner;
    }

    public void setOwnner(String ownner) {
        this.ownner = ownner;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns null for a null argument, a failed insert, a failed update, or a re-query that finds
     * nothing. When no row matches, it returns the argument itself after saving it. When the name
     * or avatar differ, it returns a freshly queried row. Otherwise it returns the stored row
     * unchanged.
     */
    public static CmConversationUser getUser(CmConversationUser user) {
        if (user == null) {
            return null;
        }

        List<CmConversationUser> users = DataSupport.where("ownner=? AND uid=?", user.getOwnner(),
                user.getUid()).find(CmConversationUser.class, true);
        if (users == null || users.size() <= 0) {
            if (user.save()) {
                BcbLogger.debug(" save user info success");
                return user;
            } else {
                BcbLogger.debug(" save user info failed");
                return null;
            }
        }

        CmConversationUser localUser = users.get(0);
        // Only differences in avatar or name trigger a write; other fields of the argument are not
        // compared.
        if (!TextUtils.equals(user.getAvatar(), localUser.getAvatar())
                || !TextUtils.equals(user.getName(), localUser.getName())) {
            // Writes the argument's values into the existing row by id; a count of zero or less is
            // treated as failure.
            long count = user.update(localUser.getId());
            if (count <= 0) {
                BcbLogger.debug("update user info failed");
                return null;
            }
            // The row is queried again so that the returned object reflects the update and carries
            // its associations.
            users = DataSupport.where("ownner=? AND uid=?", user.getOwnner(),
                    user.getUid()).find(CmConversationUser.class, true);
            if (users == null || users.size() < 1) {
                return null;
            }
            return users.get(0);
        }

        return localUser;
    }


    /**
     * Returns true whenever at least one row exists for (ownner, uid). If the name or avatar
     * differ, the first row is updated from the argument; otherwise the argument receives that
     * row's id. Any further rows are then deleted.
     */
    public static boolean exist(CmConversationUser user) {
        if (user != null) {
            List<CmConversationUser> users = DataSupport.where("ownner=? AND uid=?", user.getOwnner(),
                    user.getUid()).find(CmConversationUser.class, true);
            if (users == null || users.size() <= 0) return false;
            //更新
            CmConversationUser localUser = users.get(0);
            if (!TextUtils.equals(user.getAvatar(), localUser.getAvatar())
                    || !TextUtils.equals(user.getName(), localUser.getName())) {
                user.update(localUser.getId());
            } else {
                user.setId(localUser.getId());
            }

            int size = users.size();
            if (1 == size) {
                return true;
            }

            // Starts at index 1 so that the first row, the one just synced, is kept. A failed
            // delete is logged and the loop goes on with the remaining rows.
            for (int i = 1; i < size; i++) {
                try {
                    users.get(i).delete();
                } catch (Exception e) {
                    BcbLogger.debug("CmConversationUser", e);
                }
            }
            return true;
        }
        return false;
    }
}
