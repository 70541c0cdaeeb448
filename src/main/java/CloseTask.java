/**
 * Closes panel index through the controller between beginStep and endStep.
 */
public final class CloseTask implements Task {
	private final BrowserController manager;
	private final int index;
	
	public CloseTask(BrowserController manager, int i) {
		this.manager = manager;
		index = i;
	}
	
	public final void run(TaskHandle tasklistener) {
		try {
			tasklistener.beginStep();
			manager.close(index);
		}
		catch (InterruptedException _ex) {
		}
		finally {
			// Runs even when close is interrupted, so the progress display is hidden.
			try {
				tasklistener.endStep();
			}
			catch (InterruptedException _ex) {
			}
		}
	}
}
