/*
 * Defines remote requests as enum constants, each holding four values set when the class loads: an
 * endpoint path, a retry-times count, a string tag and the entity class for the response. Callers
 * read these values through the getters. Only the tag can change later, through setTag. Because
 * each constant is one shared instance, a changed tag is seen everywhere for the rest of the
 * process. Most entries have a relative path and a retry count of 3. Neither urls nor tags are
 * unique across constants.
 */
package com.loopj.http.bcb;

import com.loopj.http.entity.AddQuestionPayResult;
import com.loopj.http.entity.ApplyServiceData;
import com.loopj.http.entity.ApplyServiceResultData;
import com.loopj.http.entity.ApproveAnswer;
import com.loopj.http.entity.BaseEntity;
import com.loopj.http.entity.CarCaseBean;
import com.loopj.http.entity.CarUserInfoBean;
import com.loopj.http.entity.ChangeCommonResult;
import com.loopj.http.entity.ClientConfig;
import com.loopj.http.entity.ClientIndexData;
import com.loopj.http.entity.CommentForList;
import com.loopj.http.entity.CommentTagsBean;
import com.loopj.http.entity.ConfigResponseEntity;
import com.loopj.http.entity.ConversationDetail;
import com.loopj.http.entity.ExpertStatus;
import com.loopj.http.entity.ExpertSuggestData;
import com.loopj.http.entity.ExploreData;
import com.loopj.http.entity.InquiryReportData;
import com.loopj.http.entity.InquiryReportMessage;
import com.loopj.http.entity.InstallOrderDetailEntity;
import com.loopj.http.entity.InstallServerData;
import com.loopj.http.entity.InstallServerOneData;
import com.loopj.http.entity.IsCityChangedData;
import com.loopj.http.entity.MaintenanceOrderDetailEntity;
import com.loopj.http.entity.MaintenanceOrderEntity;
import com.loopj.http.entity.MakeQuestionDetail;
import com.loopj.http.entity.MasterCommentUserListBean;
import com.loopj.http.entity.MasterHomePage;
import com.loopj.http.entity.MasterInfo;
import com.loopj.http.entity.MasterQuestionEntity;
import com.loopj.http.entity.MechanicRecordForList;
import com.loopj.http.entity.NoticeNewOneDataEntity;
import com.loopj.http.entity.OrderApplyData;
import com.loopj.http.entity.OrderApplyInfoData;
import com.loopj.http.entity.PollingData;
import com.loopj.http.entity.PrePay;
import com.loopj.http.entity.PushQuestionData;
import com.loopj.http.entity.QuesDetailData;
import com.loopj.http.entity.Question;
import com.loopj.http.entity.QuestionAddEntity;
import com.loopj.http.entity.QuestionForList;
import com.loopj.http.entity.QuestionListBeanRequest;
import com.loopj.http.entity.RcToken;
import com.loopj.http.entity.ReportCarInfoEntity;
import com.loopj.http.entity.RobbedOrderEntity;
import com.loopj.http.entity.SendResult;
import com.loopj.http.entity.ServiceReportListEntity;
import com.loopj.http.entity.SettingsData;
import com.loopj.http.entity.ShowMasterCode;
import com.loopj.http.entity.SignEntity;
import com.loopj.http.entity.SignStatus;
import com.loopj.http.entity.TelCslDetail;
import com.loopj.http.entity.UPYunEntity;
import com.loopj.http.entity.UnifyOrder;
import com.loopj.http.entity.UserAccountInfoData;
import com.loopj.http.entity.UserRole;

public enum CMRequestType {
	
