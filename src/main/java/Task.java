/**
 * A unit of work run with its progress handle.
 */
public interface Task {
	public void run(TaskHandle handle);
}
