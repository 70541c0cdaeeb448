import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts FtpMid headless in MicroEmulator, the way the README starts it, and drives it as a user does. */
public class MidletDriver {
	/** The phone's memory root "0:/" of the Siemens stand-in (user.home is target/home in the tests). */
	public static final File PHONE = new File(System.getProperty("user.home"), ".microemulator/filesystem/0:");
	/**
	 * The "file" RMS keeps its "suite-" files here between starts.
	 */
	public static final File RMS = new File(System.getProperty("user.home"), ".microemulator");

	public FtpMid mid;

	/** Starts the MIDlet; rms is "memory" (fresh) or "file" (kept in RMS between starts). */
	public FtpMid start(String rms) {
		// Each start replaces mid with the MIDlet just launched.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", rms, "--device", "org/microemu/device/default/siemens.xml",
				"--impl", "com.siemens.mp.io.file.SiemensFileSystem", "FtpMid"});
		mid = (FtpMid) MIDletBridge.getCurrentMIDlet();
		return mid;
	}

	public static void cleanPhone() throws Exception {
		delete(PHONE.toPath());
		PHONE.mkdirs();
	}

	public static void delete(Path path) throws Exception {
		if (!Files.exists(path)) return;
		try (Stream<Path> walk = Files.walk(path)) {
			// Reverse order deletes children before their folders, since a non-empty folder cannot
			// be deleted.
			walk.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
		}
	}

	/** An FTP server on 127.0.0.1 with user "user", password "secret", home folder home. */
	public static FtpServer ftpServer(File home, int port) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("user");
		user.setPassword("secret");
		user.setHomeDirectory(home.getAbsolutePath());
		List<Authority> authorities = new ArrayList<Authority>();
		// Without write permission, uploads, renames, new folders and deletions would be refused.
		authorities.add(new WritePermission());
		user.setAuthorities(authorities);
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	public FtpCanvas canvas() {
		// The driver reads private fields by name, so renaming them in the program breaks these
		// helpers.
		return (FtpCanvas) field(mid, "mainMenu");
	}

	public BrowserController controller() {
		return (BrowserController) field(mid, "controller");
	}

	public FileListView panel(int i) {
		return ((FileListView[]) field(mid, "slots"))[i];
	}

	public int active() {
		return ((PanelSwitcher) field(mid, "panelSwitcher")).activeIndex;
	}

	public Displayable current() {
		return Display.getDisplay(mid).getCurrent();
	}

	/** Names listed in panel i, the current folder first. */
	public List<String> names(int i) {
		List<String> names = new ArrayList<String>();
		FileEntry[] entries = panel(i).entries;
		if (entries != null) for (FileEntry e : entries) names.add(e.name);
		return names;
	}

	public FileEntry entry(int i, String name) {
		for (FileEntry e : panel(i).entries) if (e.name.equals(name)) return e;
		throw new AssertionError(name + " not in " + names(i));
	}

	/** Moves the selection of the active panel onto name, with DOWN presses. */
	public void select(String name) {
		FileListView panel = panel(active());
		// The loop is bounded by the list length, so it stops even if name is never reached;
		// selection is compared by identity.
		for (int n = 0; n < panel.entries.length && panel.getSelectedEntry() != entry(active(), name); ++n) {
			canvas().keyPressed(-60);
		}
	}

	/** Marks name in the active panel with FIRE. */
	public void mark(String name) {
		select(name);
		canvas().keyPressed(-26);
	}

	/** Answers the text box that a task waits on. */
	public void answerText(String text) {
		await(() -> current() == mid.textBox);
		mid.textBox.setString(text);
		mid.commandAction(mid.okCommand, mid.textBox);
	}

	public void confirm(boolean ok) {
		await(() -> current() == mid.confirmAlert);
		mid.commandAction(ok ? mid.okCommand : mid.cancelCommand, mid.confirmAlert);
	}

	public String error() {
		// The alert may not exist before the first error.
		return mid.errorAlert == null ? null : mid.errorAlert.getString();
	}

	public void awaitError() {
		await(() -> error() != null);
	}

	/** Waits until panel i lists name and the job has ended. */
	public void awaitListed(int i, String name) {
		// The list appears before the job ends, so this also waits for idle.
		await(() -> names(i).contains(name));
		idle();
	}

	/** Waits until no job runs. */
	public void idle() {
		Object scheduler = field(controller(), "scheduler");
		await(() -> !(Boolean) field(scheduler, "busy"));
	}

	public static void await(Callable<Boolean> condition) {
		// Polls every 20 ms for up to 15 s. Runtime exceptions pass through as they are; checked
		// ones become assertion errors.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
				Thread.sleep(20);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static Object field(Object target, String name) {
		try {
			// Only fields declared on the object's own class are found, not inherited ones.
			Field f = target.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
