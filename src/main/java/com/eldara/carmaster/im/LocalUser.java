/*
 * Holds the display and question details of one chat participant, and can build one from a server
 * user list by matching the user id.
 */
package com.eldara.carmaster.im;

import android.text.TextUtils;

import com.loopj.http.entity.ConversationDetail;

import java.util.List;

public class LocalUser {
    public String avatar;
    public String name;
    public String uid;
    public String question_uid;
    /**
     * Stays 0 unless set, and is copied from the server user type in selectQuesUser.
     */
    public int question_type = 0;
    public int star;
    public String key;

    /**
     * Returns null when the id or list is null, the list is empty, or no entry matches. Null
     * entries are skipped and the first matching id wins. uid and question_uid both receive the
     * matched id, and key is left null.
     */
    public static LocalUser selectQuesUser(String currentUserId, List<ConversationDetail.User> users) {
        if (currentUserId == null || users == null || users.size() < 1) return null;
        int count = users.size();
        for (int i = 0; i < count; i++) {
            ConversationDetail.User user = users.get(i);
            if (user == null) continue;
            if (TextUtils.equals(user.getId(), currentUserId)) {
                LocalUser user_ = new LocalUser();
                user_.avatar = user.getAvatar_file_small();
                user_.name = user.getUser_name();
                user_.uid = user.getId();
                user_.question_type = user.getUser_type();
                user_.question_uid = user.getId();
                user_.star = user.getStar();
                return user_;
            }
        }
        return null;
    }
}
