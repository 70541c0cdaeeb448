/*
 * Drives the server panel through the MIDlet against a local Apache FtpServer with one user. It
 * covers connecting, errors, refresh, disconnect, copies in both directions, replace confirmation,
 * cancelling, rename, create folder, delete, properties, settings and exit. Each test gets a fresh
 * server home holding a.txt, a phone root holding photo.jpg, a free port and memory RMS.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The server panel's jobs and the copies between phone and server, against Apache FtpServer on 127.0.0.1. */
public class FtpJobsTest {
	private static final File HOME = new File("target/ftp-home").getAbsoluteFile();

	private final MidletDriver d = new MidletDriver();
	private FtpMid mid;
	private FtpServer server;
	private int port;

	@Before
	public void setUp() throws Exception {
		MidletDriver.delete(HOME.toPath());
		HOME.mkdirs();
		Files.write(new File(HOME, "a.txt").toPath(), "server file".getBytes());
		MidletDriver.cleanPhone();
		Files.write(new File(MidletDriver.PHONE, "photo.jpg").toPath(), "phone file".getBytes());
		// Binds port 0 to learn a free port, then releases it for the server.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = MidletDriver.ftpServer(HOME, port);
		mid = d.start("memory");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** "Сервер.." in panel i, filled in and confirmed with OK. */
	private void connect(int i, String password) {
		// Presses -62 only when panel i is not already active, then fills the connect form.
		if (d.active() != i) d.canvas().keyPressed(-62);
		mid.onMenu(1, mid.mainMenuId);
		mid.addressField.setString("127.0.0.1");
		mid.userField.setString("user");
		mid.passwordField.setString(password);
		mid.portField.setString(String.valueOf(port));
		mid.commandAction(mid.okCommand, mid.connectForm);
	}

	/** Server in panel 0, the phone's 0:/ in panel 1; panel 0 active. */
	private void openBoth() {
		connect(0, "secret");
		d.awaitListed(0, "a.txt");
		d.canvas().keyPressed(-62);
		mid.onMenu(0, mid.mainMenuId);
		d.awaitListed(1, "0:/");
		mid.openEntry("0:/", d.panel(1));
		d.awaitListed(1, "photo.jpg");
		// Key -61 makes panel 0 active again.
		d.canvas().keyPressed(-61);
	}

	@Test
	public void serverListsTheHomeFolderAndKeepsTheConnectionSettings() {
		connect(0, "secret");
		d.awaitListed(0, "a.txt");
		// The first entry is the current folder, here the server root.
		assertEquals("/", d.names(0).get(0));
		assertEquals("127.0.0.1", d.panel(0).title);
		FtpSettings kept = d.controller().settings.site;
		assertEquals("127.0.0.1", kept.host);
		assertEquals(port, kept.port);
		// Passive mode is not on the form; it comes from the default program settings.
		assertTrue(kept.passive);
	}

	@Test
	public void aRefusedLoginOrAnUnknownHostIsShownWithItsMessage() {
		connect(0, "wrong");
		d.awaitError();
		// The refusal shows the server's reply, which starts with its 530 code.
		assertTrue(d.error(), d.error().startsWith("530"));
		// Clearing the alert text lets the next awaitError wait for a new message.
		mid.errorAlert.setString(null);
		mid.onMenu(1, mid.mainMenuId);
		mid.addressField.setString("no-such-host.invalid");
		mid.commandAction(mid.okCommand, mid.connectForm);
		d.awaitError();
		assertTrue(d.error(), d.error().contains("no-such-host.invalid"));
		mid.errorAlert.setString(null);
		mid.onMenu(1, mid.mainMenuId);
		// An empty host with port 0 also fails, and the panel is left with no list.
		mid.addressField.setString("");
		mid.portField.setString("0");
		mid.commandAction(mid.okCommand, mid.connectForm);
		d.awaitError();
		assertEquals(null, d.panel(0).entries);
	}

	@Test
	public void refreshListsTheServerAgain() throws Exception {
		connect(0, "secret");
		d.awaitListed(0, "a.txt");
		Files.write(new File(HOME, "new.txt").toPath(), "x".getBytes());
		// The new file appears only because refresh reads the server again.
		mid.onMenu(6, mid.fileMenuId);
		d.awaitListed(0, "new.txt");
	}

	@Test
	public void disconnectEmptiesThePanel() throws Exception {
		connect(0, "secret");
		d.awaitListed(0, "a.txt");
		mid.onMenu(2, mid.mainMenuId);
		d.await(() -> d.panel(0).entries == null);
		assertEquals("Нет соед.", d.panel(0).title);
	}

	@Test
	public void copyAndPasteFromPhoneToServer() throws Exception {
		openBoth();
		// Marks and copies on the phone panel, then pastes with the server panel active, so the
		// copy goes from phone to server.
		d.canvas().keyPressed(-62);
		d.mark("photo.jpg");
		mid.onMenu(0, mid.fileMenuId);
		d.canvas().keyPressed(-61);
		mid.onMenu(1, mid.fileMenuId);
		d.awaitListed(0, "photo.jpg");
		assertArrayEquals("phone file".getBytes(), Files.readAllBytes(new File(HOME, "photo.jpg").toPath()));
	}

	@Test
	public void anEmptyFileIsCopiedToo() throws Exception {
		Files.write(new File(HOME, "empty.txt").toPath(), new byte[0]);
		openBoth();
		d.mark("empty.txt");
		// Main menu item 3 copies the marked entries from active panel 0 into panel 1, here from
		// server to phone.
		mid.onMenu(3, mid.mainMenuId);
		d.awaitListed(1, "empty.txt");
		assertEquals(null, d.error());
	}

	@Test
	public void uploadCopiesFromServerToPhone() throws Exception {
		openBoth();
		d.mark("a.txt");
		mid.onMenu(3, mid.mainMenuId);
		d.awaitListed(1, "a.txt");
		assertArrayEquals("server file".getBytes(), Files.readAllBytes(new File(MidletDriver.PHONE, "a.txt").toPath()));
	}

	@Test
	public void aNameThatIsThereIsReplacedOnlyWhenConfirmed() throws Exception {
		Files.write(new File(MidletDriver.PHONE, "a.txt").toPath(), "old".getBytes());
		openBoth();
		d.mark("a.txt");
		mid.onMenu(3, mid.mainMenuId);
		// Declining leaves the old phone file untouched.
		d.confirm(false);
		d.idle();
		assertArrayEquals("old".getBytes(), Files.readAllBytes(new File(MidletDriver.PHONE, "a.txt").toPath()));
		mid.onMenu(3, mid.mainMenuId);
		// With confirmation, the server's content replaces the old file.
		d.confirm(true);
		d.await(() -> Arrays.equals("server file".getBytes(), Files.readAllBytes(new File(MidletDriver.PHONE, "a.txt").toPath())));
	}

	@Test
	public void cancellingTheProgressStopsTheCopy() throws Exception {
		// Four megabytes keep the copy running long enough to cancel it midway.
		byte[] big = new byte[4 * 1024 * 1024];
		Files.write(new File(HOME, "big.bin").toPath(), big);
		openBoth();
		mid.onMenu(6, mid.fileMenuId);
		d.awaitListed(0, "big.bin");
		d.mark("big.bin");
		mid.onMenu(3, mid.mainMenuId);
		File copy = new File(MidletDriver.PHONE, "big.bin");
		d.await(() -> copy.length() > 0);
		// After the progress popup closes, the file must stop growing and no error may be shown.
		d.canvas().keyPressed(-4);
		d.await(() -> !d.canvas().popup.visible);
		Thread.sleep(300);
		long length = copy.length();
		assertTrue(length < big.length);
		Thread.sleep(300);
		assertEquals(length, copy.length());
		assertEquals(null, d.error());
	}

	@Test
	public void renameOnTheServer() throws Exception {
		connect(0, "secret");
		d.awaitListed(0, "a.txt");
		d.select("a.txt");
		mid.onMenu(2, mid.fileMenuId);
		d.answerText("b.txt");
		// The answered name renames the file on the server itself.
		d.awaitListed(0, "b.txt");
		assertTrue(new File(HOME, "b.txt").exists());
		assertFalse(new File(HOME, "a.txt").exists());
	}

	@Test
	public void createFolderOnTheServer() throws Exception {
		connect(0, "secret");
		d.awaitListed(0, "a.txt");
		mid.onMenu(3, mid.fileMenuId);
		d.answerText("docs");
		d.awaitListed(0, "docs");
		assertTrue(new File(HOME, "docs").isDirectory());
	}

	@Test
	public void deleteMarkedAndDeleteCurrentAskFirst() throws Exception {
		new File(HOME, "old").mkdir();
		mid.onMenu(5, mid.fileMenuId); // nothing is selected yet
		connect(0, "secret");
		d.awaitListed(0, "a.txt");
		d.mark("a.txt");
		mid.onMenu(4, mid.fileMenuId);
		d.confirm(true);
		// Deleting marked entries and deleting the selected entry each ask first, then remove the
		// file or folder on the server.
		d.await(() -> !d.names(0).contains("a.txt"));
		assertFalse(new File(HOME, "a.txt").exists());
		d.select("old");
		mid.onMenu(5, mid.fileMenuId);
		d.confirm(true);
		d.await(() -> !d.names(0).contains("old"));
		assertFalse(new File(HOME, "old").exists());
	}

	@Test
	public void propertiesShowWhatTheListingTells() {
		connect(0, "secret");
		d.awaitListed(0, "a.txt");
		d.select("a.txt");
		mid.onMenu(4, mid.mainMenuId);
		String text = mid.infoText.getText();
		assertTrue(text, text.contains("Размер: 11"));
		// Rights are shown as the listing gives them, and the date line is not empty.
		assertTrue(text, text.contains("Права: rw-------"));
		assertFalse(text, text.contains("Дата: \n"));
	}

	@Test
	public void settingsApplyToAnOpenServerPanel() {
		connect(0, "secret");
		d.awaitListed(0, "a.txt");
		mid.onMenu(0, mid.programMenuId);
		mid.passiveGroup.setSelectedIndex(0, false);
		mid.cacheSizeField.setString("4");
		mid.commandAction(mid.okCommand, mid.settingsForm);
		// Reads the panel's client by reflection to see that passive mode was switched off on the
		// open connection.
		assertFalse(((FtpClient) MidletDriver.field(d.controller().slots[0], "client")).passiveMode);
		mid.onMenu(0, mid.programMenuId);
		mid.passiveGroup.setSelectedIndex(0, true);
		mid.commandAction(mid.okCommand, mid.settingsForm);
		// With passive mode back on, creating a folder still works over the same connection.
		mid.onMenu(3, mid.fileMenuId);
		d.answerText("docs");
		d.awaitListed(0, "docs");
	}

	@Test
	public void exitClosesBothPanelsAndEndsTheProgram() {
		openBoth();
		BrowserController controller = d.controller();
		mid.onMenu(8, mid.mainMenuId);
		// Exit empties both slots and ends the MIDlet, and the server then counts no open
		// connection.
		assertEquals(null, controller.slots[0]);
		assertEquals(null, controller.slots[1]);
		assertTrue(MIDletBridge.getCurrentMIDlet() != mid);
		d.await(() -> ((DefaultFtpServer) server).getServerContext().getFtpStatistics().getCurrentConnectionNumber() == 0);
	}
}
