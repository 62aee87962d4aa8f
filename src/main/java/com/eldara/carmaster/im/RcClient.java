/*
 * Bridges the app's chat interface to a RongIMClient connection and a local message store held in
 * ImDataServer. An outgoing message is checked and turned into a BcBTextMessage, then stored as a
 * "sending" row. Images and voice clips are uploaded first, and the returned remote URL is written
 * back into that row; only then does postMsg send it over HTTP. Other message types are posted
 * straight away, and PostMessage marks the row sent or failed from the server reply. Incoming
 * messages arrive through msgReceiver and are stored only if they belong to the question set by
 * startToChat. login must run first, since it sets ctx and the thumbnail sizes, and startToChat
 * must run before sendMessage.
 */
package com.eldara.carmaster.im;

import android.content.Context;
import android.text.TextUtils;

import com.json.util.JsonHolder;
import com.eldara.carmaster.im.data.AgencyObserver;
import com.eldara.carmaster.im.data.BcBTextMessage;
import com.eldara.carmaster.im.data.CMConversation;
import com.eldara.carmaster.im.data.CMMessage;
import com.eldara.carmaster.im.data.CmChatDetailParam;
import com.eldara.carmaster.im.data.CmConversationUser;
import com.eldara.carmaster.im.data.CmProficientMsg;
import com.eldara.carmaster.im.data.ImDataServer;
import com.eldara.carmaster.im.data.Observer;
import com.eldara.carmaster.im.message.AdoptMessage;
import com.eldara.carmaster.im.message.BaseMessage;
import com.eldara.carmaster.im.message.ImageMessage;
import com.eldara.carmaster.im.message.InviteRepairMessage;
import com.eldara.carmaster.im.message.VoiceMessage;
import com.eldara.carmaster.im.util.ImageProcessor;
import com.eldara.carmaster.im.util.MessageExchanger;
import com.eldara.carmaster.im.util.RCMsgUtil;
import com.eldara.carmaster.im.util.ReceiveMsgProcesser;
import com.eldara.im.R;
import com.eldara.log.BcbLogger;
import com.eldara.log.MessageTraceLogger;
import com.loopj.http.bcb.CMHttpSender;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.bcb.UPParamProcessor;
import com.loopj.http.entity.SendResult;
import com.loopj.http.entity.UPYunEntity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Public methods are mostly synchronized on this instance, but the upload, post and receive
 * callbacks below are not. They read param, myself and the listeners without holding the lock.
 */
public class RcClient implements ImAdapter{

	private final String TAG = "RcClient";
	private RongIMClient mIMClient;
	private ScheduledThreadPoolExecutor mTaskPool;
	private Context ctx;
	/**
	 * Static, so every RcClient shares this flag. It becomes true only in
	 * RcConnectCallback.onSuccess and false in disConnect and logout. While it is true, login does not
	 * connect again.
	 */
	private static boolean hasConnected = false;
	/**
	 * This is the current chat, set by startToChat and cleared by finishToChat. sendMessage
	 * rejects messages while it is null, and msgReceiver uses its qid to decide which incoming
	 * messages to keep.
	 */
	private ChatParam param;	
	private ImDataServer dataServer;
	/**
	 * PostMessage notifies this listener only when the server reply code is 0.
	 */
	private ImAdapter.SendMessageListener sendMessageListener;
	/**
	 * PostMessage notifies this listener when the reply code is 20034. finishToChat drops it.
	 */
	private ImAdapter.CompleteListener mCompleteListener;
	/**
	 * Set by login and by startToChat. Its uid is sent as from_uid and its key as the request
	 * token, so postMsg, adopt, discardExpertQues and getSpecExp need it to be non-null.
	 */
	private LocalUser myself;
	private boolean isImAvail = true;
	/**
	 * While this is false, msgReceiver ignores CommandNotificationMessage content. Only
	 * setExpertMode changes it.
	 */
	private boolean isExpertMode = false;
	/**
	 * Pixel bounds read from resources in login and passed to ImageProcessor.createThumbImg. They
	 * stay 0 until login has run.
	 */
	private int imgWidth;
	private int imgHeight;
	private final int FILE_SIZE = 4;
	
	/**
	 * Each RcClient owns its own ImDataServer. getConversations, however, calls ImDataServer's
	 * static getConversationList instead.
	 */
	public RcClient(){
		dataServer = new ImDataServer();
	}
	
	private void writeIMLog(String msg){
		MessageTraceLogger.getInstance(4).trace(TAG, msg, null);
	}
	
	@Deprecated
	private void writeIMLog(String msg, Exception ex){
		MessageTraceLogger.getInstance(4).trace(TAG, msg, ex);
	}
	
	@Override
	public void setCompleteListener(CompleteListener listener) {
		mCompleteListener = listener;
	}
	
	@Override
	public void setSendMessageListener(SendMessageListener listener){
		sendMessageListener = listener;
	}

