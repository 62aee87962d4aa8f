package com.eldara.carmaster.im.data;

import static com.eldara.carmaster.im.message.BaseMessage.IMessageType.TYPE_END_EXPERT;
import static com.eldara.carmaster.im.message.BaseMessage.IMessageType.TYPE_TEXT;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import com.eldara.carmaster.im.ChatParam;
import com.eldara.carmaster.im.ImAdapter.ExpertChatListener;
import com.eldara.carmaster.im.ImAdapter.ExpertListener;
import com.eldara.carmaster.im.ImStatus;
import com.eldara.carmaster.im.LocalUser;
import com.eldara.carmaster.im.data.Observer.ObserveType;
import com.eldara.carmaster.im.message.BaseMessage;
import com.eldara.carmaster.im.parse.ImEndExpChatExtra;
import com.eldara.carmaster.im.parse.ImExtral;
import com.eldara.carmaster.im.util.ProficientDataUtil;
import com.eldara.log.BcbLogger;
import com.common.json.JsonUtils;
import com.loopj.http.entity.ConversationDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * <p>
 * 提供数据存储、更新服务。
 * </p>
 * <p>
 * 基于LitePal实现。
 * </p>
 * 
 */
public class ImDataServer {

	public final String TAG = ImDataServer.class.getSimpleName();

	public ImDataServer() {
		mObserver = Collections
				.synchronizedMap(new HashMap<String, ArrayList<AgencyObserver>>());
		mExpListener = new ArrayList<ExpertListener>();
		mExpChatListener = new ArrayList<ExpertChatListener>();
	}

	/**
	 * 专家消息监听器
	 */
	private List<ExpertListener> mExpListener;
	/**
	 * 专家聊天结束监听器
	 */
	private List<ExpertChatListener> mExpChatListener;

	/**
	 * 添加专家聊天结束监听器
	 * 
	 * @param listener
	 */
	public synchronized void addExpChatListener(ExpertChatListener listener) {
		mExpChatListener.add(listener);
	}

	/**
	 * 移除专家聊天结束监听器
	 * 
	 * @param listener
	 */
	public synchronized void removeExpChatListener(ExpertChatListener listener) {
		mExpChatListener.remove(listener);
	}

	/**
	 * 添加专家监听器
	 * 
	 * @param listener
	 */
	public synchronized void addExpertListener(ExpertListener listener) {
		mExpListener.add(listener);
	}

	/**
	 * 移除专家监听器
	 * 
	 * @param listener
	 */
	public synchronized void reduceExpertListener(ExpertListener listener) {
		mExpListener.remove(listener);
	}

	/**
	 * 观察者集合
	 */
	private Map<String, ArrayList<AgencyObserver>> mObserver;

	/**
	 * 注册观测者
	 * 
	 * @param oT
	 *            观测
	 * @param observer
	 *            观察者
	 */
	public synchronized void registeObserver(ObserveType oT,
			AgencyObserver observer) {
		if (observer != null) {
			ArrayList<AgencyObserver> obs = mObserver.get(oT.getType());
			if (obs == null) {
				obs = new ArrayList<>();
				mObserver.put(oT.getType(), obs);
			}
			obs.add(observer);
		}
	}

	/**
	 * 注销观察者
	 * 
	 * @param oT
	 * @param observer
	 */
	public synchronized void unRegisteObserver(ObserveType oT,
			AgencyObserver observer) {
		if (observer != null) {
			ArrayList<AgencyObserver> obs = mObserver.get(oT.getType());
			if (obs != null && obs.size() > 0) {
				obs.remove(observer);
			}
		}
	}

	/**
	 * 获取一般咨询的问题的聊天内容
	 * 
	 * @param talker
	 *            用户标识
	 * @param qid
	 *            问题ID
	 * @param targetUid
	 *            目标用户的用户ID
	 * @return
	 *         <p>
	 *         内容集合
	 *         </p>
	 */
	public static List<CMMessage> getMessageContent(String talker, String qid,
			String targetUid) {
		return DataSupport.order("created_at ASC")
				.where("uid=? AND question_id=? AND targetUid=?", talker, qid,
						targetUid).find(CMMessage.class, true);
	}

	/**
	 * 获取会话列表
	 * 
	 * @return
	 *         <p>
	 *         列表的集合
	 *         </p>
	 */
	public static List<CMConversation> getConversationList(String talker) {
		return DataSupport
				.order("updated_at DESC, unread_count DESC")
				.where("uid=?", talker)
				.find(CMConversation.class, true);
	}

	/**
	 * 插入一系列Message对象
	 * 
	 * @param message
	 *            消息集合
	 * @param clientId
	 * @param qid
	 * @param targetUid
	 * @param sender
	 */
	public synchronized void insertAllMessage(List<CMMessage> message,
			String clientId, String qid, String targetUid,
			LocalUser sender) {
		if (message != null && message.size() > 0) {
			DataSupport.saveAll(message);
		}
	}

	/**
	 * 保存正在发出的离线消息，或者忙时发出的在线消息
	 * 
	 * @param cmsg
	 * @param qId
	 * @param targetUid
	 * @param ownner
	 * @param luser
	 */
	public synchronized void saveSendingMessage(CMMessage cmsg, String qId,
			String targetUid, String ownner, LocalUser luser) {
		cmsg.setStatus(1);
		boolean isSucced = existConversation(cmsg, qId, ownner, targetUid,
				null, luser);
		if (!isSucced) {
			BcbLogger.debug("create virtual first message failed ");
		} else {
			boolean flag = cmsg.save();
			if (flag) {
				boolean isnotifyed = notifyMsgObserver(cmsg.getQuestion_id(),
						cmsg.getUid(), targetUid);
				if (!isnotifyed) {
					BcbLogger
							.debug("ImDataServer-->insertMessage() insert message failed, don't update conversation list table");
				}
			}
		}
	}

