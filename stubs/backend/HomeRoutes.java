// Stand-in for the backend's home paths: the question lists, the home feed, the daily check-in and grabbing a question.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Seed keys: "questions" (question_id numeric text, uid, user_name, question_content, add_time, point, has_reward,
 * reward, question_consult_type "paid" or "free", consult_price_for_me_string, mechanic_uid "0" while nobody has
 * grabbed it), "explore" (the home feed's slides, cases, shop, mechanic, unit_task) and per user "answer_permission"
 * (1 unless given), "sign_days" and "signed_today".
 */
class HomeRoutes {

	static void register() {
		BackendServer.ROUTES.put("qa/getquestionlist", HomeRoutes::questionList);
		BackendServer.ROUTES.put("mechanic/explore", r -> BackendServer.ok(BackendServer.db.has("explore") ? BackendServer.db.get("explore") : new JsonObject()));
		BackendServer.ROUTES.put("mechanic/signstatus", HomeRoutes::signStatus);
		BackendServer.ROUTES.put("mechanic/sign", HomeRoutes::sign);
		BackendServer.ROUTES.put("mechanic/switchmode", HomeRoutes::switchMode);
		BackendServer.ROUTES.put("mechanic/rush", HomeRoutes::grab);
		BackendServer.ROUTES.put("expert/empty", r -> BackendServer.ok(null));
	}

	/** mechanic/switchmode (uid, mode): 1 puts the expert online for rush questions. */
	static JsonObject switchMode(BackendServer.Req r) {
		JsonObject u = BackendServer.user("uid", r.uid());
		if (u == null) return BackendServer.reply(10001, "用户身份验证失败");
		u.addProperty("expert_mode", r.p("mode"));
		return BackendServer.reply(0, "已上线");
	}

	static int number(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsInt() : 0;
	}

	/** Points for the given day of a check-in streak: one a day more, seven at most. */
	static int signPoints(int day) {
		return Math.min(day, 7);
	}

	/** mechanic/signstatus (uid): today_sign, continuity (days in a row) and the points checking in today gives. */
	static JsonObject signStatus(BackendServer.Req r) {
		JsonObject u = BackendServer.user("uid", r.uid());
		if (u == null) return BackendServer.reply(10001, "用户身份验证失败");
		JsonObject result = new JsonObject();
		result.addProperty("today_sign", number(u, "signed_today"));
		result.addProperty("continuity", number(u, "sign_days"));
		result.addProperty("points", signPoints(number(u, "sign_days") + 1));
		return BackendServer.ok(result);
	}

	/** mechanic/sign (uid): checks in once a day; the streak grows and the points go to the user. */
	static JsonObject sign(BackendServer.Req r) {
		JsonObject u = BackendServer.user("uid", r.uid());
		if (u == null) return BackendServer.reply(10001, "用户身份验证失败");
		if (number(u, "signed_today") == 1) return BackendServer.reply(1, "今天已经签到过了");
		int days = number(u, "sign_days") + 1;
		u.addProperty("sign_days", days);
		u.addProperty("signed_today", 1);
		u.addProperty("point", number(u, "point") + signPoints(days));
		JsonObject result = new JsonObject();
		result.addProperty("continuity", days);
		result.addProperty("nextpoints", signPoints(days + 1));
		return BackendServer.ok(result);
	}

	/** mechanic/rush (mechanic/grab is QuestionRoutes') (uid, question id under "question_id" or the blank key the home feed sends): the first mechanic
	 * gets the question (0); again by the same one 10053, by another 10051. */
	static JsonObject grab(BackendServer.Req r) {
		if (BackendServer.user("uid", r.uid()) == null) return BackendServer.reply(10001, "用户身份验证失败");
		String id = r.params.containsKey("question_id") ? r.p("question_id") : r.p("");
		questions();
		JsonObject q = BackendServer.find("questions", "question_id", id);
		if (q == null) return BackendServer.reply(1, "问题不存在");
		String owner = BackendServer.text(q, "mechanic_uid");
		if (owner.equals(r.uid())) return BackendServer.reply(10053, "您已抢到该问题");
		if (!owner.isEmpty() && !owner.equals("0")) return BackendServer.reply(10051, "对不起，别的技师已经捷足先登了");
		q.addProperty("mechanic_uid", r.uid());
		return BackendServer.reply(0, "抢单成功");
	}

	static JsonArray questions() {
		return BackendServer.list("questions");
	}

	/** Whether a question is in the list of the given type: 13 bounty, 20 point, 21 paid questions. */
	static boolean inList(JsonObject q, String type) {
		switch (type) {
			case "13":
				return BackendServer.text(q, "has_reward").equals("1");
			case "20":
				return !BackendServer.text(q, "question_consult_type").equals("paid") && !BackendServer.text(q, "point").isEmpty();
			case "21":
				return BackendServer.text(q, "question_consult_type").equals("paid");
			default:
				return false;
		}
	}

	/** qa/getquestionlist (type, limit, max?, uid?): newest first, items with a question_id below max; the home feed sends no uid. */
	static JsonObject questionList(BackendServer.Req r) {
		JsonObject user = BackendServer.user("uid", r.uid());
		long max = r.p("max").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.p("max"));
		int limit = r.p("limit").isEmpty() ? 20 : Integer.parseInt(r.p("limit"));
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : questions()) {
			JsonObject q = e.getAsJsonObject();
			if (inList(q, r.p("type")) && Long.parseLong(BackendServer.text(q, "question_id")) < max) found.add(q);
		}
		found.sort((a, b) -> Long.compare(Long.parseLong(BackendServer.text(b, "question_id")), Long.parseLong(BackendServer.text(a, "question_id"))));
		JsonArray data = new JsonArray();
		for (JsonObject q : found.subList(0, Math.min(limit, found.size()))) data.add(q);
		JsonObject result = new JsonObject();
		result.add("data", data);
		result.addProperty("count", String.valueOf(found.size()));
		result.addProperty("has_next", found.size() > limit ? 1 : 0);
		result.addProperty("next_max", data.size() == 0 ? "" : BackendServer.text(data.get(data.size() - 1).getAsJsonObject(), "question_id"));
		result.addProperty("answer_permission", user != null && user.has("answer_permission") ? user.get("answer_permission").getAsInt() : 1);
		return BackendServer.ok(result);
	}
}
