public final class TaskRunner implements Task {

   public TaskRunner(
      BrowserController controller, FtpSettings component, int operation) {
      this.owner = controller;
      this.task = component;
      this.code = operation;
   }

   public final void run(TaskHandle t) {
      try {
         t.beginStep();
         owner.runSession(this.task, this.code);
      } catch (java.lang.SecurityException ex) {
         BrowserController.handleSecurityError(owner, this.code);
      } catch (java.lang.Exception ex) {
         owner.mid.showError(ex.getMessage());
      } finally {
         try {
            t.endStep();
         } catch (InterruptedException e) {
         }
      }
   }
   private final FtpSettings task;
   private final BrowserController owner;
   private final int code;
}
