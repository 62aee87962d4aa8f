// Stand-in for the backend's profile paths: bug feedback and the invite code.
package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class ProfileRoutes {
	static void register() {
		ROUTES.put("feedback/submit", ProfileRoutes::feedback);
		ROUTES.put("code/getinvitecode", ProfileRoutes::inviteCode);
	}

	/** feedback/submit (uid, module, description, images): keeps the report in the data's "feedbacks". */
	static JsonObject feedback(Req r) {
		if (user("uid", r.uid()) == null) return reply(1, "用户不存在");
		if (r.p("description").isEmpty()) return reply(1, "请填写反馈内容");
		if (!db.has("feedbacks")) db.add("feedbacks", new JsonArray());
		JsonObject f = new JsonObject();
		for (String k : new String[] {"module", "description"}) f.addProperty(k, r.p(k));
		f.addProperty("uid", r.uid());
		f.addProperty("images", cdnUrls(r.p("images")));
		db.getAsJsonArray("feedbacks").add(f);
		return reply(0, "反馈成功");
	}

	/** code/getinvitecode (uid): result = the user's invite code, made on the first ask. */
	static JsonObject inviteCode(Req r) {
		JsonObject u = user("uid", r.uid());
		if (u == null) return reply(1, "用户不存在");
		if (text(u, "invite_code").isEmpty()) u.addProperty("invite_code", "W" + r.uid());
		return ok(new JsonPrimitive(text(u, "invite_code")));
	}
}
