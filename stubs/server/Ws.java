/*
 * Stand-in for the maker's XML/REST web service under MNJApplication.webServiceUrl() (see
 * StubServer): web-service login, profiles, sessions and pulse, watch counting, recommendations,
 * media URLs, rating, history statistics and mail, and mnjapi/getUrl. Bodies come as
 * "xmldata=<urlencoded xml>" from HTTPConnector; X-HTTP-METHOD-OVERRIDE gives PUT and DELETE.
 */
package server;

import static server.StubServer.error;
import static server.StubServer.json;
import static server.StubServer.obj;
import static server.StubServer.tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.State.Account;
import server.State.Episode;
import server.State.Profile;
import server.State.Watch;
import server.StubServer.Req;
import server.StubServer.Res;

final class Ws {

	static final Set<String> ROOTS = new HashSet<String>(Arrays.asList("mobile", "accounts", "profiles", "session", "pulse",
			"reco", "watch", "rating", "stat"));

	static Res handle(Req r, List<String> s) {
		String root = s.get(0);
		// For tests of the app's fallbacks: the roots named in stubserver.down answer 503.
		if (Arrays.asList(System.getProperty("stubserver.down", "").split(",")).contains(root)) {
			return error(503, "503", "service unavailable");
		}
		if (root.equals("mobile") && s.size() == 2 && s.get(1).equals("login")) {
			return login(r);
		}
		String appToken = r.header("x-app-token");
		if (appToken != null && !State.wsTokens.containsKey(appToken)) {
			return error(401, "401", "unknown x-app-token");
		}
		if (root.equals("accounts") && s.size() == 3 && s.get(2).equals("profiles")) {
			Account a = State.accounts.get(s.get(1));
			if (a == null) {
				return error(404, "404", "unknown account");
			}
			return r.method.equals("GET") ? profiles(a) : create(a, r);
		}
		if (root.equals("stat") && s.size() == 5 && s.get(1).equals("mail")) {
			return mail(r, s.get(2), s.get(3));
		}
		if (root.equals("mobile") && s.size() == 4 && s.get(1).equals("medias")) {
			return media(s.get(2), s.get(3));
		}
		Profile p = s.size() > 1 ? State.profiles.get(s.get(1)) : null;
		if (p == null) {
			return error(404, "404", "unknown profile or path");
		}
		State.tick(p);
		if (root.equals("profiles")) {
			return profile(p, r);
		} else if (root.equals("session")) {
			return session(p, r, s);
		} else if (root.equals("pulse")) {
			return pulse(p, s);
		} else if (root.equals("reco")) {
			return reco(p, s.size() > 3 ? Integer.parseInt(s.get(3)) : 2);
		} else if (root.equals("watch")) {
			return watch(p, r, s);
		} else if (root.equals("rating")) {
			return rating(p, r);
		} else if (root.equals("stat") && s.size() == 5) {
			return stat(p, s.get(2), s.get(3));
		}
		return error(404, "404", "no such path");
	}

	/** mobile/login: the JSON API's token (or, for tokenType CPLUS, a web-service token) gives a web-service token. */
	private static Res login(Req r) {
		String xml = r.form().get("xmldata");
		String token = tag(xml, "token");
		Account a = null;
		if ("CPLUS".equals(tag(xml, "tokenType"))) {
			a = State.accounts.get(State.wsTokens.get(token));
		} else {
			Account owner = State.byToken(token);
			if (owner != null && owner.id.equals(tag(xml, "account_id"))) {
				a = owner;
			}
		}
		if (a == null) {
			return error(401, "401", "login refused");
		}
		String ws = State.newToken();
		State.wsTokens.put(ws, a.id);
		return json(200, obj("account", obj("accountId", a.id, "token", ws)));
	}

	// ---------------------------------------------------------------- profiles

