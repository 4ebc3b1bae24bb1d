/*
 * Stand-in for the maker's JSON API, the "*.action" POSTs that utils.HttpUtil sends with a JSON
 * body (see StubServer): accounts (SMS code, mobile check, register, login, device
 * auto-registration, detail, changes, logout, heartbeat with the free-viewing limit), WeChat
 * binding (bound once the page of the account's QR code is opened), content info and series
 * lists, offers, and pay orders (every order stays unpaid; activation codes are always refused).
 * Errors answer HTTP 200 with a non-zero errorCode.
 */
package server;

import static server.StubServer.error;
import static server.StubServer.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.State.Account;
import server.State.Episode;
import server.State.Offer;
import server.State.Series;
import server.StubServer.Req;
import server.StubServer.Res;

final class Api {

	static Res handle(Req r) {
		List<String> s = r.segments;
		String action = s.get(s.size() - 1).replace(".action", "");
		String dir = s.size() > 1 ? s.get(s.size() - 2) : "";
		StubServer.counted(action); // for tests: StubServer.count("login") ...
		Map<String, Object> q = r.json();
		Account a = State.byToken(str(q, "token"));
		switch (action) {
		case "sms":
			return sms(str(q, "mobile"));
		case "mobile":
			return newMobile(str(q, "mobile")) != null ? newMobile(str(q, "mobile")) : ok(obj());
		case "register":
			return register(q, r);
		case "login":
			return login(q, r);
		case "autoRegister":
			return autoRegister(q, r);
		case "resetPassword":
			return resetPassword(q);
		case "seriesContentList":
			return seriesList(str(q, "guid"), str(q, "contentId"));
		case "info":
			return info(str(q, "contentId"));
		case "vipList":
			return ok(obj("monthVip", offer("month"), "yearVip", offer("year")));
		case "salesInfo": {
			String where = str(q, "location") == null ? "vipList" : str(q, "location");
			return ok(obj("mImage", "http://cdn.example/images/sales-" + where + ".png", "mUrl",
					"http://www.kids-portal.example/sales/" + where + ".htm"));
		}
		default:
			break;
		}
		if (a == null) {
			return fail("201", "not logged in (unknown token)");
		}
		switch (action) {
		case "heartbeat":
			return heartbeat(a);
		case "detail":
			return detail(a);
		case "logout":
			State.tokens.remove(str(q, "token"));
			return ok(obj());
		case "modifyUsername":
			return modifyUsername(a, str(q, "username"));
		case "modifyMobile":
			return modifyMobile(a, q);
		case "modifyPassword":
			return modifyPassword(a, str(q, "oldPassword"), str(q, "newPassword"));
		case "qrCodeGen":
			if (dir.equals("user")) {
				return ok(obj("url", "http://www.kids-portal.example/wx/bind-" + a.id + "-" + State.newCode() + ".htm",
						"expire_seconds", 300));
			}
			return order(a, dir, true, q);
		case "queryBindMM":
			// The WeChat user bound by scanning the account's QR code (see StubServer), else none.
			return ok(obj("nickname", State.wechat.containsKey(a.id) ? State.wechat.get(a.id) : ""));
		case "dredgeVip":
			StubServer.counted("dredge");
			return fail("206", "this activation code can't be used");
		case "publicNativePay":
			return order(a, dir, true, q);
		case "preparePay":
			return order(a, dir, false, q);
		case "singleTradeQuery":
		case "publicPayTradeQuery":
		case "queryPayStatus":
			return query(q);
		default:
			return error(404, "404", "unknown action " + r.path);
		}
	}

	// ---------------------------------------------------------------- accounts

