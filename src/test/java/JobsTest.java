import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class JobsTest {
	@Test
	public void startShowsMainMenu() throws Exception {
		TinhTeSMS app = Phone.fresh();
		List menu = (List) Phone.screen();
		assertEquals("TinhTeSMS", menu.getTitle());
		// The order matters, because other tests pick services by index; for example,
		// Phone.select(2) below opens MobiFone.
		String[] services = {"Viettel", "VinaPhone", "MobiFone", "DailyInfo", "LoveForHT", "AloFun", "SMS.VN", "GenQ"};
		assertEquals(services.length, menu.size());
		for (int i = 0; i < services.length; i++) {
			assertEquals(services[i], menu.getString(i));
		}
	}

	@Test
	public void accountsAreKeptAcrossRestarts() throws Exception {
		TinhTeSMS app = Phone.fresh();
		Phone.addAccount("MobiFone", "0903123456", "mobi123");
		List accounts = (List) Phone.screen();
		assertEquals("MobiFone", accounts.getTitle());
		assertEquals("0903123456", accounts.getString(0));
		// This is a second Add on the same list, expected to end on an Alert; the size check after
		// the restart shows that it was not stored.
		Phone.command(app.AddCmd);
		app.input.setString("0903000000");
		Phone.command(app.saveCmd);
		assertTrue(Phone.screen() instanceof Alert);
		// restart exits the app and launches it again from the emulator's launcher, so only what
		// was written to the record store survives.
		app = Phone.restart();
		Phone.select(2);
		accounts = (List) Phone.screen();
		assertEquals(1, accounts.size());
		assertEquals("0903123456", accounts.getString(0));
	}

	@Test
	public void choosingAnAccountOpensTheSmsForm() throws Exception {
		TinhTeSMS app = Phone.fresh();
		Phone.openAccount("VinaPhone", "0912345678", "vina123");
		assertEquals("VinaPhone: 0912345678", Phone.screen().getTitle());
		// 100 is VinaPhone's free maximum, the same figure RulesTest expects from setmax for
		// service 1.
		assertEquals("SMS(100):", app.acode.getLabel());
		assertEquals("0 sms", app.remain.getText());
		assertEquals("00:00", app.statusLabel.getText());
	}

	@Test
	public void sendShowsQuotaAndKeepsMessageAndNumber() throws Exception {
		TinhTeSMS app = Phone.online();
		Phone.openAccount("VinaPhone", "0912345678", "vina123");
		app.input.setString("0909111222");
		app.acode.setString("hello & good-bye");
		Phone.command(app.sendCmd);
		// The title is matched in its decomposed spelling, code point for code point, because
		// Phone.form uses equals.
		String result = Phone.form("K\u00ea\u0301t qua\u0309:");
		assertTrue(result, result.contains("9 tin nh\u1eafn") && result.contains("Sent to 0909111222"));
		assertTrue(Phone.printed("to=0909111222").endsWith("text=hello & good-bye"));
		assertEquals("9 sms", app.remain.getText());
		// The per-service quota record is kept under "r" plus the service number, with a trailing
		// "/".
		assertEquals("9/", app.slast.get("r1"));
		assertEquals("hello & good-bye", app.ss.get("sms"));
		assertEquals("0909111222", app.mPreferences.get("p1"));
		Phone.command(app.backCmd);
		app.input.setString("");
		// With an empty recipient, Send is expected to show app.usn instead of posting anything.
		Phone.command(app.sendCmd);
		assertSame(app.usn, Phone.screen());
	}

	@Test
	public void checkShowsAndSavesQuota() throws Exception {
		TinhTeSMS app = Phone.online();
		Phone.openAccount("MobiFone", "0903123456", "mobi123");
		Phone.command(app.checkCmd);
		String result = Phone.form("K\u00ea\u0301t qua\u0309:");
		assertTrue(result, result.contains("5 tin nh\u1eafn") && result.contains("5 free sms left"));
		assertEquals("5/", app.slast.get("r2"));
		// The check time is stored as "HH:mm dd-MM-yyyy/"; later tests rewrite its hour and day
		// fields by position.
		assertTrue(app.slast.get("t2").matches("\\d\\d:\\d\\d \\d\\d-\\d\\d-\\d{4}/"));
		assertEquals("0903123456", app.ss.get("lastacc"));
	}

	@Test
	public void captchaIsShownAndItsCodeCompletesTheSend() throws Exception {
		TinhTeSMS app = Phone.online();
		Phone.openAccount("Viettel", "0987654321", "viettel123");
		app.input.setString("0909333444");
		app.acode.setString("via viettel");
		Phone.command(app.sendCmd);
		Phone.form("Captcha");
		assertNotNull(app.im);
		String[] issued = Phone.printed("captcha " + app.cookie).split(" ");
		app.captcha.setString(issued[2]);
		Phone.command(app.sendCaptchaCmd);
		String result = Phone.form("K\u00ea\u0301t qua\u0309:");
		assertTrue(result, result.contains("Sent to 0909333444"));
		Phone.printed("to=0909333444");
	}

	@Test
	public void wrongPasswordAndUnreachableServerShowErrors() throws Exception {
		TinhTeSMS app = Phone.online();
		Phone.openAccount("GenQ", "0933555666", "wrong");
		Phone.command(app.checkCmd);
		assertEquals("Kh\u00f4ng th\u00ea\u0309 l\u00e2\u0301y k\u00ea\u0301t qua\u0309!", Phone.form("L\u00f4\u0303i:"));
		Phone.command(app.backCmd);
		app.server = "http://localhost:1/";
		Phone.command(app.checkCmd);
		assertTrue(Phone.form("Result").startsWith("Error: MagicSMS can't connect to server http://localhost:1/"));
	}

	@Test
	public void usedNumberGoesIntoRecipient() throws Exception {
		TinhTeSMS app = Phone.fresh();
		Phone.openAccount("VinaPhone", "0912345678", "vina123");
		app.saveNumber("0909555666");
		Phone.command(app.numbersCmd);
		Phone.select(0);
		assertSame(app.inputForm, Phone.screen());
		assertEquals("0909555666", app.input.getString());
	}

	@Test
	public void lastSmsIsUsedCutToMaximum() throws Exception {
		TinhTeSMS app = Phone.fresh();
		Phone.openAccount("Viettel", "0987654321", "viettel123");
		String longText = "0123456789".repeat(15);
		app.acode.setString(longText);
		// Leaving the form is expected to keep the typed text as the last SMS even though it was
		// never sent.
		Phone.command(app.backCmd);
		Phone.command(app.BackMenu);
		Phone.openAccount("VinaPhone", "0912345678", "vina123");
		Phone.command(app.lastSmsCmd);
		assertEquals(longText, Phone.form("Last SMS:"));
		Phone.command(app.useLastCmd);
		assertSame(app.inputForm, Phone.screen());
		// The text is cut to VinaPhone's maximum of 100, keeping its start.
		assertTrue(app.acode.getString().length() <= 100);
		assertTrue(longText.startsWith(app.acode.getString()));
	}

	@Test
	public void clearFieldEmptiesMessage() throws Exception {
		TinhTeSMS app = Phone.fresh();
		Phone.openAccount("VinaPhone", "0912345678", "vina123");
		app.acode.setString("abc");
		Phone.command(app.clearCmd);
		assertEquals("", app.acode.getString());
		assertEquals("SMS(0/100):", app.acode.getLabel());
	}

	@Test
	public void paidSwitchesMaximum() throws Exception {
		TinhTeSMS app = Phone.fresh();
		Phone.openAccount("MobiFone", "0903123456", "mobi123");
		Phone.command(app.paid);
		assertEquals(160, app.acode.getMaxSize());
		assertEquals("SMS(0/160):", app.acode.getLabel());
		Phone.command(app.paid);
		// Switching Paid off brings back MobiFone's free maximum of 138.
		assertEquals(138, app.acode.getMaxSize());
	}

	@Test
	public void counterFollowsTyping() throws Exception {
		TinhTeSMS app = Phone.fresh();
		Phone.openAccount("VinaPhone", "0912345678", "vina123");
		app.acode.setString("hello");
		// In MIDP, setString made by the application does not notify the ItemStateListener, so the
		// test calls itemStateChanged itself, as the phone would on typing.
		app.itemStateChanged(app.acode);
		assertEquals("SMS(5/100):", app.acode.getLabel());
	}

	@Test
	public void signatureIsSavedAndAddedToWhatIsSent() throws Exception {
		TinhTeSMS app = Phone.online();
		Phone.command(app.signCmd);
		app.input.setString("-- Tom");
		Phone.command(app.saveSignCmd);
		assertEquals("-- Tom", app.mPreferences.get("sign"));
		Phone.openAccount("LoveForHT", "0977333444", "love123");
		// 134 is six below a free maximum of 140, which matches the length of the saved signature
		// "-- Tom".
		assertEquals(134, app.acode.getMaxSize());
		app.input.setString("0909777888");
		app.acode.setString("hi");
		Phone.command(app.sendCmd);
		Phone.form("K\u00ea\u0301t qua\u0309:");
		// The signature is appended directly after the message, with nothing between them.
		assertTrue(Phone.printed("to=0909777888").endsWith("text=hi-- Tom"));
		Phone.command(app.backCmd);
		app.sigt.setSelectedIndex(2, true);
		app.itemStateChanged(app.sigt);
		Phone.command(app.insertCmd);
		assertEquals("hi-- Tom", app.acode.getString());
	}

	@Test
	public void chosenServerIsSavedAndUsed() throws Exception {
		TinhTeSMS app = Phone.fresh();
		assertEquals("https://server4.example/sms/", app.server);
		Phone.openAccount("VinaPhone", "0912345678", "vina123");
		Phone.command(app.serverCmd);
		app.serverChoice.setSelectedIndex(1, true);
		app.itemStateChanged(app.serverChoice);
		assertSame(app.inputForm, Phone.screen());
		assertEquals("https://server2.example/sms/", app.server);
		assertEquals("https://server2.example/sms/", app.luu.get("Server"));
	}

	@Test
	public void optionsAreSavedAndInForce() throws Exception {
		TinhTeSMS app = Phone.fresh();
		Phone.command(app.optCmd);
		app.languageChoice.setSelectedIndex(1, true);
		app.vib.setSelectedIndex(2, true);
		// dk allows several selections: entries 0 and 2 are switched on and entry 4 is switched
		// off.
		app.dk.setSelectedIndex(0, true);
		app.dk.setSelectedIndex(2, true);
		app.dk.setSelectedIndex(4, false);
		Phone.command(app.saveCmd);
		assertEquals("Option", app.optCmd.getLabel());
		assertEquals("1", app.luu.get("ntv"));
		assertEquals("2", app.luu.get("dur"));
		Phone.addAccount("VinaPhone", "0912345678", "");
		// Phone wraps the emulator's Device so that each vibrate duration is recorded; the last
		// one should be 500 ms with dur saved as "2".
		assertEquals(Integer.valueOf(500), Phone.vibrations.get(Phone.vibrations.size() - 1));
		app.acode.setString("0912345678");
		Phone.command(app.saveCmd);
		Phone.select(0);
		app.acode.setString("abc");
		app.itemStateChanged(app.acode);
		// With these options the counter appears on wRemain, Clear Field is not offered, and Back
		// from the SMS form leads straight to the main menu.
		assertEquals("SMS(3/100):", app.wRemain.getLabel());
		assertFalse(Phone.commands(app.inputForm).contains(app.clearCmd));
		Phone.command(app.backCmd);
		assertSame(app.menu, Phone.screen());
	}

	@Test
	public void advancedOptionsAreSavedAndInForce() throws Exception {
		TinhTeSMS app = Phone.fresh();
		Phone.command(app.optCmd);
		Phone.command(app.advancedCmd);
		// Unchecking this entry leaves 7 of the 8 services after the restart, and DailyInfo moves
		// from index 3 to 2.
		app.mn.setSelectedIndex(3, false);
		app.sr2.setString("http://localhost:9/");
		Phone.command(app.saveCmd);
		assertEquals("http://localhost:9/", app.serverChoice.getString(1));
		Phone.command(app.BackMenu);
		app = Phone.restart();
		List menu = (List) Phone.screen();
		assertEquals(7, menu.size());
		assertEquals("DailyInfo", menu.getString(2));
		assertEquals("http://localhost:9/", app.s2);
	}

	@Test
	public void aboutShowsImageServerListAndGuide() throws Exception {
		TinhTeSMS app = Phone.online();
		Phone.command(app.aboutCmd);
		Phone.form("About");
		assertNotNull(((javax.microedition.lcdui.ImageItem) app.inputForm.get(0)).getImage());
		Phone.command(app.update);
		assertEquals(Phone.gateway(), Phone.form("K\u00ea\u0301t qua\u0309:"));
		Phone.command(app.backCmd);
		Phone.form("About");
		Phone.command(app.help);
		assertTrue(Phone.form("K\u00ea\u0301t qua\u0309:").contains("Check Account"));
	}

	@Test
	public void newDayRefillsEveryServiceButAloFun() throws Exception {
		TinhTeSMS app = Phone.fresh();
		Phone.addAccount("VinaPhone", "0912345678", "vina123");
		Phone.command(app.BackMenu);
		Phone.addAccount("AloFun", "alouser", "alo123");
		String now = app.now();
		// The day field at positions 6 and 7 of the time is replaced with "01", or with "02" if
		// today is already the 1st, so the last use always falls on another day.
		app = Phone.restartAfterUse("0912345678", "1", now.substring(0, 6) + (now.startsWith("01", 6) ? "02" : "01") + now.substring(8));
		assertEquals("10/", app.slast.get("r1"));
		// AloFun's quota record stays "0/" after the new day, unlike VinaPhone's, which refills to
		// 10.
		assertEquals("0/", app.slast.get("r5"));
		assertEquals("VinaPhone: 0912345678", Phone.screen().getTitle());
	}

	@Test
	public void backReturnsAndExitEnds() throws Exception {
		TinhTeSMS app = Phone.fresh();
		Phone.openAccount("VinaPhone", "0912345678", "vina123");
		Phone.command(app.backCmd);
		assertSame(app.acc, Phone.screen());
		Phone.command(app.BackMenu);
		assertSame(app.menu, Phone.screen());
		Phone.command(app.exitCmd);
		// Exit is confirmed when the emulator's launcher becomes the current MIDlet again.
		Phone.waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() instanceof org.microemu.app.launcher.Launcher);
	}
}