	private static Map<String, Object> profileJson(Profile p, boolean detail) {
		String status = State.sessionStatus(p);
		Map<String, Object> m = obj("id_profile", p.id, "firstname", p.firstname, "birthdate", p.birthdate, "gender",
				p.gender, "id_stereotype", p.stereotype, "session_status", status, "id_device",
				status.equals("none") ? p.deviceId : p.sessionDevice, "previous_session_end_time", p.previousEnd);
		if (detail) {
			m.put("configuration", obj("sessionTime", State.hms(p.sessionSeconds)));
			m.put("preferences", p.preferences);
		}
		return m;
	}

	private static Res profiles(Account a) {
		List<Object> list = new ArrayList<Object>();
		for (Profile p : State.profilesOf(a.id)) {
			list.add(profileJson(p, false));
		}
		return json(200, obj("profile_list", obj("profile", list)));
	}

	private static Res create(Account a, Req r) {
		if (State.profilesOf(a.id).size() >= 3) {
			return error(403, "403", "an account has at most 3 profiles");
		}
		Profile p = new Profile();
		p.accountId = a.id;
		String bad = fill(p, r.form().get("xmldata"));
		if (bad != null) {
			return error(400, "400", bad);
		}
		for (String key : State.aimPreferences.values()) {
			p.preferences.putIfAbsent(key, "1");
		}
		p.id = String.valueOf(State.nextProfile++);
		State.profiles.put(p.id, p);
		return json(200, obj("profile", p.id));
	}

	/** Takes the fields present in a <profile> body; returns what is wrong, or null. */
	private static String fill(Profile p, String xml) {
		String identity = tag(xml, "identity");
		if (identity == null) {
			return "no <identity>";
		}
		Map<String, String> f = StubServer.children(identity);
		p.firstname = f.getOrDefault("firstname", p.firstname);
		if (p.firstname == null || p.firstname.trim().isEmpty()) {
			return "no firstname";
		}
		p.birthdate = f.getOrDefault("birthdate", p.birthdate);
		p.gender = "M".equals(f.getOrDefault("gender", p.gender)) ? "M" : "F";
		p.stereotype = Integer.parseInt(f.getOrDefault("id_stereotype", String.valueOf(p.stereotype)).trim());
		p.deviceId = f.getOrDefault("id_device", p.deviceId);
		String time = tag(tag(xml, "configuration"), "sessionTime");
		if (time != null) {
			p.sessionSeconds = State.seconds(time, p.sessionSeconds);
		}
		String prefs = tag(xml, "preferences");
		if (prefs != null) {
			p.preferences = StubServer.children(prefs);
		}
		return null;
	}

	private static Res profile(Profile p, Req r) {
		if (r.method.equals("GET")) {
			return json(200, obj("profile", profileJson(p, true)));
		}
		if (r.method.equals("PUT")) {
			String bad = fill(p, r.form().get("xmldata"));
			return bad != null ? error(400, "400", bad) : json(200, obj("profile", p.id));
		}
		if (r.method.equals("DELETE")) {
			State.endSession(p);
			State.profiles.remove(p.id);
			return json(200, obj("profile", p.id, "status", "deleted"));
		}
		return error(405, "405", "method not allowed");
	}

	// ---------------------------------------------------------------- sessions

	private static Map<String, Object> sessionJson(Profile p) {
		return obj("id_profile", p.id, "status", State.sessionStatus(p), "id_device", p.sessionDevice, "session_length",
				p.sessionSeconds, "time_used", p.sessionUsed, "time_left", String.valueOf(p.sessionSeconds - p.sessionUsed),
				"last_viewed_content", obj("id_content", p.lastContent, "viewed_duration",
						p.lastViewed < 0 ? "none" : State.hms(p.lastViewed)));
	}