	/**
	 * Arguments come in the order url, retry count, tag, entity class. For example, USER_ROLE
	 * targets the relative path user/role, allows 3 retries, carries the tag user_role and maps
	 * responses to UserRole.
	 */
	USER_ROLE("user/role", 3, "user_role",  UserRole.class),
	GET_VERIFY_CODE("code/getphonecode", 3, "verify_code",  BaseEntity.class),
	/**
	 * CONVERSATION_DETAIL and POLLING are among the few entries given 2 retries instead of the
	 * usual 3.
	 */
	CONVERSATION_DETAIL("answer/detail", 2, "conversation_detail",  ConversationDetail.class),
	GET_RC_TOKEN("im/gettoken", 3, "get_token", RcToken.class),
	GET_QUESTION("qa/getquestion", 3, "get_question",  Question.class),
	POLLING("question/unread", 2, "polling",  PollingData.class),
	SEND_MESSAGE("answer/append", 3, "sendMsg", BaseEntity.class),
	IM_SEND("answer/save", 3, "im-send",  SendResult.class),
	READ_ALL_SYS_MSG("message/allread", 3, "read-sys-msg", BaseEntity.class),
	CANCEL_ALL_SYS_MSG("message/allremove", 3, "cancel_sys_msg", BaseEntity.class),
	/**
	 * GET_QUES_LIST and GET_QUES_LIST_NEW share path, retry count and tag, and differ only in the
	 * entity class each reports.
	 */
	GET_QUES_LIST("qa/getquestionlist", 3, "get_ques_list",  QuestionForList.class),
	GET_QUES_LIST_NEW("qa/getquestionlist", 3, "get_ques_list",  QuestionListBeanRequest.class),
	GET_CASE_LIST("cases/getlist", 3, "cases_get_list",  CarCaseBean.class),
	GET_USER_INFO("user/getinfo", 3, "get_user_info",  MasterInfo.class),
	GET_COMMENT_TAG("question/getcommenttags", 3, "get_comment_tags",  CommentTagsBean.class),
	SEND_COMMENT("service/comment", 3, "service_comment", BaseEntity.class),
	MECHANIC_GET_COMMENTS("question/commentlist", 3, "comment_list", CommentForList.class),
	MECHANIC_GET_RECORD("subscribe/list_by_mechanic", 3, "list_by_mechanic",  MechanicRecordForList.class),
	USER_GETSETTINGS("user/getsettings", 3, "get_settings",  SettingsData.class),
	USER_SETSETTINGS("user/settings", 3, "set_settings",  SettingsData.class),
	USER_ONE_TO_ONE_GETSETTINGS("mechanic/getspecifyasksetting", 3, "get_one_to_one_settings",  SettingsData.class),
	USER_ONE_TO_ONE_GETSETTINGS_NEW("mechanic/getanswersettings", 3, "get_switches_settings",  SettingsData.class),
	USER_ONE_TO_ONE_SETSETTINGS("mechanic/specifyasksetting", 3, "set_one_to_one_settings",  SettingsData.class),
	USER_ONE_TO_ONE_SETSETTINGS_NEW("mechanic/setanswersettings", 3, "set_switches_settings",  SettingsData.class),
	/**
	 * This FIRST/NEXT pair shares url, retry count and entity class, so only the tag and the
	 * constant itself separate the two. The same path also backs GET_QUES_LIST and the
	 * resolved-question pair further down.
	 */
	GET_FIRST_MASTER_QUESTION_LIST("qa/getquestionlist", 3, "get_first_question_list",  QuestionListBeanRequest.class),
	GET_NEXT_MASTER_QUESTION_LIST("qa/getquestionlist", 3, "get_next_question_list",  QuestionListBeanRequest.class),
	/**
	 * CAR_OWNER_EXPAND_INFO and GET_MASTER_INFO_CARD carry the same tag despite different paths,
	 * so a tag value alone does not identify either one.
	 */
	CAR_OWNER_EXPAND_INFO("mechanic/wechatrq", 3, "car_owner_expand_info",  ShowMasterCode.class),
	GET_MASTER_INFO_CARD("mechanic/eeb", 3, "car_owner_expand_info",  ShowMasterCode.class),
	INSTALL_ORDER_LIST("distribute/waiting_list", 3, "install_order_list",  InstallServerData.class),
	INSTALL_ORDER_INFO("distribute/waiting_info", 3, "install_order_info",  InstallServerOneData.class),
	MECHANIC_INSTALL_RUSH("distribute/rush", 3, "install_rush",  BaseEntity.class),
	MECHANIC_GIVEUP_ORDER("distribute/giveup", 3, "install_giveup",  BaseEntity.class),
	APPLY_WITHDRAW_STATUS("order/applywithdrawstatus", 3, "status",  BaseEntity.class),
	APPLY_WITHDRAW("order/applywithdraw", 3, "apply",  BaseEntity.class),
	USER_ACCOUNT_INFO("order/getaccountinfo", 3, "accountinfo", UserAccountInfoData.class),
	/**
	 * The tags list_by_mechanic_first and list_by_mechanic_next are reused by the robbed-order
	 * pair below on a different path, distribute/rushed_list. All four entries map to
	 * RobbedOrderEntity.
	 */
	GET_FIRST_INSTALL_ORDER_LIST("subscribe/list_by_mechanic", 3, "list_by_mechanic_first", RobbedOrderEntity.class),
	GET_NEXT_INSTALL_ORDER_LIST("subscribe/list_by_mechanic", 3, "list_by_mechanic_next", RobbedOrderEntity.class),
	