	/**
	 * Both key and appContext must be non-null; the exception text mentions only key. If the
	 * static hasConnected is already true, no connect is made, callback is never invoked, and
	 * mIMClient keeps its earlier value.
	 */
	@Override
	public synchronized void login(Context appContext, String key,
			LocalUser user, LoginCallback callback) throws Exception {
		if(key == null || appContext == null){
			throw new Exception("param key must not be null");
		}
		// Keeping the application context means the client does not hold on to whatever context
		// the caller passed in.
		ctx = appContext.getApplicationContext();
		imgWidth = appContext.getResources().getDimensionPixelSize(R.dimen.img_width);
		imgHeight = appContext.getResources().getDimensionPixelSize(R.dimen.img_height);
		myself = user;
		if(!hasConnected){
			mIMClient = RongIMClient.connect(key, new RcConnectCallback(callback));
			BcbLogger.debug("RcClient-->login() connect to " + key);
		}

	}
	
	@Override
	public synchronized void disConnect() {
		if(mIMClient != null){
			hasConnected = false;
			mIMClient.disconnect();
		}
		
	}
	
	@Override
	public synchronized void release() {}
	
	@Override
	public synchronized void getChatDetail(CmChatDetailParam param, String key, CmChatDetailCallback callback) {
		if(callback == null)
			return;
		if(param == null){
			callback.onFailed();
		}else if(TextUtils.isEmpty(param.uid)){
			callback.onFailed();
		}else
			getMsgFromServer(key, param, callback);
	}
	
	@Override
	public synchronized List<CMConversation> getConversations(String targetId) {
		return ImDataServer.getConversationList(targetId);
	}

	/**
	 * The HTTP sender comes from the caller's callback. ownerUid stays null before login or
	 * startToChat. ConvDetailCallback is given dataServer so it can work with the result, and an
	 * exception while issuing the request is reported through onFailed.
	 */
	private void getMsgFromServer(final String key, final CmChatDetailParam param, final CmChatDetailCallback callback){
		
		try {
			CMHttpSender sender = callback.getHttpSender();
			String ownerUid = null;
			if(myself != null)
				ownerUid = myself.uid;
			sender.getWithToken(null, CMRequestType.CONVERSATION_DETAIL, param.formatToMap(), key, 
					new ConvDetailCallback(param, callback, dataServer, ownerUid));
		} catch (Exception e) {
			BcbLogger.debug("getMsgFromServer()", e);
			callback.onFailed();
		}
	}

	@Override
	public synchronized void startToChat(ChatParam param, LocalUser user) throws Exception {
		if(user == null){
			throw new Exception("param user must not be null");
		}
		myself = user;
		CmConversationUser mUser = new CmConversationUser();
		mUser.setAvatar(user.avatar);
		mUser.setName(user.name);
		mUser.setUid(user.uid);
		mUser.setOwnner(user.uid);
		
		// The current user is registered with its own uid as owner.
		CmConversationUser.getUser(mUser);
		if(param == null || !param.isLegal(myself.uid)){
			throw new Exception("param is not illegal");
		}
		this.param = param;
		dataServer.enterExpertChat(user.uid, param.qid, param.targetUid);
		

	}

	@Override
	public synchronized void finishToChat() {
		// Once param is null, sendMessage drops every message. Incoming text messages are dropped
		// too, because their question id is compared against a null qid.
		param = null;
		mCompleteListener = null;
	}
	
	@Override
	public synchronized void registeObserver(Observer.ObserveType type,AgencyObserver observer){
		dataServer.registeObserver(type, observer);
	}

