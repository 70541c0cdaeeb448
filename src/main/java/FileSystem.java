// Файловая система панели: телефон (LocalFileSystem) или FTP-сервер (FtpFileSystem)
public abstract class FileSystem {
	public abstract void changeDirectory(String path, boolean swap) throws UserMessageException, FtpException;

	public abstract FileEntry[] listEntries(boolean forceReload) throws UserMessageException, FtpException;

	public abstract void deleteEntry(FileEntry entry) throws UserMessageException, FtpException;

	public abstract void makeDirectory(String name) throws UserMessageException, FtpException;

	/**
	 * Streams fromEntry into dataSink and reports through taskHandle. InterruptedException lets a
	 * copy stop partway through.
	 */
	public abstract void copyFile(FileEntry fromEntry, DataSink dataSink, TaskHandle taskHandle, String pathFrom) throws UserMessageException, FtpException, InterruptedException;

	/**
	 * Opens the destination sink for toEntry. Closing that sink completes the file, so callers
	 * must close it after the last write.
	 */
	public abstract DataSink openWriter(FileEntry toEntry, boolean resume) throws FtpException, UserMessageException;

	public abstract String getCurrentPath();

	public abstract void disconnect();

	public abstract FileEntry loadProperties(FileEntry fileEntry, String path);

	/**
	 * Reports whether this file system already holds an entry matching the given one.
	 */
	public abstract boolean containsEntry(FileEntry entry);

	public abstract void renameEntry(FileEntry entry, String newName) throws UserMessageException, FtpException;

	public abstract String getTypeName();
}
