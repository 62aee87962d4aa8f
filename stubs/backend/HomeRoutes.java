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
	}

	static JsonArray questions() {
		if (!BackendServer.db.has("questions")) BackendServer.db.add("questions", new JsonArray());
		return BackendServer.db.getAsJsonArray("questions");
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

	/** qa/getquestionlist (type, limit, max?): newest first, items with a question_id below max. */
	static JsonObject questionList(BackendServer.Req r) {
		JsonObject user = BackendServer.user("uid", r.uid());
		if (user == null) return BackendServer.reply(10001, "用户身份验证失败");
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
		result.addProperty("answer_permission", user.has("answer_permission") ? user.get("answer_permission").getAsInt() : 1);
		return BackendServer.ok(result);
	}
}
