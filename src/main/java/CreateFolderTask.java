/**
 * Asks the user for a folder name inside one task step and, when a name is given, creates that
 * folder in the file system of panel index and reloads the panel. A cancelled dialog does nothing.
 * Interruption, FTP and user-message errors are dropped, a SecurityException goes to the
 * controller's security handler, and endStep runs in every case.
 */
public final class CreateFolderTask implements Task {
    
    private final BrowserController owner;
    private final int index;
    
    public CreateFolderTask(BrowserController owner, int i) {
        this.owner = owner;
        this.index = i;
    }
        
    public final void run(TaskHandle handle) {
        try {               
            handle.beginStep();
            String name = BrowserController.getDialogs(owner).askText(
                "Создать папку", "", false);                
            if (name != null) {                    
                BrowserController.getFileSystems(owner)[index].makeDirectory(name);
                BrowserController.reloadPanel(owner, index, false);                        
            }
        } catch (InterruptedException e) {
        } catch (FtpException e) {
        } catch (UserMessageException e) {
        } catch (SecurityException e) {
            BrowserController.handleSecurityError(owner, index);
        } finally {
            try { handle.endStep(); } catch (InterruptedException e) {}
        }                
    }
 
}
