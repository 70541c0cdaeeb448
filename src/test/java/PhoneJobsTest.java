/*
 * Drives the phone panel of the MIDlet in headless MicroEmulator, over a phone root holding a
 * music folder and readme.txt. It checks the empty start, the list of roots, moving between
 * folders, properties, rename, create folder, delete, and copies between two phone panels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The phone panel's jobs, through the Siemens FileConnection stand-in on target/home. */
public class PhoneJobsTest {
	private final MidletDriver d = new MidletDriver();
	private FtpMid mid;

	@Before
	public void setUp() throws Exception {
		MidletDriver.cleanPhone();
		new File(MidletDriver.PHONE, "music").mkdir();
		Files.write(new File(MidletDriver.PHONE, "readme.txt").toPath(), "hello".getBytes());
		// Memory RMS gives each start the default settings.
		mid = d.start("memory");
	}

	private void openPhone() {
		mid.onMenu(0, mid.mainMenuId);
		d.awaitListed(d.active(), "0:/");
	}

	@Test
	public void startShowsBothPanelsEmptyAndTheMenuOnTheLeftSoftKey() {
		// Both panels start with no list and the disconnected title.
		assertNull(d.panel(0).entries);
		assertNull(d.panel(1).entries);
		assertEquals("Нет соед.", d.panel(0).title);
		d.canvas().keyPressed(-1);
		// The left soft key, -1, turns the canvas menu active.
		assertTrue((Boolean) MidletDriver.field(MidletDriver.field(d.canvas(), "menu"), "active"));
	}

	@Test
	public void phoneListsTheRoots() {
		openPhone();
		// At the roots the current-folder entry is empty, followed by the root 0:/.
		assertEquals(Arrays.asList("", "0:/"), d.names(0));
		assertEquals("Локальное", d.panel(0).title);
	}

	@Test
	public void fireOpensAFolderAndTheBackKeyGoesUpToTheRoots() {
		openPhone();
		d.select("0:/");
		d.canvas().keyPressed(-26);
		d.awaitListed(0, "readme.txt");
		assertEquals("/0:/", d.names(0).get(0));
		d.select("music/");
		d.canvas().keyPressed(-26);
		// music is empty, so its list holds only the current folder.
		d.await(() -> d.names(0).equals(Arrays.asList("/0:/music/")));
		d.idle();
		// The back key goes up one level, to 0:/.
		d.canvas().keyPressed(PlatformDetector.softKeyBack);
		d.awaitListed(0, "readme.txt");
		// Main menu item 6 goes up again, to the list of roots.
		mid.onMenu(6, mid.mainMenuId);
		d.await(() -> d.names(0).equals(Arrays.asList("", "0:/")));
		d.idle();
		d.controller().connect(0, "..", false); // "Назад.." at the roots stays there
		assertEquals(Arrays.asList("", "0:/"), d.names(0));
	}

	private void openRoot() {
		openPhone();
		mid.openEntry("0:/", d.panel(0));
		d.awaitListed(0, "readme.txt");
	}

	@Test
	public void propertiesShowSizeDateAndRights() {
		openRoot();
		d.select("readme.txt");
		mid.onMenu(4, mid.mainMenuId);
		String text = mid.infoText.getText();
		assertTrue(text, text.contains("Размер: 5"));
		assertTrue(text, text.contains("Права: ЧтениеЗапись"));
		// The date is shown as java.util.Date prints the file's modification time.
		assertTrue(text, text.contains(new java.util.Date(new File(MidletDriver.PHONE, "readme.txt").lastModified()).toString()));
	}

	@Test
	public void renameCreateFolderAndDeleteOnThePhone() {
		openPhone();
		mid.onMenu(3, mid.fileMenuId); // among the roots no folder is made, and the next job still runs
		d.answerText("docs");
		d.idle();
		openRoot();
		d.select("readme.txt");
		mid.onMenu(2, mid.fileMenuId);
		d.answerText("notes.txt");
		d.awaitListed(0, "notes.txt");
		assertTrue(new File(MidletDriver.PHONE, "notes.txt").exists());

		mid.onMenu(3, mid.fileMenuId);
		d.answerText("docs");
		d.awaitListed(0, "docs/");
		assertTrue(new File(MidletDriver.PHONE, "docs").isDirectory());

		d.mark("notes.txt");
		mid.onMenu(4, mid.fileMenuId);
		// Declining the confirm keeps the file.
		d.confirm(false);
		d.idle();
		assertTrue(new File(MidletDriver.PHONE, "notes.txt").exists());
		mid.onMenu(4, mid.fileMenuId);
		d.confirm(true);
		d.await(() -> !d.names(0).contains("notes.txt"));
		assertFalse(new File(MidletDriver.PHONE, "notes.txt").exists());
	}

	@Test
	public void copyAndPasteOnThePhoneAndLeftRightKeepEachPanel() throws Exception {
		// Panel 0 stays at the root while panel 1 is opened into music. Item 3 then copies the
		// marked readme.txt from the active panel 0 into music.
		openRoot();
		d.canvas().keyPressed(-62);
		assertEquals(1, d.active());
		assertNull(d.panel(1).entries);
		openPhone();
		mid.openEntry("0:/", d.panel(1));
		d.awaitListed(1, "readme.txt");
		mid.openEntry("music/", d.panel(1));
		d.await(() -> d.names(1).size() == 1);
		d.idle();
		d.canvas().keyPressed(-61);
		assertEquals(0, d.active());
		d.mark("readme.txt");
		mid.onMenu(3, mid.mainMenuId);
		d.awaitListed(1, "readme.txt");
		assertEquals("hello", new String(Files.readAllBytes(new File(MidletDriver.PHONE, "music/readme.txt").toPath())));
		// Panel 0 is still at the root after the copy.
		assertTrue(d.names(0).contains("music/"));
	}
}
