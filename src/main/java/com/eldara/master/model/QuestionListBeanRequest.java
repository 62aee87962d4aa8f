package com.eldara.master.model;

import java.util.List;

/**
 * A page of questions. Same JSON as com.loopj.http.entity.QuestionListBeanRequest, but the items
 * are model QuestionBeans as the list adapters take them.
 */
public class QuestionListBeanRequest {
	private int code;
	private String message;
	private Result result;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Result getResult() {
		return result;
	}

	/**
	 * count and bestcount are text; next_max is the cursor of the next page, has_next 0 ends
	 * paging.
	 */
	public static class Result {
		private List<QuestionBean> data;
		private String count;
		private String bestcount;
		private String next_max = "";
		private int has_next;
		private int answer_permission;

		public List<QuestionBean> getData() {
			return data;
		}

		public String getCount() {
			return count;
		}

		public String getBestcount() {
			return bestcount;
		}

		public String getNext_max() {
			return next_max;
		}

		public int getHas_next() {
			return has_next;
		}

		public int getAnswer_permission() {
			return answer_permission;
		}
	}
}
