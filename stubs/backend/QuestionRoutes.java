// Stand-in for the backend's question and answer paths: detail, agree, accept, the pushed question, answers, reports.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.BackendServer.db;
import static backend.BackendServer.find;
import static backend.BackendServer.list;
import static backend.BackendServer.ok;
import static backend.BackendServer.reply;
import static backend.BackendServer.text;
import static backend.BackendServer.user;

/**
 * Seed keys: "questions" (model.QuestionBean fields; uid is the asker), "answers" (answer_id, question_id, uid,
 * answer_content, content_type, add_time, agree_count, isbestanswer, agreed: [uid]), "comments" (to_uid, from_uid,
 * star, content, created_at_friendly: what car owners were told), "give_up_reasons" (three texts), "summaries" (the
 * Q&A reports, kept by question_id; answer/getsummary reads them). An answer's author and a question's asker come
 * from "users".
 */
class QuestionRoutes {

	static void register() {
		BackendServer.ROUTES.put("qa/getquestion", QuestionRoutes::question);
		BackendServer.ROUTES.put("answer/agree", QuestionRoutes::agree);
		BackendServer.ROUTES.put("qa/setbest", QuestionRoutes::setBest);
		BackendServer.ROUTES.put("question/getmatchedquestioninfo", QuestionRoutes::matched);
		BackendServer.ROUTES.put("mechanic/getuserprofile", r -> user("uid", r.p("user_id")) == null ? reply(1, "用户不存在") : ok(one("user", user("uid", r.p("user_id")))));
		BackendServer.ROUTES.put("mechanic/getusercommentlist", QuestionRoutes::comments);
		BackendServer.ROUTES.put("question/giveupmatchedquestion", QuestionRoutes::giveUp);
		BackendServer.ROUTES.put("mechanic/grab", QuestionRoutes::grab);
		BackendServer.ROUTES.put("qa/addanswer", QuestionRoutes::addAnswer);
		BackendServer.ROUTES.put("answer/summarize", QuestionRoutes::summarize);
	}

	static JsonObject get(String list, String key, String value) {
		list(list);
		return value.isEmpty() ? null : find(list, key, value);
	}

	static JsonObject question(String id) {
		return get("questions", "question_id", id);
	}

	/** An answer as AnswerBean reads it, its author's fields from users, has_agree for the viewer. */
	static JsonObject answerFor(JsonObject a, String viewer) {
		JsonObject out = a.deepCopy();
		out.remove("agreed");
		JsonObject u = user("uid", text(a, "uid"));
		JsonObject author = new JsonObject();
		author.addProperty("id", text(a, "uid"));
		for (String k : new String[] {"user_name", "sex", "title", "verified_status", "avatar_file", "avatar_file_small", "avatar_file_big"}) {
			if (u != null && u.has(k)) {
				out.add(k, u.get(k));
				author.add(k, u.get(k));
			}
		}
		out.add("user", author);
		out.addProperty("has_agree", agreed(a).contains(new com.google.gson.JsonPrimitive(viewer)) ? 1 : 0);
		return out;
	}

	static JsonArray agreed(JsonObject a) {
		if (!a.has("agreed")) a.add("agreed", new JsonArray());
		return a.getAsJsonArray("agreed");
	}

	/** qa/getquestion (uid, question_id): result {question, answers}, the best answer first. */
	static JsonObject question(BackendServer.Req r) {
		JsonObject q = question(r.p("question_id"));
		if (q == null) return reply(1, "问题不存在");
		JsonArray answers = new JsonArray();
		for (int best = 1; best >= 0; best--) {
			for (JsonElement e : list("answers")) {
				JsonObject a = e.getAsJsonObject();
				if (text(a, "question_id").equals(r.p("question_id")) && (a.has("isbestanswer") && a.get("isbestanswer").getAsInt() == 1 ? 1 : 0) == best) {
					answers.add(answerFor(a, r.uid()));
				}
			}
		}
		q.addProperty("answer_count", answers.size());
		JsonObject result = new JsonObject();
		result.add("question", q);
		result.add("answers", answers);
		return ok(result);
	}

