package com.eldara.carmaster.im.message;

public class SuggestionMessage extends BaseMessage{
	private String quesId;
	private String repairId;	
	private String description;
	
	/**
	 * The type is always TYPE_REPAIR_SUGG. proName is only used in the description, so a null
	 * proName puts the text "null" into it.
	 */
	public SuggestionMessage(String ques,String repair,String proName){
		mType = IMessageType.TYPE_REPAIR_SUGG;
		this.quesId = ques;
		this.repairId = repair;
		description = "您对"+proName+"发送了维修建议单";
		
	}

	
	/**
	 * @return the quesId
	 */
	public String getQuesId() {
		return quesId;
	}


	/**
	 * @param quesId the quesId to set
	 */
	public void setQuesId(String quesId) {
		this.quesId = quesId;
	}


	public String getRepairId() {
		return repairId;
	}

	public void setRepairId(String repairId) {
		this.repairId = repairId;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
}
