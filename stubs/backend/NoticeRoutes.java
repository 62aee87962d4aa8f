// Stand-in for the backend's push and notice paths: the mechanic's push switch, question-append messages and system notices.
package backend;

import static backend.BackendServer.list;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class NoticeRoutes {

	static void register() {
		BackendServer.ROUTES.put("mechanic/getanswersettings", NoticeRoutes::getSettings);
		BackendServer.ROUTES.put("mechanic/setanswersettings", NoticeRoutes::setSettings);
		BackendServer.ROUTES.put("message/getuserappendsmessages", NoticeRoutes::appends);
		BackendServer.ROUTES.put("message/userappendsreadall", NoticeRoutes::appendsReadAll);
		BackendServer.ROUTES.put("message/list", NoticeRoutes::notices);
		BackendServer.ROUTES.put("message/allread", NoticeRoutes::noticesReadAll);
		BackendServer.ROUTES.put("message/allremove", NoticeRoutes::noticesRemoveAll);
	}

	/** mechanic/getanswersettings (uid): result.settings.enable_notice of the user (0 off, 1 on; default 0). */
	static JsonObject getSettings(BackendServer.Req r) {
		JsonObject u = BackendServer.user("uid", r.uid());
		if (u == null) return BackendServer.reply(1, "用户不存在");
		return settings(u);
	}

	/** mechanic/setanswersettings (uid, enable_notice 0/1): stores the switch and answers it. */
	static JsonObject setSettings(BackendServer.Req r) {
		JsonObject u = BackendServer.user("uid", r.uid());
		if (u == null) return BackendServer.reply(1, "用户不存在");
		if (!r.p("enable_notice").matches("[01]")) return BackendServer.reply(1, "参数错误");
		u.addProperty("enable_notice", Integer.parseInt(r.p("enable_notice")));
		return settings(u);
	}

	static JsonObject settings(JsonObject u) {
		JsonObject settings = new JsonObject();
		settings.addProperty("enable_notice", u.has("enable_notice") ? u.get("enable_notice").getAsInt() : 0);
		JsonObject result = new JsonObject();
		result.add("settings", settings);
		return BackendServer.ok(result);
	}

	/** The rows of a list that belong to the user (key = uid), newest first by the time key. */
	static List<JsonObject> mine(String name, String key, String uid, String time) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : list(name)) {
			if (BackendServer.text(e.getAsJsonObject(), key).equals(uid)) rows.add(e.getAsJsonObject());
		}
		rows.sort((a, b) -> Long.compare(b.get(time).getAsLong(), a.get(time).getAsLong()));
		return rows;
	}

	/**
	 * message/getuserappendsmessages (uid, limit, max?): the seed's "appends" rows answered by the user (answer_uid),
	 * one per question, newest first; max is the last_appended_at the next page starts below.
	 */
	static JsonObject appends(BackendServer.Req r) {
		if (BackendServer.user("uid", r.uid()) == null) return BackendServer.reply(1, "用户不存在");
		int limit = r.p("limit").matches("\\d+") ? Integer.parseInt(r.p("limit")) : 20;
		long max = r.p("max").matches("\\d+") ? Long.parseLong(r.p("max")) : Long.MAX_VALUE;
		JsonArray data = new JsonArray();
		boolean more = false;
		for (JsonObject row : mine("appends", "answer_uid", r.uid(), "last_appended_at")) {
			if (row.get("last_appended_at").getAsLong() >= max) continue;
			if (data.size() == limit) {
				more = true;
				break;
			}
			data.add(row);
		}
		JsonObject result = new JsonObject();
		result.add("data", data);
		result.addProperty("has_next", more ? "1" : "0");
		result.addProperty("next_max", data.size() == 0 ? "" : BackendServer.text(data.get(data.size() - 1).getAsJsonObject(), "last_appended_at"));
		return BackendServer.ok(result);
	}

	/** message/userappendsreadall (uid): every append row of the user becomes read. */
	static JsonObject appendsReadAll(BackendServer.Req r) {
		if (BackendServer.user("uid", r.uid()) == null) return BackendServer.reply(1, "用户不存在");
		for (JsonObject row : mine("appends", "answer_uid", r.uid(), "last_appended_at")) row.addProperty("unread_count", "0");
		return BackendServer.reply(0, "success");
	}

	/** message/list (uid): the seed's "notices" of the user, newest first by created_at (seconds). */
	static JsonObject notices(BackendServer.Req r) {
		if (BackendServer.user("uid", r.uid()) == null) return BackendServer.reply(1, "用户不存在");
		JsonArray out = new JsonArray();
		for (JsonObject n : mine("notices", "uid", r.uid(), "created_at")) out.add(n);
		return BackendServer.ok(out);
	}

	/** message/allread (uid): every notice of the user becomes read. */
	static JsonObject noticesReadAll(BackendServer.Req r) {
		if (BackendServer.user("uid", r.uid()) == null) return BackendServer.reply(1, "用户不存在");
		for (JsonObject n : mine("notices", "uid", r.uid(), "created_at")) n.addProperty("is_read", 1);
		return BackendServer.reply(0, "success");
	}

	/** message/allremove (uid): deletes every notice of the user. */
	static JsonObject noticesRemoveAll(BackendServer.Req r) {
		if (BackendServer.user("uid", r.uid()) == null) return BackendServer.reply(1, "用户不存在");
		for (Iterator<JsonElement> it = list("notices").iterator(); it.hasNext(); ) {
			if (BackendServer.text(it.next().getAsJsonObject(), "uid").equals(r.uid())) it.remove();
		}
		return BackendServer.reply(0, "success");
	}
}
