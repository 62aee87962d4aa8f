// Stand-in for the backend's chat paths: the IM token, a question's conversation, sent messages and the service comment.
package backend;

import static backend.BackendServer.list;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.RongIMClient;

/**
 * Seed keys: "questions" [{question_id, uid (the asker), question_content, add_time or created_at (seconds), attachs,
 * is_closed, can_mechanic_comment, can_use_voice (1 unless given), can_use_video, hand_over {can, is_p2p_question},
 * consult_type (0 a question, else a one-to-one consult), count_down {rate_of_time_left, text} (1 and "" unless
 * given)}], "comment_tags" {"1": [names], ... "5": [names]} by stars, "messages" [{mid, question_id, uid, to_uid,
 * type, content, url, suggest_id, created_at}]: what each side sent on a question, kept here
 * with what the app sends; "summaries" [{question_id, extra: {kilometers, step: [{text, image}]}}]; the mechanics'
 * ratings go to "service_comments".
 */
class ChatRoutes {
	static void register() {
		BackendServer.ROUTES.put("im/gettoken", ChatRoutes::token);
		BackendServer.ROUTES.put("answer/detail", ChatRoutes::detail);
		BackendServer.ROUTES.put("answer/save", ChatRoutes::save);
		BackendServer.ROUTES.put("question/getcommenttags", ChatRoutes::commentTags);
		BackendServer.ROUTES.put("service/comment", ChatRoutes::comment);
		BackendServer.ROUTES.put("answer/getsummary", ChatRoutes::summary);
	}

	/** im/gettoken (uid): result.token, issued by the IM server for the user. */
	static JsonObject token(BackendServer.Req r) {
		if (BackendServer.user("uid", r.uid()) == null) return BackendServer.reply(1, "用户不存在");
		JsonObject result = new JsonObject();
		result.addProperty("token", RongIMClient.issueToken(r.uid()));
		return BackendServer.ok(result);
	}

	static int number(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
	}

	/** The question's own value of key, else the given default. */
	static JsonElement seeded(JsonObject q, String key, String otherwise) {
		return q.has(key) ? q.get(key) : JsonParser.parseString(otherwise);
	}

	static JsonObject chatUser(JsonObject u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", BackendServer.text(u, "uid"));
		o.addProperty("user_name", BackendServer.text(u, "user_name"));
		o.addProperty("avatar_file", BackendServer.text(u, "avatar_file"));
		o.addProperty("avatar_file_small", BackendServer.text(u, "avatar_file_small"));
		o.addProperty("user_type", number(u, "user_type"));
		o.addProperty("star", number(u, "star"));
		return o;
	}

	/**
	 * answer/detail (question_id, answer_uid, uid): the question, both users and what they sent each other;
	 * is_send_summary 1 once the question's report is kept.
	 */
	static JsonObject detail(BackendServer.Req r) {
		JsonObject q = BackendServer.find("questions", "question_id", r.p("question_id"));
		if (q == null) return BackendServer.reply(1, "问题不存在");
		String asker = BackendServer.text(q, "uid"), answerer = r.p("answer_uid");
		JsonObject owner = BackendServer.user("uid", asker), mechanic = BackendServer.user("uid", answerer);
		if (owner == null || mechanic == null) return BackendServer.reply(1, "用户不存在");
		JsonObject question = new JsonObject();
		question.addProperty("question_id", BackendServer.text(q, "question_id"));
		question.addProperty("uid", asker);
		question.addProperty("question_content", BackendServer.text(q, "question_content"));
		question.addProperty("created_at", q.has("created_at") ? q.get("created_at").getAsLong() : q.has("add_time") ? q.get("add_time").getAsLong() : 0);
		question.add("attachs", q.has("attachs") ? q.get("attachs") : new JsonArray());
		question.add("appends", q.has("appends") ? q.get("appends") : new JsonArray());
		question.addProperty("is_closed", q.has("is_closed") && q.get("is_closed").getAsBoolean());
		question.addProperty("best_answer", BackendServer.text(q, "best_answer"));
		question.add("can_use_voice", seeded(q, "can_use_voice", "1"));
		question.add("can_use_video", seeded(q, "can_use_video", "0"));
		question.addProperty("has_mechanic_comment", number(q, "has_mechanic_comment"));
		question.add("hand_over", seeded(q, "hand_over", "{\"can\":0,\"is_p2p_question\":0}"));
		JsonArray answers = new JsonArray();
		for (JsonElement e : list("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (BackendServer.text(m, "question_id").equals(question.get("question_id").getAsString())
					&& (BackendServer.text(m, "uid").equals(answerer) || BackendServer.text(m, "to_uid").equals(answerer))) {
				answers.add(m);
			}
		}
		JsonObject result = new JsonObject();
		result.add("question", question);
		JsonArray users = new JsonArray();
		users.add(chatUser(owner));
		users.add(chatUser(mechanic));
		result.add("users", users);
		result.add("answers", answers);
		result.addProperty("is_answered", BackendServer.text(q, "best_answer").isEmpty() ? 0 : 1);
		result.addProperty("is_send_summary", BackendServer.find("summaries", "question_id", r.p("question_id")) == null ? 0 : 1);
		result.add("consult_type", seeded(q, "consult_type", "0"));
		result.addProperty("can_mechanic_comment", number(q, "can_mechanic_comment"));
		result.add("count_down", seeded(q, "count_down", "{\"rate_of_time_left\":1,\"text\":\"\"}"));
		return BackendServer.ok(result);
	}

