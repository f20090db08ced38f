import static org.junit.Assert.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.Normalizer;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

public class RulesTest {
	@Test
	public void splitterKeepsEveryPieceAndTheTrailingEmptyOne() {
		StringSpliter splitter = new StringSpliter();
		assertArrayEquals(new String[] {"a", "b", ""}, splitter.split('/', "a/b/"));
		assertArrayEquals(new String[] {""}, splitter.split('/', ""));
		// Adjacent separators give an empty middle piece, just as a trailing separator gives an
		// empty last one.
		assertArrayEquals(new String[] {"a", "", "b"}, splitter.split('/', "a//b"));
	}

	@Test
	public void decomposeComposesToneMarksAndLeavesTheRest() {
		DecomposeUnicode decompose = new DecomposeUnicode();
		String bases = "aA\u0103\u0102\u00e2\u00c2eE\u00ea\u00caiIoO\u00f4\u00d4\u01a1\u01a0uU\u01b0\u01afyY";
		for (char base : bases.toCharArray()) {
			for (char mark : "\u0300\u0301\u0303\u0309\u0323".toCharArray()) {
				String text = "x" + base + mark + "z";
				// NFC composes every base-and-mark pair in the tables, so this loop checks each
				// entry of COMPOSED against the JDK. The "x" and "z" on either side show that the
				// neighbouring characters are left alone.
				assertEquals(Normalizer.normalize(text, Normalizer.Form.NFC), decompose.getUnicodeComposeString(text));
			}
		}
		// None of these should change: a mark after a consonant or a digit, a character that is
		// already composed, and U+0302, which is not in MARKS.
		String untouched = "nh\u0301 \u1eaf a\u0302 1\u0300 b a";
		assertEquals(untouched, decompose.getUnicodeComposeString(untouched));
	}

	@Test
	public void getinfoValueIsNullWhenATagIsMissing() {
		getinfo get = new getinfo();
		// Only the first matching pair of tags is read, and other tags are skipped.
		assertEquals("5", get.value("quota", "<info>x</info><quota>5</quota><quota>6</quota>"));
		assertNull(get.value("quota", "<quota>5"));
		assertNull(get.value("quota", "5</quota>"));
		assertNull(get.value("quota", null));
	}

	@Test
	public void urlencodeEscapesOnlyItsOwnList() {
		urlencode encoder = new urlencode();
		assertEquals("%20%2B%3D%3A%2F%3F%26%2D%23%3C%3E%7E%0D%0A", encoder.encode(" +=:/?&-#<>~\r\n"));
		// "%", ".", "_" and non-ASCII letters are not in the list, so they pass through unescaped.
		assertEquals("a%b.\u00e9_", encoder.encode("a%b.\u00e9_"));
		assertNull(encoder.encode(null));
	}

	@Test
	public void preferencesAreSavedAndLoadedThroughTheRecordStore() throws Exception {
		Phone.fresh();
		Preferences saved = new Preferences("rules");
		// "|" inside a value must come back unchanged after the round trip through the record
		// store.
		saved.put("k", "a|b|");
		saved.put("empty", null);
		saved.save();
		// A second object with the same name has to load what the first one saved, so this checks
		// the record store itself rather than memory.
		Preferences loaded = new Preferences("rules");
		assertEquals("a|b|", loaded.get("k"));
		// A null stored value is read back as the empty string, while a key that was never saved
		// gives null.
		assertEquals("", loaded.get("empty"));
		assertNull(loaded.get("other"));
	}

	@Test
	public void setmaxFollowsServiceAndPaid() throws Exception {
		TinhTeSMS app = Phone.fresh();
		// These are the free maxima for services 1 to 8. Services 5 and 6 are written as a round
		// figure less 4, the length of the account name "user" set here; when money is "1" every
		// service gives 160.
		int[] free = {100, 138, 130, 140, 160 - 4, 125 - 4, 160, 143};
		app.TinhTeSMSacc = "user";
		for (int s = 1; s <= 8; s++) {
			app.service = "" + s;
			app.money = "0";
			app.setmax();
			assertEquals("service " + s, free[s - 1], app.max);
			app.money = "1";
			app.setmax();
			assertEquals(160, app.max);
		}
	}

	@Test
	public void saveNumberMovesTheNumberToTheFront() throws Exception {
		TinhTeSMS app = Phone.fresh();
		for (int i = 0; i < 11; i++) {
			// This saves 0900000010 up to 0900000020, eleven numbers, one more than p1 to p10 can
			// hold, so the oldest one, 10, is dropped.
			app.saveNumber("09000000" + (10 + i));
		}
		// Saving 15 again moves it to p1, and the numbers that were newer than it each shift down
		// one place. The numbers older than it keep their places, so 11 remains in p10.
		app.saveNumber("0900000015");
		assertEquals(Arrays.asList("0900000015", "0900000020", "0900000019", "0900000018", "0900000017",
				"0900000016", "0900000014", "0900000013", "0900000012", "0900000011"),
				Arrays.asList(app.p1, app.p2, app.p3, app.p4, app.p5, app.p6, app.p7, app.p8, app.p9, app.p10));
		assertEquals("0900000011", app.mPreferences.get("p10"));
	}