	private static Res session(Profile p, Req r, List<String> s) {
		if (s.size() == 3 && s.get(2).startsWith("id_device=")) {
			String device = params(s.get(2)).get("id_device");
			if (State.sessionStatus(p).equals("open") && !device.equals(p.sessionDevice)) {
				return json(403, obj("errorCode", "403", "errorMessage", "profile is open on another device", "session",
						sessionJson(p)));
			}
			if (p.sessionStatus.equals("none")) {
				p.sessionUsed = 0;
			}
			p.sessionStatus = "open";
			p.sessionDevice = device;
			p.lastPulse = System.currentTimeMillis();
			return json(200, obj("session", sessionJson(p)));
		}
		if (s.size() == 3 && s.get(2).equals("close") || s.size() == 2 && r.method.equals("DELETE")) {
			State.endSession(p);
			return json(200, obj("session", sessionJson(p)));
		}
		if (s.size() == 2 && r.method.equals("GET")) {
			if (p.sessionStatus.equals("none")) {
				return error(404, "404", "no session");
			}
			return json(200, obj("session", sessionJson(p)));
		}
		return error(404, "404", "no such session path");
	}

	private static Res pulse(Profile p, List<String> s) {
		String device = s.size() > 2 ? params(s.get(2)).get("id_device") : null;
		if (p.sessionStatus.equals("none")) {
			return error(404, "404", "no session");
		}
		if (device == null || !device.equals(p.sessionDevice)) {
			return error(403, "403", "the session belongs to another device");
		}
		p.lastPulse = System.currentTimeMillis();
		return json(200, obj("session", sessionJson(p)));
	}

	/** The "k=v;k=v" path segment of session and pulse URLs. */
	private static Map<String, String> params(String segment) {
		return StubServer.form(segment.replace(';', '&'));
	}

	// ---------------------------------------------------------------- watching

	private static Res watch(Profile p, Req r, List<String> s) {
		if (p.sessionStatus.equals("none")) {
			return error(403, "403", "no open session");
		}
		String op = s.size() > 2 ? s.get(2) : null;
		Watch w = p.watch;
		if (r.method.equals("PUT") && "pause".equals(op)) {
			if (w != null) {
				w.running = false;
			}
			p.sessionStatus = "paused";
		} else if (r.method.equals("PUT") && "resume".equals(op)) {
			if (w == null && State.episodes.containsKey(p.lastContent)) {
				w = start(p, State.episodes.get(p.lastContent));
			}
			if (w != null) {
				w.running = true;
				w.mark = System.currentTimeMillis();
			}
			p.sessionStatus = "open";
		} else if (r.method.equals("DELETE") && op == null) {
			State.endWatch(p);
		} else if (r.method.equals("POST") && op != null) {
			Episode e = State.episodes.get(op);
			if (e == null) {
				return error(404, "404", "unknown content");
			}
			State.endWatch(p);
			w = start(p, e);
			p.sessionStatus = "open";
		} else {
			return error(404, "404", "no such watch path");
		}
		w = p.watch;
		return json(200, obj("watch", obj("id_profile", p.id, "id_content", p.lastContent, "status",
				w == null ? "closed" : w.running ? "playing" : "paused", "viewed_duration", State.hms(Math.max(0, p.lastViewed)),
				"time_left", String.valueOf(p.sessionSeconds - p.sessionUsed))));
	}

	private static Watch start(Profile p, Episode e) {
		Watch w = new Watch();
		w.episode = e;
		w.running = true;
		w.mark = System.currentTimeMillis();
		p.watch = w;
		p.history.add(w);
		p.lastContent = e.id;
		p.lastViewed = 0;
		return w;
	}

	private static Res rating(Profile p, Req r) {
		String xml = r.form().get("xmldata");
		String content = tag(xml, "UID_content"), value = tag(xml, "rating_value");
		if (!State.episodes.containsKey(content) || !Arrays.asList("NEXT", "LIKE", "DISLIKE").contains(value)) {
			return error(400, "400", "bad rating");
		}
		for (int i = p.history.size() - 1; i >= 0; i--) {
			Watch w = p.history.get(i);
			if (w.episode.id.equals(content)) {
				w.rating = value.equals("NEXT") ? w.rating : value.toLowerCase();
				break;
			}
		}
		return json(200, obj("rating", obj("id_profile", p.id, "id_content", content, "rating_value", value)));
	}

	// ---------------------------------------------------------------- content

