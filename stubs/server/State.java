/*
 * Stand-in for the maker's servers (see StubServer): the in-memory state behind every answer
 * (accounts, tokens, profiles, sessions, watches, orders) and the catalogue read from
 * catalogue.txt beside this file.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class State {

	static final class Account {
		String id, username, mobile = "", password, deviceId, firstModifiedTime = "";
	}

	static final class Profile {
		String id, accountId, firstname, birthdate, gender, deviceId;
		int stereotype = -1;
		int sessionSeconds = 30 * 60;
		Map<String, String> preferences = new LinkedHashMap<String, String>();
		String sessionStatus = "none", sessionDevice, previousEnd = "";
		long lastPulse;
		double sessionUsed, totalWatched;
		Watch watch;
		String lastContent = "none";
		double lastViewed = -1;
		List<Watch> history = new ArrayList<Watch>();
	}

	static final class Watch {
		Episode episode;
		long mark;
		boolean running;
		double seconds;
		String rating = "";
	}

	static final class Series {
		String guid, title, image;
		List<Episode> episodes = new ArrayList<Episode>();
	}

	static final class Episode {
		String id, title, media;
		int number, seconds;
		List<String> aims;
		Series series;
	}

	static final class Offer {
		String key, guid, title, description, productId;
		double price, listprice;
	}

	/** A session with no pulse for this long no longer holds the profile against other devices. */
	static final long STALE_MS = 10 * 60 * 1000;

	static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	static final Map<String, String> tokens = new HashMap<String, String>();
	static final Map<String, String> wsTokens = new HashMap<String, String>();
	static final Map<String, String> smsCodes = new HashMap<String, String>();
	static final Map<String, Profile> profiles = new LinkedHashMap<String, Profile>();
	/** Pay orders by trade number; none is ever paid. */
	static final Map<String, Offer> orders = new LinkedHashMap<String, Offer>();
	static final List<String> mails = new ArrayList<String>();
	/** Account id to the nickname of the WeChat user bound to it. */
	static final Map<String, String> wechat = new HashMap<String, String>();

	static final List<Series> series = new ArrayList<Series>();
	static final Map<String, Episode> episodes = new LinkedHashMap<String, Episode>();
	static final Map<String, Offer> offers = new LinkedHashMap<String, Offer>();
	/** Aim key to its label, and aim key to the profile preference key that weighs it. */
	static final Map<String, String> aimLabels = new HashMap<String, String>(), aimPreferences = new HashMap<String, String>();

	static int nextAccount = 10001, nextProfile = 1, nextOrder = 1;
	private static final SecureRandom RANDOM = new SecureRandom();

	static {
		loadCatalogue();
	}

	static String newOrderNo(String provider) {
		return String.format("%s%s%04d", provider.toUpperCase(), utc("yyyyMMddHHmmss", System.currentTimeMillis()), nextOrder++);
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String newCode() {
		return String.format("%06d", RANDOM.nextInt(1000000));
	}

	static Account byToken(String token) {
		String id = token == null ? null : tokens.get(token);
		return id == null ? null : accounts.get(id);
	}

	static Account byLogin(String name) {
		for (Account a : accounts.values()) {
			if (name != null && (name.equals(a.mobile) || name.equals(a.username))) {
				return a;
			}
		}
		return null;
	}

	static List<Profile> profilesOf(String accountId) {
		List<Profile> list = new ArrayList<Profile>();
		for (Profile p : profiles.values()) {
			if (p.accountId.equals(accountId)) {
				list.add(p);
			}
		}
		return list;
	}

	/** Adds the time since the last tick to the running watch, its session and the profile total. */
	static void tick(Profile p) {
		Watch w = p.watch;
		if (w != null && w.running) {
			long now = System.currentTimeMillis();
			double d = (now - w.mark) / 1000.0;
			w.mark = now;
			w.seconds += d;
			p.totalWatched += d;
			if (!"none".equals(p.sessionStatus)) {
				p.sessionUsed += d;
			}
			p.lastViewed = w.seconds;
		}
	}

	/** Viewing time of all profiles of an account, in seconds. */
	static double watchedBy(String accountId) {
		double sum = 0;
		for (Profile p : profilesOf(accountId)) {
			tick(p);
			sum += p.totalWatched;
		}
		return sum;
	}

	/** An open session whose device stopped pulsing counts as paused. */
	static String sessionStatus(Profile p) {
		if ("open".equals(p.sessionStatus) && System.currentTimeMillis() - p.lastPulse > STALE_MS) {
			return "paused";
		}
		return p.sessionStatus;
	}

	static void endWatch(Profile p) {
		tick(p);
		if (p.watch != null) {
			p.watch.running = false;
			p.watch = null;
		}
	}

	static void endSession(Profile p) {
		endWatch(p);
		if (!"none".equals(p.sessionStatus)) {
			p.previousEnd = utc("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
		}
		p.sessionStatus = "none";
		p.sessionDevice = null;
		p.sessionUsed = 0;
	}

	static String utc(String pattern, long millis) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	static String hms(double seconds) {
		long s = Math.max(0, (long) seconds);
		return String.format("%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
	}

	static int seconds(String hms, int fallback) {
		try {
			String[] p = hms.trim().split(":");
			return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
		} catch (Exception e) {
			return fallback;
		}
	}

	/** The media URL of an episode for a language, "chi" or "eng". */
	static String mediaUrl(Episode e, String lang) {
		return e.media.replace("{lang}", lang);
	}

	private static void loadCatalogue() {
		Path file = Paths.get(System.getProperty("stubserver.catalogue", "stubs/server/catalogue.txt"));
		List<String> lines;
		try {
			lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("catalogue not found: " + file.toAbsolutePath()
					+ " (start from the project root or set -Dstubserver.catalogue)", e);
		}
		Series current = null;
		for (String line : lines) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			if (f[0].equals("S")) {
				current = new Series();
				current.guid = f[1];
				current.title = f[2];
				current.image = f[3];
				series.add(current);
			} else if (f[0].equals("E")) {
				Episode e = new Episode();
				e.id = f[1];
				e.number = Integer.parseInt(f[2]);
				e.title = f[3];
				e.aims = Arrays.asList(f[4].split(","));
				e.seconds = Integer.parseInt(f[5]);
				e.media = f[6];
				e.series = current;
				current.episodes.add(e);
				episodes.put(e.id, e);
			} else if (f[0].equals("O")) {
				Offer o = new Offer();
				o.key = f[1];
				o.guid = f[2];
				o.title = f[3];
				o.description = f[4];
				o.price = Double.parseDouble(f[5]);
				o.listprice = Double.parseDouble(f[6]);
				o.productId = f[7];
				offers.put(o.guid, o);
			} else if (f[0].equals("A")) {
				aimLabels.put(f[1], f[2]);
				aimPreferences.put(f[1], f[3]);
			}
		}
	}
}
