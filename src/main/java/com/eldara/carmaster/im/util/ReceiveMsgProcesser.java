/*
 * Filters pushed messages and routes command notifications into storage. isLegal accepts only
 * non-null messages from private conversations. saveMsg reads an integer type from the JSON data
 * of a CommandNotificationMessage and passes the data string to one of three handlers. Each
 * handler decodes the string into its own extra class and hands the result to the supplied
 * ImDataServer.
 */
package com.eldara.carmaster.im.util;

import com.common.json.JsonUtils;
import com.eldara.carmaster.im.data.ImDataServer;
import com.eldara.carmaster.im.parse.ImCommandExtra;
import com.eldara.carmaster.im.parse.ImEndExpChatExtra;
import com.eldara.carmaster.im.parse.ImProficialExtra;
import com.eldara.log.BcbLogger;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandNotificationMessage;

/**
 * 融云触发的推送数据进行判断、解析、保存
 */
public class ReceiveMsgProcesser {
	private final static String TAG = "ReceiveMsgProcesser";

	/**
	 * 判断该推送消息能否推送到界面上
	 * 只有私聊消息才能显示
	 * @param msg :融云推送的消息对象 
	 */
	public static boolean isLegal(Message msg){
		return msg != null && Conversation.ConversationType.PRIVATE == msg.getConversationType();
	}

	/**
	 * 命令通知消息解析保存
	 * @param msg :融云推送的消息对象 
	 * @param ownner : 当前用户
	 * @param dataServer : im内部sdk 
	 */
	public static void saveMsg(Message msg,String ownner,ImDataServer dataServer){
		String extraStr = null;
		// type stays -1 when the content is not a CommandNotificationMessage or its data has no
		// readable integer type, and such messages are dropped.
		int type = -1;

		if (msg == null || msg.getContent() == null) {
			return;
		}
		if(msg.getContent() instanceof CommandNotificationMessage){
			extraStr = ((CommandNotificationMessage)msg.getContent()).getData();

			try {
				type = JsonUtils.parseObject(extraStr).getInt("type");
			} catch (Exception e) {
				BcbLogger.debug(TAG, e);
			}
		}

		if(-1 == type){
			return;
		}
		// Types other than 1101, 1102 and 9 match no case, so nothing is saved for them.
		switch(type){
		case 1101:
			parseProficientData(extraStr, msg.getReceivedTime(), ownner, dataServer);
			break;
		case 1102:
			parseDelCmd(ownner, extraStr, dataServer);
			break;	
		case 9:
			handleFinishMsg(ownner, extraStr, dataServer);
			break;
		}
	}
	
	/**
	 * 判定并更新已完成订单
	 */
	public static void handleFinishMsg(String ownner,String extraStr,ImDataServer dataServer){
		// Unlike the other two handlers, a decode exception here is not caught and reaches
		// saveMsg's caller; a null result simply does nothing.
		ImEndExpChatExtra extra = JsonUtils.fromJson(extraStr, ImEndExpChatExtra.class);
		if(null != extra){
			dataServer.procExpertEndMsg(ownner, "本次服务结束，感谢您的耐心解答，返回继续接单", extra);
		}
	}
	
	/**
	 * 解析并更新删除订单
	 */
	private static void parseDelCmd(String uid,String extraStr,ImDataServer dataServer){
		ImCommandExtra extra = null;
		try{
			extra = JsonUtils.fromJson(extraStr, ImCommandExtra.class);
		} catch (Exception e) {
			BcbLogger.debug(TAG, e);
		}
		
		if(null != extra){
			dataServer.updtExpertQues(uid, extra.getId(), true);
		}
	}
	
	/**
	 * 解析更新专家情况
	 */
	private static void parseProficientData(String extraStr,long receiveTime,
			              String uid,ImDataServer dataServer){
		BcbLogger.debug("extraStr="+extraStr);
		ImProficialExtra extra = null;
		try{
			extra = JsonUtils.fromJson(extraStr, ImProficialExtra.class);
		} catch (Exception e) {
			BcbLogger.debug(TAG, e);
		}
		
		if(null == extra){
			return;
		}
		
		// ProficientDataUtil.toDbData combines the extra with the message's received time and the
		// owner uid into the record that is saved.
		dataServer.saveProfData(ProficientDataUtil.toDbData(extra, receiveTime, uid));
	}
}
