/*
 * A process-wide singleton that implements ImAdapter by forwarding every call, with the same
 * arguments and return values, to one delegate. The delegate is created once by reflection from a
 * fixed class name when getInstance first builds the client. If that load fails, the exception is
 * only logged and the delegate stays null, so every forwarding method relies on the load having
 * succeeded. No state is kept here beyond the delegate, so call order and threading rules are
 * whatever the delegate requires.
 */
package com.eldara.carmaster.im;

import android.content.Context;

import com.eldara.carmaster.im.data.AgencyObserver;
import com.eldara.carmaster.im.data.CMConversation;
import com.eldara.carmaster.im.data.CmChatDetailParam;
import com.eldara.carmaster.im.data.CmProficientMsg;
import com.eldara.carmaster.im.data.Observer;
import com.eldara.carmaster.im.message.AdoptMessage;
import com.eldara.carmaster.im.message.BaseMessage;
import com.eldara.log.BcbLogger;

import java.util.List;

public class ImClient implements ImAdapter {
    /**
     * The target is resolved only at run time from this string, so renaming or moving that class
     * without updating the string leaves the delegate unset; it must implement ImAdapter and have
     * an accessible no-argument constructor.
     */
    private final String mClzName = "com.eldara.carmaster.im.RcClient";
    /**
     * The single delegate that every override below calls; it is assigned only in the private
     * constructor.
     */
    private ImAdapter mInstance;
    /**
     * Holds the one shared client; it is read and written only inside the synchronized
     * getInstance.
     */
    private static ImClient mClient;

    private ImClient() {
        try {
            // newInstance calls the no-argument constructor, and a class that does not implement
            // ImAdapter fails the cast; both cases land in the catch below.
            mInstance = (ImAdapter) Class.forName(mClzName).newInstance();
        } catch (Exception e) {
            BcbLogger.error("ImClient()", e);
        }
    }

    /**
     * Synchronized on the class so that concurrent first calls cannot build two clients and load
     * the delegate twice.
     */
    public static synchronized ImClient getInstance() {
        if (mClient == null) {
            mClient = new ImClient();
        }
        return mClient;
    }

    /**
     * From here on each method is a pure pass-through with no checks of its own, and checked
     * exceptions such as those from login propagate unchanged to the caller.
     */
    @Override
    public void setCompleteListener(CompleteListener listener) {
        mInstance.setCompleteListener(listener);
    }

    @Override
    public void setSendMessageListener(SendMessageListener listener) {
        mInstance.setSendMessageListener(listener);
    }

    @Override
    public void login(Context context, String token, LocalUser user, LoginCallback callback) throws Exception {
        mInstance.login(context, token, user, callback);
    }

    @Override
    public void disConnect() {
        mInstance.disConnect();
    }

    @Override
    public void release() {
        mInstance.release();
    }

    @Override
    public List<CMConversation> getConversations(String userId) {
        return mInstance.getConversations(userId);
    }

    @Override
    public void startToChat(ChatParam param, LocalUser user) throws Exception {
        mInstance.startToChat(param, user);
    }

    @Override
    public void finishToChat() {
        mInstance.finishToChat();
    }

    @Override
    public void getChatDetail(CmChatDetailParam param, String ownner, CmChatDetailCallback callback) {
        mInstance.getChatDetail(param, ownner, callback);
    }

    @Override
    public void registeObserver(Observer.ObserveType type, AgencyObserver observer) {
        mInstance.registeObserver(type, observer);
    }

    @Override
    public void unRegisteObserver(Observer.ObserveType type, AgencyObserver observer) {
        mInstance.unRegisteObserver(type, observer);
    }

    @Override
    public <T extends BaseMessage> void sendMessage(T message, SendCallback callback) {
        mInstance.sendMessage(message, callback);
    }

    @Override
    public int getUnReadCount(String userId) {
        return mInstance.getUnReadCount(userId);
    }

    @Override
    public int getUnReadCountByType(String userId, String type, String key) {
        return mInstance.getUnReadCountByType(userId, type, key);
    }

    @Override
    public void reSendMessage(String messageJsonString) throws Exception {
        mInstance.reSendMessage(messageJsonString);
    }

    @Override
    public void focusQuestion(String qid, String answerUid) {
        mInstance.focusQuestion(qid, answerUid);
    }

    @Override
    public <T> T getMsgReceiver() {
        // The cast is unchecked, so T is whatever the call site expects; a wrong expectation
        // surfaces as a ClassCastException at the caller's assignment, not inside this method.
        return (T)mInstance.getMsgReceiver();
    }

    @Override
    public <T> T getStatusReceiver() {
        // Unchecked in the same way as getMsgReceiver: the caller's expected type decides T.
        return (T)mInstance.getStatusReceiver();
    }

    @Override
    public void adopt(ChatParam param, AdoptMessage msg) throws Exception {
        mInstance.adopt(param, msg);
    }

    @Override
    public void logout() {
        mInstance.logout();
    }

    @Override
    public boolean isLogined() {
        return mInstance.isLogined();
    }

    @Override
    public void switchPolling(boolean switchOn) {
        mInstance.switchPolling(switchOn);
    }

    @Override
    public void addExpertListener(ExpertListener exListener) {
        mInstance.addExpertListener(exListener);
    }

    @Override
    public void reduceExpertListener(ExpertListener exListener) {
        mInstance.reduceExpertListener(exListener);
    }

    @Override
    public List<CmProficientMsg> getExpertQuesList(String userId) {
        return mInstance.getExpertQuesList(userId);
    }

    @Override
    public void discardExpertQues(String userId) {
        mInstance.discardExpertQues(userId);
    }

    @Override
    public void setExpertMode(boolean mode) {
        mInstance.setExpertMode(mode);
    }

    @Override
    public void addExpertChatListener(ExpertChatListener listener) {
        mInstance.addExpertChatListener(listener);
    }

    @Override
    public void removeExpertChatListener(ExpertChatListener listener) {
        mInstance.removeExpertChatListener(listener);
    }

    @Override
    public CmProficientMsg getSpecExp(String userId, String questionId) {
        return mInstance.getSpecExp(userId, questionId);
    }

    @Override
    public void cancelAll(String userId) {
        mInstance.cancelAll(userId);
    }

    @Override
    public void deleteAll() {
        mInstance.deleteAll();
    }

    @Override
    public void deleteAllChatMsg() {
        mInstance.deleteAllChatMsg();
    }

    @Override
    public void readAll(String userId) {
        mInstance.readAll(userId);
    }

    @Override
    public void cancelByType(String userId, String questionId, String adoptId) {
        mInstance.cancelByType(userId, questionId, adoptId);
    }

    @Override
    public void readByType(String userId, String questionId, String adoptId) {
        mInstance.readByType(userId, questionId, adoptId);
    }
}
