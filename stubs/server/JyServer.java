// Stand-in for the app's server, which can't be had: its API, config and pages on this machine.
// Run from the project root: java stubs/server/JyServer.java [port]  (default 8080, data files in stubs/server).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Accounts, SMS codes, tokens, tickets, messages and pages, in memory, seeded from the data files. */
public class JyServer {
	private static final long WEEK = 7 * 24 * 3600;
	private static final String SEND = "var x=new XMLHttpRequest();x.open('POST','/api/sendcode');"
			+ "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
			+ "x.onload=function(){alert(JSON.parse(x.responseText).msg)};"
			+ "x.send('phone='+encodeURIComponent(document.f.phone.value))";

	static class User {
		String phone, pwd, act, avatar = "", qr = "";
		List<String[]> tickets = new ArrayList<String[]>();// showid, status, seats, text
		List<String[]> msgs = new ArrayList<String[]>();// id, time, title, content

		User(String phone, String pwd, String act) {
			this.phone = phone;
			this.pwd = pwd;
			this.act = act;
		}
	}

	static class Tok {
		String phone;
		long exp;
	}

	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, Tok> tokens = new HashMap<String, Tok>();
	private final Map<String, String> codes = new HashMap<String, String>(), sent = new HashMap<String, String>();
	private final Map<String, String> orders = new HashMap<String, String>();// order id -> showid
	private final Map<String, String[]> shows = new LinkedHashMap<String, String[]>();// showid -> title, price
	private final SecureRandom rnd = new SecureRandom();
	private HttpServer http;
	private String config, base;
	private int orderSeq = 1000;