	/**
	 * 保存一次在线消息发送成功后返回的基本信息
	 * <p>
	 * 保存会话消息列表
	 * </p>
	 * 
	 * @param cmsg
	 * @param isok
	 * @param targetUid
	 */
	public synchronized void saveSentMessage(CMMessage cmsg, boolean isok,
			String targetUid) {
		CMMessage msg = new CMMessage();
		if (isok) {
			msg.setNet_state(2);
		} else {
			msg.setToDefault("net_state");
		}
		msg.setCreated_at(cmsg.getCreated_at());
		msg.setUpdated_at(cmsg.getUpdated_at());
		if (!TextUtils.isEmpty(cmsg.getError_msg())) {
			msg.setError_msg(cmsg.getError_msg());
		}
		int ret = msg.update(cmsg.getId());
		if (ret > 0) {
			notifyMsgObserver(cmsg.getQuestion_id(), cmsg.getUid(), targetUid);
		}
	}

	/**
	 * 会话列表中没有该消息的记录时，创建或更新会话列表记录
	 * 
	 * @return 总是返回 {@value true}
	 */
	private boolean existConversation(CMMessage msg, String qid, String ownner,
			String targetUid, String talker, LocalUser sluser) {
		boolean isExist = true;
		List<CMConversation> clist = null;
		clist = DataSupport
				.where("uid=? AND question_id=?", msg.getUid(),
						msg.getQuestion_id())
				.find(CMConversation.class, true);
		if (clist == null || clist.size() <= 0) {
			updateConversations(msg,
					TextUtils.equals(qid, msg.getQuestion_id()),
					TextUtils.equals(targetUid, msg.getSender().getUid()));
		}
		return isExist;
	}

	/**
	 * 保存采纳，追问等消息
	 * 
	 * @param cmsg
	 * @param targetUid
	 */
	public synchronized void saveLocalMessage(CMMessage cmsg, String targetUid) {

		if (cmsg != null) {
			if (TYPE_END_EXPERT.getValue() == cmsg.getType()) {
				List<CMMessage> list = DataSupport
						.where("uid=? AND question_id=? AND targetUid=? AND type=? ",
								cmsg.getUid(), cmsg.getQuestion_id(),
								targetUid, TYPE_END_EXPERT.getValue() + "")
						.find(CMMessage.class, true);
				if (list != null && list.size() > 0) {
					return;
				}
			}
			cmsg.setNet_state(2);
			boolean flag = cmsg.save();
			if (!flag) {
				BcbLogger.debug("save adopt message failed");
			} else {
				notifyMsgObserver(cmsg.getQuestion_id(), cmsg.getUid(),
						targetUid);
			}
		}
	}

	/**
	 * 指定的会话消息表，指定的消息id是否存在
	 * 
	 * @param talker
	 * @param qId
	 * @param targetUid
	 * @param mid
	 * @return
	 *         {@value ture} 存在，<br/>
	 *         {@value false} 不存在
	 */
	private boolean existMsgWithMid(String talker, String qId,
			String targetUid, String mid) {
		boolean flag = true;
		if (TextUtils.isEmpty(talker) || TextUtils.isEmpty(qId)
				|| TextUtils.isEmpty(targetUid) || TextUtils.isEmpty(mid)) {
			flag = false;
		} else {
			List<CMMessage> messages = DataSupport
					.order("created_at ASC")
					.where("uid=? AND question_id=? AND targetUid=? AND msg_id=?",
							talker, qId, targetUid, mid).find(CMMessage.class);
			if (messages == null || messages.size() < 1) {
				flag = false;
			}
		}

		return flag;
	}