	GET_FIRST_ROBBED_ORDER_LIST("distribute/rushed_list", 3, "list_by_mechanic_first", RobbedOrderEntity.class), //安装抢过的列表
	GET_NEXT_ROBBED_ORDER_LIST("distribute/rushed_list", 3, "list_by_mechanic_next", RobbedOrderEntity.class), //安装抢过的列表
	
	GET_FIRST_MAINTENANCE_ORDER_LIST("v3/subscribe/mechanicorders", 3, "v3_subscribe_mechanicorders_first", MaintenanceOrderEntity.class), //抢单列表
	GET_NEXT_MAINTENANCE_ORDER_LIST("v3/subscribe/mechanicorders", 3, "v3_subscribe_mechanicorders_next", MaintenanceOrderEntity.class),
	MECHANIC_CONFIG("mechanic/config", 3, "start", ConfigResponseEntity.class),
	GET_FRIST_RESOLVED_QUESTION_LIST("qa/getquestionlist", 3, "getquestionlist_frist", MasterQuestionEntity.class),
	GET_NEXT_RESOLVED_QUESTION_LIST("qa/getquestionlist", 3, "getquestionlist_next", MasterQuestionEntity.class),
	MASTER_CREATE_QUESTION("qa/addquestionbymechanic_new", 3, "addquestion_new", QuestionAddEntity.class),
	MASTER_CREATE_QUESTION_RECHARGE("mechanic/accountrecharge", 3, "recharge", AddQuestionPayResult.class),
	
	
	GET_ORDER_DETAIL("v3/subscribe/mechanicorderdetail", 3, "order_detail", MaintenanceOrderDetailEntity.class), //获取维修保养详情
	SAVE_MAINTENCE_REPORT("v3/subscribe/addreportitem", 3, "save_maintence", BaseEntity.class), //保存维修保养报告
	SAVE_INSTALL_REPORT("distribute/addreport", 3, "save_service", BaseEntity.class), //保存安装服务报告
	
	/**
	 * This entry uses the same path as GET_MAINTENANCE_ORDER_REPORT, but with a different tag and
	 * with BaseEntity as its entity class instead of ServiceReportListEntity.
	 */
	GET_REPORTS_LIST("v3/subscribe/reports", 3, "report_list", BaseEntity.class), //查看工单已添加项目列表
	
	
	ChANGE_ORDER_STATUS("distribute/savesubstep", 3, "btn_status", BaseEntity.class),
	GET_CAR_INFO("subscribe/modify_car", 3, "car_info", ReportCarInfoEntity.class), //获取汽车信息
	SAVE_CAR_INFO("subscribe/saveusercar", 3, "save_car_info", BaseEntity.class), //保存汽车信息
	
	GET_INSTALL_DETAIL("distribute/rushed_info", 3, "install_order_detail", InstallOrderDetailEntity.class),
	
	/**
	 * The two report-list entries share the tag order_report_list and the entity class while
	 * pointing at different paths. The two removal entries below likewise share
	 * del_service_report.
	 */
	GET_INSTALL_ORDER_REPORT("distribute/reports", 3, "order_report_list", ServiceReportListEntity.class),
	GET_MAINTENANCE_ORDER_REPORT("v3/subscribe/reports", 3, "order_report_list", ServiceReportListEntity.class),
	REMOVE_MAINTENANCE_ORDER_REPORT("v3/subscribe/removereportitem", 3, "del_service_report", BaseEntity.class), //移除保养项目
	REMOVE_SERVICE_ORDER_REPORT("distribute/delreport", 3, "del_service_report", BaseEntity.class), //移除服务项目
	
	
	CHANGE_SERVICE_TIME("distribute/saveservicetime", 3, "change_serivce_time", BaseEntity.class), //改变服务时间
	