	@Override
	public synchronized <T extends BaseMessage> void sendMessage(T msg, SendCallback callback) {
		if(param == null || myself == null || !param.isLegal(myself.uid) || msg == null){
			BcbLogger.debug("RcClient-->sendMessage() param is illegal");
			writeIMLog("RcClient-->sendMessage() param is illegal");
			return;
		}
		// The image file must exist now, because it is compressed and uploaded later in this
		// method.
		if(msg.getType() == BaseMessage.IMessageType.TYPE_IMAGE){
			ImageMessage imgMsg = (ImageMessage)msg;
			String path = imgMsg.getPath();
			File file = new File(path);
			if(!file.exists()){
				writeIMLog("RcClient-->sendMessage() image does not exist");
				return;
			}
		}
		if(msg.getType() == BaseMessage.IMessageType.TYPE_VOICE){
			VoiceMessage videoMessage = (VoiceMessage)msg;
			String path = videoMessage.getPath();
			File file = new File(path);
			if(!file.exists()){
				writeIMLog("RcClient-->sendMessage() image does not exist");
				return;
			}
		}
		
		// Invite-repair content must be a non-empty JSON string; its msg_icon field is read
		// further down.
		if(msg.getType() == BaseMessage.IMessageType.TYPE_INVITE_REPAIR){
			InviteRepairMessage message = (InviteRepairMessage)msg;
			if(TextUtils.isEmpty(message.getContent())){
				writeIMLog("RcClient-->sendMessage() content does not exist");
				return;
			}
		}
		
		//1，格式化本地消息并将本地消息存储到sendMessage表中
		BcBTextMessage textMsg = MessageExchanger.exchange(msg, myself, param.qid);
		if(textMsg == null){
			BcbLogger.debug("RcClient-->sendMessage() format message failed");
			writeIMLog("RcClient-->sendMessage() format message failed");
			return;
		}
		// The extra JSON is needed later. The upload callbacks merge the remote URL into it, and
		// reSendMessage refuses rows whose extra is empty.
		if(TextUtils.isEmpty(textMsg.getExtra())){
			BcbLogger.debug("RcClientit's a exception that its extra field is null");
			writeIMLog("it's a exception that its extra field is null");
			return;
		}
		CMMessage dbMsg = null;
		try {
			dbMsg = MessageExchanger.parseMessage(myself, param, textMsg, msg.getType());
			// These five types are only written to the local history and never posted to the
			// server.
			if(BaseMessage.IMessageType.TYPE_ADOPT == msg.getType() || BaseMessage.IMessageType.TYPE_CUTDOWN == msg.getType() 
					|| BaseMessage.IMessageType.TYPE_END_EXPERT == msg.getType() || BaseMessage.IMessageType.TYPE_REPAIR_SUGG == msg.getType()
					|| BaseMessage.IMessageType.TYPE_INVITE == msg.getType()){
				//如果是发送推荐信息，那么仅仅需要将信息插入到本地消息记录中
				dataServer.saveLocalMessage(dbMsg, param.targetUid);
				return;
			}
			
			// A video message is converted but then neither stored nor sent.
			if(msg.getType() == BaseMessage.IMessageType.TYPE_VIDEO){
				return;
			}
			
			if(msg.getType() == BaseMessage.IMessageType.TYPE_IMAGE){
				String thumbnailStr = ImageProcessor.createThumbImg(((ImageMessage)msg).getPath(), imgWidth, imgHeight);
				dbMsg.setImg_url("file://" + thumbnailStr);
			}
			if(msg.getType() == BaseMessage.IMessageType.TYPE_INVITE_REPAIR){
				InviteRepairMessage repMsg = (InviteRepairMessage)msg;
				// A missing msg_icon or bad JSON throws here. The catch below then returns before
				// the row is saved or anything is sent.
				JSONObject object = new JSONObject(repMsg.getContent());
				String url = object.getString("msg_icon");
				dbMsg.setImg_url(url);
			}
			if(msg.getType() == BaseMessage.IMessageType.TYPE_VOICE){
				VoiceMessage videoMessage = (VoiceMessage) msg;
				dbMsg.setAudio_url(videoMessage.getPath());
			}
			// Net state 1 is the same value reSendMessage sets before retrying a row.
			dbMsg.setNet_state(1);
			// The conversation user saved with the row is the question's owner taken from param,
			// not the other party in the chat.
			LocalUser user = new LocalUser();
			user.avatar = param.qUserAvatar;
			user.name = param.qUserName;
			user.uid = param.qUserId;
			dataServer.saveSendingMessage(dbMsg, param.qid,param.targetUid, param.qContent, user);
		} catch (Exception e) {
			BcbLogger.debug("sendMessage() ", e);
			return;
		}
		
		//2，上传处理语音
		if(msg.getType() == BaseMessage.IMessageType.TYPE_VOICE){
			VoiceMessage voiceMsg = (VoiceMessage)msg;
			String soundPath = voiceMsg.getPath();
			saveToUPY(soundPath, textMsg, dbMsg);
		}else if(msg.getType() == BaseMessage.IMessageType.TYPE_IMAGE){
			//1，压缩存储图片,并获得图片地址
			//2，上传图片到UPY服务器。
			//3，更新消息队列
			//4，发送消息。
			CMHttpSender sender = new CMHttpSender();
			String localPath = ((ImageMessage) msg).getPath();
			// If resizing gives no path, the row is marked failed but the original file is still
			// uploaded. A later successful upload updates the row and posts it.
			String dirPath = ImageProcessor.createSpecSizeImg(localPath, ctx);
			if(TextUtils.isEmpty(dirPath)){
				dataServer.saveSentMessage(dbMsg, false, param.targetUid);
				writeIMLog("other change to jpg failed");
				dirPath = ((ImageMessage) msg).getPath();
			}
			try {
				sender.postImgToUpy(null, CMRequestType.POST_IMG_TO_UPY, dirPath, new UpyCallback(textMsg, dbMsg));
			} catch (Exception e) {
				BcbLogger.debug("RcClient", e);
				dataServer.saveSentMessage(dbMsg, false, param.targetUid);
			}
		}
		else{
			// Text and other types are posted immediately with resend false, so a transport
			// failure marks the row failed.
			postMsg(textMsg, dbMsg, false);
		}
	}
	