	@Test
	public void accountListIsRebuiltAfterDeleteAndEdit() throws Exception {
		TinhTeSMS app = Phone.fresh();
		Phone.addAccount("SMS.VN", "a", "pa");
		Phone.add("b", "pb");
		String longName = "c23456789012345678901234567";
		Phone.add(longName, "pc");
		app.acc.setSelectedIndex(1, true);
		Phone.command(app.deleteCmd);
		// After b is deleted, the names and the passwords are both rebuilt as "/"-terminated lists
		// without it, and the per-account quotas in r6 shrink to two.
		assertEquals("a/" + longName + "/", app.lac.get("svn"));
		assertEquals("pa/pc/", app.lac.get("svnp"));
		assertEquals("0/0/", app.slast.get("r6"));
		app.acc.setSelectedIndex(1, true);
		Phone.command(app.editCmd);
		assertEquals(longName, app.input.getString());
		app.input.setString("d");
		app.acode.setString("pd");
		Phone.command(app.saveCmd);
		assertEquals("a/d/", app.lac.get("svn"));
		assertEquals("pa/pd/", app.lac.get("svnp"));
		assertEquals(2, app.acc.size());
		assertEquals("d", app.acc.getString(1));
	}

	@Test
	public void newHourRefillsOnlyDailyInfo() throws Exception {
		TinhTeSMS app = Phone.fresh();
		Phone.addAccount("DailyInfo", "0988111222", "daily123");
		Phone.command(app.BackMenu);
		Phone.addAccount("VinaPhone", "0912345678", "vina123");
		String now = app.now();
		// The hour becomes "00", or "01" if it is already "00", so the last use falls in another
		// hour.
		app = Phone.restartAfterUse("0912345678", "1", (now.startsWith("00") ? "01" : "00") + now.substring(2));
		assertEquals("5/", app.slast.get("r3"));
		assertEquals("0/", app.slast.get("r1"));
		assertSame(app.menu, Phone.screen());
		// The main menu entry shows the last account with its quota in brackets.
		assertEquals("0912345678[0]", app.menu.getString(0));
	}

	/**
	 * A server that gives each request the next of these replies, with its length, in two parts a
	 * moment apart; a number alone is an HTTP error.
	 */
	private static String serve(String... replies) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The counter lives in an array because the handler lambda can only capture effectively
		// final variables.
		int[] next = {0};
		server.createContext("/", ex -> {
			// Once the list runs out, the last reply is served again for every further request.
			String reply = replies[Math.min(next[0]++, replies.length - 1)];
			boolean error = reply.matches("\\d+");
			byte[] body = error ? new byte[0] : reply.getBytes("UTF-8");
			// A length of -1 tells HttpServer that an error reply has no body.
			ex.sendResponseHeaders(error ? Integer.parseInt(reply) : 200, error ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				// The body goes out in two halves 200 ms apart, so the app's reader has to handle
				// a reply that arrives in pieces.
				out.write(body, 0, body.length / 2);
				out.flush();
				Thread.sleep(200);
				out.write(body, body.length / 2, body.length - body.length / 2);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@Test
	public void fetcherShowsEachKindOfReply() throws Exception {
		TinhTeSMS app = Phone.fresh();
		Phone.openAccount("GenQ", "0933555666", "genq123");
		app.getgsms(serve("<quota>7</quota>"), "&com=check");
		assertEquals("\nBa\u0323n c\u00f3 7 tin nh\u0103\u0301nError: Error reading from server!", Phone.form("K\u00ea\u0301t qua\u0309:"));
		assertEquals("7 sms", app.remain.getText());
		Phone.command(app.backCmd);
		app.getgsms(serve("<listserver>L</listserver><help>H</help>"), "&com=update");
		assertEquals("L", Phone.form("K\u00ea\u0301t qua\u0309:"));
		Phone.command(app.backCmd);
		app.getgsms(serve("<quota></quota><help>H</help>"), "&com=help");
		assertEquals("H", Phone.form("K\u00ea\u0301t qua\u0309:"));
		Phone.command(app.backCmd);
		// A reply with no quota tag ends on the error form.
		app.getgsms(serve("<info>x</info>"), "&com=check");
		Phone.form("L\u00f4\u0303i:");
		Phone.command(app.backCmd);
		app.getgsms(serve("500"), "&com=check");
		assertTrue(Phone.form("Error:").startsWith("Error: 500"));
		// The failed check with status 500 leaves the quota of 7 saved from the first reply in
		// place.
		assertEquals("7/", app.slast.get("r8"));
	}

	@Test
	public void captchaThatIsNotAnImageStillAsksForTheCode() throws Exception {
		TinhTeSMS app = Phone.fresh();
		Phone.openAccount("Viettel", "0987654321", "viettel123");
		// The first reply asks for a captcha; the second, served to the image request, is plain
		// text. The app still shows the Captcha form, keeps the cookie, and leaves im null.
		app.server = serve("<quota>4</quota><captcha>true</captcha><cookies>c1</cookies>", "not an image");
		app.getgsms(app.server, "&com=send");
		Phone.form("Captcha");
		assertEquals("c1", app.cookie);
		assertNull(app.im);
	}
}
