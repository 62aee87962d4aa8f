// Stand-in for the backend's mechanic pages: a mechanic's homepage and info (user/mechanic, user/getinfo with current_uid),
// comments (question/commentlist), follow and unfollow (mechanic/follow, mechanic/cancelfollow), and the paid one-to-one
// consult (mechanic/getp2pconsultdetail, user/config, question/askbymechanic), and a help-zone question
// (qa/addquestionbymechanic_new).
package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

class MasterRoutes {
	/** The help zone's lists: 15 recommended, 16 newest, 17 with a reward, 18 resolved, 3 the uid's questions, 8 the ones the uid answered. */
	static final List<String> HELP_LISTS = java.util.Arrays.asList("15", "16", "17", "18", "3", "8");

	static void register() {
		ROUTES.put("mechanic/follow", r -> follow(r, true));
		ROUTES.put("mechanic/cancelfollow", r -> follow(r, false));
		ROUTES.put("user/mechanic", r -> master(r.p("mechanic_uid"), r.uid()));
		Route info = ROUTES.get("user/getinfo");
		ROUTES.put("user/getinfo", r -> r.params.containsKey("current_uid") ? master(r.p("uid"), r.p("current_uid")) : info.handle(r));
		ROUTES.put("question/commentlist", MasterRoutes::comments);
		ROUTES.put("mechanic/getp2pconsultdetail", MasterRoutes::consultDetail);
		ROUTES.put("user/config", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("question", text(db.getAsJsonObject("config"), "question_hint"));
			return ok(o);
		});
		ROUTES.put("question/askbymechanic", MasterRoutes::ask);
		ROUTES.put("qa/addquestionbymechanic_new", MasterRoutes::helpQuestion);
		Route questions = ROUTES.get("qa/getquestionlist");
		ROUTES.put("qa/getquestionlist", r -> HELP_LISTS.contains(r.p("type"))
				? helpList(r) : questions == null ? reply(404, "no such list") : questions.handle(r));
	}

	static int number(JsonObject o, String key) {
		try {
			return o.has(key) ? o.get(key).getAsInt() : 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static int param(Req r, String key) {
		try {
			return Integer.parseInt(r.p(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The text consult a mechanic offers: the seed's txt_ask {open, money}, closed by default. */
	static JsonObject txtAsk(JsonObject m) {
		if (m.has("txt_ask")) return m.getAsJsonObject("txt_ask");
		JsonObject closed = new JsonObject();
		closed.addProperty("open", 0);
		closed.addProperty("money", 0);
		return closed;
	}

	/** A mechanic's public page as the viewer sees it (has_follow, follower_count, txt_ask). */
	static JsonObject master(String mechanicUid, String viewer) {
		JsonObject m = user("uid", mechanicUid);
		if (m == null) return reply(1, "技师不存在");
		JsonObject o = new JsonObject();
		for (String k : new String[] {"uid", "realname", "title", "mem", "word", "avatar_file", "avatar_file_small", "avatar_file_big", "respond_time"}) {
			o.addProperty(k, text(m, k));
		}
		for (String k : new String[] {"answer_count", "agree_count", "start_time", "sex"}) o.addProperty(k, number(m, k));
		if (m.has("grade_info")) o.add("grade_info", m.get("grade_info"));
		int followers = 0;
		for (JsonElement e : follows()) if (text(e.getAsJsonObject(), "mechanic_uid").equals(mechanicUid)) followers++;
		o.addProperty("follower_count", followers);
		o.addProperty("has_follow", following(viewer, mechanicUid) == null ? 0 : 1);
		o.add("txt_ask", txtAsk(m));
		return ok(o);
	}

	/** question/commentlist (uid = the mechanic, limit, max): newest first; max is the last id of the page before. */
	static JsonObject comments(Req r) {
		int limit = Math.max(1, param(r, "limit")), max = param(r, "max");
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : list("comments")) {
			JsonObject c = e.getAsJsonObject();
			if (text(c, "mechanic_uid").equals(r.p("uid")) && (max <= 0 || number(c, "id") < max)) all.add(c);
		}
		all.sort((a, b) -> number(b, "id") - number(a, "id"));
		JsonArray data = new JsonArray();
		for (int i = 0; i < all.size() && i < limit; i++) data.add(all.get(i));
		JsonObject result = new JsonObject();
		result.add("data", data);
		result.addProperty("has_more", all.size() > limit ? 1 : 0);
		result.addProperty("next_max", data.size() == 0 ? 0 : number(data.get(data.size() - 1).getAsJsonObject(), "id"));
		return ok(result);
	}

	/** mechanic/getp2pconsultdetail (uid, mechanic_uid): the consult's instructions and the mechanic's respond time. */
	static JsonObject consultDetail(Req r) {
		JsonObject m = user("uid", r.p("mechanic_uid"));
		if (m == null) return reply(1, "技师不存在");
		JsonObject result = new JsonObject();
		JsonObject config = db.getAsJsonObject("config");
		result.add("instructions", config.has("consult_instructions") ? config.get("consult_instructions") : new JsonArray());
		JsonObject mechanic = new JsonObject();
		mechanic.addProperty("respond_time", text(m, "respond_time"));
		result.add("mechanic", mechanic);
		return ok(result);
	}

	/** question/askbymechanic (uid, mechanics JSON array, content, series_id, category_id, images, point?): the question
	 * goes to the chosen mechanics, with the price of their open text consults (the app takes the payment first). */
	static JsonObject ask(Req r) {
		JsonObject u = user("uid", r.uid());
		if (u == null) return reply(1, "用户不存在");
		if (r.p("content").isEmpty()) return reply(1, "请输入问题内容");
		JsonArray mechanics;
		try {
			mechanics = JsonParser.parseString(r.p("mechanics")).getAsJsonArray();
		} catch (RuntimeException e) {
			return reply(1, "请选择技师");
		}
		if (mechanics.size() == 0) return reply(1, "请选择技师");
		BigDecimal price = BigDecimal.ZERO;
		for (JsonElement id : mechanics) {
			JsonObject m = user("uid", id.getAsString());
			if (m == null) return reply(1, "技师不存在");
			if (number(txtAsk(m), "open") == 1) price = price.add(txtAsk(m).get("money").getAsBigDecimal());
		}
		JsonObject q = new JsonObject();
		q.addProperty("question_id", String.valueOf(5000 + list("asked_questions").size() + 1));
		q.addProperty("uid", r.uid());
		q.add("mechanics", mechanics);
		for (String k : new String[] {"content", "series_id", "category_id", "images", "point"}) q.addProperty(k, r.p(k));
		q.addProperty("money", price.toPlainString());
		list("asked_questions").add(q);
		return reply(0, "提问成功");
	}

	static JsonArray follows() {
		return list("follows");
	}

	static JsonElement following(String uid, String mechanicUid) {
		for (JsonElement e : follows()) {
			JsonObject f = e.getAsJsonObject();
			if (text(f, "uid").equals(uid) && text(f, "mechanic_uid").equals(mechanicUid)) return f;
		}
		return null;
	}

	/** mechanic/follow, mechanic/cancelfollow (uid, mechanic_uid). */
	static JsonObject follow(Req r, boolean on) {
		String uid = r.uid(), mechanicUid = r.p("mechanic_uid");
		if (user("uid", uid) == null) return reply(1, "用户不存在");
		if (user("uid", mechanicUid) == null) return reply(1, "技师不存在");
		JsonElement f = following(uid, mechanicUid);
		if (on) {
			if (f != null) return reply(1, "您已关注该技师");
			JsonObject n = new JsonObject();
			n.addProperty("uid", uid);
			n.addProperty("mechanic_uid", mechanicUid);
			follows().add(n);
			return reply(0, "关注成功");
		}
		if (f == null) return reply(1, "您未关注该技师");
		follows().remove(f);
		return reply(0, "取消关注成功");
	}

	/** qa/addquestionbymechanic_new (uid, content, series_id, tag, images, question_id?): a new help-zone question, not yet
	 * paid (rewarded) and so not yet published; with question_id the unpublished question is changed. */
	static JsonObject helpQuestion(Req r) {
		if (user("uid", r.uid()) == null) return reply(1, "用户不存在");
		if (r.p("content").length() < 10) return reply(1, "请至少输入10个字");
		if (r.p("series_id").isEmpty()) return reply(1, "请选择车型");
		JsonObject q = r.p("question_id").isEmpty() ? null : find("help_questions", "question_id", r.p("question_id"));
		if (q == null) {
			q = new JsonObject();
			q.addProperty("question_id", String.valueOf(7000 + list("help_questions").size() + 1));
			q.addProperty("uid", r.uid());
			q.addProperty("published", 0);
			list("help_questions").add(q);
		}
		for (String k : new String[] {"content", "series_id", "tag", "images"}) q.addProperty(k, r.p(k));
		q.addProperty("question_content", r.p("content"));
		q.addProperty("add_time", System.currentTimeMillis() / 1000);
		JsonObject result = new JsonObject();
		result.add("question_id", q.get("question_id"));
		return ok(result);
	}

	/** qa/getquestionlist for the help zone (uid, type, limit, max): seed "help_questions" (question_id numeric text,
	 * uid, user_name, question_content, add_time, answer_count, best_status, has_reward, reward, published, answered_by
	 * [uid], user {title, user_name}), newest first; max is the last question_id of the page before. */
	static JsonObject helpList(Req r) {
		String type = r.p("type"), uid = r.uid();
		int limit = Math.max(1, param(r, "limit")), max = param(r, "max");
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : list("help_questions")) {
			JsonObject q = e.getAsJsonObject();
			boolean published = number(q, "published") == 1, resolved = number(q, "best_status") > 0;
			boolean in;
			if ("3".equals(type)) in = text(q, "uid").equals(uid);
			else if ("8".equals(type)) in = q.has("answered_by") && q.getAsJsonArray("answered_by").contains(new com.google.gson.JsonPrimitive(uid));
			else in = published && ("17".equals(type) ? number(q, "has_reward") == 1 : !"18".equals(type) || resolved);
			if (in && (max <= 0 || param(q, "question_id") < max)) all.add(q);
		}
		all.sort((a, b) -> param(b, "question_id") - param(a, "question_id"));
		JsonArray data = new JsonArray();
		for (int i = 0; i < all.size() && i < limit; i++) {
			JsonObject q = all.get(i).deepCopy();
			if (!q.has("user")) q.add("user", new JsonObject());
			if (!q.getAsJsonObject("user").has("title")) q.getAsJsonObject("user").addProperty("title", "");
			if (!q.getAsJsonObject("user").has("user_name")) q.getAsJsonObject("user").addProperty("user_name", text(q, "user_name"));
			data.add(q);
		}
		JsonObject result = new JsonObject();
		result.add("data", data);
		result.addProperty("has_next", all.size() > limit ? 1 : 0);
		result.addProperty("next_max", data.size() == 0 ? "" : text(data.get(data.size() - 1).getAsJsonObject(), "question_id"));
		return ok(result);
	}

	static int param(JsonObject o, String key) {
		try {
			return Integer.parseInt(text(o, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