	/**
	 * Handles the image upload reply. Success requires a UPYunEntity with code 200; any other
	 * reply marks the row failed.
	 */
	class UpyCallback implements CMJsonCallback{

		private BcBTextMessage rcMsg;
		private CMMessage cmMsg;
		
		public UpyCallback(BcBTextMessage ms, CMMessage cmMsg){
			rcMsg = ms;
			this.cmMsg = cmMsg;
		}
		
		@Override
		public void onSuccess(String responseString, Object response,Header[] headers) {
			if(response == null || !(response instanceof UPYunEntity)){
				onFail(responseString, -1, null, null);
			}else{
				UPYunEntity resp = (UPYunEntity)response;
				if(resp.getCode() != 200){
					onFail(responseString, -1, null, null);
				}else{
					// The remote URL is a fixed host prefix plus the returned path. For example, a
					// returned path of /a/b.jpg gives that prefix followed by /a/b.jpg.
					String remoteImgUrl = "http://img.cdn.example" + resp.getUrl();
					// The URL is merged into the existing extra JSON, so its other fields are
					// kept. The same extra is then set on the outgoing text message.
					JsonHolder holder = JsonHolder.parse(cmMsg.getExtral());
					holder.put("url", remoteImgUrl);
					String extra = holder.toJson();
					rcMsg.setExtra(extra);
					CMMessage msg = new CMMessage();
					msg.setImg_url(remoteImgUrl);
					msg.setExtral(extra);
					int num = msg.update(cmMsg.getId());
					// An update count below 1 means no stored row was changed, and this is treated
					// as an upload failure.
					if(num < 1){
						onFail(responseString, -1, null, null);
					}else{
						// The row is read back so postMsg sends the stored values, with resend set
						// to false so a transport failure marks the row failed.
						CMMessage temp = dataServer.getMessage("" + cmMsg.getId());
						postMsg(rcMsg, temp, false);
					}
				}
			}
		}
		
		@Override
		public void onFail(String responseString, int statusCode, String responseContent,Header[] headers) {
			// The row's own target uid is used, not param, so this still works after finishToChat
			// has cleared param.
			dataServer.saveSentMessage(cmMsg, false, cmMsg.getTargetUid());
		}
		
	}
	
	/**
	 * The voice file is renamed to its MD5 plus .mp3 before upload. For example, /x/default.mp3
	 * with MD5 ab12 becomes /x/ab12.mp3. If the rename fails, the original path is kept.
	 */
	private void saveToUPY(String localPath, BcBTextMessage rcMsg, CMMessage dbMsg){
		try {
			if(null == localPath){
				dataServer.saveSentMessage(dbMsg, false, param.targetUid);
				writeIMLog("other change to jpg failed");
			}else{
				CMHttpSender sender = new CMHttpSender();
				File file = new File(localPath);
				if (!file.exists()) {
					throw new Exception("file in path does not exist!");
				} else {
					String md5Str = UPParamProcessor.getFileMd5(file);
					File renameFile = new File(file.getParent() + "/" + md5Str + ".mp3");
					boolean flag = file.renameTo(renameFile);
					String renamePath = renameFile.getAbsolutePath();
					if(flag){
						file.delete();
					}else{
						renamePath = file.getAbsolutePath();
					}
					// The local path is written to both audio_url and the extra url. The row is
					// saved again as sending so a resend can find the file.
					dbMsg.setAudio_url(renamePath);
					JsonHolder holder = JsonHolder.parse(dbMsg.getExtral());
					holder.put("url", renamePath);
					dbMsg.setExtral(holder.toJson());
					LocalUser user = new LocalUser();
					user.avatar = param.qUserAvatar;
					user.name = param.qUserName;
					user.uid = param.qUserId;
					dataServer.saveSendingMessage(dbMsg, param.qid, param.targetUid, param.qContent, user);
					sender.postVoiceToUpy(null, CMRequestType.POST_VOICE_TO_UPY, renamePath, new SaveVoiceCallback(rcMsg, dbMsg, md5Str));
				}
			}
		} catch (Exception e) {
			BcbLogger.debug("", e);
			dataServer.saveSentMessage(dbMsg, false, dbMsg.getTargetUid());
		}
	}
	
	/**
	 * Handles the voice upload reply like UpyCallback. It also stores the file's MD5 under
	 * file_md5 in the extra JSON.
	 */
	class SaveVoiceCallback implements CMJsonCallback{
		
		private CMMessage cmMsg;
		private BcBTextMessage rcMessage;
		private String md5Path;
		
		public SaveVoiceCallback(BcBTextMessage rcMsg, CMMessage cmMsg, String md5Path){
			rcMessage = rcMsg;
			this.cmMsg = cmMsg;
			this.md5Path = md5Path;
		}