	START_SERVICE("distribute/begin", 3, "start_service", BaseEntity.class), //开始服务
	FINISH_SERVICE("distribute/finish", 3, "finish_service", BaseEntity.class), //完成服务
	
	SEND_FILE("action/file", 3, "action_file", BaseEntity.class),
	SEND_DATA("action/data", 3, "action_data", BaseEntity.class),
	MASTER_CREATE_QUESTION_NEW("question/askbymechanic", 3, "addquestion", BaseEntity.class), //技师主动向车主提问
	MASTER_FEEDBACK("feedback/submit", 3, "feedback", BaseEntity.class), //技师反馈
	TM_CONSUME_CODE("tmall/codeconsume", 3, "codeconsume", BaseEntity.class), //天猫code核销
	
	/**
	 * NOTICE_GET_NEWDATA and NOTICE_GET_MORE_DATA are identical in url, retries, tag and class, so
	 * only the enum constant differs.
	 */
	NOTICE_GET_NEWDATA("message/getuserappendsmessages", 3, "new_one_data", NoticeNewOneDataEntity.class),
	NOTICE_GET_MORE_DATA("message/getuserappendsmessages", 3, "new_one_data", NoticeNewOneDataEntity.class),
	NOTICE_READ_ALL_TEAM("message/userappendsreadall", 3, "read_all", BaseEntity.class), //全部标记已读
	
	ANSWER_GETSUMMARY("answer/getsummary", 3, "getsummary", InquiryReportData.class),
	ANSWER_SUMMARIZE("answer/summarize", 3, "sendsummary", InquiryReportMessage.class),
	
	USER_QUESTION_DETAIL("question/getaskdetail", 3, "question_detail", MakeQuestionDetail.class),
	USER_FOLLOW_MECHANIC("mechanic/follow", 3, "mechanic_follow", BaseEntity.class),
	USER_CANCELFOLLOW_MECHANIC("mechanic/cancelfollow", 3, "mechanic_cancelfollow", BaseEntity.class),
	USER_MULTI_COUNSEL("mechanic/getp2pconsultdetail", 3, "multi_counsel", TelCslDetail.class),
	USER_MASTER_HOMEPAGE("user/mechanic", 3, "master_homepage", MasterHomePage.class),
	
	ROB_QUESTION_STATUS("mechanic/grab", 3, "rob_status", BaseEntity.class),
	

	
	MASTER_DELETE_COMMON("mechanic/del_common_sentences", 3, "mechanic_del_common_sentences", ChangeCommonResult.class), //删除常用语
	MASTER_ADD_COMMON("mechanic/add_common_sentences", 3, "mechanic_add_common_sentences",ChangeCommonResult.class), //增加常用语
	MASTER_UPDATA_COMMON("mechanic/update_common_sentences", 3, "mechanic_update_common_sentences",ChangeCommonResult.class), //更新常用语
	
	GET_PUSH_QUESTION_DATA("question/getmatchedquestioninfo", 3, "question_getmatchedquestioninfo",PushQuestionData.class), //判断有没推送问题
	POST_PUSH_QUESTION_REASON("question/giveupmatchedquestion", 3, "question_giveupmatchedquestion", BaseEntity.class), //提交推送的问题放弃 放弃原因
	
	GET_CARUSER_INFO("mechanic/getuserprofile", 3, "mechanic_getuserprofile", CarUserInfoBean.class), //获取师傅车主信息
	GET_MASTER_COMMENT_USER_LIST("mechanic/getusercommentlist", 3, "mechanic_getusercommentlist",MasterCommentUserListBean.class), //师傅 获取评价用户列表
	
	/**
	 * Unlike the rest, the two upload entries hold absolute http URLs rather than relative paths,
	 * and they allow only 2 retries. url values are therefore not uniform in form.
	 */
	POST_IMG_TO_UPY("http://v0.api.upyun.com/dashi-img/", 2, "postImg", UPYunEntity.class), //upyun上传 用户 图片
	POST_VOICE_TO_UPY("http://v0.api.upyun.com/dashi-audio/", 2, "postVoice", UPYunEntity.class), //upyun上传 用户 语音
	