	/**
	 * 接受消息列表
	 * <p>
	 * 保存会话消息列表
	 * </p>
	 * <p>
	 * 填充专家列表
	 * </p>
	 * 
	 * @param cmsg
	 *            收到的消息
	 * @param confirmId
	 *            当前聊天对象的用户ID
	 * @param qId
	 *            当前Question信息
	 * @param targetUid
	 * @param sender
	 * @param now
	 *            消息时间
	 */
	public synchronized void insertReceivedMessage(CMMessage cmsg,
			String confirmId, String qId, final String targetUid,
			LocalUser sender, final long now) {
		if (cmsg != null) {
			cmsg.setNet_state(2);
			boolean isCurrentSender = TextUtils.equals(confirmId, cmsg
					.getSender().getUid());
			boolean isCurrentQuestion = TextUtils.equals(
					cmsg.getQuestion_id(), qId);
			if (isCurrentSender && isCurrentQuestion) {
				cmsg.setStatus(1);
			} else {
				cmsg.setStatus(0);
			}
			cmsg.setCreated_at(now);
			cmsg.setUpdated_at(now);

			List<CmProficientMsg> proficientMsgs = DataSupport
					.where("uid=? AND question_id=? ", cmsg.getUid(),
							cmsg.getQuestion_id()).find(CmProficientMsg.class, true);
			if (null != proficientMsgs && proficientMsgs.size() > 0) {// 专家咨询逻辑
				BcbLogger.debug("ImDataServer insertReceivedMessage()");
				String sender_uid = proficientMsgs.get(0).getSender().getUid();
				String target1;

				if (TextUtils.isEmpty(confirmId)) {
					if (TextUtils.equals(sender_uid, cmsg.getSender().getUid())) {
						return;
					}
					if (TextUtils.equals(sender_uid, cmsg.getUid())) {
						target1 = cmsg.getSender().getUid();
					} else {
						target1 = sender_uid;
					}
				} else {
					target1 = confirmId;
				}
				cmsg.setTargetUid(target1);
				if (!existMsgWithMid(cmsg.getUid(), cmsg.getQuestion_id(),
						target1, cmsg.getMsg_id())) {
					List<CMMessage> list = getMessageContent(cmsg.getUid(),
							cmsg.getQuestion_id(), cmsg.getTargetUid());
					if (list != null && list.size() >= 1) {
						if (cmsg.save()) {
							boolean isnotifyed = notifyMsgObserver(qId,
									cmsg.getUid(), confirmId);
							if (!isnotifyed) {
								BcbLogger
										.debug("ImDataServer-->insertMessage() insert message failed, don't update conversation list table");
							}
						}
					}
				}
			} else {
				if (!existMsgWithMid(cmsg.getUid(), cmsg.getQuestion_id(),
						cmsg.getTargetUid(), cmsg.getMsg_id())) {
					boolean isSucced = updateConversations(cmsg,
							TextUtils.equals(qId, cmsg.getQuestion_id()),
							TextUtils.equals(confirmId, cmsg.getSender()
									.getUid()));
					if (isSucced) {
						try {
							notifyConvListObserver(cmsg.getUid());
							notifyUnReadCount(cmsg.getUid());
						} catch (Exception e) {
							BcbLogger.debug(this.TAG, e);
						}

						List<CMMessage> list = getMessageContent(cmsg.getUid(),
								cmsg.getQuestion_id(), cmsg.getTargetUid());
						if (list != null && list.size() >= 1) {
							boolean flag = cmsg.save();
							if (flag) {
								boolean isnotifyed = notifyMsgObserver(qId,
										cmsg.getUid(), confirmId);
								if (!isnotifyed) {
									BcbLogger
											.debug("ImDataServer-->insertMessage() insert message failed, don't update conversation list table");
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 更新对话列表
	 * <p>
	 * 只负责最新消息内容列、未读消息数量列。
	 * </p>
	 * 
	 * @param msg
	 *            更新的数据
	 * @param isCurrentQust
	 *            是否是当前问题
	 * @param isCurrentSender
	 *            是否是当前发送者
	 * @param unReadIncrease
	 *            未读消息数量的增量
	 * @return {@value ture} 成功，<br/>
	 *         {@value false} 失败<br/>
	 *         <p>
	 *         其中，未读消息数量，当前问题&当前发送者为一组判断条件，
	 *         当该判断条件为{@value true}时，已有记录的未读消息数量不增加
	 *         </p>
	 */
	private boolean updateConversations(CMMessage msg, boolean isCurrentQust,
			boolean isCurrentSender, int... unReadIncrease) {
		boolean flag = true;
		if (msg == null) {
			BcbLogger
					.debug("ImDataServer--->updateConversations() param msg must not be null");
			flag = false;
		} else if (msg.getSender() == null || !msg.getSender().isSaved()) {
			BcbLogger
					.debug("ImDataServer--->updateConversations() msg sender is inavailable");
			flag = false;
		} else if (TextUtils.equals(msg.getUid(), msg.getSender().getUid())) {
			// 自己发送的消息不更新会话列表
		} else {
			List<CMConversation> list = null;
			int readIncrease = 1;
			if (unReadIncrease != null && unReadIncrease.length > 0) {
				readIncrease = unReadIncrease[0];
			}
			list = DataSupport
					.where("uid=? AND question_id=? ", msg.getUid(),
							msg.getQuestion_id()).find(CMConversation.class);
			if (list != null && list.size() > 0) {
				CMConversation cm = list.get(0);
				ContentValues values = new ContentValues();
				values.put("cmconversationUser_id", msg.getSender().getId());
				if (2 == msg.getType()) {
					values.put("question_content", "图片");
				} else {
					values.put("question_content", msg.getContent());
				}
				values.put("updated_at", msg.getUpdated_at());
				values.put("type", msg.getType());
				if (!isCurrentQust || !isCurrentSender) {
					values.put("unread_count",
							(cm.getUnread_count() + readIncrease));
				}
				values.put("message", msg.getId());

				int ret = DataSupport.update(CMConversation.class, values,
						cm.getId());
				if (ret <= 0) {
				}
			} else {
				flag = createForConvList(msg, readIncrease);
			}
		}
		return flag;
	}

	/**
	 * 创建一个新的会话列表记录
	 * 
	 * @param senBox
	 * @param increase
	 * @return
	 *         <p>
	 *         {@value ture} 成功，<br/>
	 *         {@value false} 失败 <br/>
	 *         </p>
	 */
	private boolean createForConvList(CMMessage senBox, int increase) {
		boolean flag = true;
		CMConversation cm = null;
		String sender = null;
		try {
			sender = senBox.getSender().getUid();
		} catch (Exception e) {
			BcbLogger.debug(this.TAG, e);
		}
		if (TextUtils.equals(senBox.getUid(), sender)) {
			flag = false;
			BcbLogger
					.debug("ImDataServer sender is me, don't create conversation list record");
		} else {
			cm = new CMConversation();
			cm.setCreated_at(senBox.getCreated_at());
			cm.setDeleted_at(senBox.getDeleted_at());
			cm.setLast_user(senBox.getSender());
			cm.setMessage(senBox.getId());
			cm.setQuestion_uid(senBox.getQuestion_uid());
			cm.setQuestion_uid_type(senBox.getQuestion_uid_type());
			if (2 == senBox.getType()) {
				cm.setQuestion_content("图片");
			} else {
				cm.setQuestion_content(senBox.getContent());
			}
			cm.setQuestion_id(senBox.getQuestion_id());
			cm.setType(senBox.getType());
			cm.setUid(senBox.getUid());
			cm.setUnread_count(increase);
			cm.setUpdated_at(senBox.getUpdated_at());
			flag = cm.save();
		}
		return flag;
	}

	public static CMMessage createMessage(String content, LocalUser msgSender,
			String questionId, String clientId, String answer_id,
			String targetUid, final long send_time) {
		ImExtral extral = new ImExtral();
		extral.setQuestion_id(questionId);
		extral.setSender_avatar(msgSender.avatar);
		extral.setSender_uid(msgSender.uid);
		extral.setSender_uname(msgSender.name);
		extral.setType(TYPE_TEXT.getValue());
		extral.setUrl(null);
		String enSanderExtral = JsonUtils.toJson(extral);

		CmConversationUser cu = new CmConversationUser();
		cu.setAvatar(msgSender.avatar);
		cu.setName(msgSender.name);
		cu.setOwnner(clientId);
		cu.setUid(msgSender.uid);
		CmConversationUser cmcu = CmConversationUser.getUser(cu);

		CMMessage cm = new CMMessage();
		cm.setAnswer_id(answer_id);
		cm.setContent(content);
		cm.setCreated_at(send_time);
		cm.setDeleted_at(0);
		cm.setExtral(enSanderExtral);
		cm.setQuestion_uid_type(msgSender.question_type);
		cm.setQuestion_uid(msgSender.question_uid);
		cm.setNet_state(2);
		cm.setQuestion_id(questionId);
		cm.setSender(cmcu);
		cm.setStatus(1);
		cm.setTargetUid(targetUid);
		cm.setType(TYPE_TEXT.getValue());
		cm.setUid(clientId);
		cm.setUpdated_at(send_time);

		return cm;
	}

	/**
	 * 创建一条结束会话消息
	 * 
	 * @param content
	 * @param msgSender
	 * @param questionId
	 * @param clientId
	 * @param answer_id
	 * @param targetUid
	 * @param sned_time
	 * @return
	 */
	public static CMMessage createEndMessage(String content,
			LocalUser msgSender, String questionId, String clientId,
			String answer_id, String targetUid, final long sned_time) {
		ImExtral extral = new ImExtral();
		extral.setQuestion_id(questionId);
		extral.setSender_avatar(msgSender.avatar);
		extral.setSender_uid(msgSender.uid);
		extral.setSender_uname(msgSender.name);
		extral.setType(BaseMessage.IMessageType.TYPE_END_TEXT.getValue());
		extral.setUrl(null);
		String enSanderExtral = JsonUtils.toJson(extral);

		CmConversationUser cu = new CmConversationUser();
		cu.setAvatar(msgSender.avatar);
		cu.setName(msgSender.name);
		cu.setOwnner(clientId);
		cu.setUid(msgSender.uid);

		CmConversationUser cmcu = CmConversationUser.getUser(cu);

		CMMessage cm = new CMMessage();
		cm.setAnswer_id(answer_id);
		cm.setContent(content);
		cm.setCreated_at(sned_time);
		cm.setDeleted_at(0);
		cm.setExtral(enSanderExtral);
		cm.setQuestion_uid_type(msgSender.question_type);
		cm.setQuestion_uid(msgSender.question_uid);
		cm.setNet_state(2);
		cm.setQuestion_id(questionId);
		cm.setSender(cmcu);
		cm.setStatus(1);
		cm.setTargetUid(targetUid);
		cm.setType(BaseMessage.IMessageType.TYPE_END_TEXT.getValue());
		cm.setUid(clientId);
		cm.setUpdated_at(sned_time);

		return cm;
	}

	/**
	 * 创建追加消息
	 * 
	 * @param data
	 * @param msgSender
	 * @param clientId
	 * @param answer_id
	 * @param targetUid
	 * @param now
	 * @return 发送者信息不可用时返回 null
	 */
	public static CMMessage createAppendMessage(ConversationDetail.AppendsBean data,
			LocalUser msgSender, String clientId, String answer_id,
			String targetUid, long now) {
		CMMessage cm = null;
		if (data != null) {
			ImExtral extral = new ImExtral();
			extral.setQuestion_id(String.valueOf(data.getQuestion_id()));
			extral.setSender_avatar(msgSender.avatar);
			extral.setSender_uid(msgSender.uid);
			extral.setSender_uname(msgSender.name);
			extral.setType(data.getContent_type());
			if (data.getContent_type() == 2) {
				extral.setUrl(data.getContent());
			}
			String enSanderExtral = JsonUtils.toJson(extral);
			CmConversationUser cu = new CmConversationUser();
			cu.setAvatar(msgSender.avatar);
			cu.setName(msgSender.name);
			cu.setOwnner(clientId);
			cu.setUid(msgSender.uid);

			CmConversationUser cmcu = CmConversationUser.getUser(cu);
			if (cmcu != null && cmcu.isSaved()) {
				cm = new CMMessage();
				cm.setAnswer_id(null);
				cm.setContent(data.getContent());
				cm.setCreated_at(now);
				cm.setDeleted_at(0);
				cm.setExtral(enSanderExtral);
				cm.setNet_state(2);
				cm.setQuestion_id(String.valueOf(data.getQuestion_id()));
				cm.setSender(cmcu);
				cm.setStatus(1);
				cm.setTargetUid(targetUid);
				cm.setType(data.getContent_type());
				cm.setUid(clientId);
				cm.setUpdated_at(now);
				if (data.getContent_type() == 2) {
					cm.setImg_url(data.getContent());
				}
			}
		}
		return cm;
	}

	/**
	 * 创建一个小小提示
	 * 
	 * @param content
	 * @param uid
	 * @param qid
	 * @param targetUid
	 * @param time
	 * @return 本身不需要保存，及不保存数据库
	 */
	public static CMMessage createSmallhintMessage(String content,
			String uid, String qid, String targetUid, long time) {
		CMMessage cm = new CMMessage();
		cm.setContent(content);
		cm.setUid(uid);
		cm.setQuestion_id(qid);
		cm.setTargetUid(targetUid);
		cm.setCreated_at(time);
		cm.setType(BaseMessage.IMessageType.TYPE_SMALL_HINT.getValue());
		return cm;
	}

	/**
	 * 未读消息数量变化，通知
	 * 
	 * @param username
	 *            用户标识
	 * 
	 * @return
	 *         <p>
	 *         {@value ture} 通知成功 {@value false} 未注册
	 *         </p>
	 */
	private boolean notifyUnReadCount(String username) {
		boolean notifyed = false;
		if (mObserver.containsKey(ObserveType.OBSERVE_UNREAD_COUNT.getType())) {
			ArrayList<AgencyObserver> list = mObserver
					.get(ObserveType.OBSERVE_UNREAD_COUNT.getType());
			if (list != null && list.size() > 0) {
				int value = getUnReadCount(username);
				notifyed = false;
				for (AgencyObserver obser : list) {
					obser.update(value);
					notifyed = true;
				}
			}
		}
		return notifyed;
	}

	/**
	 * 会话列表信息变化，通知
	 * <p>
	 * 触发情况， <br/>
	 * 1、接收到消息，更新会话列表。<br/>
	 * 2、未读消息数量清零，见{@value #clearUnReadCount(String, String)
	 * } <br/>
	 * 
	 * @param clientId
	 *            会话用户信息
	 * @return {@value ture} 成功，{@value false} 失败
	 */
	private boolean notifyConvListObserver(String clientId) {
		boolean notifyed = false;
		List<CMConversation> cvsBox = null;
		if (mObserver.containsKey(ObserveType.OBSERVE_CONVERSATION_LIST
				.getType())) {
			ArrayList<AgencyObserver> list = mObserver
					.get(ObserveType.OBSERVE_CONVERSATION_LIST.getType());
			if (list != null && list.size() > 0) {
				cvsBox = DataSupport
						.order("updated_at DESC, unread_count DESC")
						.where("uid=?", clientId).find(CMConversation.class,
								true);
				notifyed = false;
				for (AgencyObserver obser : list) {
					obser.update(cvsBox);
					notifyed = true;
				}
			}
		}
		return notifyed;
	}

	/**
	 * 会话消息变化，通知
	 * 
	 * @param qid
	 * @param talker
	 * @param targetUid
	 * @return {@value ture} 成功，{@value false} 失败
	 */
	private boolean notifyMsgObserver(String qid, String talker,
			String targetUid) {
		boolean notifyed = false;
		List<CMMessage> cmsBox = null;
		if (!mObserver.containsKey(ObserveType.OBSERVE_MSG.getType())) {
			notifyed = false;
		} else {
			ArrayList<AgencyObserver> list = mObserver
					.get(ObserveType.OBSERVE_MSG.getType());
			if (list != null && list.size() > 0) {
				if (TextUtils.isEmpty(talker) || TextUtils.isEmpty(qid)
						|| TextUtils.isEmpty(targetUid)) {
					notifyed = false;
				} else {
					cmsBox = DataSupport
							.order("created_at ASC")
							.where("uid=? AND question_id=? AND targetUid=?",
									talker, qid, targetUid).find(
									CMMessage.class, true);
					if (cmsBox != null && cmsBox.size() > 0) {
						for (AgencyObserver obser : list) {
							obser.update(cmsBox);
						}
						notifyed = true;
					} else {
						notifyed = false;
					}
				}
			}
		}

		return notifyed;
	}

	/**
	 * 查询会话信息表中，指定用户是否存在
	 * 
	 * @param user
	 * @return
	 */
	public synchronized boolean existUser(CmConversationUser user) {
		boolean flag = false;
		List<CmConversationUser> list = DataSupport.where(
				"ownner=? AND uid=?", user.getOwnner(), user.getUid()).find(
				CmConversationUser.class, true);
		if (list != null && list.size() > 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 获取未读消息数量
	 * 
	 * @param clientId
	 *            用户标识
	 * @return {@value 0} 用户标识为空时
	 */
	public synchronized int getUnReadCount(final String clientId) {
		int readCount = 0;
		if (TextUtils.isEmpty(clientId)) {

		} else {
			Integer count = DataSupport.where("uid=?", clientId).sum(
					CMConversation.class, "unread_count", int.class);
			readCount = count == null ? 0 : count;
		}
		return readCount;
	}

	public synchronized int getUnReadCountByType(final String clientId,
			final String questionUidType, final String questionUid) {
		int readCount = 0;
		if (TextUtils.isEmpty(clientId)) {

		} else {
			Integer conut1 = 0;
			if (TextUtils.equals(questionUid, "")) {
				if ("0".equals(questionUidType)) {
					conut1 = DataSupport.where("uid=? AND question_uid_type=?",
							clientId, questionUidType).sum(
							CMConversation.class, "unread_count", int.class);
				} else {
					conut1 = DataSupport
							.where("uid=? AND question_uid_type=? AND question_uid!=?",
									clientId, questionUidType, clientId).sum(
									CMConversation.class, "unread_count",
									int.class);
				}
			} else {
				conut1 = DataSupport
						.where("uid=? AND question_uid_type=? AND question_uid=?",
								clientId, questionUidType, questionUid).sum(
								CMConversation.class, "unread_count", int.class);
			}
			readCount = conut1 == null ? 0 : conut1;
		}
		return readCount;
	}

	public synchronized CMMessage getMessage(String id) {
		CMMessage cm = null;
		if (!TextUtils.isEmpty(id)) {
			List<CMMessage> cmsg = DataSupport.where("id=?", id).find(
					CMMessage.class, true);
			if (cmsg != null && cmsg.size() > 0) {
				cm = cmsg.get(0);
			}
		}
		return cm;

	}

	public synchronized void saveReSendMsg(CMMessage msg) {
		if (msg != null) {
			CMMessage cmsg = new CMMessage();
			cmsg.setNet_state(1);
			int ret = cmsg.update(msg.getId());
			if (ret >= 1) {
				boolean isnotifyed = notifyMsgObserver(msg.getQuestion_id(),
						msg.getUid(), msg.getTargetUid());
				if (!isnotifyed) {
					BcbLogger
							.debug("ImDataServer-->saveReSendMsg() update reSend message failed, don't update UI");
				}
			}
		}
	}

	/**
	 * 清零未读消息数量
	 * 
	 * @param username
	 * @param question_id
	 * @return 清零更新失败时为 {@value true}，其余情况为 {@value false}
	 */
	public synchronized boolean clearUnReadCount(String username,
			String question_id) {
		boolean flag = false;
		if (TextUtils.isEmpty(question_id)) {
			flag = false;
		} else {
			List<CMConversation> list = null;
			list = DataSupport
					.where("uid=? AND question_id=?", username, question_id)
					.find(CMConversation.class, true);

			if (list != null && list.size() > 0) {
				CMConversation cm = list.get(0);
				if (cm == null) {
					flag = false;
				} else {

					CMConversation ncm = new CMConversation();
					ncm.setToDefault("unread_count");
					ncm.setUpdated_at(cm.getCreated_at());
					int ret = ncm.update(cm.getId());
					if (ret <= 0) {
						BcbLogger.debug("clear conversation unReadCount failed");
						flag = true;
					} else {
						BcbLogger
								.debug("clear conversation unReadCount success");
						notifyConvListObserver(username);
						notifyUnReadCount(username);
						flag = false;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 通知，IM处于下线状态
	 */
	public synchronized void notifyOffline() {
		if (mObserver.containsKey(ObserveType.OBSERVE_IM_OFFLINE.getType())) {
			ArrayList<AgencyObserver> list = mObserver
					.get(ObserveType.OBSERVE_IM_OFFLINE.getType());
			if (list != null && list.size() > 0) {
				for (AgencyObserver obser : list) {
					obser.update(0);
				}
			}
		}
	}

	/**
	 * 通知，IM当前的状态
	 */
	public synchronized void notifyImStatus(ImStatus imStatus) {
		if (mObserver.containsKey(ObserveType.OBSERVE_IM_STATUS.getType())) {
			ArrayList<AgencyObserver> list = mObserver
					.get(ObserveType.OBSERVE_IM_STATUS.getType());
			if (list != null && list.size() > 0) {
				for (AgencyObserver obser : list) {
					obser.update(imStatus);
				}
			}
		}
	}

	/**
	 * 清除指定会话的消息
	 * 
	 * @param clientId
	 * @param qId
	 * @param targetUid
	 */
	public synchronized void clearConvMsg(String clientId, String qId,
			String targetUid) {
		if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(qId)
				|| TextUtils.isEmpty(targetUid)) {

		} else {
			int count = DataSupport.deleteAll(CMMessage.class,
					"uid=? AND question_id=? AND targetUid=?", clientId, qId,
					targetUid);
			if (count > 0) {
				BcbLogger.debug("clear conversation message success");
			} else {
				BcbLogger.debug("clear conversation message failed");
			}
		}
	}

	/**
	 * 是否存在指定的会话消息数据库
	 * 
	 * @param qid
	 * @param chatUser
	 * @param clientId
	 * @return
	 */
	public static synchronized boolean existMessage(String qid,
			String chatUser, String clientId) {
		boolean flag = false;
		if (TextUtils.isEmpty(qid) || TextUtils.isEmpty(chatUser)
				|| TextUtils.isEmpty(clientId)) {
			flag = false;
			BcbLogger.debug("existMessage() there's illegal param ");
		} else {
			List<CMMessage> list = DataSupport
					.where("question_id=? AND uid=? AND targetUid=?", qid,
							clientId, chatUser).find(CMMessage.class, true);
			if (list == null || list.size() < 1) {
				flag = false;
			} else {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 保存用户的轮询结果
	 * 
	 * @param result
	 *            分组后的消息
	 * @param param
	 *            当前聊天参数
	 * @param clientId
	 *            确认用户信息
	 */
	public synchronized boolean savePolling(
			SparseArray<List<CMMessage>> result, ChatParam param,
			final String clientId) {
		boolean flag = false;
		if (result != null && result.size() > 0) {
			String target = null;
			String questionId = null;
			if (param != null) {
				target = param.targetUid;
				questionId = param.qid;
			}
			boolean isCurrentUser = false;
			boolean isCurrentQuestion = false;
			boolean conversation = false;
			boolean messages = false;
			int length = result.size();
			for (int loc = 0; loc < length; loc++) {
				List<CMMessage> list = result.get(loc);
				if (list != null && list.size() >= 1) {
					DataSupport.saveAll(list);
					int index = list.size();
					CMMessage last = list.get(index - 1);

					isCurrentUser = TextUtils.equals(last.getQuestion_id(),
							questionId);
					isCurrentQuestion = TextUtils.equals(
							last.getTargetUid(), target);
					if (isCurrentUser && isCurrentQuestion) {
						messages = true;
					}

					boolean isSucced = updateConversations(last,
							isCurrentUser, isCurrentQuestion, index);
					if (isSucced) {
						conversation = true;
					}
				}
			}
			if (messages) {
				notifyMsgObserver(questionId, clientId, target);
			}
			if (conversation) {
				// 会话列表变化，总未读消息变化
				notifyConvListObserver(clientId);
				notifyUnReadCount(clientId);
			}
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	// ==================================专家模块处理==================================

	/**
	 * 保存一个新的问题信息列表
	 * 
	 * @param msg
	 *            消息内容集合
	 */
	public synchronized void saveProfData(CmProficientMsg msg) {
		if (msg != null) {
			if (!msg.save()) {
				BcbLogger.debug("proficient data save failed");
			} else {
				callExpMsgListener(msg.getUid());
			}
		}
	}

	/**
	 * 获取状态为 {@value 0} 的专家问题
	 * 
	 * @return
	 */
	public synchronized List<CmProficientMsg> getAllExpertQues(
			final String clientId) {
		List<CmProficientMsg> cms = null;
		if (!TextUtils.isEmpty(clientId)) {
			cms = DataSupport
					.order("id ASC")
					.where("uid=? AND status=?", clientId, String.valueOf(0))
					.find(CmProficientMsg.class, true);
		}
		return cms;
	}

	/**
	 * 获取进行中的专家问题，状态 {@value 2}
	 * 
	 * @param clientId
	 * @param qId
	 * @return
	 */
	public synchronized CmProficientMsg getSpecExpQues(String clientId,
			String qId) {
		CmProficientMsg cmp = null;
		if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(qId)) {
			List<CmProficientMsg> list = DataSupport
					.order("id ASC")
					.where("uid=? AND status=? AND question_id=?", clientId,
							String.valueOf(2), qId)
					.find(CmProficientMsg.class, true);
			if (list != null && list.size() >= 1) {
				cmp = list.get(0);
			}
		}
		return cmp;
	}

	/**
	 * 更新某一个特定的提问，其状态发生了变化
	 * 
	 * @param clientId
	 * @param qId
	 * @param complete
	 *            {@value ture} 完成，注：当状态为完成时，说明该用户的聊天进行已经结束<br/>
	 *            {@value false} 进行
	 */
	public synchronized void updtExpertQues(String clientId, String qId,
			boolean complete) {
		if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(qId)) {
			List<CmProficientMsg> cmpList = DataSupport
					.where("uid=? AND question_id=? ", clientId, qId).find(
							CmProficientMsg.class, true);
			if (cmpList != null && cmpList.size() >= 1) {
				ContentValues values = new ContentValues();
				if (complete) {
					values.put("status", "1");
				} else {
					values.put("status", "2");
				}
				int updateCount = DataSupport.updateAll(
						CmProficientMsg.class, values,
						"uid=? AND question_id=? ", clientId, qId);
				if (updateCount >= 1) {
					if (mExpListener != null && mExpListener.size() >= 1) {
						List<CmProficientMsg> cms = getAllExpertQues(clientId);
						for (ExpertListener temp : mExpListener) {
							temp.reduce(cms, qId);
						}
					}
				}
			}
		}
	}

	/**
	 * 废弃专家时，执行的动作
	 * 
	 * @param clientId
	 * @param qId
	 */
	public synchronized void discardExpertQues(String clientId, String qId) {
		if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(qId)) {
			DataSupport
					.deleteAll(CmProficientMsg.class,
							"uid=? AND question_id=? ", clientId, qId);
			// 同时清除状态为已完成的专家问题
			try {
				DataSupport.deleteAll(CmProficientMsg.class,
						"uid=? AND status=?", clientId, String.valueOf(1));
			} catch (Exception e) {
				BcbLogger.debug("discardExpertQues()", e);
			}
			callExpMsgListener(clientId);
		}
	}

	/**
	 * 清除专家数据
	 * <p>
	 * 只针对尚未进入专家聊天（chat_mode为0）的问题
	 * </p>
	 */
	public synchronized void clearExpertData(String clientId) {
		if (!TextUtils.isEmpty(clientId)) {
			int count = DataSupport.deleteAll(CmProficientMsg.class,
					"uid=? AND chat_mode=?", clientId, String.valueOf(0));
			callExpMsgListener(clientId);
			if (count > 0) {
				BcbLogger.debug("delete all expert question success");
			} else {
				BcbLogger.debug("delete all expert question failed");
			}
		}
	}

	/**
	 * 已进入专家聊天
	 * <p>
	 * 更新
	 * </p>
	 * 
	 * @param clientId
	 * @param qId
	 * @param target
	 */
	public synchronized void enterExpertChat(String clientId, String qId,
			String target) {
		if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(qId)
				&& !TextUtils.isEmpty(target)) {
			ContentValues values = new ContentValues();
			values.put("chat_mode", 1);
			values.put("status", 2);
			int updateCount = DataSupport.updateAll(CmProficientMsg.class,
					values, "uid=? AND question_id=?", clientId, qId);
			callExpMsgListener(clientId);
			if (updateCount >= 1) {
				BcbLogger.debug("ImDataServer enterExpertChat()");
			}
		}
	}

	/**
	 * 处理专家结束问题时，额外的发送消息的问题
	 * <p>
	 * 仅当该会话已有消息时才处理
	 * </p>
	 * 
	 * @param clientId
	 * @param expertName
	 * @param extra
	 *            {@value ImEndExpChatExtra}
	 */
	public synchronized void procExpertEndMsg(String clientId,
			String expertName, ImEndExpChatExtra extra) {

		if (!TextUtils.isEmpty(clientId)) {
			List<CMMessage> list = DataSupport
					.where("question_id=? AND uid=? AND targetUid=?",
							extra.getQuestion_id(), clientId,
							extra.getSender_uid()).find(CMMessage.class, true);
			if (list != null && list.size() >= 1) {
				CMMessage cm = ProficientDataUtil.createExpEndMsg(extra,
						clientId, expertName);
				if (cm != null) {
					boolean flag = cm.save();
					if (flag) {
						flag = notifyMsgObserver(cm.getQuestion_id(),
								cm.getUid(), cm.getTargetUid());
						if (!flag) {
							BcbLogger
									.debug("ImDataServer-->insertMessage() insert message failed, don't update conversation list table");
						}
						callExpEndMsgListener(extra.getQuestion_id());
					}
				}
			}
		}
	}

	// ===================================中转区==========================================
	/**
	 * 设置全部的已读
	 * 
	 * @param clientId
	 */
	public synchronized void readAll(String clientId) {
		ContentValues cv = new ContentValues();
		cv.put("unread_count", 0);
		DataSupport.updateAll(CMConversation.class, cv, "uid=?", clientId);
		notifyConvListObserver(clientId);
		notifyUnReadCount(clientId);
	}

	public synchronized void readByType(String clientId,
			final String questionUidType, final String questionUid) {
		ContentValues cv = new ContentValues();
		cv.put("unread_count", 0);
		if (TextUtils.isEmpty(questionUid)) {
			if ("0".equals(questionUidType)) {
				DataSupport.updateAll(CMConversation.class, cv,
						"uid=? AND question_uid_type=?", clientId,
						questionUidType);
			} else {
				DataSupport.updateAll(CMConversation.class, cv,
						"uid=? AND question_uid_type=? AND question_uid!=?",
						clientId, questionUidType, clientId);
			}
		} else {
			DataSupport.updateAll(CMConversation.class, cv, "uid=?", clientId);
		}

		notifyConvListObserver(clientId);
		notifyUnReadCount(clientId);
	}

	/**
	 * 删除该用户的所有对话
	 * 
	 * @param clientId
	 */
	public synchronized void cancelAll(String clientId) {
		if (TextUtils.isEmpty(clientId)) {
		} else {
			DataSupport.deleteAll(CMMessage.class, "uid=?", clientId);
			DataSupport.deleteAll(CMConversation.class, "uid=?", clientId);
			notifyConvListObserver(clientId);
			notifyUnReadCount(clientId);
		}
	}

	/**
	 * 删除所有的在聊天过程所保存的数据
	 */
	public void deleteAll() {
		DataSupport.deleteAll(CMMessage.class);
		DataSupport.deleteAll(CMConversation.class);
		DataSupport.deleteAll(CmConversationUser.class);
		DataSupport.deleteAll(CmProficientMsg.class);
	}

	public void deleteAllChatMsg() {
		DataSupport.deleteAll(CMMessage.class);
		DataSupport.deleteAll(CMConversation.class);
	}

	/**
	 * 按问题类型删除会话及消息
	 * 
	 * @param clientId
	 */
	public synchronized void cancelByType(String clientId,
			final String questionUidType, final String questionUid) {
		if (TextUtils.isEmpty(clientId)) {
		} else {

			if (TextUtils.isEmpty(questionUid)) {
				if ("0".equals(questionUidType)) {
					DataSupport.deleteAll(CMMessage.class,
							"uid=? AND question_uid_type=?", clientId,
							questionUidType);
					DataSupport.deleteAll(CMConversation.class,
							"uid=? AND question_uid_type=?", clientId,
							questionUidType);
				} else {
					DataSupport
							.deleteAll(CMMessage.class,
									"uid=? AND question_uid_type=? AND question_uid!=?",
									clientId, questionUidType, clientId);
					DataSupport
							.deleteAll(CMConversation.class,
									"uid=? AND question_uid_type=? AND question_uid!=?",
									clientId, questionUidType, clientId);
				}
			} else {
				DataSupport
						.deleteAll(CMMessage.class,
								"uid=? AND question_uid_type=? AND question_uid=?",
								clientId, questionUidType, questionUid);
				DataSupport.deleteAll(CMConversation.class,
						"uid=? AND question_uid_type=? AND question_uid=?",
						clientId, questionUidType, questionUid);
			}
			notifyConvListObserver(clientId);
			notifyUnReadCount(clientId);
		}
	}

	// ==================================私有方法==================================

	/**
	 * 通知专家结束聊天的消息
	 * 
	 * @param qId
	 */
	private void callExpEndMsgListener(String qId) {
		if (mExpChatListener != null && mExpChatListener.size() >= 1) {
			for (ExpertChatListener temp : mExpChatListener) {
				temp.finish(qId);
			}
		}
	}

	/**
	 * 调用专家监听器
	 * <p>
	 * 该方法，包含了如下的问题状态变更
	 * <li>废弃问题</li>
	 * 
	 * </p>
	 * 
	 * @param clientId
	 */
	private void callExpMsgListener(String clientId) {
		if (mExpListener != null && mExpListener.size() >= 1) {
			List<CmProficientMsg> cms = getAllExpertQues(clientId);
			for (ExpertListener temp : mExpListener) {
				temp.add(cms);
			}
		}
	}
}