	/**
	 * answer/save (question_id, from_uid, to_uid, content_type, content): keeps the message; result.id is its id. An
	 * image's content is its URL, a voice's content its extra JSON with the URL.
	 */
	static JsonObject save(BackendServer.Req r) {
		JsonObject q = BackendServer.find("questions", "question_id", r.p("question_id"));
		if (q == null) return BackendServer.reply(1, "问题不存在");
		if (BackendServer.user("uid", r.p("from_uid")) == null || BackendServer.user("uid", r.p("to_uid")) == null) return BackendServer.reply(1, "用户不存在");
		if (r.p("content").isEmpty()) return BackendServer.reply(1, "内容不能为空");
		if (q.has("is_closed") && q.get("is_closed").getAsBoolean()) return BackendServer.reply(20034, "问题已关闭");
		int type = r.p("content_type").isEmpty() ? 1 : Integer.parseInt(r.p("content_type"));
		int id = list("messages").size() + 1;
		while (BackendServer.find("messages", "mid", String.valueOf(id)) != null) id++;
		JsonObject m = new JsonObject();
		m.addProperty("mid", String.valueOf(id));
		m.addProperty("answer_id", m.get("mid").getAsString());
		m.addProperty("question_id", r.p("question_id"));
		m.addProperty("uid", r.p("from_uid"));
		m.addProperty("to_uid", r.p("to_uid"));
		m.addProperty("type", type);
		m.addProperty("content", r.p("content"));
		String url = type == 2 ? r.p("content") : "";
		if (type == 3) url = BackendServer.text(JsonParser.parseString(r.p("content")).getAsJsonObject(), "url");
		m.addProperty("url", url);
		m.addProperty("created_at", System.currentTimeMillis() / 1000);
		list("messages").add(m);
		JsonObject result = new JsonObject();
		result.addProperty("id", m.get("mid").getAsString());
		return BackendServer.ok(result);
	}

	/** question/getcommenttags (is_mechanic, stars): result.tags of the seed's comment_tags for that many stars. */
	static JsonObject commentTags(BackendServer.Req r) {
		JsonObject all = BackendServer.db.has("comment_tags") ? BackendServer.db.getAsJsonObject("comment_tags") : new JsonObject();
		JsonArray tags = new JsonArray();
		if (all.has(r.p("stars"))) {
			for (JsonElement name : all.getAsJsonArray(r.p("stars"))) {
				JsonObject tag = new JsonObject();
				tag.add("name", name);
				tags.add(tag);
			}
		}
		JsonObject result = new JsonObject();
		result.add("tags", tags);
		return BackendServer.ok(result);
	}

	/**
	 * service/comment (uid, target_id, type, star5, comment, tags): keeps the mechanic's comment on the question once;
	 * type names the target, "question" or, for a question with a consult_type, "p2p_consult".
	 */
	static JsonObject comment(BackendServer.Req r) {
		JsonObject q = BackendServer.find("questions", "question_id", r.p("target_id"));
		if (q == null || !r.p("type").equals(number(q, "consult_type") == 0 ? "question" : "p2p_consult")) return BackendServer.reply(1, "问题不存在");
		if (number(q, "has_mechanic_comment") == 1) return BackendServer.reply(1, "已评价");
		int stars = r.p("star5").isEmpty() ? 0 : Integer.parseInt(r.p("star5"));
		if (stars < 1 || stars > 5) return BackendServer.reply(1, "请选择评分");
		JsonObject c = new JsonObject();
		for (String k : new String[] {"uid", "target_id", "type", "comment", "tags"}) c.addProperty(k, r.p(k));
		c.addProperty("star5", stars);
		list("service_comments").add(c);
		q.addProperty("has_mechanic_comment", 1);
		return BackendServer.reply(0, "评价成功");
	}

	/** answer/getsummary (question_id): the question's text and, once written, its report. */
	static JsonObject summary(BackendServer.Req r) {
		JsonObject q = BackendServer.find("questions", "question_id", r.p("question_id"));
		if (q == null) return BackendServer.reply(1, "问题不存在");
		JsonObject result = new JsonObject();
		JsonObject summary = BackendServer.find("summaries", "question_id", r.p("question_id"));
		JsonObject question = new JsonObject();
		question.addProperty("question_content", BackendServer.text(summary != null && summary.has("question_content") ? summary : q, "question_content"));
		result.add("question", question);
		if (summary != null) result.add("summary", summary);
		if (q.has("car_info")) result.add("car_info", q.get("car_info"));
		return BackendServer.ok(result);
	}
}