		@Override
		public void onSuccess(String responseString, Object response,Header[] headers) {
			if(null == response || !(response instanceof UPYunEntity)){
				onFail(responseString, -1, null, null);
			}else{
				UPYunEntity resp = (UPYunEntity)response;
				if(resp.getCode() != 200){
					onFail(responseString, -1, null, null);
				}else{
					// The remote audio URL is a fixed host prefix plus the returned path, built
					// the same way as for images.
					String remoteAudioUrl = "http://audio.cdn.example" + resp.getUrl();
					JsonHolder holder = JsonHolder.parse(cmMsg.getExtral());
					holder.put("url", remoteAudioUrl);
					holder.put("file_md5", md5Path);
					String extra = holder.toJson();
					rcMessage.setExtra(extra);
					CMMessage msg = new CMMessage();
					msg.setAudio_url(remoteAudioUrl);
					msg.setExtral(extra);
					int num = msg.update(cmMsg.getId());
					if(num < 1){
						onFail(responseString, -1, null, null);
					}else{
						CMMessage temp = dataServer.getMessage("" + cmMsg.getId());
						postMsg(rcMessage, temp, false);
					}
				}
			}
		}

		
		@Override
		public void onFail(String responseString, int statusCode,
				String responseContent, Header[] headers) {
			dataServer.saveSentMessage(cmMsg, false, cmMsg.getTargetUid());
		}
		
	}

	/**
	 * 用来向服务器推送消息
	 * @param bt  发送向融云的消息体
	 * @param mCMMsg  待发送的消息( 并且不 必设置消息的状态)
	 * @param resend 若是重发，则无需再将消息插入消息队列。
	 */
	private void postMsg(final BcBTextMessage bt, CMMessage mCMMsg, boolean resend){
		CMHttpSender sender = new CMHttpSender();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("question_id", mCMMsg.getQuestion_id());
		// myself must be set; sendMessage checks it before any path reaches here.
		params.put("from_uid", myself.uid);
		params.put("to_uid", mCMMsg.getTargetUid());
		params.put("content_type", "" + mCMMsg.getType());
 		// Type 2 (the image case in reSendMessage) sends the image URL, type 3 (voice) sends the
 		// whole extra JSON, and every other type sends the text content.
 		if(2 == mCMMsg.getType()){
			params.put("content", mCMMsg.getImg_url());
		}else if(3 == mCMMsg.getType()){
			params.put("content", mCMMsg.getExtral());
		}else{
			params.put("content", mCMMsg.getContent());
		}
		
		try {
			// The request is authorised with myself.key. If the request throws, the error is only
			// logged and the row stays in its sending state.
			sender.postWithToken(null, CMRequestType.IM_SEND, params, myself.key, new PostMessage(bt, mCMMsg, resend, mCMMsg.getTargetUid()));
		} catch (Exception e) {
			BcbLogger.debug("RcClient", e);
		}
	}
	
	/**
	 * Turns the server reply into the row's final state. A null reply or one that is not a
	 * SendResult marks the row failed.
	 */
	class PostMessage implements CMJsonCallback{
		
		// 5,
		// 将服务器返回的消息id更新到本地库中(及设置状态)
		// 6,若成功则返回给调用者，将状态和消息体更新到Activity中。
		private CMMessage mSendMsg;
		private String targetId;
		private boolean isResent;
		private BcBTextMessage textMsg;
		
		public PostMessage(BcBTextMessage textMsg, CMMessage sendMsg, boolean flag, String targetId){
			mSendMsg = sendMsg;
			isResent = flag;
			this.targetId = targetId;
			this.textMsg = textMsg;
		}

		@Override
		public void onSuccess(String responseString, Object response,Header[] headers) {
			BcbLogger.debug("send success----");
			// Both timestamps are reset to the reply time on every reply, success or not.
			mSendMsg.setCreated_at(System.currentTimeMillis());
			mSendMsg.setUpdated_at(System.currentTimeMillis());
			if(null == response){
				dataServer.saveSentMessage(mSendMsg, false, targetId);
			}else{
				if(!(response instanceof SendResult)){
					dataServer.saveSentMessage(mSendMsg, false, targetId);
				}else{
					SendResult sr = (SendResult)response;
					SendResult.BackEntity be = sr.getResult();
					// A server message id is stored whenever one is returned, even when the reply
					// code reports an error.
					if(be != null && !TextUtils.isEmpty(be.getId()))
						mSendMsg.setMsg_id(be.getId());
					// Code 20034 marks the row failed with the server's message, then fires the
					// complete listener.
					if( 20034 == sr.getCode() ){
						mSendMsg.setError_msg(sr.getMessage());
						dataServer.saveSentMessage(mSendMsg, false, targetId);
						if(mCompleteListener != null)
							mCompleteListener.onComplete();
					}else if(sr.getCode() != 0){
						mSendMsg.setError_msg(sr.getMessage());
						dataServer.saveSentMessage(mSendMsg, false, targetId);
					}else{
						// On code 0 the send listener fires before the row is saved as sent.
						if(sendMessageListener != null){
							sendMessageListener.sendSuccess();
						}
						dataServer.saveSentMessage(mSendMsg, true, targetId);
					}
					
				}
			}
		}
		
