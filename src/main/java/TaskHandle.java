/**
 * Links a task, its thread and an optional progress listener, and carries a cancel flag that the
 * running task observes through its progress calls.
 */
public final class TaskHandle {
	public Task task = null;
	public Thread thread = null;
	/**
	 * Set by cancel and never cleared; only advance and advanceWithMessage throw on it, while
	 * beginStep and endStep ignore it.
	 */
	private boolean cancelled = false;
	public ProgressNotifier listener = null;
	
	public TaskHandle(Task task, ProgressNotifier listener, Thread thread) {
		this.task = task;
		this.thread = thread;
		this.listener = listener;
	}
	
	public final void cancel() {
		cancelled = true;
	}
	
	/**
	 * Throws InterruptedException once cancelled, which is how long loops such as downloads stop;
	 * the 1 ms sleep lets other threads run after each update.
	 */
	public final void advance(long progress) throws InterruptedException {
		if (!cancelled) {
			if (listener != null) {
				listener.setProgress(progress);
				Thread.sleep(1L);
			}
		}
		else {
			throw new InterruptedException();
		}
	}
	
	public final void advanceWithMessage(long progress, String message) throws InterruptedException {
		if (!cancelled) {
			if (listener != null) {
				listener.setProgressWithText(progress, message);
				Thread.sleep(1L);
			}
		}
		else {
			throw new InterruptedException();
		}
	}
	
	/**
	 * Silently skipped after cancel.
	 */
	public final void reportTotal(long total, long initial, String message) {
		if (!cancelled && listener != null) {
			listener.beginExecution(total, initial, message);
		}
	}
	
	public final void beginStep() throws InterruptedException {
		if (listener != null) {
			listener.showProgress();
			Thread.sleep(1L);
		}
	}
	
	public final void endStep() throws InterruptedException {
		if (listener != null) {
			listener.hideProgress();
			Thread.sleep(1L);
		}
	}
}
