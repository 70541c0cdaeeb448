/**
 * Single-slot scheduler that hands tasks to one worker thread, started at construction. submit
 * wraps a task in a handle and marks the scheduler busy, or throws BusyException if it is already
 * busy; busy is cleared only through setBusy. complete either runs a handle without a thread on
 * the caller's own thread, or makes the handle current and wakes the thread it names.
 */
public final class RequestScheduler {
    private boolean busy = false;
    public Thread worker = null;
    public TaskHandle currentTask = null;

    public RequestScheduler() {
        this.worker = new RequestWorker(this);
        this.worker.start();
    }

    public final TaskHandle submit(Task task, ProgressNotifier notifier) throws BusyException {
        if (!this.busy) {
            this.busy = true;
            this.currentTask = new TaskHandle(task, notifier, this.worker);
            return this.currentTask;
        }

        throw new BusyException();
    }

    public final void complete(TaskHandle task) throws BusyException {
        if (task.thread == null) {
            task.task.run(task);
        } else {
            synchronized (this.currentTask.thread) {
                this.currentTask = task;
                task.thread.notify();
            }
        }
    }

    public final void cancel(ProgressNotifier notifier) {
        if (this.currentTask != null)
            this.currentTask.cancel();

    }

    public static final boolean setBusy(RequestScheduler self, boolean busy) {
        return (self.busy = busy);
    }
}
