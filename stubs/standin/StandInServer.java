/*
 * Stand-in for the app's own server (R.string.server_url): keeps speed cameras and traffic jams,
 * answers their lists, finds the road nearest to a point from the road geometry in its data file,
 * and takes reports, hmp changes, confirmations and declines of cameras. JDK only, one file, so it
 * also runs standalone: java stubs/standin/StandInServer.java [port]   (from the repository root)
 *
 * Data: stubs/standin/standin-data.txt (or -Dstandin.data=FILE), read fresh on every start; changes
 * live in memory only. Endpoints (values as URL-encoded query or form parameters):
 *   GET  /flitsers[?lat=&lon=]           {"date":"yyyy-MM-dd","flitsers":[...]}, nearest to lat,lon first
 *   GET  /files                          {"date":"yyyy-MM-dd","files":[...]}
 *   GET  /weg?lat=&lon=                  {"weg":"A12"}, "" when no road is within 500 m
 *   POST /flitsers/aanmelden  weg,hmp,richting,user   {"0":{"result":"Flitser aangemeld","id":"var7"}}
 *   POST /flitsers/wijzigen   id,hmp                  {"0":{"result":"Flitser gewijzigd"}}
 *   POST /flitsers/bevestigen id,user                 {"0":{"result":"Flitser bevestigd"}}
 *   POST /flitsers/afmelden   id,user                 {"0":{"result":"Flitser afgemeld"}}
 *   errors                               {"error":{"message":"..."}} with status 400 or 404
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
	private static final double R = 6371000, MAX_ROAD_DISTANCE = 500;

	static class Road {
		String name, endA, endB; double hmp0; double[][] pts; double[] km;
	}

	static class Cam {
		boolean var; String id, weg, hmp, datum, van, richting, extra, user, userBev = "", tijdBev = "", plaats, snelheid;
		int region, type, confirms, declines; double lat, lon;
	}

	static class Jam {
		String weg, hmpa, hmpb, van, richting, desc, length; double[] a, b;
	}

	private final List<Road> roads = new ArrayList<Road>();
	private final List<Cam> cams = new ArrayList<Cam>();
	private final List<Jam> jams = new ArrayList<Jam>();
	private int nextId = 1;

	public static HttpServer start(int port) throws IOException {
		final StandInServer s = new StandInServer();
		s.load(System.getProperty("standin.data", "stubs/standin/standin-data.txt"));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", ex -> s.handle(ex));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port);
		System.out.println("StandInServer on http://localhost:" + port + "/");
	}

	private void load(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			if (f[0].equals("weg")) {
				Road r = new Road();
				r.name = f[1]; r.endA = f[2]; r.endB = f[3]; r.hmp0 = Double.parseDouble(f[4]);
				String[] p = f[5].split(";");
				r.pts = new double[p.length][]; r.km = new double[p.length];
				for (int i = 0; i < p.length; i++) {
					String[] ll = p[i].split(",");
					r.pts[i] = new double[] { Double.parseDouble(ll[0]), Double.parseDouble(ll[1]) };
					r.km[i] = i == 0 ? 0 : r.km[i - 1] + dist(r.pts[i - 1], r.pts[i]) / 1000;
				}
				roads.add(r);
			} else if (f[0].equals("var")) {
				Cam c = new Cam();
				c.var = true; c.id = f[1]; c.weg = f[2]; c.region = Integer.parseInt(f[3]); c.hmp = f[4];
				c.datum = f[5]; c.van = f[6]; c.richting = f[7]; c.extra = f[8]; c.user = f[9];
				double[] pos = onRoad(road(c.weg), Double.parseDouble(c.hmp));
				c.lat = pos[0]; c.lon = pos[1];
				cams.add(c);
				nextId = Math.max(nextId, Integer.parseInt(c.id.substring(3)) + 1);
			} else if (f[0].equals("vas")) {
				Cam c = new Cam();
				c.id = f[1]; c.weg = f[2]; c.region = Integer.parseInt(f[3]); c.lat = Double.parseDouble(f[4]);
				c.lon = Double.parseDouble(f[5]); c.plaats = f[6]; c.snelheid = f[7]; c.type = Integer.parseInt(f[8]);
				cams.add(c);
			} else if (f[0].equals("file")) {
				Jam j = new Jam();
				j.weg = f[1]; j.hmpa = f[2]; j.hmpb = f[3]; j.van = f[4]; j.richting = f[5]; j.desc = f[6]; j.length = f[7];
				j.a = onRoad(road(j.weg), Double.parseDouble(j.hmpa));
				j.b = onRoad(road(j.weg), Double.parseDouble(j.hmpb));
				jams.add(j);
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex.getRequestURI().getRawQuery());
		if (ex.getRequestMethod().equals("POST"))
			p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String path = ex.getRequestURI().getPath(), answer;
		int status = 200;
		try {
			answer = route(path, p);
		} catch (IllegalArgumentException e) {
			answer = "{\"error\":{\"message\":" + q(e.getMessage()) + "}}";
			status = e.getMessage().startsWith("Onbekend") ? 404 : 400;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private String route(String path, Map<String, String> p) {
		switch (path) {
		case "/flitsers": {
			List<Cam> list = new ArrayList<Cam>(cams);
			if (p.containsKey("lat") && p.containsKey("lon")) {
				double[] at = { num(p, "lat"), num(p, "lon") };
				list.sort((a, b) -> Double.compare(dist(at, new double[] { a.lat, a.lon }), dist(at, new double[] { b.lat, b.lon })));
			}
			StringBuilder sb = new StringBuilder("{\"date\":" + q(LocalDate.now().toString()) + ",\"flitsers\":[");
			for (Cam c : list) {
				sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"id\":").append(q(c.id))
						.append(",\"weg\":").append(q(c.weg)).append(",\"lat\":").append(c.lat).append(",\"lon\":").append(c.lon)
						.append(",\"region\":").append(c.region);
				if (c.var)
					sb.append(",\"hmp\":").append(q(c.hmp)).append(",\"datum\":").append(q(c.datum)).append(",\"van\":").append(q(c.van))
							.append(",\"richting\":").append(q(c.richting)).append(",\"extra\":").append(q(c.extra)).append(",\"user\":").append(q(c.user))
							.append(",\"userBev\":").append(q(c.userBev)).append(",\"tijdBev\":").append(q(c.tijdBev))
							.append(",\"bevestigingen\":").append(c.confirms).append(",\"afmeldingen\":").append(c.declines);
				else
					sb.append(",\"plaats\":").append(q(c.plaats)).append(",\"snelheid\":").append(q(c.snelheid)).append(",\"type\":").append(c.type);
				sb.append("}");
			}
			return sb.append("]}").toString();
		}
		case "/files": {
			StringBuilder sb = new StringBuilder("{\"date\":" + q(LocalDate.now().toString()) + ",\"files\":[");
			for (Jam j : jams)
				sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"weg\":").append(q(j.weg))
						.append(",\"hmpa\":").append(q(j.hmpa)).append(",\"hmpb\":").append(q(j.hmpb))
						.append(",\"lata\":").append(j.a[0]).append(",\"lona\":").append(j.a[1]).append(",\"latb\":").append(j.b[0]).append(",\"lonb\":").append(j.b[1])
						.append(",\"van\":").append(q(j.van)).append(",\"richting\":").append(q(j.richting))
						.append(",\"desc\":").append(q(j.desc)).append(",\"length\":").append(q(j.length)).append("}");
			return sb.append("]}").toString();
		}
		case "/weg":
			return "{\"weg\":" + q(nearestRoad(num(p, "lat"), num(p, "lon"))) + "}";
		case "/flitsers/aanmelden": {
			String weg = need(p, "weg"), richting = need(p, "richting");
			Road road = null;
			for (Road r : roads)
				if (r.name.equals(weg) || r.name.substring(1).equals(weg))
					if (road == null || richting.equals(r.endA + " -> " + r.endB) || richting.equals(r.endB + " -> " + r.endA))
						road = r;
			if (road == null)
				throw new IllegalArgumentException("Onbekende weg");
			Cam c = new Cam();
			c.var = true; c.id = "var" + nextId++; c.weg = road.name; c.region = 0; c.extra = ""; c.user = user(p);
			place(c, road, need(p, "hmp"));
			c.datum = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
			int arrow = richting.indexOf(" -> ");
			c.van = arrow < 0 ? "" : richting.substring(0, arrow);
			c.richting = arrow < 0 ? richting : richting.substring(arrow + 4);
			cams.add(c);
			return "{\"0\":{\"result\":\"Flitser aangemeld\",\"id\":" + q(c.id) + "}}";
		}
		case "/flitsers/wijzigen": {
			Cam c = cam(p);
			place(c, road(c.weg), need(p, "hmp"));
			return "{\"0\":{\"result\":\"Flitser gewijzigd\"}}";
		}
		case "/flitsers/bevestigen": {
			Cam c = cam(p);
			c.confirms++; c.userBev = user(p);
			c.tijdBev = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
			return "{\"0\":{\"result\":\"Flitser bevestigd\"}}";
		}
		case "/flitsers/afmelden":
			cam(p).declines++;
			return "{\"0\":{\"result\":\"Flitser afgemeld\"}}";
		}
		throw new IllegalArgumentException("Onbekend verzoek");
	}

	/** Sets a mobile check's hmp and its position on its road. */
	private void place(Cam c, Road road, String hmp) {
		double h;
		try {
			h = Double.parseDouble(hmp.replace(',', '.'));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Ongeldige hectometerpaal");
		}
		double[] pos = onRoad(road, h);
		if (pos == null)
			throw new IllegalArgumentException("Hectometerpaal " + hmp + " ligt niet op de " + road.name);
		c.hmp = hmp; c.lat = pos[0]; c.lon = pos[1];
	}

	private Cam cam(Map<String, String> p) {
		String id = need(p, "id");
		for (Cam c : cams)
			if (c.var && c.id.equals(id))
				return c;
		throw new IllegalArgumentException("Onbekende flitser");
	}

	private Road road(String name) {
		for (Road r : roads)
			if (r.name.equals(name))
				return r;
		throw new IllegalStateException("no geometry for road " + name);
	}

	/** The point at hmp km along the road, null beyond its ends. */
	private static double[] onRoad(Road r, double hmp) {
		double km = hmp - r.hmp0;
		for (int i = 1; i < r.pts.length; i++)
			if (km >= r.km[i - 1] && km <= r.km[i]) {
				double t = (km - r.km[i - 1]) / (r.km[i] - r.km[i - 1]);
				return new double[] { round(r.pts[i - 1][0] + t * (r.pts[i][0] - r.pts[i - 1][0])),
						round(r.pts[i - 1][1] + t * (r.pts[i][1] - r.pts[i - 1][1])) };
			}
		return null;
	}

	private String nearestRoad(double lat, double lon) {
		String best = "";
		double bestD = MAX_ROAD_DISTANCE;
		for (Road r : roads)
			for (int i = 1; i < r.pts.length; i++) {
				// Flat projection around the point: x east and y north in metres.
				double c = Math.cos(Math.toRadians(lat));
				double ax = Math.toRadians(r.pts[i - 1][1] - lon) * R * c, ay = Math.toRadians(r.pts[i - 1][0] - lat) * R;
				double bx = Math.toRadians(r.pts[i][1] - lon) * R * c, by = Math.toRadians(r.pts[i][0] - lat) * R;
				double dx = bx - ax, dy = by - ay;
				double t = Math.max(0, Math.min(1, -(ax * dx + ay * dy) / (dx * dx + dy * dy)));
				double d = Math.hypot(ax + t * dx, ay + t * dy);
				if (d < bestD) {
					bestD = d;
					best = r.name;
				}
			}
		return best;
	}

	private static double dist(double[] a, double[] b) {
		double x = Math.toRadians(b[1] - a[1]) * Math.cos(Math.toRadians((a[0] + b[0]) / 2)), y = Math.toRadians(b[0] - a[0]);
		return Math.hypot(x, y) * R;
	}

	private static double round(double v) {
		return Math.round(v * 1e6) / 1e6;
	}

	private static Map<String, String> params(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null)
			for (String kv : s.split("&"))
				if (!kv.isEmpty()) {
					int eq = kv.indexOf('=');
					m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8),
							eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
				}
		return m;
	}

	private static String need(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.isEmpty())
			throw new IllegalArgumentException("Parameter " + key + " ontbreekt");
		return v;
	}

	/** The reporter's name; the app sends none before one is stored. */
	private static String user(Map<String, String> p) {
		String user = p.get("user");
		return user == null || user.isEmpty() ? "Anoniem" : user;
	}

	private static double num(Map<String, String> p, String key) {
		try {
			return Double.parseDouble(need(p, key));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Parameter " + key + " is geen getal");
		}
	}

	private static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : (s == null ? "" : s).toCharArray())
			if (ch == '"' || ch == '\\')
				sb.append('\\').append(ch);
			else if (ch < 0x20)
				sb.append(String.format("\\u%04x", (int) ch));
			else
				sb.append(ch);
		return sb.append('"').toString();
	}
}
