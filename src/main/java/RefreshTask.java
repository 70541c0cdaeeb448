/**
 * Reloads the panel at index inside one task step, forcing a fresh listing. A SecurityException
 * goes to the controller's security handler, any other Throwable is shown as an error message, and
 * endStep always runs afterwards.
 */
public final class RefreshTask implements Task {
    
    private final BrowserController owner;
    private final int index;
    
    public RefreshTask(BrowserController owner, int i) {
        this.owner = owner;
        this.index = i;
    }

    public final void run(TaskHandle handle) {
        try {
            try {
                handle.beginStep();
                BrowserController.reloadPanel(owner, index, true);
                
            } catch(SecurityException e) {
                BrowserController.handleSecurityError(owner, index);
            } catch (Throwable e) {
                BrowserController.getDialogs(owner).showError(e.getMessage());
            }
        } finally {
            try { handle.endStep(); } catch (InterruptedException e) {}
        }
    }
}
