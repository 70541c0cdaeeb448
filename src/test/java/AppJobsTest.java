/*
 * Checks, on headless MicroEmulator with file RMS, that settings and the registration code survive
 * a restart. It also checks that a wrong code is refused and not stored, that the about screen
 * offers registration, and that a second job is refused while one waits for input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

/** Settings, registration, "О программе.." and the one-job-at-a-time rule, with RMS kept in files between starts. */
public class AppJobsTest {
	private final MidletDriver d = new MidletDriver();
	private FtpMid mid;

	@Before
	public void setUp() throws Exception {
		// Removes the stored suites so each test starts with no settings or registration records.
		File[] suites = MidletDriver.RMS.listFiles((dir, name) -> name.startsWith("suite-"));
		if (suites != null) for (File suite : suites) MidletDriver.delete(suite.toPath());
		MidletDriver.cleanPhone();
		mid = d.start("file");
	}

	@Test
	public void settingsAreStoredAndHoldAfterARestart() {
		mid.onMenu(0, mid.programMenuId);
		assertTrue(mid.passiveGroup.isSelected(0));
		assertEquals("anonymous", mid.anonLoginField.getString());
		mid.passiveGroup.setSelectedIndex(0, false);
		mid.anonLoginField.setString("me@phone");
		mid.cacheSizeField.setString("5");
		mid.commandAction(mid.okCommand, mid.settingsForm);
		String code = d.controller().code;

		// The second start reads the records the first one wrote, so the stored timestamp yields
		// the same code.
		mid = d.start("file");
		mid.onMenu(0, mid.programMenuId);
		assertFalse(mid.passiveGroup.isSelected(0));
		assertEquals("me@phone", mid.anonLoginField.getString());
		assertEquals("5", mid.cacheSizeField.getString());
		assertEquals(code, d.controller().code);
	}

	@Test
	public void aWrongRegistrationCodeIsRefusedAndNotStored() {
		BrowserController controller = d.controller();
		// Picks 1 or 2, whichever checkCode rejects.
		int wrong = controller.checkCode(1) ? 2 : 1;
		mid.onMenu(1, mid.programMenuId);
		d.await(() -> d.current() == mid.textBox);
		assertEquals(controller.code, mid.textBox.getString());
		Display display = Display.getDisplay(mid);
		// Keeps the event thread busy so the error alert arrives while the display queue is still
		// occupied.
		display.callSerially(() -> { // the event thread is as slow as under the emulator's window
			try { Thread.sleep(300); } catch (InterruptedException e) { }
		});
		d.answerText(String.valueOf(wrong));
		d.awaitError();
		assertEquals("Регистрация провалена!\nНеверный код!", d.error());
		assertFalse(controller.registered);
		d.idle();
		// Waits for the event queue to drain, then checks that the error alert is still the screen
		// shown.
		boolean[] drained = new boolean[1];
		display.callSerially(() -> drained[0] = true);
		d.await(() -> drained[0]);
		assertSame(mid.errorAlert, d.current());

		mid = d.start("file");
		assertEquals(0, d.controller().reg.code);
		assertFalse(d.controller().registered);
	}

	@Test
	public void aboutTellsTheStateAndTheCodeThenOffersRegistration() {
		mid.onMenu(2, mid.programMenuId);
		d.await(() -> d.current() == mid.infoForm);
		assertEquals("MobyFTP Rus\nНе зарегистрировано\nКод: " + d.controller().code, mid.infoText.getText());
		mid.commandAction(mid.okCommand, mid.infoForm);
		d.await(() -> d.current() == mid.textBox);
		assertEquals("Код регистрации", mid.textBox.getTitle());
	}

	@Test
	public void aSecondJobWhileOneRunsIsRefused() {
		mid.onMenu(0, mid.mainMenuId);
		d.awaitListed(0, "0:/");
		mid.onMenu(3, mid.fileMenuId);
		// The create-folder job now waits on the text box, so the scheduler is still busy.
		d.await(() -> d.current() == mid.textBox);
		mid.onMenu(0, mid.mainMenuId);
		assertEquals("Подождите завершения операции", d.error());
		// Cancelling the text box ends that job, so nothing is left running.
		mid.commandAction(mid.cancelCommand, mid.textBox);
		d.idle();
	}
}
