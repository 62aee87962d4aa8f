// Stand-in for the backend's push and notice paths: the mechanic's push switch, question-append messages and system notices.
package backend;

import com.google.gson.JsonObject;

class NoticeRoutes {

	static void register() {
		BackendServer.ROUTES.put("mechanic/getanswersettings", NoticeRoutes::getSettings);
		BackendServer.ROUTES.put("mechanic/setanswersettings", NoticeRoutes::setSettings);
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
}