		@Override
		public void onFail(String responseString, int statusCode,
				String responseContent, Header[] headers) {
			BcbLogger.debug("send fail!!! code=" + statusCode + ",message=" + responseContent);
			// For a resend, a transport failure leaves the row as reSendMsg last saved it; only
			// first sends are marked failed with new timestamps.
			if(!isResent){
				mSendMsg.setCreated_at(System.currentTimeMillis());
				mSendMsg.setUpdated_at(System.currentTimeMillis());
				dataServer.saveSentMessage(mSendMsg, false, targetId);
			}
		}
	}
	

	@Override
	public synchronized void unRegisteObserver(Observer.ObserveType type,AgencyObserver observer){
		dataServer.unRegisteObserver(type, observer);
	}

	@Override
	public synchronized int getUnReadCount(String targetId) {
		// An empty target gives 0 without querying the store.
		if(TextUtils.isEmpty(targetId)){
			return 0;
		}
		return dataServer.getUnReadCount(targetId);
	}

	@Override
	public synchronized void reSendMessage(String msgId) throws Exception {
		// 重新发送本地保存的消息：未上传的图片或语音先上传，其余直接推送到服务器
		CMMessage msg = null;
		msg = dataServer.getMessage(msgId);
		// A row without extra JSON cannot be rebuilt into a BcBTextMessage, so the call fails
		// instead.
		if(msg == null || TextUtils.isEmpty(msg.getExtral())){
			//extra 字段异常直接不能发送。
			writeIMLog("RcClient-->sendMessage() extral field is illegal, don't send");
			throw new Exception("can not find local message with msgIds");
		}
		// The row is recorded as resending before any upload or post starts.
		dataServer.saveReSendMsg(msg);
		msg.setNet_state(1);
		BcBTextMessage textMessage = new BcBTextMessage(msg.getContent());
		textMessage.setExtra(msg.getExtral());
		if (2 == msg.getType()
				&& !msg.getImg_url().startsWith("http://")) {
			CMHttpSender sender = new CMHttpSender();
			String dirPath = msg.getImg_url();
			if (msg.getImg_url().startsWith("file://"))
				dirPath = dirPath.replace("file://", "");
			try {
				sender.postImgToUpy(null, CMRequestType.POST_IMG_TO_UPY,dirPath, new UpyCallback(textMessage, msg));
			} catch (Exception e) {
				BcbLogger.debug("RcClient", e);
				dataServer.saveSentMessage(msg, false, msg.getTargetUid());
			}
		}else if(3 == msg.getType()
				&& !msg.getAudio_url().startsWith("http://")){
			try {
				CMHttpSender sender = new CMHttpSender();
				String resendSoundPath = msg.getAudio_url();
				File file = new File(resendSoundPath);
				if (!file.exists()) {
					throw new Exception("file in path does not exist!");
				} else {
					String md5Str = UPParamProcessor.getFileMd5(file);
					// Only files still named default.mp3 are renamed to the MD5 name. Files
					// already renamed by saveToUPY keep their path.
					if (resendSoundPath.endsWith("default.mp3")) {
						File renameFile = new File(file.getParent() + "/" + md5Str + ".mp3");
						resendSoundPath = renameFile.getAbsolutePath();
						if (file.renameTo(renameFile)) {
							file.delete();
						} 
					}
					sender.postVoiceToUpy(null, CMRequestType.POST_VOICE_TO_UPY, resendSoundPath, new SaveVoiceCallback(textMessage, msg, md5Str));
				}
			} catch (Exception e) {
				BcbLogger.debug("", e);
				dataServer.saveSentMessage(msg, false, msg.getTargetUid());
			}
		}
		else{
			// resend true means a transport failure does not overwrite the row state.
			postMsg(textMessage, msg, true);
		}
	}
	
	@Override
	public synchronized void focusQuestion(String targetId, String questionId) {
		// Clears the unread count for one target and question.
		dataServer.clearUnReadCount(targetId, questionId);
	}

	@Override
	public int getUnReadCountByType(String targetId, String qid, String type) {
		if(TextUtils.isEmpty(targetId)){
			return 0;
		}
		return dataServer.getUnReadCountByType(targetId, qid, type);
	}
	
