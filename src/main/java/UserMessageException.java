/**
 * Checked exception carrying a message text; the no-argument form leaves the message null.
 */
public final class UserMessageException extends java.lang.Exception {
    
    /** Creates a new instance of UserMessageException */
    public UserMessageException( ) {
    }
    public UserMessageException( String s ) {
        super( s );
    }
    
}