	/** answer/agree (answer_id, uid): one agree per mechanic, none for one's own answer. */
	static JsonObject agree(BackendServer.Req r) {
		JsonObject a = get("answers", "answer_id", r.p("answer_id"));
		if (a == null) return reply(1, "回答不存在");
		if (r.uid().equals(text(a, "uid"))) return reply(1, "不能认同自己的回答");
		JsonArray agreed = agreed(a);
		if (agreed.contains(new com.google.gson.JsonPrimitive(r.uid()))) return reply(1, "您已认同过此回答");
		agreed.add(r.uid());
		a.addProperty("agree_count", agreed.size());
		JsonObject result = new JsonObject();
		result.addProperty("setbest", 0);
		return ok(result);
	}

	/** qa/setbest (answer_id, uid, question_id): the asker accepts one answer of the question. */
	static JsonObject setBest(BackendServer.Req r) {
		JsonObject q = question(r.p("question_id"));
		JsonObject a = get("answers", "answer_id", r.p("answer_id"));
		if (q == null || a == null || !text(a, "question_id").equals(text(q, "question_id"))) return reply(1, "回答不存在");
		if (!r.uid().equals(text(q, "uid"))) return reply(1, "只有提问者可以采纳答案");
		if (q.has("best_answer") && q.get("best_answer").getAsInt() != 0) return reply(1, "已采纳过答案");
		a.addProperty("isbestanswer", 1);
		q.addProperty("best_answer", 1);
		return ok(null);
	}

	static JsonObject one(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}

	/** question/getmatchedquestioninfo (uid, question_id): the question pushed to this mechanic, its asker, the asker's
	 * other questions and the reasons to give it up. */
	static JsonObject matched(BackendServer.Req r) {
		JsonObject q = question(r.p("question_id"));
		if (q == null) return reply(1, "问题不存在");
		if (!text(q, "give_up_reason").isEmpty()) return reply(1, "该问题已被放弃");
		if (!q.has("question_extra")) q.add("question_extra", new JsonObject());
		JsonObject result = new JsonObject();
		int count = 0;
		JsonArray last = new JsonArray();
		for (JsonElement e : list("questions")) {
			JsonObject o = e.getAsJsonObject();
			if (o == q || !text(o, "uid").equals(text(q, "uid"))) continue;
			last.add(o);
			if (text(o, "mechanic_uid").equals(r.uid())) count++;
		}
		q.addProperty("related_question_count", count);
		result.add("question", q);
		JsonObject asker = user("uid", text(q, "uid"));
		if (asker != null) result.add("user", asker);
		result.add("user_tags", asker != null && asker.has("tags") ? asker.get("tags") : new JsonArray());
		result.add("user_last_questions", last);
		if (!db.has("give_up_reasons")) db.add("give_up_reasons", BackendServer.GSON.toJsonTree(new String[] {"不擅长此车型", "问题描述不清", "现在没有时间"}));
		result.add("give_up_reasons", db.get("give_up_reasons"));
		return ok(result);
	}

	/** mechanic/getusercommentlist (user_id, limit): the comments the car owner got, newest first. */
	static JsonObject comments(BackendServer.Req r) {
		JsonArray out = new JsonArray();
		JsonArray all = list("comments");
		int limit = r.p("limit").isEmpty() ? 10 : Integer.parseInt(r.p("limit"));
		for (int i = all.size() - 1; i >= 0 && out.size() < limit; i--) {
			JsonObject c = all.get(i).getAsJsonObject().deepCopy();
			if (!text(c, "to_uid").equals(r.p("user_id"))) continue;
			JsonObject from = user("uid", text(c, "from_uid"));
			c.add("from_user", from == null ? new JsonObject() : from);
			out.add(c);
		}
		return ok(one("comment_list", out));
	}

	/** question/giveupmatchedquestion (question_id, reason): the match ends and the reason is kept; an empty reason
	 * only says that the mechanic opened the give-up panel. */
	static JsonObject giveUp(BackendServer.Req r) {
		JsonObject q = question(r.p("question_id"));
		if (q == null) return reply(1, "问题不存在");
		if (!r.p("reason").isEmpty()) q.addProperty("give_up_reason", r.p("reason"));
		return reply(0, "success");
	}

