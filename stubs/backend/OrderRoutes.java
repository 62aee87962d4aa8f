// Stand-in for the backend's order paths: install orders (distribute/*), maintenance orders and their service reports,
// the offline-service application (mechanic/services...) and the mechanic's pick-up locations.
package backend;

import static backend.BackendServer.db;
import static backend.BackendServer.find;
import static backend.BackendServer.ok;
import static backend.BackendServer.reply;
import static backend.BackendServer.text;
import static backend.BackendServer.user;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Seed keys (each defaults to an empty list): install_orders, maintenance_orders, offline_services, service_applies,
 * locations. An install order waits while it has no mechanic_uid; a mechanic sees the types whose service he has
 * been approved for (service_applies status 1).
 */
class OrderRoutes {
	static final String[] STATUS = {"审核中", "审核通过", "审核未通过"};
	static final String[] STATUS_DESC = {"我们将在3个工作日内完成审核，请耐心等待", "您已可以接此类订单", "您的申请未通过审核，可以重新申请"};
	static int nextId = 1000;

	static void register() {
		BackendServer.ROUTES.put("distribute/waiting_list", OrderRoutes::waitingList);
		BackendServer.ROUTES.put("distribute/waiting_info", OrderRoutes::waitingInfo);
		BackendServer.ROUTES.put("distribute/rush", OrderRoutes::rush);
		BackendServer.ROUTES.put("distribute/giveup", OrderRoutes::giveUp);
		BackendServer.ROUTES.putIfAbsent("message/read", r -> {
			JsonObject notice = find(list("notices"), "id", r.p("id"));
			if (notice == null) return reply(1, "消息不存在");
			notice.addProperty("is_read", 1);
			return ok(null);
		});
		BackendServer.ROUTES.put("distribute/rushed_list", OrderRoutes::rushedList);
		BackendServer.ROUTES.put("distribute/rushed_info", r -> {
			JsonObject o = mine(r);
			if (o == null) return reply(1, "订单不存在");
			JsonObject result = new JsonObject();
			result.add("data", installData(o));
			return ok(result);
		});
		BackendServer.ROUTES.put("distribute/saveservicetime", OrderRoutes::saveServiceTime);
		BackendServer.ROUTES.put("distribute/savesubstep", OrderRoutes::saveSubstep);
		BackendServer.ROUTES.put("distribute/begin", OrderRoutes::begin);
		BackendServer.ROUTES.put("distribute/finish", OrderRoutes::finish);
		BackendServer.ROUTES.put("tmall/codeconsume", OrderRoutes::consumeCode);
		BackendServer.ROUTES.put("subscribe/saveusercar", OrderRoutes::saveCar);
		BackendServer.ROUTES.put("distribute/addreport", r -> addReport(mine(r), r, "pic"));
		BackendServer.ROUTES.put("distribute/reports", r -> reports(mine(r)));
		BackendServer.ROUTES.put("distribute/delreport", r -> removeReport(mine(r), r.p("id")));
		BackendServer.ROUTES.put("v3/subscribe/mechanicorders", OrderRoutes::maintenanceList);
		BackendServer.ROUTES.put("v3/subscribe/mechanicorderdetail", r -> {
			JsonObject o = maintenance(r);
			return o == null ? reply(1, "订单不存在") : ok(maintenanceData(o));
		});
		BackendServer.ROUTES.put("v3/subscribe/addreportitem", r -> addReport(maintenance(r), r, "image"));
		BackendServer.ROUTES.put("v3/subscribe/reports", r -> reports(maintenance(r)));
		BackendServer.ROUTES.put("v3/subscribe/removereportitem", r -> removeReport(maintenance(r), r.p("item_id")));
		BackendServer.ROUTES.put("mechanic/services", OrderRoutes::services);
		BackendServer.ROUTES.put("mechanic/getserviceinfo", r -> {
			JsonObject s = find(list("offline_services"), "service_type", r.p("type"));
			if (s == null) return reply(1, "服务不存在");
			JsonObject info = new JsonObject();
			info.addProperty("desc", text(s, "desc"));
			return ok(info);
		});
		BackendServer.ROUTES.put("mechanic/applyservice", OrderRoutes::applyService);
		BackendServer.ROUTES.put("mechanic/getserviceapplyresult", r -> {
			JsonObject apply = apply(r.uid(), r.p("type"));
			if (apply == null) return reply(1, "您还没有提交申请");
			int status = apply.get("status").getAsInt();
			JsonObject result = new JsonObject();
			result.addProperty("status_text", STATUS[status]);
			result.addProperty("desc", STATUS_DESC[status]);
			return ok(result);
		});
		BackendServer.ROUTES.put("mechanic/view_location", r -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : array("locations")) if (text(e.getAsJsonObject(), "uid").equals(r.uid())) out.add(e);
			return ok(out);
		});
		BackendServer.ROUTES.put("mechanic/del_location", r -> {
			JsonObject l = find(list("locations"), "id", r.p("id"));
			if (l == null || !text(l, "uid").equals(r.uid())) return reply(1, "地点不存在");
			array("locations").remove(l);
			return ok(null);
		});
		BackendServer.ROUTES.put("mechanic/save_location", OrderRoutes::saveLocation);
	}

	/** The seed's list under key, created empty when the seed has none. */
	static String list(String key) {
		BackendServer.list(key);
		return key;
	}

	static JsonArray array(String key) {
		return BackendServer.list(key);
	}

	static int num(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
	}

	static JsonObject copy(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) if (from.has(k)) o.add(k, from.get(k));
		return o;
	}

	// ---- install orders ----

	static JsonObject apply(String uid, String type) {
		for (JsonElement e : array("service_applies")) {
			JsonObject a = e.getAsJsonObject();
			if (text(a, "uid").equals(uid) && text(a, "type").equals(type)) return a;
		}
		return null;
	}

	static boolean approved(String uid, String type) {
		JsonObject a = apply(uid, type);
		return a != null && num(a, "status") == 1;
	}

	static boolean waiting(JsonObject o, String uid) {
		if (!text(o, "mechanic_uid").isEmpty() || !approved(uid, text(o, "type"))) return false;
		return !o.has("given_up") || !o.getAsJsonArray("given_up").contains(new com.google.gson.JsonPrimitive(uid));
	}

	static JsonObject orderResult(JsonObject o) {
		return copy(o, "id", "order_id", "type", "type_desc", "name", "address", "car", "reason", "money", "distance", "created_at", "user", "tips");
	}

	/** distribute/waiting_list (uid): orders nobody has grabbed, of the types the mechanic may serve; 210004 if none. */
	static JsonObject waitingList(BackendServer.Req r) {
		if (user("uid", r.uid()) == null) return reply(1, "用户不存在");
		if (!approved(r.uid(), "3") && !approved(r.uid(), "1")) return reply(210004, "您没有开通安装或诊断服务权限");
		JsonArray out = new JsonArray();
		for (JsonElement e : array("install_orders")) {
			if (waiting(e.getAsJsonObject(), r.uid())) out.add(orderResult(e.getAsJsonObject()));
		}
		return ok(out);
	}

	static JsonObject waitingInfo(BackendServer.Req r) {
		JsonObject o = find(list("install_orders"), "id", r.p("subscribe_id"));
		if (o == null || !waiting(o, r.uid())) return reply(1, "订单已被抢走");
		return ok(orderResult(o));
	}

	/** distribute/rush (uid, type, subscribe_id): the first mechanic to ask gets the order. */
	static JsonObject rush(BackendServer.Req r) {
		JsonObject o = find(list("install_orders"), "id", r.p("subscribe_id"));
		if (o == null || !waiting(o, r.uid())) return reply(1, "手慢啦，订单已经被抢走了！");
		o.addProperty("mechanic_uid", r.uid());
		o.addProperty("step", 0);
		o.addProperty("substep", 0);
		return ok(null);
	}

	static JsonObject giveUp(BackendServer.Req r) {
		JsonObject o = find(list("install_orders"), "id", r.p("subscribe_id"));
		if (o == null || !waiting(o, r.uid())) return reply(1, "订单不存在");
		if (!o.has("given_up")) o.add("given_up", new JsonArray());
		o.getAsJsonArray("given_up").add(r.uid());
		return ok(null);
	}

	/** The install order of this request that the asking mechanic has grabbed. */
	static JsonObject mine(BackendServer.Req r) {
		String id = r.p("subscribe_id");
		JsonObject o = id.isEmpty() ? find(list("install_orders"), "order_id", r.p("order_id")) : find(list("install_orders"), "id", id);
		String uid = r.p("mechanic_uid").isEmpty() ? r.uid() : r.p("mechanic_uid");
		return o != null && text(o, "mechanic_uid").equals(uid) ? o : null;
	}

	static String descStep(JsonObject o) {
		if (num(o, "cancel_apply") == 2) return "已申请取消";
		switch (num(o, "step")) {
			case 2: return "服务中";
			case 3: return "服务完成";
			default: return new String[] {"待联系车主", "已联系车主", "申请取消", "待服务"}[num(o, "substep")];
		}
	}

	/** The grabbed order as the detail and the grabbed list show it. */
	static JsonObject installData(JsonObject o) {
		JsonObject d = copy(o, "id", "name", "series_id", "address", "service_time", "phone", "order_id", "step", "substep", "reason",
				"created_at", "cancel_apply", "is_completed", "money", "tips", "product_url", "consume_code", "need_consume", "type");
		d.addProperty("uid", text(o, "owner_uid"));
		d.addProperty("desc_type", text(o, "type_desc"));
		d.addProperty("desc_step", descStep(o));
		d.addProperty("report_count", o.has("reports") ? o.getAsJsonArray("reports").size() : 0);
		JsonObject user = o.has("user") ? o.getAsJsonObject("user").deepCopy() : new JsonObject();
		user.addProperty("car", text(o, "car"));
		d.add("user", user);
		d.addProperty("avatar_file", text(user, "avatar_file"));
		if (o.has("car_info")) d.add("car", o.get("car_info"));
		return d;
	}

	/** distribute/rushed_list (uid, type 0 = all, limit, max): the mechanic's grabbed orders, newest first. */
	static JsonObject rushedList(BackendServer.Req r) {
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : array("install_orders")) {
			JsonObject o = e.getAsJsonObject();
			if (text(o, "mechanic_uid").equals(r.uid()) && ("0".equals(r.p("type")) || text(o, "type").equals(r.p("type")))) all.add(o);
		}
		all.sort((a, b) -> num(b, "id") - num(a, "id"));
		JsonObject result = page(all, r, "has_more");
		JsonArray data = new JsonArray();
		for (JsonElement e : result.remove("items").getAsJsonArray()) data.add(installData(e.getAsJsonObject()));
		result.add("data", data);
		result.addProperty("uid", r.uid());
		return ok(result);
	}

	/** One page of items (sorted by id, newest first) after the "max" cursor, at most "limit". */
	static JsonObject page(List<JsonObject> all, BackendServer.Req r, String moreKey) {
		int max = r.p("max").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(r.p("max"));
		int limit = r.p("limit").isEmpty() ? 10 : Integer.parseInt(r.p("limit"));
		JsonArray items = new JsonArray();
		int last = 0;
		boolean more = false;
		for (JsonObject o : all) {
			if (num(o, "id") >= max) continue;
			if (items.size() == limit) {
				more = true;
				break;
			}
			items.add(o);
			last = num(o, "id");
		}
		JsonObject result = new JsonObject();
		result.add("items", items);
		result.addProperty(moreKey, more ? 1 : 0);
		result.addProperty("next_max", last);
		return result;
	}

	static JsonObject saveServiceTime(BackendServer.Req r) {
		JsonObject o = mine(r);
		if (o == null) return reply(1, "订单不存在");
		if (Long.parseLong(r.p("service_time")) <= System.currentTimeMillis() / 1000) return reply(1, "请选择正确的时间！");
		o.addProperty("service_time", Long.parseLong(r.p("service_time")));
		return ok(null);
	}

	/** distribute/savesubstep (step, des): the contact step; a reason (des) files a cancel request. */
	static JsonObject saveSubstep(BackendServer.Req r) {
		JsonObject o = mine(r);
		if (o == null || num(o, "step") >= 2) return reply(1, "订单状态已改变");
		if (!r.p("des").isEmpty()) {
			o.addProperty("cancel_apply", 2);
			o.addProperty("substep_des", r.p("des"));
		} else {
			o.addProperty("substep", Integer.parseInt(r.p("step")));
		}
		return ok(null);
	}

	static JsonObject begin(BackendServer.Req r) {
		JsonObject o = mine(r);
		if (o == null || num(o, "step") >= 2) return reply(1, "订单状态已改变");
		if (num(o, "service_time") == 0) return reply(1, "请选择服务时间");
		o.addProperty("step", 2);
		return ok(null);
	}

	/** distribute/finish: needs a service report, and the car info for an install (type 3). */
	static JsonObject finish(BackendServer.Req r) {
		JsonObject o = mine(r);
		if (o == null || num(o, "step") != 2) return reply(1, "订单状态已改变");
		if (!o.has("reports") || o.getAsJsonArray("reports").size() == 0 || num(o, "type") == 3 && !o.has("car_info"))
			return reply(1, num(o, "type") == 3 ? "请录入车辆信息和服务报告" : "请录入服务报告");
		if (num(o, "need_consume") != 0 && text(o, "consume_code").isEmpty()) return reply(1, "请先录入核销码");
		o.addProperty("step", 3);
		return ok(null);
	}

	/** tmall/codeconsume (mechanic_uid, subscribe_id, code): the seed's tmall_code of the order is the valid one. */
	static JsonObject consumeCode(BackendServer.Req r) {
		JsonObject o = mine(r);
		if (o == null) return reply(1, "订单不存在");
		if (!r.p("code").equals(text(o, "tmall_code"))) return reply(1, "核销码无效");
		o.addProperty("consume_code", r.p("code"));
		return ok(null);
	}

	static JsonObject saveCar(BackendServer.Req r) {
		JsonObject o = find(list("install_orders"), "id", r.p("subscribe_id"));
		if (o == null || !text(o, "owner_uid").equals(r.p("uid"))) return reply(1, "订单不存在");
		if (!r.p("vin").matches("[A-HJ-NPR-Z0-9]{17}")) return reply(1, "车架号应为17位字母或数字");
		JsonObject car = new JsonObject();
		car.addProperty("plate_area", r.p("plate_area"));
		car.addProperty("plate", r.p("plate"));
		car.addProperty("vin", r.p("vin"));
		o.add("car_info", car);
		return ok(null);
	}

	// ---- service reports (both kinds of order) ----

	static JsonObject addReport(JsonObject o, BackendServer.Req r, String imageKey) {
		if (o == null) return reply(1, "订单不存在");
		if (r.p("content").length() < 10) return reply(1, "请至少输入10个字");
		if (!o.has("reports")) o.add("reports", new JsonArray());
		JsonObject report = new JsonObject();
		report.addProperty("id", ++nextId);
		report.addProperty("content", r.p("content"));
		JsonArray pics = new JsonArray();
		for (String url : BackendServer.cdnUrls(r.p(imageKey)).split(",")) if (!url.isEmpty()) pics.add(url);
		report.add("pic", pics);
		o.getAsJsonArray("reports").add(report);
		return ok(null);
	}

	static JsonObject reports(JsonObject o) {
		if (o == null) return reply(1, "订单不存在");
		JsonObject group = new JsonObject();
		group.add("items", o.has("reports") ? o.get("reports") : new JsonArray());
		JsonArray result = new JsonArray();
		result.add(group);
		return ok(result);
	}

	static JsonObject removeReport(JsonObject o, String id) {
		JsonObject report = o == null || !o.has("reports") ? null : findIn(o.getAsJsonArray("reports"), id);
		if (report == null) return reply(1, "报告不存在");
		o.getAsJsonArray("reports").remove(report);
		return ok(null);
	}

	static JsonObject findIn(JsonArray items, String id) {
		for (JsonElement e : items) if (text(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
		return null;
	}

	// ---- maintenance orders ----

	static JsonObject maintenance(BackendServer.Req r) {
		JsonObject o = find(list("maintenance_orders"), "order_sn", r.p("order_sn"));
		return o != null && text(o, "mechanic_uid").equals(r.p("mechanic_uid")) ? o : null;
	}

	static JsonObject maintenanceData(JsonObject o) {
		JsonObject d = o.deepCopy();
		d.remove("reports");
		d.addProperty("report_count", o.has("reports") ? o.getAsJsonArray("reports").size() : 0);
		return d;
	}

	/** v3/subscribe/mechanicorders (uid, limit, max): the mechanic's maintenance orders, newest first. */
	static JsonObject maintenanceList(BackendServer.Req r) {
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : array("maintenance_orders")) {
			if (text(e.getAsJsonObject(), "mechanic_uid").equals(r.uid())) all.add(e.getAsJsonObject());
		}
		all.sort((a, b) -> num(b, "id") - num(a, "id"));
		JsonObject result = page(all, r, "has_next");
		JsonArray list = new JsonArray();
		for (JsonElement e : result.remove("items").getAsJsonArray()) list.add(maintenanceData(e.getAsJsonObject()));
		result.add("list", list);
		return ok(result);
	}

	// ---- offline services ----

	/** mechanic/services (uid, province_id, city_id): each service, whether it is open in the city, and the apply status. */
	static JsonObject services(BackendServer.Req r) {
		JsonObject u = user("uid", r.uid());
		if (u == null) return reply(1, "用户不存在");
		JsonArray services = new JsonArray();
		for (JsonElement e : array("offline_services")) {
			JsonObject s = e.getAsJsonObject();
			JsonObject item = copy(s, "service_type", "service_name", "icon");
			item.addProperty("is_opened", opened(s, r.p("city_id")) ? "1" : "0");
			item.addProperty("locked", text(u, "service_locked").isEmpty() ? "0" : text(u, "service_locked"));
			JsonObject apply = apply(r.uid(), text(s, "service_type"));
			item.addProperty("apply_status", apply == null ? "-1" : text(apply, "status"));
			services.add(item);
		}
		JsonObject result = new JsonObject();
		result.add("services", services);
		return ok(result);
	}

	static boolean opened(JsonObject service, String cityId) {
		return service.has("open_cities") && service.getAsJsonArray("open_cities").contains(new com.google.gson.JsonPrimitive(cityId));
	}

	static JsonObject applyService(BackendServer.Req r) {
		JsonObject s = find(list("offline_services"), "service_type", r.p("type"));
		if (s == null || !opened(s, r.p("city_id"))) return reply(1, "您所在城市还未开通此项服务的申请");
		JsonObject apply = apply(r.uid(), r.p("type"));
		if (apply != null && num(apply, "status") != 2) return reply(1, "您已提交过申请");
		if (apply == null) {
			apply = new JsonObject();
			apply.addProperty("uid", r.uid());
			apply.addProperty("type", r.p("type"));
			array("service_applies").add(apply);
		}
		apply.addProperty("status", 0);
		return ok(null);
	}

	// ---- pick-up locations ----

	/** mechanic/save_location (id?, starttime, address, longitude, latitude, city_id): adds (at most 3) or changes one; the
	 * place's coordinates are listed as lng and lat (the lng and lat sent with it are the device position). */
	static JsonObject saveLocation(BackendServer.Req r) {
		JsonObject l = r.p("id").isEmpty() ? null : find(list("locations"), "id", r.p("id"));
		if (l == null) {
			int count = 0;
			for (JsonElement e : array("locations")) if (text(e.getAsJsonObject(), "uid").equals(r.uid())) count++;
			if (count >= 3) return reply(1, "最多设置3个接车地点");
			l = new JsonObject();
			l.addProperty("id", String.valueOf(++nextId));
			l.addProperty("uid", r.uid());
			array("locations").add(l);
		} else if (!text(l, "uid").equals(r.uid())) {
			return reply(1, "地点不存在");
		}
		l.addProperty("starttime", Long.parseLong(r.p("starttime")));
		for (String k : new String[] {"address", "city_id"}) l.addProperty(k, r.p(k));
		l.addProperty("lng", r.p("longitude"));
		l.addProperty("lat", r.p("latitude"));
		return ok(null);
	}
}