	MASTER_RACE_TO_ANSWER("mechanic/rush", 3, "race_to_answer", BaseEntity.class), //抢单
	MASTER_DISCARD_QUES("mechanic/giveup", 3, "discard_question", BaseEntity.class), //放弃问题
	MASTER_QUES_DETAIL("qa/getquestion", 3, "ques_detail",QuesDetailData.class), //问题详情
	MASTER_EXPERT_STATUS("question/status", 3, "query_expert_status",ExpertStatus.class), //专家答案状态查询
	MASTER_EXPERT_EMPTY("expert/empty", 3, "expert_empty", BaseEntity.class), //清空聊天
	/**
	 * MASTER_EXPERT_SWITCH and MASTER_EXPERT_SWITCH_MODE below are identical in all four values.
	 */
	MASTER_EXPERT_SWITCH("mechanic/switchmode", 3, "switch_mode", BaseEntity.class), //切换抢答和派单
	MASTER_EXPERT_SUGGEST("suggest/save", 3, "suggest_save",ExpertSuggestData.class), //修改建议
	MASTER_EXPERT_REQ_END("expert/remindend", 2, "req_end", BaseEntity.class), //催促结束问题
	MASTER_EXPERT_SWITCH_MODE("mechanic/switchmode", 3, "switch_mode", BaseEntity.class), //切换抢答模式
	
	MASTER_SIGN_STATUS("mechanic/signstatus", 3, "sign_status", SignStatus.class),
	MASTER_SIGN("mechanic/sign", 3, "master_sign", SignEntity.class),
	MASTER_PRISE("answer/agree", 3, "prise", ApproveAnswer.class),
	
	MASTER_ACCEPT("qa/setbest", 3, "accept", BaseEntity.class),

	
	CLIENT_INDEX_DATA("client/front", 3, "client_index_data", ClientIndexData.class),
	CLIENT_CONFIG("user/config", 3, "client_config", ClientConfig.class),
	
	MASTER_EXPLORE_DATA("mechanic/explore", 3, "master_explore_data", ExploreData.class),
	MASTER_ORDER_APPLY_DATA("mechanic/services", 3, "master_order_apply_data", OrderApplyData.class),
	MASTER_ORDER_APPLY_INFO_DATA("mechanic/getserviceinfo", 3, "master_order_apply_info_data", OrderApplyInfoData.class),
	MASTER_POST_ORDER_APPLY("mechanic/applyservice", 3, "master_post_order_apply", ApplyServiceData.class),
	MASTER_ORDER_APPLY_STATUS("mechanic/getserviceapplyresult", 3, "master_order_apply_status", ApplyServiceResultData.class),
	MASTER_LOCATION_CITY("location/city", 3, "location_city", IsCityChangedData.class),

	USER_UNIFY_ORDER("payment/createunifiedorder", 3, "unify_order", UnifyOrder.class), //金额充值和支付(用户端)
	/**
	 * The semicolon closes the constant list, and every constant must come before the field and
	 * method declarations that follow.
	 */
	USER_PRE_PAY("user/goldrecharge", 3, "pre_pay", PrePay.class); //金币充值(用户端)

	/**
	 * Set once by the constructor and never reassigned, like retryTimes and cls.
	 */
	private String url;
	private int retryTimes;
	private Class<?> cls;
	/**
	 * Returns the current tag, which is the constructor value unless setTag has replaced it.
	 */
	public String getTag() {
		return tag;
	}
	
	/**
	 * Mutates the shared enum constant, so the new tag replaces the old one for every holder of
	 * this constant until it is set again. No check is made for null or for a clash with another
	 * constant's tag.
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	private String tag;

	public String getUrl() {
		return url;
	}

	/**
	 * Returns the retry count fixed at declaration: 3 for most entries and 2 for a few.
	 */
	public int getRetryTimes() {
		return retryTimes;
	}
	
	/**
	 * Returns the entity class as a wildcard Class, so a caller that needs a typed instance must
	 * cast. BaseEntity serves as the class for many entries.
	 */
	public Class<?> getEntityCls(){
		return cls;
	}

	/**
	 * Parameters arrive as url, retryTimes, tag, cls, which differs from the order of the field
	 * assignments below; this does no harm because each value is assigned by name. The constructor
	 * runs once per constant at class initialisation.
	 */
	private CMRequestType(String url, int retryTimes, String tag, Class<?> cls) {
		this.url = url;
		this.retryTimes = retryTimes;
		this.cls = cls;
		this.tag = tag;
	}
}
