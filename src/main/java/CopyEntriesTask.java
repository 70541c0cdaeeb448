/**
 * Runs the copy of the given entries as one task step, reporting progress to the handle. A cancel
 * ends the step silently, security errors go to the controller's handler, and other errors show
 * their message. The step is ended in every case.
 */
public final class CopyEntriesTask implements Task
{
	private final BrowserController manager;
	private final FileEntry[] entries;
	private final int source;
	private final int index;

	public CopyEntriesTask(BrowserController manager, FileEntry[] entries, int source, int i) {
		this.manager = manager;
		this.entries = entries;
		this.source = source;
		index = i;
	}

	public final void run(TaskHandle tasklistener) {
		try {
			tasklistener.beginStep();
			manager.copyEntries(manager.resolveEntries(entries), source, index, tasklistener);
		}
		catch (InterruptedException _ex) {
			// Cancelled
		}
		catch (SecurityException _ex) {
			BrowserController.handleSecurityError(manager, index);
		}
		catch (Exception _ex) {
			manager.mid.showError(_ex.getMessage());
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
