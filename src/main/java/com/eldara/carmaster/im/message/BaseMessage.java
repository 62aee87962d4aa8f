package com.eldara.carmaster.im.message;

/**抽象类，作为所有IM消息类型的基类
 */
public abstract class BaseMessage {
	
	/**
	 * 消息类型枚举，其中：<br/>
	 *  <ul><li>TYPE_TEXT(1)</li><br/>
	 *  <li>TYPE_IMAGE(2)</li><br/>
	 *  <li>TYPE_VOICE(3)</li><br/>
	 *  <li>TYPE_VIDEO(4)</li><br/>
	 *  <li>TYPE_LOCATION(5)</li><br/>
	 *  <li>TYPE_ADOPT(6)</li><br/>
	 *  <li>TYPE_CUTDOWN(7)</li>
	 *  <li>TYPE_END_EXPERT(9)</li>
	 *  <li>TYPE_INVITE(1103)<li/>
	 *  <li>TYPE_REPAIR_SUGG(10)<li/>
	 *  <li>TYPE_EXPERT_FINISH(31)<li/>
	 *  <li>TYPE_INVITE_REPAIR(33)</li><br/>
	 *  <li>TYPE_SMALL_HINT(3000)</li>
	 *  <li>TYPE_END_TEXT(13)</li></ul>
	 */
	public enum IMessageType{
		/**
		 * getValue() returns these codes, not the ordinal. Declaration order differs from numeric
		 * order: TYPE_INVITE (1103) comes before TYPE_END_EXPERT (9).
		 */
		TYPE_TEXT(1),TYPE_IMAGE(2),TYPE_VOICE(3),TYPE_VIDEO(4),TYPE_LOCATION(5),
		TYPE_ADOPT(6),TYPE_CUTDOWN(7),TYPE_INVITE(1103),TYPE_END_EXPERT(9),TYPE_REPAIR_SUGG(10),TYPE_EXPERT_FINISH(31),
		TYPE_INVITE_REPAIR(33),TYPE_SMALL_HINT(3000),
		TYPE_END_TEXT(13);
		private int value;
		private IMessageType(int oneType){
			value = oneType;
		}
		public int getValue(){
			return value;
		}
	}
	
	
	/**
	 * This class never assigns it. Each subclass sets it in its constructor, and it stays null
	 * otherwise.
	 */
	protected IMessageType mType;
	private String question_uid;
	private int question_uid_type;
	
	
	/**
	 * Starts with an empty question_uid and a type of 0. The getters return those until a setter
	 * replaces them.
	 */
	public BaseMessage(){
		question_uid = "";
		question_uid_type = 0;
	}
	
	public IMessageType getType() {
		return mType;
	}

	/**
	 * @return the question_uid
	 */
	public String getQuestion_uid() {
		return question_uid;
	}

	/**
	 * @param question_uid the question_uid to set
	 */
	public void setQuestion_uid(String question_uid) {
		this.question_uid = question_uid;
	}

	/**
	 * @return the question_uid_type
	 */
	public int getQuestion_uid_type() {
		return question_uid_type;
	}

	/**
	 * @param question_uid_type the question_uid_type to set
	 */
	public void setQuestion_uid_type(int question_uid_type) {
		this.question_uid_type = question_uid_type;
	}
	
}
