/**
 * Connects panel index through the controller on a worker thread, showing progress around the
 * call.
 */
public final class ConnectTask implements Task {
	private final BrowserController manager;
	private final int index;
	private final String name;
	private final boolean force;
    
	public ConnectTask(BrowserController manager, int i, String s, boolean flag) {
		this.manager = manager;
		index = i;
		name = s;
		force = flag;
	}
    
	public final void run(TaskHandle tasklistener) {
		try {
		    tasklistener.beginStep();
		    manager.connect(index, name, force);
		}
		catch (SecurityException _ex) {
		    // Security errors go to the controller's shared handler; any other exception is
		    // swallowed.
		    BrowserController.handleSecurityError(manager, index);
		} 
		catch (Exception _ex){
			// Protect worker thread	
		}
		finally {
			// endStep runs in finally, so the progress display is hidden on every path.
			try {
				tasklistener.endStep();
			}
			catch (InterruptedException _ex) {
			}
		}
	}
}
