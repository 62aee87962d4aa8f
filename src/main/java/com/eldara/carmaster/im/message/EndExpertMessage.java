/*
 * Message of type TYPE_END_EXPERT (value 9) carrying a word text, which starts as a fixed default
 * string and can be replaced through setWord.
 */
package com.eldara.carmaster.im.message;

/**
 * 结束专家驾到，回到抢单状态
 */
public class EndExpertMessage extends BaseMessage {

	private String word;
	
	
	public EndExpertMessage(){
		mType = IMessageType.TYPE_END_EXPERT;
		word = "\u672c\u6b21\u670d\u52a1\u7ed3\u675f\uff0c\u611f\u8c22\u60a8\u7684\u8010\u5fc3\u89e3\u7b54\uff0c\u8fd4\u56de\u7ee7\u7eed\u63a5\u5355";
	}


	public String getWord() {
		return word;
	}

	/**
	 * @param sgg the word to set
	 */
	public void setWord(String sgg) {
		this.word = sgg;
	}
}
