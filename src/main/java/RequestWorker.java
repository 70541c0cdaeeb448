// Рабочий поток RequestScheduler: выполняет задачи по одной
public final class RequestWorker extends Thread {
	private final RequestScheduler scheduler;
	private TaskHandle done = null;

	public RequestWorker(RequestScheduler scheduler) {
		this.scheduler = scheduler;
	}

	// Монитор потока занят всё время, кроме ожидания, поэтому notify из complete() не теряется
	public final synchronized void run() {
		for (;;) {
			try {
				while (scheduler.currentTask == done) wait();
			} catch (InterruptedException e) {
				return;
			}
			done = scheduler.currentTask;
			done.task.run(done);
			RequestScheduler.setBusy(scheduler, false);
		}
	}
}
