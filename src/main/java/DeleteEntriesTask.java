/**
 * Deletes the given entries from panel index after mapping them through resolveEntries, with
 * progress shown around the work.
 */
public final class DeleteEntriesTask implements Task
{
	private final BrowserController manager;
	private final FileEntry[] entries;
	private final int index;
	
	public DeleteEntriesTask(BrowserController manager, FileEntry[] entries, int i) {
		this.manager = manager;
		this.entries = entries;
		index = i;
	}
	
	public final void run(TaskHandle tasklistener) {
		try {
			tasklistener.beginStep();
			manager.deleteEntries(manager.resolveEntries(entries), index);
		}
		catch (SecurityException _ex) {
			// Security errors are handed to the controller; every other Throwable, errors
			// included, is swallowed so the worker thread keeps running.
			BrowserController.handleSecurityError(manager, index);
		}
		catch (Throwable _ex) {
			// Protect worker thread
		}
		finally {
			try {
				tasklistener.endStep();
			}
			catch (InterruptedException _ex) {
			}
		}
	}
}