	/**
	 * Returns true only for a command notification stored in expert mode. Text messages are stored
	 * but still return false.
	 */
	RongIMClient.OnReceiveMessageListener msgReceiver = new RongIMClient.OnReceiveMessageListener() {

		@Override
		public boolean onReceived(Message message, int left) {
			BcbLogger.info("has received rc message");
			boolean hasReceive = false;
			// Nothing is stored before login or startToChat has set the user.
			if(myself == null){
				return hasReceive;
			}else if(message.getContent() instanceof CommandNotificationMessage){
				if(!isExpertMode){
					return hasReceive;
				}else{
					ReceiveMsgProcesser.saveMsg(message, myself.uid, dataServer);
					hasReceive = true;
				}
			}else if(message.getContent() instanceof BcBTextMessage){
				try {
					BcBTextMessage bcMsg = ((BcBTextMessage) (message.getContent()));
					String targetId = null;
					String answerId = null;
					String questionId = null;
					// Without a current chat, targetId, answerId and questionId stay null, so the
					// question check below drops the message.
					if (param != null) {
						targetId = param.targetUid;
						answerId = param.qAnswerId;
						questionId = param.qid;
					}
					long receivedTime = message.getReceivedTime();
					CMMessage dbMsg = RCMsgUtil
							.rcToCm(bcMsg, myself.uid, targetId, answerId, receivedTime);
					if (dbMsg == null) {
						BcbLogger.debug("exception: dbMsg is null");
						return hasReceive;
					} else if (!dbMsg.getQuestion_id().equals(questionId)) {
						//当前不是重点关注的消息，不进行无关消息的存储
						BcbLogger.debug("this not current question!");
						return hasReceive;
					}
					// The sender taken from the converted message becomes the conversation user
					// for the stored row.
					CmConversationUser targetUser = dbMsg.getSender();
					LocalUser paramUser = new LocalUser();
					paramUser.avatar = targetUser.getAvatar();
					paramUser.name = targetUser.getName();
					paramUser.uid = targetUser.getUid();
					dataServer.insertReceivedMessage(dbMsg, targetId, questionId, myself.key,
							paramUser, receivedTime);
				} catch (Exception e) {
					BcbLogger.error(TAG, e);
				}
				
				
			}else if(message.getContent() instanceof TextMessage){
				try {
					TextMessage txtMsg = (TextMessage)(message.getContent());
					String targetId = null;
					String answerId = null;
					String questionId = null;
					if(param != null){
						targetId = param.targetUid;
						answerId = param.qAnswerId;
						questionId = param.qid;
					}
					long receivedTime = message.getReceivedTime();
					CMMessage dbMsg = RCMsgUtil.rcToCm(txtMsg, myself.uid, targetId, answerId, receivedTime);
					if(dbMsg == null){
						BcbLogger.debug("exception: dbMsg is null");
						return hasReceive;
					}else if(!dbMsg.getQuestion_id().equals(questionId)){
						//当前不是重点关注的消息，不进行无关消息的存储
						BcbLogger.debug("this not current question!");
						return hasReceive;
					}
					
					CmConversationUser targetUser = dbMsg.getSender();
					LocalUser paramUser = new LocalUser();
					paramUser.avatar = targetUser.getAvatar();
					paramUser.name = targetUser.getName();
					paramUser.uid = targetUser.getUid();
					dataServer.insertReceivedMessage(dbMsg, targetId, questionId, myself.key,paramUser, receivedTime);
				} catch (Exception e) {
					BcbLogger.error(TAG, e);
				}
				
				
			}
			
			return hasReceive;
		}
	};
	
	@SuppressWarnings("deprecation")
	@Override
	public synchronized RongIMClient.OnReceiveMessageListener getMsgReceiver() {
		// The same listener instance is returned on every call.
		return msgReceiver;
	}

	@Override
	public synchronized RongIMClient.ConnectionStatusListener getStatusReceiver() {
		return statusReceiver;
	}

	@SuppressWarnings("deprecation")
	@Override
	public synchronized void adopt(ChatParam param, AdoptMessage msg)
			throws Exception {
		// Only TYPE_ADOPT messages are accepted. The param argument, not the current chat, is
		// checked and used.
		if(null != msg && msg.getType() == BaseMessage.IMessageType.TYPE_ADOPT){
		}else{
			throw new Exception("msg must not be null or not be adopt message");
		}
		
		if(param == null || !param.isLegal(myself.uid)){
			throw new Exception("param is not legal");
		}
		
		// The adopt record is only saved locally. Conversion or storage errors are logged and not
		// thrown.
		try {
			BcBTextMessage textMsg = MessageExchanger.exchange(msg, myself, param.qid);
			CMMessage cmMsg = MessageExchanger.parseMessage(myself, param, textMsg, msg.getType());
			dataServer.saveLocalMessage(cmMsg, param.targetUid);
		} catch (Exception e) {
			BcbLogger.error("RcClient", e);
		}
		
	}
	
	@Override
	public synchronized void logout() {
		// The task pool is shut down and dropped, and the shared flag is cleared before logging
		// out so the next login connects again.
		if(mTaskPool != null){
			mTaskPool.shutdown();
			mTaskPool = null;
		}
		if(mIMClient != null){
			hasConnected = false;
			mIMClient.logout();
		}
	}

	@Override
	public final synchronized boolean isLogined() {
		return true;
	}

