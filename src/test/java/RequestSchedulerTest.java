/*
 * Submits 20000 counting tasks one after another, retrying each submit while the scheduler throws
 * BusyException and completing each handle at once, then waits until the counter shows that every
 * task ran.
 */
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** The worker thread behind every job. */
public class RequestSchedulerTest {

	@Test
	public void noTaskIsLostWhenOneFollowsAnotherAtOnce() throws Exception {
		RequestScheduler scheduler = new RequestScheduler();
		AtomicInteger runs = new AtomicInteger();
		long end = System.currentTimeMillis() + 15000;
		for (int i = 0; i < 20000; ++i) {
			TaskHandle handle = null;
			while (handle == null) {
				// One 15-second deadline covers all retries, so the test fails if a submit never
				// gets a handle.
				assertTrue("a task was lost after " + runs.get(), System.currentTimeMillis() < end);
				try {
					handle = scheduler.submit(h -> runs.incrementAndGet(), null);
				} catch (BusyException e) {
				}
			}
			scheduler.complete(handle);
		}
		MidletDriver.await(() -> runs.get() == 20000);
	}
}
