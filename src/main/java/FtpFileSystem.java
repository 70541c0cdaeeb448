/*
 * Wraps an FTP client as a FileSystem that logs in at construction and keeps the current
 * directory's listing in entries. Listings are cached in history, ordered oldest to newest with
 * historySize filled slots, and the top slot is overwritten whenever a list, delete or mkdir
 * changes entries. changeDirectory reuses a cached list by moving it to the top, and listEntries
 * goes to the server only when nothing is cached or a reload is forced. Downloads stream through
 * readChunk, whose waiting strategy depends on a static flag set from the device platform.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;

public final class FtpFileSystem extends FileSystem {
	private FtpClient client = null;
	private FileEntry[] entries = null;
	/**
	 * Each element is one directory listing whose element 0 names the directory; resizeHistory
	 * replaces this array with itemCount + 1 slots.
	 */
	private FileEntry[][] history = new FileEntry[1][];
	/**
	 * Count of filled slots from index 0; the newest list sits at historySize - 1.
	 */
	private byte historySize = 0;
	private FtpSettings settings = null;
	
	private String currentDir = null;
	private static final String[] knownModels = {"R1AA008"};
	/**
	 * Static, so once a listed model is detected every readChunk call in the process takes the
	 * polling path.
	 */
	private static boolean pollingRequired = false;
	
	public FtpFileSystem(FtpSettings settings, int autoSave, String anonymousLogin, byte historyLimit) throws FtpException
	{
		try
		{
			detectPollingModels();
			this.settings = settings;
			// entries is still null here, so the new cache starts empty.
			resizeHistory(historyLimit);
			this.client = new FtpClient();
			this.client.port = settings.port;
			this.client.passiveMode = settings.passive;
			if (settings.anonymous)
			{
				client.login(settings.host, "anonymous", anonymousLogin);
			}
			else
			{
				client.login(settings.host, settings.password, settings.path);
			}
			// Becomes the name of element 0 in the first listing.
			currentDir = client.printWorkingDirectory();
		}
		catch (ConnectionNotFoundException e)
		{
			// An unreachable host surfaces as ConnectionNotFoundException and is reported with the
			// host name; other IO and server errors pass their message on.
			throw new FtpException("Неизвестный хост:" + settings.host);
		}
		catch (IOException e)
		{
			throw new FtpException(e.getMessage());
		}
		catch (AppException e)
		{
			throw new FtpException(e.getMessage());
		}
	}
	
	private static void detectPollingModels()
	{
		// One match is enough to turn polling on, and nothing here ever clears the flag.
		for (int i = 0;i < knownModels.length;++i)
		{
			if (PlatformDetector.isPlatform(knownModels[i]))
			{
				pollingRequired = true;
			}
		}
	}
	
	public final void copyFile(FileEntry file, DataSink sink, TaskHandle monitor, String sourceDir) throws UserMessageException, FtpException, InterruptedException
	{
		InputStream in = null;
		try
		{
			in = client.openDownload(file.name, false, sourceDir);
			long totalRead = 0;
			byte[] buffer = new byte[1024];
			int read = 0;
			// readChunk returns the byte count, or -1 at end of stream, which in polling mode also
			// covers a timeout.
			while ( (read = readChunk(in, buffer) ) != -1)
			{
				sink.write(buffer, 0, read);
				// totalRead is cumulative, so the monitor gets total bytes so far, e.g. 1023 then
				// 2046 for two full chunks; advance throws InterruptedException once the handle is
				// cancelled.
				totalRead += read;
				// ShowProgress
				monitor.advance(totalRead);
			}
			client.finishDownload(in, false);
		}
		catch (AppException e)
		{
			throw new UserMessageException("Сообщение сервера:" + e.getMessage());
		}
		catch (IOException e)
		{
			throw new FtpException("Сообщение сервера:" + e.getMessage());
		}
		catch (InterruptedException e)
		{
			// Cancel
			try
			{
				// On cancel the transfer is closed with the abort flag set; errors from that are
				// swallowed so the original InterruptedException is rethrown.
				if (in != null)
				{
					client.finishDownload(in, true);
				}
			}
			catch (IOException e2)
			{
				// Ignore
			}
			catch (AppException e2)
			{
				// Ignore
			}
			throw e;
		}
	}
	
	/**
	 * Discards every cached listing and allocates itemCount + 1 slots; e.g. itemCount 3 gives 4
	 * slots and historySize 0, then the current entries, if any, go into slot 0.
	 */
	public final void resizeHistory(byte itemCount)
	{
		if (history != null)
		{
			if (history.length == itemCount)
			{
				return;
			}
			history = null;
		}
		history = new FileEntry[itemCount + 1][];
		for (int i = 0; i < history.length; ++i)
		{
			history[i] = null;
		}
		historySize = 0;
		// Текущий список остаётся в новом кеше
		if (entries != null) pushHistory(entries);
	}
	
	/**
	 * Moves a cached listing whose element 0 name equals dir to the newest slot. Example:
	 * historySize 3 and a match at 0, shiftHistory(0, 2) moves slots 1 and 2 down, clears 2 and
	 * leaves historySize 2, then the list is stored at 2 and historySize is 3 again. Returns null
	 * when nothing matches, so the next listEntries goes to the server.
	 */
	private FileEntry[] promoteHistory(String dir)
	{
		if (history.length == 0)
		{
			return null;
		}
		boolean found = false;
		int top = historySize - 1;
		int foundIdx = 0;
		for (int i = 0; i < historySize; ++i)
		{
			// Relies on element 0 holding the directory entry that listEntries puts first.
			if (history[i] != null && dir.equals(history[i][0].name))
			{
				foundIdx = i;
				found = true;
				break;
			}
		}
		FileEntry[] entries = null;
		if (found)
		{
			entries = history[foundIdx];
			shiftHistory(foundIdx, top);
			history[historySize] = entries;
			++historySize;
		}
		return entries;
	}
	
	/**
	 * Removes slot first by moving slots first+1 to last down by one, clears slot last and
	 * decrements historySize when first <= last.
	 */
	private void shiftHistory(int first, int last)
	{
		if (history.length == 0)
		{
			return;
		}
		for (int i = first; i < last; ++i)
		{
			if (i < history.length - 1)
			{
				history[i] = history[i + 1];
			}
		}
		history[last] = null;
		if (first <= last)
		{
			--historySize;
		}
	}
	
	/**
	 * When all slots are full the oldest list at 0 is dropped first; e.g. with 4 filled slots,
	 * shiftHistory(0, 3) leaves 3 and the new list goes into slot 3.
	 */
	private void pushHistory(FileEntry[] files)
	{
		if (history.length == 0)
		{
			return;
		}
		if (historySize == history.length)
		{
			shiftHistory(0, history.length - 1);
		}
		history[historySize] = files;
		++historySize;
	}
	
	public final void changeDirectory(String directory, boolean isCdup) throws UserMessageException, FtpException
	{
		try
		{
			client.changeDirectory(directory);
			currentDir = client.printWorkingDirectory();
			// Matches on the server's reported path rather than the argument, so relative names
			// find the same cached list.
			entries = promoteHistory(currentDir);
		}
		catch (IOException e)
		{
			throw new FtpException(e.getMessage());
		}
		catch (AppException e)
		{
			throw new UserMessageException(e.getMessage());
		}
	}
	
	public final String getCurrentPath()
	{
		return currentDir;
	}
	
	public final DataSink openWriter(FileEntry file, boolean isSave) throws FtpException, UserMessageException
	{
		return new FtpUploadSink(client, file.name, isSave);
	}
	
	public final FileEntry[] listEntries(boolean forceReload) throws UserMessageException, FtpException
	{
		// Проверка кеша
		if (!forceReload && entries != null)
		{
			return entries;
		}
		// True when a cached list existed, so the fresh list replaces the top history slot instead
		// of adding one.
		boolean reload = entries != null;
		entries = null;
		
		try
		{
			if (forceReload)
			{
				// Only a forced reload re-reads the path; otherwise currentDir from the last
				// directory change is used.
				currentDir = client.printWorkingDirectory();
			}
			FileListParser parser = client.getFileList();
			// One extra slot for the directory entry at index 0, which history lookups match by
			// name.
			entries = new FileEntry[parser.count() + 1];
			FileEntry entry = new FileEntry(currentDir, FileListParser.SUBDIR);
			entries[0] = entry;
			int entryCount = 1;
			while (parser.next())
			{
				FileEntry dir = new FileEntry(parser.getName(), parser.getType());
				// Прочитаем дополнительные параменты
				dir.size = parser.getSize();
				dir.date = parser.getDate();
				dir.group = parser.getGroup();
				dir.owner = parser.getOwner();
				dir.permissions = parser.getPermissions();
				entries[entryCount] = dir;
				++entryCount;
			}
			if (reload)
			{
				history[historySize-1] = entries;
			}
			else
			{
				pushHistory(entries);
			}
			return entries;
		}
		catch (IOException e)
		{
			throw new FtpException(e.getMessage());
		}
		catch (AppException e)
		{
			throw new UserMessageException(e.getMessage());
		}
	}
	
	public final void disconnect()
	{
		try
		{
			// Local state is cleared only when quit returns normally; an exception leaves client
			// and cache as they were.
			this.client.quit();
			client = null;
			entries = null;
			// Leaves a single empty slot.
			resizeHistory((byte)0);
		}
		catch (IOException ioe)
		{
		}
		catch (AppException e)
		{
		}
	}
	
	public final void deleteEntry(FileEntry entry) throws UserMessageException, FtpException
	{
		try
		{
			if (entry.isDirectory())
			{
				client.removeDirectory(entry.name);
			}
			else
			{
				client.deleteFile(entry.name);
			}
			// Rebuilds the list without the deleted entry, matched by identity. Example: 5 entries
			// with the target at index 2 give a 4-entry array of indexes 0, 1, 3, 4; with no match
			// the rebuilt array is dropped and entries stays as it was.
			FileEntry[] shiftedEntries = new FileEntry[entries.length - 1];
			boolean found = false;
			int idx = 0;
			for (int i = 0;i < entries.length;++i)
			{
				if (entries[i] == entry)
				{
					found = true;
				}
				else
				{
					if (idx < shiftedEntries.length)
					{
						shiftedEntries[idx] = entries[i];
					}
					++idx;
				}
			}
			if (found)
			{
				entries = shiftedEntries;
				// Keeps the newest history slot pointing at the same array as entries.
				history[historySize-1] = entries;
			}
		}
		catch (IOException e)
		{
			// A failed directory removal marks the entry invalid before the error is rethrown.
			if (entry.isDirectory())
			{
				entry.valid = false;
			}
			throw new FtpException("Сообщение сервера:" + e.getMessage());
		}
		catch (AppException e)
		{
			if (entry.isDirectory())
			{
				entry.valid = false;
			}
			throw new UserMessageException("Сообщение сервера:" + e.getMessage());
		}
	}
	
	/**
	 * Returns the entry unchanged; its details come from the listing.
	 */
	public final FileEntry loadProperties(FileEntry origEntry, String currentDir)
	{
		return origEntry;
	}
	
	public final String getTypeName()
	{
		// The host name serves as the display type.
		return settings.host;
	}
	
	public final void renameEntry(FileEntry entry, String newName) throws UserMessageException, FtpException
	{
		try
		{
			client.renameFile(entry.name, newName);
			// Updates the entry in place, so cached listings holding this object show the new name
			// without a reload.
			entry.name = newName;
		}
		catch (IOException e)
		{
			throw new FtpException("Сообщение сервера:" + e.getMessage());
		}
		catch (AppException e)
		{
			throw new UserMessageException("Сообщение сервера:" + e.getMessage());
		}
	}
	
	public final void makeDirectory(String dirName) throws UserMessageException, FtpException
	{
		try
		{
			client.makeDirectory(dirName);
			// Appended at the end with only name and type set.
			final FileEntry dir = new FileEntry(dirName, FileListParser.SUBDIR);
			FileEntry[] newEntries = new FileEntry[entries.length + 1];
			System.arraycopy(entries, 0, newEntries, 0, entries.length);
			newEntries[newEntries.length-1] = dir;
			entries = newEntries;
			history[historySize-1] = entries;
		}
		catch (IOException e)
		{
			throw new FtpException("Сообщение сервера:" + e.getMessage());
		}
		catch (AppException e)
		{
			throw new UserMessageException("Сообщение сервера:" + e.getMessage());
		}
	}
	
	/**
	 * Compares by name, not identity; false when nothing is listed yet.
	 */
	public final boolean containsEntry(FileEntry entry)
	{
		boolean found = false;
		if (entries != null)
		{
			for (int i = 0;i < entries.length;++i)
			{
				if (entries[i].name.equals(entry.name))
				{
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	public final void setPassive(boolean passivemode)
	{
		this.client.passiveMode = passivemode;
	}
	
	/**
	 * Fills buffer from index 0 with at most buffer.length - 1 bytes and returns the count, or -1
	 * at end of stream.
	 */
	public static final int readChunk(InputStream in, byte[] buffer) throws IOException
	{
		int totalRead = 0;
		if (pollingRequired)
		{
			// Waits in 20 ms steps while nothing is available and gives up after 2500 ms, about
			// 125 polls; the timeout IOException is caught below, so with nothing read it returns
			// -1 like end of stream.
			long totalWaited = 0;
			try
			{
				while(in.available() == 0)
				{
					// Информацию на чтение
					try
					{
						Thread.sleep(20);
						totalWaited += 20;
						if (totalWaited >= 2500)
						{
							throw new IOException("FileSystemRemote: readInputStream().4. Time out received!!!");
						}
					} catch (InterruptedException interruptedexception){}
				}
				
				// Reads what is available, capped at buffer.length - 1 - totalRead; e.g. a
				// 1024-byte buffer with 5000 available reads 1023.
				int totalAvailable = in.available();
				// Читаем все данные
				if (totalAvailable >= buffer.length - 1 - totalRead)
				{
					totalRead = in.read(buffer,totalRead,buffer.length - 1 - totalRead) + totalRead;
				} else
				{
					totalRead = in.read(buffer,totalRead,totalAvailable) + totalRead;
				}
				
				// Повторный запрос доступных байтов после чтения
				in.available();
			}
			catch(IOException ioexception)
			{
				// An IOException after some bytes were read keeps that count; with none read, -1
				// ends the transfer.
				if (totalRead == 0)
				{
					// Это значит конец, ничего не читать с потока
					totalRead = -1;
				}
			}
		}
		else
		{
			// When nothing is buffered, a single-byte read waits for data; -1 there means end of
			// stream.
			if (in.available() == 0)
			{
				final int current = in.read();
				if (current != -1)
				{
					buffer[totalRead] = (byte)current;
					totalRead += 1;
				}
				else
				{
					// at the end of the file
					totalRead = -1;
				}
			}
			
			if (totalRead >= 0)
			{
				// Then takes what is already available up to the cap; e.g. 1 byte from the
				// blocking read, 2000 available and a 1024-byte buffer read 1022 more and return
				// 1023.
				final int available = in.available();
				if (available >= buffer.length - 1 - totalRead)
				{
					totalRead = in.read(buffer, totalRead, buffer.length - 1 - totalRead) + totalRead;
				}
				else
				{
					totalRead = in.read(buffer, totalRead, available) + totalRead;
				}
			}
		}
		return totalRead;
	}
}