	/**
	 * Maps connection results onto LoginCallback. A bad token gives NOT_AVAIL_AUTHEN, any other
	 * error gives NOT_AVAIL_NET with the error code's text, and success sets the shared
	 * hasConnected flag. A null callback is only logged.
	 */
	class RcConnectCallback extends RongIMClient.ConnectCallback {

		private ImAdapter.LoginCallback mCallback;
		
		public RcConnectCallback(ImAdapter.LoginCallback callback){
			mCallback = callback;
		}
		
		@Override
		public void onTokenIncorrect() {
			BcbLogger.debug("RcClient--> onTokenIncorrect");
			if(mCallback == null){
				BcbLogger.debug("RcClient-->");
			}else{
				mCallback.onFailed(ImAdapter.FailedType.NOT_AVAIL_AUTHEN, "error token");
			}
		}

		@Override
		public void onError(RongIMClient.ErrorCode errorCode) {
			BcbLogger.debug("RcClient--> connect onError() " + errorCode.getValue() + "," + errorCode.getMessage());
			if(mCallback == null){
				BcbLogger.debug("RcClient-->");
			}else{
				mCallback.onFailed(ImAdapter.FailedType.NOT_AVAIL_NET, errorCode + "");
			}
			
		}

		@Override
		public void onSuccess(String userId) {
			BcbLogger.debug("RcClient-->onSuccess() " + userId);
			hasConnected = true;
			if(mCallback == null){
				BcbLogger.debug("RcClient-->");
			}else{
				mCallback.onSuccess();
			}
		}
	}
	
	/**
	 * Three connection states are forwarded as ImStatus values. Being kicked offline by another
	 * client triggers notifyOffline, and every other state is ignored.
	 */
	RongIMClient.ConnectionStatusListener statusReceiver = new RongIMClient.ConnectionStatusListener() {
		
		@Override
		public void onChanged(ConnectionStatus connectionStatus) {
			BcbLogger.debug("onChanged() has received change message");
			if(connectionStatus == ConnectionStatus.CONNECTING){
				dataServer.notifyImStatus(ImStatus.CONNECTING);
			}else if(connectionStatus == ConnectionStatus.DISCONNECTED){
				dataServer.notifyImStatus(ImStatus.DISCONNECTED);
			}else if(connectionStatus == ConnectionStatus.CONNECTED){
				dataServer.notifyImStatus(ImStatus.CONNECTED);
			}else if(connectionStatus == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT){
				dataServer.notifyOffline();
			}
		}
	};

	@Override
	public synchronized void switchPolling(boolean isOnLine) {
		if(isOnLine == isImAvail){
			return;
		}
	}

	@Override
	public void addExpertListener(ExpertListener listener) {
		dataServer.addExpertListener(listener);
	}

	@Override
	public void reduceExpertListener(ExpertListener listener) {
		dataServer.reduceExpertListener(listener);
	}

	@Override
	public List<CmProficientMsg> getExpertQuesList(String uid) {
		return dataServer.getAllExpertQues(uid);
	}

	@Override
	public void discardExpertQues(String qid) {
		// Needs myself; the question is discarded under the current user's uid.
		dataServer.discardExpertQues(myself.uid, qid);
	}

	@Override
	public synchronized void setExpertMode(boolean isExpertMode) {
		// Calls that do not change the mode return early. Turning expert mode off clears the
		// expert data for the current user and only logs errors; turning it on makes msgReceiver
		// store command notifications.
		if(isExpertMode == this.isExpertMode){
			return;
		}
		
		this.isExpertMode = isExpertMode;
		if(isExpertMode == false){
			try {
				dataServer.clearExpertData(myself.uid);
			} catch (Exception e) {
				BcbLogger.debug(TAG, e);
			}
			
		}
		
	}

	@Override
	public void addExpertChatListener(ExpertChatListener listener) {
		dataServer.addExpChatListener(listener);
	}

	@Override
	public void removeExpertChatListener(ExpertChatListener listener) {
		dataServer.removeExpChatListener(listener);
	}

	@Override
	public CmProficientMsg getSpecExp(String qid, String targetUid) {
		// The question is looked up by the current user's uid and qid.
		return dataServer.getSpecExpQues(myself.uid, qid);
	}

	@Override
	public void cancelAll(String targetUid) {
		// This and the methods below pass straight through to dataServer without any checks.
		dataServer.cancelAll(targetUid);
	}

	@Override
	public void deleteAll() {
		dataServer.deleteAll();
	}

	@Override
	public void deleteAllChatMsg() {
		dataServer.deleteAllChatMsg();
	}

	@Override
	public void readAll(String targetUid) {
		dataServer.readAll(targetUid);
	}

	@Override
	public void cancelByType(String targetUid, String qid, String type) {
		dataServer.cancelByType(targetUid, qid, type);
	}

	@Override
	public void readByType(String targetUid, String qid, String type) {
		dataServer.readByType(targetUid, qid, type);
	}
	
}
