/*
 * Runs the menu commands of two panels, each slot holding a phone or FTP file system, or null.
 * Commands that touch a file system are wrapped in tasks and passed to the scheduler through run.
 * The tasks call back into worker methods such as connect, runSession, copyEntries and
 * deleteEntries, which report failures through mid.showError. Settings and registration are read
 * from their records in the constructor and written back by saveSettings and saveRegistration.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

// Контроллер: выполняет команды меню над файловыми системами двух панелей
public final class BrowserController {
	private static final String SETTINGS_RECORD = "settings";
	private static final String REGISTRATION_RECORD = "registration";

	public final FtpMid mid;
	public final FileSystem[] slots = new FileSystem[2];
	public SessionSettings settings = new SessionSettings();
	public final Registration reg = new Registration();
	public final String code;
	public boolean registered = false;

	private final RequestScheduler scheduler;
	/**
	 * Set by copy and not cleared by paste, so the same entries can be pasted again; null until
	 * the first copy.
	 */
	private FileEntry[] copied = null;
	private int copiedSlot = 0;

	public BrowserController(FtpMid mid) {
		this.mid = mid;
		try {
			// Any failure here, including a missing record or a short read, falls to the catch,
			// which writes the default settings.
			DataInput input = LocalFileSystem.openRecord(SETTINGS_RECORD);
			settings.readFrom(input);
			LocalFileSystem.closeInput(input, SETTINGS_RECORD);
		} catch (Exception e) {
			// Первый запуск: метка времени settings.timestamp сохраняется навсегда
			saveSettings(settings);
		}
		try {
			DataInput input = LocalFileSystem.openRecord(REGISTRATION_RECORD);
			// A missing or unreadable record leaves reg at its defaults, code 0 and pending false.
			reg.code = input.readInt();
			reg.pending = input.readBoolean();
			LocalFileSystem.closeInput(input, REGISTRATION_RECORD);
		} catch (Exception e) {
		}
		// Must follow the settings read, and checkCode below needs code. For example, a timestamp
		// of 1234567890123 gives 1234567890 after the division and code "567890".
		code = String.valueOf(settings.timestamp / 1000 % 1000000);
		registered = checkCode(reg.code);
		scheduler = new RequestScheduler();
	}

	public static final FtpMid getDialogs(BrowserController owner) {
		return owner.mid;
	}

	public static final FileSystem[] getFileSystems(BrowserController owner) {
		return owner.slots;
	}

	public static final void handleSecurityError(BrowserController owner, int i) {
		owner.mid.showError("Доступ запрещён");
	}

	// Показывает список панели i; force - перечитать с источника, иначе можно взять из кеша
	public static final void reloadPanel(BrowserController owner, int i, boolean force) throws UserMessageException, FtpException {
		FileSystem fs = owner.slots[i];
		owner.mid.showEntries(i, fs.listEntries(force), fs.getTypeName());
	}

	/**
	 * If a job is already running, BusyException becomes a wait message and this task is dropped.
	 */
	private void run(Task task, boolean cancelable) {
		try {
			scheduler.complete(scheduler.submit(task, mid.prepareProgress(cancelable)));
		} catch (BusyException e) {
			mid.showError("Подождите завершения операции");
		}
	}

	public final void openLocal(int i, String path) {
		open(i, path, true);
	}

	public final void open(int i, String name, boolean force) {
		run(new ConnectTask(this, i, name, force), false);
	}

	public final void goUp(int i) {
		open(i, "..", false);
	}

	// Пустое имя открывает телефон заново, со списка корней
	public final void connect(int i, String name, boolean force) {
		try {
			if (name.length() == 0) {
				close(i);
				slots[i] = new LocalFileSystem();
			} else {
				// Slot i must already hold a file system. If changeDirectory throws, the reload is
				// skipped and the panel keeps its old list.
				slots[i].changeDirectory(name, false);
			}
			reloadPanel(this, i, force);
		} catch (FtpException e) {
			mid.showError(e.getMessage());
		} catch (UserMessageException e) {
			mid.showError(e.getMessage());
		}
	}

	public final void connect(FtpSettings cs, int i) {
		// Passive mode comes from the program settings. The site is saved before the session task
		// runs, so it is kept even when the login then fails.
		cs.passive = settings.usePassive;
		settings.site = cs;
		saveSettings(settings);
		run(new SessionTask(this, cs, i), false);
	}

	public final void runSession(FtpSettings cs, int i) {
		try {
			// The old slot is closed first, so if the new connection throws, slot i stays null and
			// the panel shows no list.
			close(i);
			slots[i] = new FtpFileSystem(cs, 0, settings.anonymousLogin, settings.cacheSize);
			reloadPanel(this, i, true);
		} catch (FtpException e) {
			mid.showError(e.getMessage());
		} catch (UserMessageException e) {
			mid.showError(e.getMessage());
		}
	}

	public final void refresh(int i) {
		run(new RefreshTask(this, i), false);
	}

	public final void disconnect(int i) {
		run(new CloseTask(this, i), false);
	}

	public final void close(int i) {
		if (slots[i] != null) slots[i].disconnect();
		slots[i] = null;
		mid.showEntries(i, null, null);
	}

	public final FileEntry getProperties(FileEntry entry, int i) {
		return slots[i].loadProperties(entry, null);
	}

	public final void copy(FileEntry[] entries, int i) {
		copied = entries;
		copiedSlot = i;
	}

	public final void paste(int i) {
		if (copied != null) run(new CopyEntriesTask(this, copied, copiedSlot, i), true);
	}

	public final void upload(int i, FileEntry[] entries) {
		// Copies from panel i into the other one: 1 - i maps 0 to 1 and 1 to 0.
		run(new CopyEntriesTask(this, entries, i, 1 - i), true);
	}

	// Копирует элементы из текущей папки панели source в текущую папку панели i
	public final void copyEntries(FileEntry[] entries, int source, int i, TaskHandle handle) throws InterruptedException, UserMessageException, FtpException, IOException, AppException {
		try {
			for (int j = 0; j < entries.length; ++j) {
				// Properties come fresh from the source, so the size and name used below are
				// current.
				FileEntry entry = slots[source].loadProperties(entries[j], null);
				// A declined replace skips only this entry, and the loop goes on.
				if (slots[i].containsEntry(entry) && !mid.askConfirm("Заменить " + entry.name + "?")) continue;
				handle.reportTotal(entry.size, 0, entry.name);
				DataSink sink = slots[i].openWriter(entry, false);
				try {
					slots[source].copyFile(entry, sink, handle, slots[source].getCurrentPath());
				} finally {
					// The sink is closed even when the copy fails or is cancelled; the exception
					// then leaves the loop.
					sink.close();
				}
			}
		} finally {
			// Panel i is re-read even after an error, so it shows what was written before the
			// failure.
			reloadPanel(this, i, true);
		}
	}

	public final void rename(FileEntry entry, int i) {
		run(new RenameEntryTask(this, entry, i), false);
	}

	public final void createFolder(int i) {
		run(new CreateFolderTask(this, i), false);
	}

	public final void delete(FileEntry[] entries, int i) {
		run(new DeleteEntriesTask(this, entries, i), false);
	}

	// Выделенные элементы списка
	public final FileEntry[] resolveEntries(FileEntry[] entries) {
		Vector marked = new Vector();
		for (int j = 0; j < entries.length; ++j) {
			if (entries[j].marked) marked.addElement(entries[j]);
		}
		FileEntry[] result = new FileEntry[marked.size()];
		marked.copyInto(result);
		return result;
	}

	public final void deleteEntries(FileEntry[] entries, int i) {
		if (entries.length == 0 || !mid.askConfirm("Удалить выделенные файлы (" + entries.length + ")?")) return;
		try {
			try {
				for (int j = 0; j < entries.length; ++j) slots[i].deleteEntry(entries[j]);
			} finally {
				// Reloads even when a delete fails partway.
				reloadPanel(this, i, false);
			}
		} catch (FtpException e) {
			mid.showError(e.getMessage());
		} catch (UserMessageException e) {
			mid.showError(e.getMessage());
		}
	}

	public final void saveSettings(SessionSettings s) {
		// The new settings are taken in memory even when writing the record fails.
		settings = s;
		try {
			DataOutput output = LocalFileSystem.beginWrite(SETTINGS_RECORD);
			s.writeTo(output);
			LocalFileSystem.saveRecord(output, SETTINGS_RECORD);
		} catch (Exception e) {
			mid.showError("Не удалось сохранить настройки");
		}
		for (int i = 0; i < slots.length; ++i) {
			// Open FTP panels take the new passive mode and cache size at once.
			if (slots[i] instanceof FtpFileSystem) {
				((FtpFileSystem) slots[i]).setPassive(s.usePassive);
				((FtpFileSystem) slots[i]).resizeHistory(s.cacheSize);
			}
		}
	}

	public final void register() {
		run(new RegistrationCallback(this), false);
	}

	public final boolean checkCode(int value) {
		// code has at most six digits, so the long product cannot overflow. For code 567890:
		// 567890 * 7919 + 104729 = 4497225639, and modulo 999983 that is 302088, the only value
		// accepted.
		return value == (int) ((Long.parseLong(code) * 7919 + 104729) % 999983);
	}

	public final void saveRegistration() {
		try {
			DataOutput output = LocalFileSystem.beginWrite(REGISTRATION_RECORD);
			output.writeInt(reg.code);
			output.writeBoolean(reg.pending);
			LocalFileSystem.saveRecord(output, REGISTRATION_RECORD);
		} catch (Exception e) {
			mid.showError("Не удалось сохранить регистрацию");
		}
	}

	public final void about() {
		mid.showAbout("MobyFTP Rus\n"
				+ (registered ? "Зарегистрировано" : "Не зарегистрировано")
				+ "\nКод: " + code);
	}

	public final void onAboutClosed() {
		if (!registered) register();
	}

	public final void cancel(ProgressNotifier notifier) {
		scheduler.cancel(notifier);
	}

	public final void shutdown() {
		for (int i = 0; i < slots.length; ++i) close(i);
		mid.exitApp();
	}
}
