// Stand-in for the backend's profile paths: bug feedback, the invite code, the private-ask and order switches,
// the common chat phrases and the repair cases.
package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class ProfileRoutes {
	static void register() {
		ROUTES.put("feedback/submit", ProfileRoutes::feedback);
		ROUTES.put("code/getinvitecode", ProfileRoutes::inviteCode);
		ROUTES.put("mechanic/getspecifyasksetting", r -> switches(r, false));
		ROUTES.put("mechanic/specifyasksetting", r -> switches(r, true));
		ROUTES.put("mechanic/add_common_sentences", r -> phrases(r, "add"));
		ROUTES.put("mechanic/update_common_sentences", r -> phrases(r, "update"));
		ROUTES.put("mechanic/del_common_sentences", r -> phrases(r, "del"));
		ROUTES.put("cases/getlist", r -> ok(db.has("cases") ? db.getAsJsonArray("cases") : new JsonArray()));
	}

	/** feedback/submit (uid, module, description, images): keeps the report in the data's "feedbacks". */
	static JsonObject feedback(Req r) {
		if (user("uid", r.uid()) == null) return reply(1, "用户不存在");
		if (r.p("description").isEmpty()) return reply(1, "请填写反馈内容");
		JsonObject f = new JsonObject();
		for (String k : new String[] {"module", "description"}) f.addProperty(k, r.p(k));
		f.addProperty("uid", r.uid());
		f.addProperty("images", cdnUrls(r.p("images")));
		list("feedbacks").add(f);
		return reply(0, "反馈成功");
	}

	/** code/getinvitecode (uid): result = the user's invite code, made on the first ask. */
	static JsonObject inviteCode(Req r) {
		JsonObject u = user("uid", r.uid());
		if (u == null) return reply(1, "用户不存在");
		if (text(u, "invite_code").isEmpty()) u.addProperty("invite_code", "W" + r.uid());
		return ok(new JsonPrimitive(text(u, "invite_code")));
	}

	static final String[] SWITCHES = {"enable_specify_ask", "enable_answer"};

	/** mechanic/getspecifyasksetting (uid) and mechanic/specifyasksetting (uid, enable_specify_ask or enable_answer 0/1):
	 * result.settings holds both switches of the user (default 0). */
	static JsonObject switches(Req r, boolean set) {
		JsonObject u = user("uid", r.uid());
		if (u == null) return reply(1, "用户不存在");
		boolean changed = false;
		for (String k : SWITCHES) {
			if (!set || !r.params.containsKey(k)) continue;
			if (!r.p(k).matches("[01]")) return reply(1, "参数错误");
			u.addProperty(k, Integer.parseInt(r.p(k)));
			changed = true;
		}
		if (set && !changed) return reply(1, "参数错误");
		JsonObject settings = new JsonObject();
		for (String k : SWITCHES) settings.addProperty(k, u.has(k) ? u.get(k).getAsInt() : 0);
		JsonObject result = new JsonObject();
		result.add("settings", settings);
		return ok(result);
	}

	/** The common_sentences changes (uid; content for add, index and content for update, index for del): the user's
	 * list starts as the config's mechanic.common_sentences; result = {common_sentences: the new list}. */
	static JsonObject phrases(Req r, String change) {
		JsonObject u = user("uid", r.uid());
		if (u == null) return reply(1, "用户不存在");
		if (!u.has("common_sentences")) {
			JsonObject mechanic = db.getAsJsonObject("config").getAsJsonObject("mechanic");
			u.add("common_sentences", mechanic != null && mechanic.has("common_sentences")
					? mechanic.getAsJsonArray("common_sentences").deepCopy() : new JsonArray());
		}
		JsonArray list = u.getAsJsonArray("common_sentences");
		int index = r.p("index").matches("\\d+") ? Integer.parseInt(r.p("index")) : -1;
		if (!"add".equals(change) && (index < 0 || index >= list.size())) return reply(1, "常用语不存在");
		if (!"del".equals(change) && r.p("content").isEmpty()) return reply(1, "请输入常用语");
		if ("add".equals(change)) list.add(r.p("content"));
		else if ("update".equals(change)) list.set(index, new JsonPrimitive(r.p("content")));
		else list.remove(index);
		JsonObject result = new JsonObject();
		result.add("common_sentences", list);
		return ok(result);
	}
}