	private static Res sms(String mobile) {
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return fail("104", "bad mobile number");
		}
		String code = State.newCode();
		State.smsCodes.put(mobile, code);
		StubServer.log("SMS code for " + mobile + ": " + code);
		return ok(obj());
	}

	private static Res register(Map<String, Object> q, Req r) {
		String mobile = str(q, "mobile"), password = str(q, "password");
		Res bad = newMobile(mobile);
		bad = bad != null ? bad : useCode(mobile, str(q, "validateCode"));
		bad = bad != null ? bad : badPassword(password);
		if (bad != null) {
			return bad;
		}
		Account a = new Account();
		a.id = String.valueOf(State.nextAccount++);
		a.username = mobile;
		a.mobile = mobile;
		a.password = password;
		a.deviceId = str(q, "deviceDRMId");
		State.accounts.put(a.id, a);
		return ok(loginJson(a, r));
	}

	private static Res login(Map<String, Object> q, Req r) {
		Account a = State.byLogin(str(q, "mobile"));
		if (a == null) {
			return fail("102", "no such account");
		}
		if (!a.password.equals(str(q, "password"))) {
			return fail("306", "wrong password"); // the app's LoginBaseFragment.ERROR_CODE_PASSWORD_INCORRECT
		}
		return ok(loginJson(a, r));
	}

	/**
	 * One account per device id: a new device gets a new account (password 000000); a device whose
	 * account has since got a mobile number gets no token, only its user name and mobile, to log in.
	 */
	private static Res autoRegister(Map<String, Object> q, Req r) {
		String device = str(q, "deviceDRMId");
		Account a = null;
		for (Account x : State.accounts.values()) {
			if (device != null && device.equals(x.deviceId)) {
				a = x;
			}
		}
		if (a != null && !a.mobile.isEmpty()) {
			return ok(obj("accountId", "", "token", "", "userName", a.username, "mobile", a.mobile, "vipLevel", 0));
		}
		if (a == null) {
			a = new Account();
			a.id = String.valueOf(State.nextAccount++);
			a.username = "mnj" + a.id;
			a.password = "000000";
			a.deviceId = device;
			State.accounts.put(a.id, a);
		}
		return ok(loginJson(a, r));
	}

	private static Map<String, Object> loginJson(Account a, Req r) {
		String token = State.newToken();
		State.tokens.put(token, a.id);
		// Nothing here makes an account VIP: vipLevel stays 0 and there is no expiry time.
		return obj("accountId", a.id, "token", token, "userName", a.username, "passWord", a.password, "mobile", a.mobile,
				"vipLevel", 0, "vipExpiryTime", "", "CDNDomain", "cdn.example", "CDNLockdown", "false", "IP", r.remote,
				"city", "local", "ISP", "loopback", "fileType", "m3u8", "proxyEnable",
				System.getProperty("stubserver.proxyEnable", "false"));
	}

	/** errorCode 402 once a non-VIP account has watched more than its free time. */
	private static Res heartbeat(Account a) {
		double watched = State.watchedBy(a.id);
		int free = Integer.getInteger("stubserver.freeSeconds", 300);
		if (watched > free) {
			return fail("402", "the free viewing time is used up");
		}
		return ok(obj("watched", (long) watched, "free", free));
	}

	private static Res detail(Account a) {
		long now = System.currentTimeMillis();
		return ok(obj("username", a.username, "nickname", a.username, "mobile", a.mobile, "password", a.password,
				"userImg", "http://cdn.example/images/user-" + a.id + ".png", "vipLevel", 0, "vipExpiryTime", "", "vipRenew",
				"false", "currentTime", State.utc("yyyy-MM-dd HH:mm:ss", now), "firstModifiedTime", a.firstModifiedTime));
	}

	private static Res modifyUsername(Account a, String name) {
		if (!a.firstModifiedTime.isEmpty()) {
			return fail("110", "the user name can be changed only once");
		}
		if (name == null || name.trim().isEmpty()) {
			return fail("112", "no user name");
		}
		if (State.byLogin(name) != null) {
			return fail("111", "this user name is taken");
		}
		a.username = name;
		a.firstModifiedTime = State.utc("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
		return ok(obj("username", name));
	}

	private static Res modifyMobile(Account a, Map<String, Object> q) {
		String mobile = str(q, "mobile");
		Res bad = newMobile(mobile);
		bad = bad != null ? bad : useCode(mobile, str(q, "validateCode"));
		if (bad != null) {
			return bad;
		}
		a.mobile = mobile;
		String password = str(q, "password");
		if (password != null && !password.isEmpty()) {
			a.password = password;
		}
		return ok(obj("mobile", mobile));
	}

	private static Res resetPassword(Map<String, Object> q) {
		String mobile = str(q, "mobile"), password = str(q, "password");
		Account a = State.byLogin(mobile);
		if (a == null || a.mobile.isEmpty()) {
			return fail("102", "no account has this mobile number");
		}
		Res bad = useCode(mobile, str(q, "validateCode"));
		bad = bad != null ? bad : badPassword(password);
		if (bad != null) {
			return bad;
		}
		a.password = password;
		return ok(obj());
	}

	private static Res modifyPassword(Account a, String old, String password) {
		if (old != null && !old.equals(a.password)) {
			return fail("103", "wrong password");
		}
		Res bad = badPassword(password);
		if (bad != null) {
			return bad;
		}
		a.password = password;
		return ok(obj());
	}

	private static Res useCode(String mobile, String code) {
		if (code == null || !code.equals(State.smsCodes.get(mobile))) {
			return fail("307", "wrong SMS code");
		}
		State.smsCodes.remove(mobile);
		return null;
	}

	/** A mobile number that can be registered gives null; a bad or registered one gives the error. */
	private static Res newMobile(String mobile) {
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return fail("104", "bad mobile number");
		}
		return State.byLogin(mobile) != null ? fail("101", "this mobile number is registered") : null;
	}

	private static Res badPassword(String password) {
		if (password == null || !password.matches("[\\w!@#$%^*?]{6,20}")) {
			return fail("105", "the password needs 6 to 20 letters, digits or !@#$%^*?");
		}
		return null;
	}

	// ---------------------------------------------------------------- content

	private static List<String> capacity(Episode e) {
		List<String> l = new ArrayList<String>();
		for (String aim : e.aims) {
			l.add(State.aimLabels.containsKey(aim) ? State.aimLabels.get(aim) : aim);
		}
		return l;
	}

	private static Res info(String contentId) {
		Episode e = State.episodes.get(contentId);
		if (e == null) {
			return fail("404", "unknown content");
		}
		return ok(obj("contentId", e.id, "title", e.title, "episode", e.number, "series", e.series.title, "seriesThumb",
				e.series.title, "capacity", capacity(e)));
	}

	private static Map<String, Object> seriesJson(Series s) {
		return obj("guid", s.guid, "series", s.title, "seriesImg", s.image);
	}

	private static Res seriesList(String guid, String contentId) {
		Series selected = null;
		Episode ep = contentId == null ? null : State.episodes.get(contentId);
		for (Series s : State.series) {
			if (selected == null && (guid != null ? s.guid.equals(guid) : ep == null || ep.series == s)) {
				selected = s;
			}
		}
		if (selected == null) {
			return fail("404", "unknown series");
		}
		List<Object> series = new ArrayList<Object>(), episodes = new ArrayList<Object>();
		for (Series s : State.series) {
			series.add(seriesJson(s));
		}
		for (Episode e : selected.episodes) {
			episodes.add(obj("contentId", e.id, "episode", e.number, "title", e.title, "capacity", capacity(e)));
		}
		return ok(obj("seriesList", series, "selectedSeries", seriesJson(selected), "episodeList", episodes));
	}

	// ---------------------------------------------------------------- buying

	private static Map<String, Object> offer(String key) {
		for (Offer o : State.offers.values()) {
			if (o.key.equals(key)) {
				return obj("vipGuid", o.guid, "vipTitle", o.title, "vipDescription", o.description, "price", o.price,
						"listprice", o.listprice, "partnerProductId", o.productId);
			}
		}
		return null;
	}

	/**
	 * Every pay request makes an order of the offer named by vipGuid; it stays unpaid. QR code
	 * orders answer mOutTradeNo and mQrCodeURL, the others the order for the pay app.
	 */
	private static Res order(Account a, String provider, boolean qr, Map<String, Object> q) {
		Offer o = State.offers.get(str(q, "vipGuid"));
		if (o == null) {
			return fail("601", "unknown offer");
		}
		String no = State.newOrderNo(provider);
		State.orders.put(no, o);
		StubServer.counted("order");
		StubServer.log("order " + no + " (" + provider + ", " + o.title + ", " + o.price + ") for account " + a.id + ", unpaid");
		if (qr) {
			return ok(obj("mOutTradeNo", no, "mQrCodeURL", "http://www.kids-portal.example/pay/" + no + ".htm"));
		}
		return ok(obj("outTradeNo", no, "subject", o.title, "totalFee", o.price, "callback", "http://api.example/" + provider
				+ "/notify.action", "productSerial", o.productId, "appendAttr", no, "signToken", State.newToken()));
	}

	/** Every trade query of a known order answers unpaid. */
	private static Res query(Map<String, Object> q) {
		String no = str(q, "outTradeNo") != null ? str(q, "outTradeNo") : str(q, "mOutTradeNo");
		if (!State.orders.containsKey(no)) {
			return fail("603", "unknown order");
		}
		StubServer.counted("tradeQuery");
		return ok(obj("outTradeNo", no, "tradeResult", false, "mTradeResult", false, "tradeStatus", "WAIT_BUYER_PAY"));
	}

	// ---------------------------------------------------------------- helpers

	private static String str(Map<String, Object> q, String key) {
		Object v = q.get(key);
		return v == null ? null : String.valueOf(v);
	}

	private static Res ok(Map<String, Object> fields) {
		Map<String, Object> m = obj("errorCode", "0", "errorMessage", "");
		m.putAll(fields);
		return StubServer.json(200, m);
	}

	private static Res fail(String code, String message) {
		return StubServer.json(200, obj("errorCode", code, "errorMessage", message));
	}
}
