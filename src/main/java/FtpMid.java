/*
 * Main MIDlet for a two-panel file browser and FTP client, with its screens and dialogs. startApp
 * shows a splash, builds the menu canvas and the two FileListView panels behind a PanelSwitcher,
 * then creates the BrowserController only if PlatformDetector reports FileConnection support.
 * onMenu turns menu picks into controller calls on the active panel, and the controller reports
 * back through showEntries, showAlert, showInfo and the blocking askConfirm/askText. Those two
 * park the calling thread in waitForUser, and commandAction wakes it once the user answers. Every
 * form, alert and command is built lazily by its getter and shared through the public fields that
 * commandAction compares against.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class FtpMid extends MIDlet implements CommandListener {

	private BrowserController controller = null;
	private FtpCanvas mainMenu = null;
	private ProgressNotifier progress = null;
	/**
	 * Checked by startApp to skip its setup.
	 */
	private boolean started = false;
	/**
	 * The two file panels, indexed 0 and 1, matching the panel index passed to the controller.
	 */
	private FileListView[] slots = new FileListView[2];
	private PanelSwitcher panelSwitcher = null;
	private FtpSettings connectionSettings = null;

	/**
	 * Result of the last askConfirm; set by commandAction before it wakes the waiting thread, so
	 * the woken thread reads the answer.
	 */
	private boolean confirmed = false;
	/**
	 * Set by commandAction before the wake-up; true makes askText return null.
	 */
	private boolean cancelled = false;
	/**
	 * True while the about text is on the info form, so its OK also calls closeAbout.
	 */
	private boolean aboutShown = false;
	/**
	 * Chooses what OK on the error alert does: true clears the screen and exits or shuts down the
	 * controller, false returns to the main menu.
	 */
	private boolean controllerAlert = false;
	/**
	 * Set only when FileConnection is missing; controller is still null then, so OK must end the
	 * MIDlet through exitApp.
	 */
	private boolean exitOnAlert = false;
	/**
	 * Thread parked in waitForUser, used by wakeUser as the monitor to notify.
	 */
	private Thread waitThread = null;

	/**
	 * Indexes 5 and 7 get the file and program submenus in getMainMenu; onMenu's main switch has
	 * no case for either.
	 */
	private static final String[] mainMenuLabels = new String[]{
		"Телефон..",
		"Сервер..",
		"Разъединить",
		"Аплоад..",
		"Свойства..",
		"Действия",
		"Назад..",
		"MobyFTP Rus",
		"Выход..",
	};

	private static final String[] fileMenuLabels = new String[]{
		"Копир. выделенные",
		"Вставить",
		"Переименовать..",
		"Создать папку..",
		"Удалить выдел.",
		"Удалить текущий",
		"Обновить..",
	};

	private static final String[] programMenuLabels = new String[]{
		"Настройки..",
		"Регистрировать..",
		"О программе..",
	};

	/**
	 * Defaults only; getMainMenu replaces fileMenuId and programMenuId with the ids that addMenu
	 * returns.
	 */
	public int mainMenuId = 0;
	public int fileMenuId = 1;
	public int programMenuId = 2;

	/**
	 * Runs on the UI event thread. Dialog commands only set a flag and wake the thread blocked in
	 * askConfirm or askText, which restores the main menu itself. Back and Cancel count as a no or
	 * a cancel.
	 */
	public final void commandAction(Command command, Displayable displayable) {

		if (displayable == infoForm) {
			if (command == okCommand) {
				Display.getDisplay(this).setCurrent(getMainMenu());
				if (aboutShown) closeAbout();
			}
		} else if (displayable == confirmAlert) {
			if (command == backCommand) {
				confirmed = false;
				wakeUser();
			} else if (command == cancelCommand) {
				confirmed = false;
				wakeUser();
			} else if (command == okCommand) {
				confirmed = true;
				wakeUser();
			}
		} else if (displayable == errorAlert) {
			if (command == okCommand) {
				if (controllerAlert) {
					// Clears the screen before the app ends or the controller shuts down.
					Display.getDisplay(this).setCurrent(null);
					if (exitOnAlert) exitApp();
					else controller.shutdown();
				} else Display.getDisplay(this).setCurrent(getMainMenu());
			}
		} else if (displayable == textBox) {
			if (command == backCommand) {
				cancelled = true;
				wakeUser();
			} else if (command == cancelCommand) {
				cancelled = true;
				wakeUser();
			} else if (command == okCommand) {
				cancelled = false;
				wakeUser();
			}
		} else if (displayable == connectForm) {
			if (command == backCommand) {
				Display.getDisplay(this).setCurrent(getMainMenu());
			} else if (command == okCommand) {
				Display.getDisplay(this).setCurrent(getMainMenu());
				// The main menu is set first, so the connect started here runs with the menu
				// showing.
				saveConnectionSettings();
			}
		} else if (displayable == settingsForm) {
			if (command == backCommand) {
				Display.getDisplay(this).setCurrent(getMainMenu());
			} else if (command == okCommand) {
				Display.getDisplay(this).setCurrent(getMainMenu());
				saveAppSettings();
			}
		}
	}

	public Command okCommand;

	/**
	 * The same OK command object sits on every screen, so commandAction tells screens apart by the
	 * Displayable and not by the command.
	 */
	private Command getOkCommand() {
		if (okCommand == null) {
			okCommand = new Command("OK", Command.OK, 1);
		}

		return okCommand;
	}

	public Alert errorAlert;

	private Alert getErrorAlert() {
		if (errorAlert == null) {
			errorAlert = new Alert("Ошибка", "", null, AlertType.ALARM);
			errorAlert.addCommand(getOkCommand());
			errorAlert.setCommandListener(this);
			errorAlert.setTimeout(Alert.FOREVER);
		}

		return errorAlert;
	}

	public Command backCommand;

	private Command getBackCommand() {
		if (backCommand == null) {
			backCommand = new Command("Назад", Command.BACK, 1);
		}

		return backCommand;
	}

	public Alert confirmAlert;

	private Alert getConfirmAlert() {
		if (confirmAlert == null) {
			confirmAlert = new Alert("Подтверждение", "", null, AlertType.CONFIRMATION);
			confirmAlert.addCommand(getOkCommand());
			confirmAlert.addCommand(getCancelCommand());
			confirmAlert.addCommand(getBackCommand());
			confirmAlert.setCommandListener(this);
			confirmAlert.setTimeout(Alert.FOREVER);
		}

		return confirmAlert;
	}

	public Form connectForm;

	private Form getConnectForm() {
		if (connectForm == null) {
			connectForm = new Form("Соединение", new Item[]{
				getAddressField(),
				getAnonymousGroup(),
				getUserField(),
				getPasswordField(),
				getPortField(),
			});
			connectForm.addCommand(getOkCommand());
			connectForm.addCommand(getBackCommand());
			connectForm.setCommandListener(this);
		}

		return connectForm;
	}

	public TextField addressField;

	private TextField getAddressField() {
		if (addressField == null) {
			addressField = new TextField("Адрес:", "", 120, TextField.NON_PREDICTIVE);
		}

		return addressField;
	}

	public TextField userField;

	private TextField getUserField() {
		if (userField == null) {
			userField = new TextField("Пользователь:", "", 120, TextField.ANY);
		}

		return userField;
	}

	public TextField passwordField;

	private TextField getPasswordField() {
		if (passwordField == null) {
			passwordField = new TextField("Пароль:", "", 120, TextField.PASSWORD | TextField.NON_PREDICTIVE);
		}

		return passwordField;
	}

	public ChoiceGroup anonymousGroup;

	private ChoiceGroup getAnonymousGroup() {
		if (anonymousGroup == null) {
			anonymousGroup = new ChoiceGroup("", Choice.MULTIPLE, new String[]{"Анонимный вход",}, new Image[]{null});
			anonymousGroup.setSelectedFlags(new boolean[]{false});
		}

		return anonymousGroup;
	}

	public TextField portField;

	private TextField getPortField() {
		if (portField == null) {
			// Five numeric digits are enough for any port up to 65535; the default is the standard
			// FTP port 21.
			portField = new TextField("Порт:\n", "21", 5, TextField.NUMERIC);
		}

		return portField;
	}

	public Command cancelCommand;

	private Command getCancelCommand() {
		if (cancelCommand == null) {
			cancelCommand = new Command("Отмена", Command.CANCEL, 1);
		}

		return cancelCommand;
	}

	public TextBox textBox;

	private TextBox getTextBox() {
		if (textBox == null) {
			textBox = new TextBox("", "", 120, TextField.ANY);
			textBox.addCommand(getOkCommand());
			textBox.addCommand(getCancelCommand());
			textBox.addCommand(getBackCommand());
			textBox.setCommandListener(this);
		}

		return textBox;
	}

	public Form infoForm;

	private Form getInfoForm() {
		if (infoForm == null) {
			infoForm = new Form("", new Item[]{
				getInfoText(),
			});
			infoForm.addCommand(getOkCommand());
			infoForm.setCommandListener(this);
		}

		return infoForm;
	}

	public StringItem infoText;

	private StringItem getInfoText() {
		if (infoText == null) {
			infoText = new StringItem("", "");
		}

		return infoText;
	}

	public Form settingsForm;

	private Form getSettingsForm() {
		if (settingsForm == null) {
			settingsForm = new Form("Настройки", new Item[]{
				getPassiveGroup(),
				getAnonLoginField(),
				getCacheSizeField(),
			});
			settingsForm.addCommand(getOkCommand());
			settingsForm.addCommand(getBackCommand());
			settingsForm.setCommandListener(this);
		}

		return settingsForm;
	}

	public TextField cacheSizeField;

	private TextField getCacheSizeField() {
		if (cacheSizeField == null) {
			// Two numeric characters keep any typed value within byte range when saveAppSettings
			// casts it.
			cacheSizeField = new TextField("Размер кеша", "", 2, TextField.NUMERIC);
		}

		return cacheSizeField;
	}

	public ChoiceGroup passiveGroup;

	private ChoiceGroup getPassiveGroup() {
		if (passiveGroup == null) {
			passiveGroup = new ChoiceGroup("", Choice.MULTIPLE, new String[]{"Пассивный режим",}, new Image[]{null});
			passiveGroup.setSelectedFlags(new boolean[]{false});
		}

		return passiveGroup;
	}

	public TextField anonLoginField;

	private TextField getAnonLoginField() {
		if (anonLoginField == null) {
			anonLoginField = new TextField("Анонимный логин", "", 120, TextField.NON_PREDICTIVE);
		}

		return anonLoginField;
	}

	/**
	 * Builds the canvas once and attaches the two submenus. onMenu needs the ids returned here to
	 * route submenu picks. getProgress reads mainMenu.popup and so depends on this having run
	 * first.
	 */
	private FtpCanvas getMainMenu() {
		if (mainMenu == null) {
			mainMenu = new FtpCanvas(mainMenuLabels, this);
			fileMenuId = mainMenu.addMenu(5, fileMenuLabels, this);
			programMenuId = mainMenu.addMenu(7, programMenuLabels, this);
		}
		return mainMenu;
	}

	public final void startApp() {
		if (!started) {

			SplashCanvas splash = new SplashCanvas("\u00A9 Sample Studio");
			Display.getDisplay(this).setCurrent(splash);
			// Forces the splash to paint now, before the sleeps hold this thread.
			splash.serviceRepaints();

			try {
				Thread.sleep(20);
			} catch (InterruptedException e2) {
			}

			panelSwitcher = new PanelSwitcher(getMainMenu());
			slots[0] = new FileListView(panelSwitcher, this);
			slots[1] = new FileListView(panelSwitcher, this);
			// The canvas draws the panel switcher, so it must be set before the panels are added
			// and the menu is shown.
			getMainMenu().screen = panelSwitcher;

			panelSwitcher.addPanel(slots[0]);
			panelSwitcher.addPanel(slots[1]);

			try {
				Thread.sleep(1200);
			} catch (InterruptedException e2) {
			}

			Display.getDisplay(this).setCurrent(getMainMenu());
			// Without FileConnection no controller exists. The alert's OK then exits through
			// exitApp, so the null controller is never used.
			if (PlatformDetector.hasFileConnection()) controller = new BrowserController(this);
			else {
				exitOnAlert = true;
				showAlert("Устройство не поддерживает FileConnection Siemens API. Это необходимо для работы! Выхожу..", true);
			}

		}
	}

	/**
	 * command is the position of the chosen label in the menu given by menuId. For example,
	 * picking "Вставить" (index 1 of fileMenuLabels) calls controller.paste on the active panel.
	 */
	public final void onMenu(int command, int menuId) {
		if (menuId == mainMenuId) {
			switch (command) {
			case 0:
				controller.openLocal(panelSwitcher.activeIndex, "");
				break;
			case 1:
				loadConnectionFields();
				Display.getDisplay(this).setCurrent(getConnectForm());
				break;
			case 2:
				controller.disconnect(panelSwitcher.activeIndex);
				break;
			case 3:
				controller.upload(panelSwitcher.activeIndex, slots[panelSwitcher.activeIndex].getEntries());
				break;
			case 4:
				if (slots[panelSwitcher.activeIndex].getSelectedEntry() != null)
					showProperties(controller.getProperties(slots[panelSwitcher.activeIndex].getSelectedEntry(), panelSwitcher.activeIndex));
				break;
			case 6:
				controller.goUp(panelSwitcher.activeIndex);
				break;
			// Clears the screen, then lets the controller shut down.
			case 8:
				Display.getDisplay(this).setCurrent(null);
				controller.shutdown();
				break;
			}

		} else if (menuId == fileMenuId) {
			switch (command) {
			case 0:
				controller.copy(slots[panelSwitcher.activeIndex].getEntries(), panelSwitcher.activeIndex);
				break;
			case 1:
				controller.paste(panelSwitcher.activeIndex);
				break;
			case 2:
				FileEntry selected = slots[panelSwitcher.activeIndex].getSelectedEntry();
				if (selected != null)
					controller.rename(selected, panelSwitcher.activeIndex);
				break;
			case 3:
				controller.createFolder(panelSwitcher.activeIndex);
				break;
			case 4:
				controller.delete(slots[panelSwitcher.activeIndex].getEntries(), panelSwitcher.activeIndex);
				break;
			case 5:
				deleteSelected();
				break;
			case 6:
				controller.refresh(panelSwitcher.activeIndex);
				break;
			}
		} else if (menuId == programMenuId) {
			switch (command) {
			case 0:
				loadAppFields();
				Display.getDisplay(this).setCurrent(getSettingsForm());
				break;
			case 1:
				controller.register();
				break;
			case 2:
				controller.about();
				break;
			}
		}
	}

	public final void cancelTask() {
		controller.cancel(getProgress());
	}

	private ProgressNotifier getProgress() {
		if (progress == null) {
			// Reads mainMenu directly, so it must not run before getMainMenu has built the canvas.
			progress = new ProgressNotifier(mainMenu.popup);
		}
		return progress;
	}

	private void saveConnectionSettings() {
		// A fresh object each time. Once it is non-null, loadConnectionFields stops reloading the
		// form, so the fields keep what the user last typed.
		connectionSettings = new FtpSettings();
		connectionSettings.host = getAddressField().getString();
		connectionSettings.password = getUserField().getString();
		connectionSettings.path = getPasswordField().getString();
		try {
			// A non-numeric or empty port leaves port at the value new FtpSettings gives it.
			connectionSettings.port = Integer.parseInt(getPortField().getString());
		} catch (NumberFormatException e) {

		}

		connectionSettings.anonymous = getAnonymousGroup().isSelected(0);
		controller.connect(connectionSettings, panelSwitcher.activeIndex);
	}

	private void saveAppSettings() {
		SessionSettings sett = controller.settings;
		sett.usePassive = getPassiveGroup().isSelected(0);
		sett.anonymousLogin = getAnonLoginField().getString();
		try {
			// If parsing fails, the previous cacheSize is kept. With at most two characters, a
			// value such as 99 or -9 fits the byte cast unchanged.
			sett.cacheSize = (byte) Integer.parseInt(getCacheSizeField().getString());
		} catch (NumberFormatException e) {

		}

		controller.saveSettings(sett);

		// Dropping the settings form and its items makes the next getSettingsForm build them anew;
		// loadAppFields then fills them from controller.settings.
		cacheSizeField = null;
		passiveGroup = null;
		anonLoginField = null;
		settingsForm = null;
	}

	/**
	 * Fills the connect form from the saved site only the first time. After that the form keeps
	 * the user's last input.
	 */
	private void loadConnectionFields() {
		if (connectionSettings == null) {
			connectionSettings = controller.settings.site;
			getAddressField().setString(connectionSettings.host);
			getUserField().setString(connectionSettings.password);
			getPasswordField().setString(connectionSettings.path);
			getPortField().setString(String.valueOf(connectionSettings.port));
			getAnonymousGroup().setSelectedIndex(0, connectionSettings.anonymous);
		}
	}

	private void loadAppFields() {
		SessionSettings sett = controller.settings;
		getPassiveGroup().setSelectedIndex(0, sett.usePassive);
		getAnonLoginField().setString(sett.anonymousLogin);
		getCacheSizeField().setString(String.valueOf(sett.cacheSize));
	}

	public final void pauseApp() {
	}

	public final void exitApp() {
		notifyDestroyed();
	}

	public final void destroyApp(boolean unconditional) {
		controller.shutdown();
	}

	public final void showEntries(int i, FileEntry[] entries, String path) {
		slots[i].setEntries(entries, path);
	}

	/**
	 * Maps the view to its panel index; any view other than slots[0] is treated as panel 1.
	 */
	public final void openEntry(String name, FileListView slot) {
		if (slot == slots[0]) controller.open(0, name, false);
		else controller.open(1, name, false);
	}

	public final void goUp(FileListView slot) {
		if (slot == slots[0]) controller.goUp(0);
		else controller.goUp(1);
	}

	/**
	 * Deletes only the current entry, wrapped in the single-slot selectedFiles array that is
	 * reused on each call. It is also marked before being handed to controller.delete.
	 */
	public final void deleteSelected() {
		FileEntry selected = slots[panelSwitcher.activeIndex].getSelectedEntry();
		if (selected == null) return;
		selectedFiles[0] = selected;
		selected.marked = true;
		controller.delete(selectedFiles, panelSwitcher.activeIndex);
	}

	/**
	 * controllerAlert decides, in commandAction, whether OK ends the session or just returns to
	 * the main menu.
	 */
	public final void showAlert(String msg, boolean controllerAlert) {
		this.controllerAlert = controllerAlert;
		getErrorAlert().setString(msg);
		Display.getDisplay(this).setCurrent(getErrorAlert());

	}

	private FileEntry[] selectedFiles = new FileEntry[1];

	public final void showError(String msg) {
		showAlert(msg, false);
	}

	public final void showInfo(String title, String msg) {
		getInfoForm().setTitle(title);
		getInfoText().setText(msg);
		Display.getDisplay(this).setCurrent(getInfoForm());
	}

	public final ProgressNotifier prepareProgress(boolean cancelable) {
		ProgressNotifier progress = getProgress();
		progress.setCancelable(cancelable);
		return progress;
	}

	/**
	 * Builds one line per field, for example "Тип: Каталог" for a directory and "Тип: Файл"
	 * otherwise, and shows the text on the info form.
	 */
	public final void showProperties(FileEntry file) {
		StringBuffer msg = new StringBuffer()
				.append("Имя:").append(file.name)
				.append('\n').append("Тип: ");

		if (file.isDirectory()) msg.append("Каталог");
		else msg.append("Файл");

		msg.append('\n').append("Размер: ").append(file.size)
				.append('\n').append("Дата: ").append(file.date)
				.append('\n').append("Владелец:").append(file.owner)
				.append('\n').append("Группа:").append(file.group)
				.append('\n').append("Права: ").append(file.permissions);

		showInfo("Свойства", msg.toString());

	}

	/**
	 * The flag makes the info form's OK also call closeAbout, which notifies the controller.
	 */
	public final void showAbout(String msg) {
		aboutShown = true;
		showInfo("О программе", msg);
	}

	private void closeAbout() {
		aboutShown = false;
		controller.onAboutClosed();
	}

	/**
	 * Blocks the caller until the user picks a command, so it must not be called on the UI event
	 * thread that delivers commandAction. Back and Cancel both return false.
	 */
	public final boolean askConfirm(String prompt) {
		getConfirmAlert().setString(prompt);
		Display.getDisplay(this).setCurrent(getConfirmAlert());
		waitForUser();
		Display.getDisplay(this).setCurrent(getMainMenu());
		return confirmed;
	}

	/**
	 * Blocks like askConfirm. Returns null on Back or Cancel, and otherwise the edited text, which
	 * starts out as prompt. numOnly switches the box to NUMERIC input.
	 */
	public final String askText(String title, String prompt, boolean numOnly) {
		getTextBox().setString("");
		int constr = TextField.ANY;
		if (numOnly) constr = TextField.NUMERIC;
		// Constraints are changed only when they differ from what this call needs.
		if (getTextBox().getConstraints() != constr) {
			textBox = null;
			getTextBox().setConstraints(constr);
		}

		getTextBox().setTitle(title);
		getTextBox().setString(prompt);
		Display.getDisplay(this).setCurrent(getTextBox());
		waitForUser();
		Display.getDisplay(this).setCurrent(getMainMenu());
		if (cancelled) return null;

		return getTextBox().getString();
	}

	// Blocks the calling thread until a command handler calls wakeUser().
	private void waitForUser() {
		try {
			waitThread = Thread.currentThread();
			synchronized (waitThread) {
				waitThread.wait();
			}
			// Cleared after waking, so wakeUser later needs a new waiter.
			waitThread = null;
		} catch (InterruptedException exc) {
		}
	}

	/**
	 * Uses waitThread as the lock, the same one waitForUser waits on.
	 */
	private void wakeUser() {
		synchronized (waitThread) {
			waitThread.notify();
		}
	}
}
