import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MIDletEntry;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import static org.junit.Assert.assertTrue;

/** Test helper: TinhTeSMS under MicroEmulator's Headless, and the gateway stand-in from stubs/. */
class Phone {
	static TinhTeSMS app;
	static final List<Integer> vibrations = new Vector<>();
	static final List<String> gatewayOutput = new Vector<>();
	private static String gateway;

	/** A new start of the MIDlet on an empty record store. */
	static TinhTeSMS fresh() throws Exception {
		if (app == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "TinhTeSMS"});
			Launcher.addMIDletEntry(new MIDletEntry("TinhTeSMS", TinhTeSMS.class));
			Device device = DeviceFactory.getDevice();
			DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
					new Class<?>[] {Device.class}, (proxy, method, args) -> {
						if (method.getName().equals("vibrate")) {
							vibrations.add((Integer) args[0]);
						}
						return method.invoke(device, args);
					}));
			app = (TinhTeSMS) MIDletBridge.getCurrentMIDlet();
		}
		idle();
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			RecordStore.deleteRecordStore(stores[i]);
		}
		return restart();
	}

	/** Exit, then start TinhTeSMS again from the emulator's launcher. */
	static TinhTeSMS restart() throws Exception {
		TinhTeSMS old = app;
		if (!(MIDletBridge.getCurrentMIDlet() instanceof Launcher)) {
			old.commandAction(old.exitCmd, screen());
		}
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		Launcher launcher = (Launcher) MIDletBridge.getCurrentMIDlet();
		Display launcherDisplay = Display.getDisplay(launcher);
		waitFor(() -> launcherDisplay.getCurrent() instanceof javax.microedition.lcdui.List);
		launcher.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, launcherDisplay.getCurrent());
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof TinhTeSMS && MIDletBridge.getCurrentMIDlet() != old);
		app = (TinhTeSMS) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> app.display != null && app.display.getCurrent() != null);
		return app;
	}

	/** What the phone shows, once the screen changes asked for so far are done. */
	static Displayable screen() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		app.display.callSerially(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return app.display.getCurrent();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until no request thread of the app (FetcherGSMS, FetcherCaptcha) is running. */
	static void idle() throws InterruptedException {
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(
				stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith("Fetcher"))));
	}

	/** Waits for a form with this title, and for the request that shows it to end; gives its text. */
	static String form(String title) throws InterruptedException {
		waitFor(() -> {
			Displayable d = app.display.getCurrent();
			return d instanceof Form && title.equals(d.getTitle());
		});
		idle();
		Form f = (Form) app.display.getCurrent();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < f.size(); i++) {
			if (f.get(i) instanceof StringItem) {
				text.append(((StringItem) f.get(i)).getText());
			}
		}
		return text.toString();
	}

	/** The commands that a screen holds. */
	static List<?> commands(Displayable screen) throws Exception {
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		return (List<?>) getCommands.invoke(screen);
	}

	static void command(javax.microedition.lcdui.Command c) throws InterruptedException {
		app.commandAction(c, screen());
	}

	static void select(int index) throws InterruptedException {
		javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) screen();
		list.setSelectedIndex(index, true);
		app.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
	}

	/** The gateway stand-in from stubs/, started once on a free localhost port. */
	static String gateway() throws Exception {
		if (gateway == null) {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"-Djava.awt.headless=true", "stubs/GatewayStub.java", "0").redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String first = out.readLine();
			assertTrue(first, first != null && first.contains("listening on "));
			gateway = first.substring(first.indexOf("http"));
			Thread reader = new Thread(() -> out.lines().forEach(gatewayOutput::add));
			reader.setDaemon(true);
			reader.start();
		}
		return gateway;
	}

	/** Fresh start pointed at the stand-in: Option > Advanced > Server 1, Save; Server 1, Save. */
	static TinhTeSMS online() throws Exception {
		String url = gateway();
		fresh();
		command(app.optCmd);
		command(app.advancedCmd);
		app.sr1.setString(url);
		command(app.saveCmd);
		app.serverChoice.setSelectedIndex(0, true);
		command(app.saveCmd);
		return app;
	}

	/** From the main menu: a service's list, Add with this user and password, Save. */
	static void addAccount(String service, String user, String pass) throws InterruptedException {
		javax.microedition.lcdui.List menu = (javax.microedition.lcdui.List) screen();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getString(i).equals(service)) {
				select(i);
			}
		}
		add(user, pass);
	}

	/** From a service's account list: Add with this user and password, Save. */
	static void add(String user, String pass) throws InterruptedException {
		command(app.AddCmd);
		app.input.setString(user);
		app.acode.setString(pass);
		command(app.saveCmd);
	}

	/** From the main menu: a new account of a service, chosen: its SMS form. */
	static void openAccount(String service, String user, String pass) throws InterruptedException {
		addAccount(service, user, pass);
		select(0);
	}

	/** Restart after this account of this service was last used at this time. */
	static TinhTeSMS restartAfterUse(String account, String service, String time) throws Exception {
		app.ss.put("lastacc", account);
		app.ss.put("lastservice", service);
		app.ss.put("lastime", time);
		app.savePreferences(app.ss);
		return restart();
	}

	/** Waits for the line that the stand-in prints containing this text. */
	static String printed(String text) throws InterruptedException {
		waitFor(() -> gatewayOutput.stream().anyMatch(l -> l.contains(text)));
		return gatewayOutput.stream().filter(l -> l.contains(text)).reduce((a, b) -> b).get();
	}
}