	/** mechanic/grab (uid, question id under qid, question_id or the blank key the home feed sends): the first mechanic gets the question; 10053 when it is already
	 * this mechanic's, 10051 when another was faster. */
	static JsonObject grab(BackendServer.Req r) {
		if (user("uid", r.uid()) == null) return reply(10001, "用户身份验证失败");
		JsonObject q = question(!r.p("qid").isEmpty() ? r.p("qid") : r.params.containsKey("question_id") ? r.p("question_id") : r.p(""));
		if (q == null) return reply(1, "问题不存在");
		String taker = text(q, "mechanic_uid");
		if (taker.equals(r.uid())) return reply(10053, "您已抢到此问题");
		if (!taker.isEmpty() && !"0".equals(taker)) return reply(10051, "对不起，别的技师已经捷足先登了");
		q.addProperty("mechanic_uid", r.uid());
		return reply(0, "抢答成功");
	}

	/** api1.2/qa/addanswer (uid, question_id, content, images?): the mechanic's answer, listed with the question. */
	static JsonObject addAnswer(BackendServer.Req r) {
		JsonObject q = question(r.p("question_id"));
		if (q == null) return reply(1, "问题不存在");
		if (user("uid", r.uid()) == null) return reply(1, "用户不存在");
		if (r.p("content").isEmpty()) return reply(1, "请输入您的答案");
		JsonObject a = new JsonObject();
		a.addProperty("answer_id", "a" + (list("answers").size() + 1));
		a.addProperty("question_id", r.p("question_id"));
		a.addProperty("uid", r.uid());
		a.addProperty("answer_content", r.p("content"));
		a.addProperty("content_type", 1);
		a.addProperty("add_time", System.currentTimeMillis() / 1000);
		JsonArray images = new JsonArray();
		for (String url : BackendServer.cdnUrls(r.p("images")).split(",")) if (!url.isEmpty()) images.add(url);
		for (String k : new String[] {"attachs", "attachs_small", "attachs_big"}) a.add(k, images);
		list("answers").add(a);
		return ok(answerFor(a, r.uid()));
	}

	/** answer/summarize (question_id, mechanic_uid, series_id, model_id?, question_content, step_text[n], step_image[n]):
	 * keeps the Q&A report for the question and gives back the chat message (content type 33) that carries it, its
	 * icon the first step's first photo. */
	static JsonObject summarize(BackendServer.Req r) {
		JsonObject q = question(r.p("question_id"));
		if (q == null) return reply(1, "问题不存在");
		if (user("uid", r.p("mechanic_uid")) == null) return reply(1, "用户不存在");
		JsonArray steps = new JsonArray(), texts = new JsonArray();
		for (int i = 1; r.params.containsKey("step_text[" + i + "]"); i++) {
			JsonObject step = new JsonObject();
			step.addProperty("text", r.p("step_text[" + i + "]"));
			JsonArray images = new JsonArray();
			for (String url : BackendServer.cdnUrls(r.p("step_image[" + i + "]")).split(",")) if (!url.isEmpty()) images.add(url);
			step.add("image", images);
			steps.add(step);
			texts.add(one("text", new com.google.gson.JsonPrimitive(r.p("step_text[" + i + "]"))));
		}
		if (r.p("question_content").isEmpty() || steps.size() == 0) return reply(1, "解决方案与步骤不能为空！");
		JsonObject extra = one("step", steps);
		JsonObject summary = get("summaries", "question_id", r.p("question_id"));
		if (summary == null) list("summaries").add(summary = one("question_id", new com.google.gson.JsonPrimitive(r.p("question_id"))));
		summary.addProperty("question_content", r.p("question_content"));
		summary.addProperty("series_id", r.p("series_id"));
		summary.add("extra", extra);
		JsonObject template = new JsonObject();
		template.addProperty("msg_icon", BackendServer.cdnUrls(r.p("step_image[1]")).split(",")[0]);
		template.addProperty("msg_action", "answer_summary");
		template.add("msg_content", texts);
		template.add("answer_summary", one("extra", extra));
		JsonObject result = new JsonObject();
		result.addProperty("content_type", 33);
		result.add("message_template", template);
		return ok(result);
	}
}