	public static void main(String[] args) {
		JyServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File("stubs/server"));
		System.out.println("JyServer: " + s.base + "/config.xml");
	}

	public static JyServer start(int port, File dataDir) {
		final JyServer s = new JyServer();
		try {
			s.load(dataDir);
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.base = "http://localhost:" + s.getPort();
		s.config = s.config.replace("http://localhost:8080", s.base);
		s.http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				s.serve(ex);
			}
		});
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public synchronized String codeOf(String phone) {
		return sent.get(phone);
	}

	public void stop() {
		http.stop(0);
	}

	private void load(File dir) throws IOException {
		config = new String(Files.readAllBytes(new File(dir, "config.xml").toPath()), UTF_8);
		for (String[] f : rows(dir, "users.txt"))
			users.put(f[0], new User(f[0], f[1], f[2]));
		for (String[] f : rows(dir, "shows.txt"))
			shows.put(f[0], new String[] { f[1], f[2] });
		for (String[] f : rows(dir, "tickets.txt"))
			users.get(f[0]).tickets.add(new String[] { f[1], f[2], f[3], f[4].replace("\\n", "\n") });
		for (String[] f : rows(dir, "messages.txt"))
			users.get(f[0]).msgs.add(new String[] { f[1], f[2], f[3], f[4] });
	}

	private static List<String[]> rows(File dir, String name) throws IOException {
		List<String[]> r = new ArrayList<String[]>();
		for (String l : Files.readAllLines(new File(dir, name).toPath(), UTF_8))
			if (!l.trim().isEmpty() && !l.startsWith("#"))
				r.add(l.split("\t", -1));
		return r;
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex.getRequestURI().getRawQuery());
		boolean post = ex.getRequestMethod().equals("POST");
		if (post)
			p.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
		String path = ex.getRequestURI().getPath(), type = "text/html", out;
		if (path.startsWith("/api/")) {
			out = api(path.substring(5), p);
			type = "application/json";
		} else if (path.equals("/config.xml")) {
			out = config;
			type = "text/xml";
		} else {
			out = page(path, p, post, user(cookie(ex, "token")));
		}
		byte[] b = (out == null ? "Not Found" : out).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(out == null ? 404 : 200, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private String api(String k, Map<String, String> p) {
		long now = System.currentTimeMillis() / 1000;
		String phone = get(p, "phone");
		if (k.equals("signin")) {
			User u = users.get(get(p, "username"));
			if (u == null || u.pwd.isEmpty() || !u.pwd.equals(get(p, "password")))
				return answer(1, "用户名或密码错误", null);
			return login(u, now);
		} else if (k.equals("sendcode")) {
			if (!phone.matches("1\\d{10}"))
				return answer(1, "手机号格式不正确", null);
			String c = String.format("%06d", rnd.nextInt(1000000));
			codes.put(phone, c);
			sent.put(phone, c);
			System.out.println("[短信] " + phone + " 验证码：" + c);
			return answer(0, "验证码已发送", "");
		} else if (k.equals("quicklogin")) {
			if (!useCode(phone, get(p, "code")))
				return answer(1, "验证码错误", null);
			if (!users.containsKey(phone))
				users.put(phone, new User(phone, "", "0"));
			return login(users.get(phone), now);
		}
		if (!Arrays.asList("qrcode", "ticketsinfo", "signout", "logindelay", "messages", "avatar").contains(k))
			return null;
		Tok t = tokens.get(get(p, "token"));
		if (t == null)
			return answer(10002, "登录信息无效，请重新登录", null);
		if (t.exp <= now)
			return answer(10001, "登录已过期，请重新登录", null);
		User u = users.get(t.phone);
		if (k.equals("qrcode")) {
			u.qr = hex(16);
			return answer(0, "", obj("usertoken", u.qr, "expirationtime", "" + (now + 600), "mes",
					"请在检票口出示二维码，截图无效"));
		} else if (k.equals("ticketsinfo")) {
			List<String> m = new ArrayList<String>(), s = new ArrayList<String>(), id = new ArrayList<String>(),
					e = new ArrayList<String>(), st = new ArrayList<String>();
			for (String[] tk : u.tickets) {
				id.add(tk[0]);
				st.add(tk[1]);
				s.add(tk[2]);
				e.add(tk[2].isEmpty() ? "0" : "1");
				m.add(tk[3]);
			}
			if (m.isEmpty()) {// one entry, so the lists stay parallel
				m.add("暂无未观看的演出票");
				id.add("");
				st.add("0");
				s.add("");
				e.add("0");
			}
			return answer(0, "", obj("msg", String.join(",", m), "seats", String.join(",", s), "showid",
					String.join(",", id), "is_seat_exist", String.join(",", e), "showinfo_status", String.join(",", st)));
		} else if (k.equals("signout")) {
			tokens.remove(get(p, "token"));
			return answer(0, "已退出登录", "");
		} else if (k.equals("logindelay")) {
			t.exp = now + WEEK;
			return answer(0, "", obj("expirytime", "" + t.exp));
		} else if (k.equals("messages")) {
			List<String[]> ms = new ArrayList<String[]>(u.msgs);
			Collections.sort(ms, new Comparator<String[]>() {
				public int compare(String[] a, String[] b) {
					return Integer.parseInt(b[0]) - Integer.parseInt(a[0]);
				}
			});
			StringBuilder b = new StringBuilder("\"messages\":[");
			for (String[] m : ms)
				b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append("{\"id\":").append(m[0]).append(",")
						.append(obj("title", m[2], "content", m[3], "time", m[1])).append("}");
			return answer(0, "", b.append("]").toString());
		}
		try {// avatar
			byte[] img = Base64.getMimeDecoder().decode(get(p, "image"));
			if (img.length < 2 || img[0] != (byte) 0xFF || img[1] != (byte) 0xD8)
				return answer(1, "头像上传失败", null);
			u.avatar = Base64.getEncoder().encodeToString(img);
			return answer(0, "头像已更新", "");
		} catch (IllegalArgumentException e) {
			return answer(1, "头像上传失败", null);
		}
	}

	private String login(User u, long now) {
		Tok t = new Tok();
		t.phone = u.phone;
		t.exp = now + WEEK;
		String token = hex(16);
		tokens.put(token, t);
		return answer(0, "登录成功", obj("token", token, "expirytime", "" + t.exp, "username", u.phone,
				"isactivation", u.act));
	}

	private boolean useCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(phone)))
			return false;
		codes.remove(phone);
		return true;
	}

	private User user(String token) {
		Tok t = tokens.get(token);
		return t == null || t.exp <= System.currentTimeMillis() / 1000 ? null : users.get(t.phone);
	}

	private String page(String path, Map<String, String> p, boolean post, User u) {
		String err = "";
		if (path.equals("/recommend")) {
			StringBuilder b = new StringBuilder();
			for (Map.Entry<String, String[]> s : shows.entrySet()) {
				String id = "" + (++orderSeq), title = s.getValue()[0];
				orders.put(id, s.getKey());
				String back = Base64.getEncoder().withoutPadding()
						.encodeToString(URLEncoder.encode(base + "/payresult?orderid=" + id, UTF_8).getBytes(UTF_8));
				String wx = "appid=wx5a1c0e7f3b2d4c6e&noncestr=" + hex(8) + "&package=WXPay&partnerid=1900000001&prepayid=wx"
						+ id + "&timestamp=" + System.currentTimeMillis() / 1000;
				b.append("<h3>").append(h(title)).append("</h3><p>票价：").append(s.getValue()[1]).append("元</p>")
						.append(a(base + "/showseatdetails?showid=" + s.getKey() + "&newActivity=1", "座位详情"))
						.append(a("jy://WxPay?" + wx + "&sign=" + md5(wx + "&key=jy") + "&redirecturi=" + back, "微信支付"))
						.append(a("jy://AliPay?orderstring=" + back + "&app_id=2021000000000001&out_trade_no=" + id
								+ "&total_amount=" + s.getValue()[1], "支付宝支付"))
						.append(a("javascript:Obvitec.share('" + title + "','在线购票','','" + base + "/recommend')", "分享"));
			}
			return html("购票?isPullToRefresh=1", b.toString());
		} else if (path.equals("/my")) {
			if (u == null)
				return html("我的?isPullToRefresh=1", a("jy://dologin", "登录") + a(base + "/settings?newActivity=1", "设置"));
			return html("我的?isPullToRefresh=1", (u.avatar.isEmpty() ? "<p>未设置头像</p>"
					: "<img src=\"data:image/jpeg;base64," + u.avatar + "\" width=\"80\" height=\"80\">")
					+ "<p>Hi." + u.phone + "</p>" + a("jy://OpenActive?name=avator", "更换头像")
					+ a(base + "/settings?newActivity=1", "设置") + a("jy://OpenLogout", "退出登录"));
		} else if (path.equals("/settings")) {
			return html("设置", "<p>当前版本：" + h(get(p, "version")) + ("1".equals(p.get("newversion")) ? "（有新版本）" : "")
					+ "</p>" + a("jy://CheckVersion", "检查更新"));
		} else if (path.equals("/reg") || path.equals("/retrievepwd")) {
			boolean reg = path.equals("/reg");
			String title = reg ? "注册" : "找回密码";
			if (post) {
				String phone = get(p, "phone"), pwd = get(p, "password");
				User x = users.get(phone);
				err = !phone.matches("1\\d{10}") ? "手机号格式不正确" : reg && x != null ? "该手机号已注册"
						: !reg && x == null ? "该手机号未注册" : check(pwd, get(p, "password2"));
				if (err.isEmpty() && !useCode(phone, get(p, "code")))
					err = "验证码错误";
				if (err.isEmpty()) {
					if (x == null)
						users.put(phone, x = new User(phone, pwd, "1"));
					x.pwd = pwd;
					x.act = "1";
					return html(title, "<p>" + (reg ? "注册成功" : "密码已重置") + "，请登录</p>"
							+ a("jy://CloseCurrentActivity", "返回登录"));
				}
			}
			return form(path, err, true, title);
		} else if (path.equals("/setpwd")) {
			if (u == null)
				return html("设置密码", "<p>请先登录</p>" + a("jy://dologin", "登录"));
			if (post && (err = check(get(p, "password"), get(p, "password2"))).isEmpty()) {
				u.pwd = get(p, "password");
				u.act = "1";
				return html("设置密码", "<p>密码设置成功</p>" + a("jy://CloseCurrentActivity", "完成"));
			}
			return form(path, err, false, "设置密码");
		} else if (path.equals("/showseatdetails")) {
			String[] s = shows.get(get(p, "showid"));
			if (s == null)
				return html("座位详情", "<p>演出不存在</p>");
			StringBuilder b = new StringBuilder("<h3>" + h(s[0]) + "</h3><p>票价：" + s[1] + "元</p><ul>");
			if (u != null)
				for (String[] tk : u.tickets)
					if (tk[0].equals(get(p, "showid")) && !tk[2].isEmpty())
						for (String seat : tk[2].split("\\|"))
							b.append("<li>").append(h(seat)).append("</li>");
			b.append("</ul>");
			if (u == null)
				b.append(a("jy://dologin", "登录后查看座位"));
			else if (!b.toString().contains("<li>"))
				b.append("<p>暂无座位信息</p>");
			return html("座位详情", b.toString());
		} else if (path.equals("/payresult")) {
			String id = get(p, "orderid"), sid = orders.get(id);
			if (sid == null)
				return html("支付结果", "<p>订单不存在</p>");
			return html("支付结果", "<p>订单号：" + h(id) + "</p><p>演出：" + h(shows.get(sid)[0])
					+ "</p><p>支付状态：未支付</p>" + a("jy://CloseCurrentActivity", "返回"));
		}
		return null;
	}

	private String form(String path, String err, boolean phone, String title) {
		String f = "<p style=\"color:red\">" + h(err) + "</p><form name=\"f\" method=\"post\" action=\"" + base + path + "\">";
		if (phone)
			f += "<p>手机号 <input name=\"phone\"></p><p>验证码 <input name=\"code\"> <button type=\"button\" onclick=\""
					+ SEND + "\">获取验证码</button></p>";
		return html(title, f + "<p>密码 <input type=\"password\" name=\"password\"></p>"
				+ "<p>确认密码 <input type=\"password\" name=\"password2\"></p><input type=\"submit\" value=\"提交\"></form>");
	}

	private static String check(String pwd, String pwd2) {
		return pwd.length() < 6 ? "密码至少6位" : !pwd.equals(pwd2) ? "两次输入的密码不一致" : "";
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	private static String a(String href, String text) {
		return "<p><a href=\"" + h(href) + "\">" + text + "</a></p>";
	}

	private static String h(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String answer(int code, String msg, String data) {
		return "{\"code\":" + code + ",\"msg\":" + q(msg) + (data == null ? "" : ",\"data\":{" + data + "}") + "}";
	}

	/** "k":"v" pairs of a JSON object's body. */
	private static String obj(String... kv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append(i == 0 ? "" : ",").append(q(kv[i])).append(":").append(q(kv[i + 1]));
		return b.toString();
	}

	private static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c == '\n' ? "\\n" : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
		return b.append("\"").toString();
	}

	private static String cookie(HttpExchange ex, String name) {
		List<String> hs = ex.getRequestHeaders().get("Cookie");
		if (hs != null)
			for (String kv : String.join(";", hs).split(";"))
				if (kv.trim().startsWith(name + "="))
					return kv.trim().substring(name.length() + 1);
		return "";
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		return m;
	}

	private static String get(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	private String hex(int n) {
		byte[] b = new byte[n];
		rnd.nextBytes(b);
		return hex(b);
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x & 0xff));
		return s.toString();
	}

	private static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))).toUpperCase();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