	/** reco/{profile}/std/{n}: episodes scored by the profile's preferences, leaving out recent ones and repeated series. */
	private static Res reco(Profile p, int n) {
		Set<String> recent = new HashSet<String>();
		for (int i = Math.max(0, p.history.size() - 5); i < p.history.size(); i++) {
			recent.add(p.history.get(i).episode.id);
		}
		Set<Object> seriesShown = new HashSet<Object>();
		if (State.episodes.containsKey(p.lastContent)) {
			seriesShown.add(State.episodes.get(p.lastContent).series);
		}
		List<Episode> left = new ArrayList<Episode>(State.episodes.values());
		List<Object> list = new ArrayList<Object>();
		while (list.size() < n && !left.isEmpty()) {
			Episode best = null;
			int bestScore = 0;
			for (Episode e : left) {
				int sc = (recent.contains(e.id) ? -100 : 0) - (seriesShown.contains(e.series) ? 10 : 0);
				for (String aim : e.aims) {
					sc += weight(p.preferences.get(State.aimPreferences.get(aim)));
				}
				if (best == null || sc > bestScore) {
					best = e;
					bestScore = sc;
				}
			}
			left.remove(best);
			seriesShown.add(best.series);
			list.add(obj("content_id", best.id, "title", best.title, "series", best.series.title, "score", bestScore));
		}
		return json(200, obj("reco_list", obj("id_profile", p.id, "recommendation", list)));
	}

	private static int weight(String v) {
		try {
			return v == null ? 1 : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** mobile/medias/{id}/language=zh-cn|en-us. */
	private static Res media(String id, String lang) {
		Episode e = State.episodes.get(id);
		if (e == null) {
			return error(404, "404", "unknown content");
		}
		String language = lang.replace("language=", "");
		return json(200, obj("media", obj("id_content", e.id, "title", e.title, "language", language, "duration", e.seconds,
				"access", State.mediaUrl(e, language.startsWith("zh") ? "chi" : "eng"))));
	}

	/** stat/{profile}/{w}/{h}/{lang}: the graph's URL and one "series|episode|aims|rating" item per watched episode. */
	private static Res stat(Profile p, String w, String h) {
		List<Object> items = new ArrayList<Object>();
		Set<String> seen = new HashSet<String>();
		for (int i = p.history.size() - 1; i >= 0; i--) {
			Watch wa = p.history.get(i);
			if (seen.add(wa.episode.id)) {
				Episode e = wa.episode;
				items.add(e.series.title + "|" + e.title + "|" + String.join(",", e.aims) + "|" + wa.rating);
			}
		}
		return json(200, obj("stats", obj("image", "http://cdn.example/graph/" + p.id + "/" + w + "x" + h + ".png",
				"item", items, "total_seconds", p.totalWatched)));
	}

	/** stat/mail/{account}/{email}/{lang}: 200 with no body when the history is mailed. */
	private static Res mail(Req r, String accountId, String email) {
		if (!State.accounts.containsKey(accountId)) {
			return error(404, "404", "unknown account");
		}
		String to = StubServer.decode(email);
		if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return json(200, obj("errorCode", "ERR_ADD_MAIL", "errorMessage", "bad address"));
		}
		State.mails.add(accountId + " -> " + to);
		StubServer.counted("mail");
		StubServer.log("history of account " + accountId + " mailed to " + to);
		return new Res(200, "application/json", new byte[0]);
	}

	/** mnjapi/getUrl?title=a,b: media URLs in title order, titles compared without ,&-'! and spaces. */
	static Res getUrl(Req r) {
		String titles = r.query.get("title");
		List<String> urls = new ArrayList<String>();
		for (String t : (titles == null ? "" : titles).split(",", -1)) {
			String url = "";
			for (Episode e : State.episodes.values()) {
				if (plain(e.title).equals(plain(t))) {
					url = State.mediaUrl(e, "chi");
				}
			}
			urls.add(url);
		}
		return StubServer.text(200, String.join(",", urls));
	}

	private static String plain(String s) {
		return s.replaceAll("[,&\\-'!\\s]", "").toLowerCase();
	}
}
