// Stand-in for the backend's pay, recharge and account paths (mechanic/accountrecharge, payment/createunifiedorder,
// order/getaccountinfo, order/applywithdrawstatus, order/applywithdraw). Recharges stay unpaid: no pay service notifies;
// a help question paid with points or balance (accountrecharge with settle_type) is settled from the seed.
package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

class PayRoutes {
	static final String[] ACCOUNT = {"balance", "coming", "expense", "bond", "lock", "invite", "prize", "subscribe", "bestanswer"};

	static void register() {
		ROUTES.put("mechanic/accountrecharge", PayRoutes::recharge);
		ROUTES.put("payment/createunifiedorder", PayRoutes::unifiedOrder);
		ROUTES.put("order/getaccountinfo", PayRoutes::accountInfo);
		ROUTES.put("order/applywithdrawstatus", PayRoutes::withdrawStatus);
		ROUTES.put("order/applywithdraw", PayRoutes::withdraw);
	}

	static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static BigDecimal figure(JsonObject u, String key) {
		return u.has(key) && !u.get(key).getAsString().isEmpty() ? new BigDecimal(u.get(key).getAsString()) : BigDecimal.ZERO;
	}

	/** mechanic/accountrecharge (uid, money, from_type): result {recharge_id, money} of a new unpaid recharge. */
	static JsonObject recharge(Req r) {
		if (!r.p("settle_type").isEmpty()) return settle(r);
		if (user("uid", r.uid()) == null) return reply(1, "用户不存在");
		BigDecimal money = amount(r.p("money"));
		if (money == null || money.signum() <= 0) return reply(1, "充值金额错误");
		JsonObject rc = new JsonObject();
		rc.addProperty("recharge_id", String.valueOf(1000 + list("recharges").size() + 1));
		rc.addProperty("uid", r.uid());
		rc.addProperty("money", money.toPlainString());
		rc.addProperty("from_type", r.p("from_type"));
		rc.addProperty("status", "unpaid");
		list("recharges").add(rc);
		JsonObject result = new JsonObject();
		result.add("recharge_id", rc.get("recharge_id"));
		result.add("money", rc.get("money"));
		return ok(result);
	}

	/** mechanic/accountrecharge (uid, question_id, settle_type 0 with point or 1 with money): takes the points or the balance
	 * and publishes the user's help question with that reward; refused when they don't cover it. */
	static JsonObject settle(Req r) {
		JsonObject u = user("uid", r.uid());
		if (u == null) return reply(1, "用户不存在");
		JsonObject q = find("help_questions", "question_id", r.p("question_id"));
		if (q == null || !text(q, "uid").equals(r.uid())) return reply(1, "问题不存在");
		boolean points = "0".equals(r.p("settle_type"));
		String key = points ? "point" : "balance";
		BigDecimal amount = amount(r.p(points ? "point" : "money"));
		if (amount == null || amount.signum() <= 0) return reply(1, "支付金额错误");
		BigDecimal left = figure(u, key).subtract(amount);
		if (left.signum() < 0) return reply(1, points ? "积分不足" : "余额不足");
		u.addProperty(key, points ? (Number) left.intValue() : left.doubleValue());
		q.addProperty("published", 1);
		q.addProperty("has_reward", 1);
		q.addProperty("reward", amount.stripTrailingZeros().toPlainString());
		q.addProperty("settle_type", points ? 0 : 1);
		return reply(0, "支付成功");
	}

	/** payment/createunifiedorder (uid, target_id, module, type wxpay|alipay, ...): result.params for the pay SDK. */
	static JsonObject unifiedOrder(Req r) {
		JsonObject rc = find("recharges", "recharge_id", r.p("target_id"));
		if (rc == null || !text(rc, "uid").equals(r.uid())) return reply(1, "订单不存在");
		JsonObject params = new JsonObject();
		if ("wxpay".equals(r.p("type"))) {
			params.addProperty("prepayid", "wx" + text(rc, "recharge_id") + newToken());
		} else if ("alipay".equals(r.p("type"))) {
			params.addProperty("subject", "账户充值");
			params.addProperty("out_trade_no", text(rc, "recharge_id"));
			params.addProperty("notify_url", "http://api.service.example/api6.1/payment/notify");
			params.addProperty("total_fee", text(rc, "money"));
		} else {
			return reply(1, "不支持的支付方式");
		}
		rc.addProperty("pay_type", r.p("type"));
		JsonObject result = new JsonObject();
		result.add("params", params);
		return ok(result);
	}

	/** order/getaccountinfo (uid): the mechanic's account figures. */
	static JsonObject accountInfo(Req r) {
		JsonObject u = user("uid", r.uid());
		if (u == null) return reply(1, "用户不存在");
		JsonObject result = new JsonObject();
		result.addProperty("uid", Integer.parseInt(r.uid()));
		for (String k : ACCOUNT) result.addProperty(k, figure(u, k).toPlainString());
		result.addProperty("withdraw", figure(u, "withdraw").intValue());
		return ok(result);
	}

	static JsonObject pending(String uid) {
		for (JsonElement e : list("withdraws")) {
			JsonObject w = e.getAsJsonObject();
			if (text(w, "uid").equals(uid) && "pending".equals(text(w, "status"))) return w;
		}
		return null;
	}

	/** order/applywithdrawstatus (uid): code 0 when the mechanic may apply, 1 while an application is pending. */
	static JsonObject withdrawStatus(Req r) {
		if (user("uid", r.uid()) == null) return reply(1, "用户不存在");
		return pending(r.uid()) == null ? reply(0, "可以申请提现") : reply(1, "您有一笔提现正在审核中");
	}

	/** order/applywithdraw (uid, money): moves the money from the balance into a pending withdrawal. */
	static JsonObject withdraw(Req r) {
		JsonObject u = user("uid", r.uid());
		if (u == null) return reply(1, "用户不存在");
		if (pending(r.uid()) != null) return reply(1, "您有一笔提现正在审核中");
		BigDecimal money = amount(r.p("money"));
		if (money == null || money.signum() <= 0) return reply(1, "提现金额错误");
		if (money.compareTo(figure(u, "balance")) > 0) return reply(1, "余额不足");
		u.addProperty("balance", figure(u, "balance").subtract(money).doubleValue());
		JsonObject w = new JsonObject();
		w.addProperty("uid", r.uid());
		w.addProperty("money", money.toPlainString());
		w.addProperty("status", "pending");
		list("withdraws").add(w);
		return reply(0, "提现申请已提交");
	}
}
