public final class ConnectionTask implements Task {
    
    private final BrowserController owner;
    private final int index;
    
    public ConnectionTask(BrowserController owner, int form) {
        this.owner = owner;
        this.index = form;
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
