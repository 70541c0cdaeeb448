/**
 * Checked exception with no message, thrown by RequestScheduler.submit while an earlier task keeps
 * it busy.
 */
public final class BusyException extends Exception {
    public BusyException() {
    }
}
