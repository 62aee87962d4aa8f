// Stand-in for the backend's lists of the mechanic's own questions: favourites (and removing one), answered and accepted, by phase.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.db;
import static backend.BackendServer.ok;
import static backend.BackendServer.reply;
import static backend.BackendServer.text;
import static backend.BackendServer.user;

/**
 * Seed keys: "questions" (model.QuestionBean fields, add_time in seconds, answer_phase), "answers" (answer_id,
 * question_id, uid of the answering mechanic, isbestanswer 1 once accepted), "favorites" ([{uid, question_id}]) and
 * per user "answer_permission" (1 unless given).
 */
class QuestionListRoutes {

	static void register() {
		// The home and help areas serve the other lists of this path (type 8 without mbflag or phase is the help zone's
		// and a mechanic page's); this file registers after theirs and hands those on.
		BackendServer.Route others = BackendServer.ROUTES.get("qa/getquestionlist");
		BackendServer.ROUTES.put("qa/getquestionlist", r -> "6".equals(r.p("type")) || others == null
				|| ("8".equals(r.p("type")) && (r.params.containsKey("mbflag") || r.params.containsKey("phase"))) ? list(r) : others.handle(r));
		BackendServer.ROUTES.put("mechanic/del_favorite", QuestionListRoutes::deleteFavorite);
	}

	static boolean answeredBy(JsonObject q, String uid, boolean accepted) {
		for (JsonElement e : BackendServer.list("answers")) {
			JsonObject a = e.getAsJsonObject();
			if (text(a, "question_id").equals(text(q, "question_id")) && text(a, "uid").equals(uid)
					&& (!accepted || "1".equals(text(a, "isbestanswer")))) return true;
		}
		return false;
	}

	static boolean favorite(JsonObject q, String uid) {
		for (JsonElement e : BackendServer.list("favorites")) {
			if (text(e.getAsJsonObject(), "uid").equals(uid) && text(e.getAsJsonObject(), "question_id").equals(text(q, "question_id"))) return true;
		}
		return false;
	}

	static long number(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
	}

	/** qa/getquestionlist type 6 (the viewer's favourites) or 8 (questions the viewer answered; mbflag 1 only those
	 * with the answer accepted; phase, the answer history's tab: 5 all, 7 those accepted, 1, 6 or 3 only that
	 * answer_phase): newest first, "limit" after the "max" id.
	 * Each item carries the viewer's answer_permission. */
	static JsonObject list(BackendServer.Req r) {
		String uid = r.uid();
		JsonObject viewer = user("uid", uid);
		if (viewer == null) return reply(10001, "用户身份验证失败");
		String permission = viewer.has("answer_permission") ? text(viewer, "answer_permission") : "1";
		List<JsonObject> found = new ArrayList<>();
		int answered = 0, accepted = 0;
		for (JsonElement e : BackendServer.list("questions")) {
			JsonObject q = e.getAsJsonObject();
			if ("6".equals(r.p("type")) ? !favorite(q, uid) : !answeredBy(q, uid, false)) continue;
			answered++;
			if (answeredBy(q, uid, true)) accepted++;
			String phase = r.p("phase");
			if ("8".equals(r.p("type")) && ("1".equals(r.p("mbflag")) || "7".equals(phase)) && !answeredBy(q, uid, true)) continue;
			if (!phase.isEmpty() && !"5".equals(phase) && !"7".equals(phase) && !phase.equals(text(q, "answer_phase"))) continue;
			found.add(q);
		}
		found.sort((a, b) -> Long.compare(number(b, "add_time"), number(a, "add_time")));
		int from = 0;
		for (int i = 0; i < found.size(); i++) if (text(found.get(i), "question_id").equals(r.p("max"))) from = i + 1;
		int limit = r.p("limit").isEmpty() ? 20 : Integer.parseInt(r.p("limit"));
		JsonArray data = new JsonArray();
		for (JsonObject q : found.subList(from, Math.min(found.size(), from + limit))) {
			JsonObject item = q.deepCopy();
			item.addProperty("answer_permission", permission);
			data.add(item);
		}
		JsonObject result = new JsonObject();
		result.add("data", data);
		result.addProperty("count", String.valueOf(answered));
		result.addProperty("bestcount", String.valueOf(accepted));
		result.addProperty("has_next", from + limit < found.size() ? 1 : 0);
		result.addProperty("next_max", data.size() == 0 ? "" : text(data.get(data.size() - 1).getAsJsonObject(), "question_id"));
		result.addProperty("answer_permission", Integer.parseInt(permission));
		return ok(result);
	}

	/** mechanic/del_favorite (uid, question_id): the question leaves the viewer's favourites. */
	static JsonObject deleteFavorite(BackendServer.Req r) {
		JsonArray favorites = BackendServer.list("favorites");
		for (int i = favorites.size() - 1; i >= 0; i--) {
			JsonObject f = favorites.get(i).getAsJsonObject();
			if (text(f, "uid").equals(r.uid()) && text(f, "question_id").equals(r.p("question_id"))) {
				favorites.remove(i);
				return reply(0, "已取消收藏");
			}
		}
		return reply(1, "未收藏此问题");
	}
}
