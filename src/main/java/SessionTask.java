/**
 * Runs one FTP session as a task: it wraps owner.runSession between beginStep and endStep on the
 * handle. A SecurityException goes to BrowserController.handleSecurityError, and any other
 * exception has its message shown through the MIDlet. endStep runs in every case, and an interrupt
 * there is ignored.
 */
public final class SessionTask implements Task {

   public SessionTask(
      BrowserController controller, FtpSettings settings, int i) {
      this.owner = controller;
      this.settings = settings;
      this.index = i;
   }

   public final void run(TaskHandle t) {
      try {
         t.beginStep();
         owner.runSession(this.settings, this.index);
      } catch (java.lang.SecurityException ex) {
         BrowserController.handleSecurityError(owner, this.index);
      } catch (java.lang.Exception ex) {
         owner.mid.showError(ex.getMessage());
      } finally {
         try {
            t.endStep();
         } catch (InterruptedException e) {
         }
      }
   }
   private final FtpSettings settings;
   private final BrowserController owner;
   private final int index;
}
