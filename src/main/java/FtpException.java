/**
 * Checked exception for FTP failures, with or without a message.
 */
public final class FtpException extends Exception {
    public FtpException() {
    }

    public FtpException(String parString) {
        super(parString);
    }
}
