// Stand-in for the backend's mechanic pages: follow and unfollow a mechanic (mechanic/follow, mechanic/cancelfollow).
package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MasterRoutes {

	static void register() {
		ROUTES.put("mechanic/follow", r -> follow(r, true));
		ROUTES.put("mechanic/cancelfollow", r -> follow(r, false));
	}

	static JsonArray follows() {
		if (!db.has("follows")) db.add("follows", new JsonArray());
		return db.getAsJsonArray("follows");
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
}
