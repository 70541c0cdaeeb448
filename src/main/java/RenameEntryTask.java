public final class RenameEntryTask implements Task {
	private final BrowserController manager;
	private final int index;
	private final String name;
    
	public RenameEntryTask(BrowserController manager, int i, String s) {
		this.manager = manager;
		index = i;
		name = s;
	}
    
	public final void run(TaskHandle tasklistener) {
		try {
		    tasklistener.beginStep();
		    manager.performRename(index, name);
		}
		catch (SecurityException _ex) {
		    manager.reportError(index);
		}
		catch (Exception _ex){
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
