// Stand-in for the SMS gateway server that the app posts to; the real one sends through the
// carriers' sites and can't be had here. Written from the app's callers (FetcherGSMS,
// FetcherCaptcha, TinhTeSMS.commandAction); it sends nothing, it prints each message it takes.
// Start: java stubs/GatewayStub.java [port] [accounts file], default 8080 and stubs/accounts.txt.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

public class GatewayStub {
	static final String CAPTCHA_SERVICE = "7";
	// "service/username" -> {password, quota}
	static final Map<String, String[]> accounts = new HashMap<>();
	// cookie -> captcha code; a solved cookie maps to ""
	static final Map<String, String> captchas = new HashMap<>();
	static final Random random = new Random();
	static String address;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String file = args.length > 1 ? args[1] : "stubs/accounts.txt";
		for (String line : Files.readAllLines(Paths.get(file))) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 4 && !f[0].startsWith("#")) {
				accounts.put(f[0] + "/" + f[1], new String[] {f[2], f[3]});
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", GatewayStub::handle);
		server.start();
		address = "http://localhost:" + server.getAddress().getPort() + "/";
		System.out.println("gateway stand-in listening on " + address);
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
		String com = q.getOrDefault("com", "");
		if (com.equals("captcha")) {
			String code = captchas.get(q.getOrDefault("cookies", ""));
			if (code == null || code.isEmpty()) {
				reply(ex, 404, "<info>No captcha for this cookie</info>".getBytes(StandardCharsets.UTF_8));
			} else {
				reply(ex, 200, image(code));
			}
			return;
		}
		reply(ex, 200, answer(com, q).getBytes(StandardCharsets.UTF_8));
	}

	static String answer(String com, Map<String, String> q) {
		if (com.equals("update")) {
			return "<listserver>" + address + "</listserver>";
		}
		if (com.equals("help")) {
			return "<help>Send: type the recipient and the message, then Send.\n"
					+ "Check Account: shows the free sms left today.\n"
					+ "Paid/Free: a paid sms leaves the free quota alone.\n"
					+ "Used Numbers, Last SMS, Clear Field, Choose server: on the SMS form.</help>";
		}
		if (!com.equals("check") && !com.equals("send")) {
			return "<info>Unknown command " + com + "</info>";
		}
		String service = q.getOrDefault("service", "");
		String user = q.getOrDefault("username", "");
		String[] account = accounts.get(service + "/" + user);
		if (account == null || !account[0].equals(q.get("password"))) {
			return "<info>Wrong username or password for " + user + "</info>";
		}
		int quota = Integer.parseInt(account[1]);
		if (service.equals(CAPTCHA_SERVICE)) {
			String cookie = q.getOrDefault("cookies", "");
			String code = captchas.get(cookie);
			if (code != null && !code.isEmpty() && code.equals(q.get("captcha"))) {
				captchas.put(cookie, "");
			} else if (!"".equals(code)) {
				if (code == null) {
					cookie = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
				}
				captchas.put(cookie, String.valueOf(1000 + random.nextInt(9000)));
				System.out.println("captcha " + cookie + ": " + captchas.get(cookie));
				return "<quota>" + quota + "</quota><captcha>true</captcha><cookies>" + cookie + "</cookies>";
			}
		}
		if (com.equals("check")) {
			return "<quota>" + quota + "</quota><info>Account " + user + ": " + quota + " free sms left today</info>";
		}
		String to = q.getOrDefault("phone", "");
		if (!"1".equals(q.get("money"))) {
			if (quota == 0) {
				return "<quota>0</quota><info>No free sms left today; not sent to " + to + "</info>";
			}
			account[1] = String.valueOf(--quota);
		}
		System.out.println("SENT service=" + service + " from=" + user + " to=" + to + " text=" + q.get("content"));
		return "<quota>" + quota + "</quota><info>Sent to " + to + "</info>";
	}

	// the body is "&key=value&..."; values are escaped as %XX by the app's urlencode
	static Map<String, String> parse(String body) {
		Map<String, String> q = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), unescape(pair.substring(eq + 1)));
			}
		}
		return q;
	}

	static String unescape(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.write(c);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	static byte[] image(String code) throws IOException {
		BufferedImage img = new BufferedImage(90, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 90, 30);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));
		g.drawString(code, 12, 23);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// replies go chunked, with no length: the app then reads them to the end of the stream
	static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, 0);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
