/*
 * Lookup from an FTP command prefix to the leading digits of the reply codes it accepts, following
 * FTP's 1xx/2xx/3xx reply classes. A key ends with a space when the command takes an argument, so
 * callers must look up exactly the prefix they send. The table is static but filled by the
 * constructor, so it stays empty until an instance has been created, and each later instance puts
 * the same entries again.
 */
import java.util.Hashtable;

public final class FtpCommandTable {
	public static final Hashtable commandTable = new Hashtable();

	public FtpCommandTable() {
		commandTable.put("FTP_INIT", new String[] { "2" });
		commandTable.put("ACCT ", new String[] { "2" });
		commandTable.put("APPE ", new String[] { "1", "2" });
		commandTable.put("CDUP", new String[] { "2" });
		commandTable.put("CWD ", new String[] { "2" });
		commandTable.put("DELE ", new String[] { "2" });
		commandTable.put("LIST", new String[] { "1", "2" });
		commandTable.put("MKD ", new String[] { "2" });
		commandTable.put("PASV", new String[] { "2" });
		commandTable.put("PASS ", new String[] { "2", "3" });
		commandTable.put("PORT ", new String[] { "2" });
		commandTable.put("PWD", new String[] { "2" });
		commandTable.put("QUIT", new String[] { "2" });
		commandTable.put("RETR ", new String[] { "1", "2" });
		commandTable.put("RNFR ", new String[] { "3" });
		commandTable.put("RNTO ", new String[] { "2" });
		commandTable.put("REST ", new String[] { "3" });
		commandTable.put("RMD ", new String[] { "2" });
		commandTable.put("SITE ", new String[] { "2" });
		commandTable.put("STOR ", new String[] { "1", "2" });
		commandTable.put("SYST", new String[] { "2" });
		commandTable.put("TYPE ", new String[] { "2" });
		commandTable.put("USER ", new String[] { "3", "2" });
		commandTable.put("ABOR", new String[] { "2" });
	}

	/**
	 * Returns null for a command that is not in the table.
	 */
	public final String[] getValidReplies(String command) {
		return (String[]) commandTable.get(command);
	}
}
