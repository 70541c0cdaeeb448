/*
 * Implements an FTP client over MIDP socket connections. connect opens the control socket, reads
 * the greeting and logs in. Every later command goes through sendLine, which writes a
 * CRLF-terminated line and blocks in expectReply until a final reply line arrives whose first
 * digit is among the categories the reply table allows for that command. Transfers pair an opening
 * call (readListing, openUpload, openDownload), which sets up a passive or active data socket,
 * with a finishing call that closes it and reads the completion reply, so the two must run in that
 * order. After quit, the null control stream makes most operations do nothing.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;

public final class FtpClient {

    
    /**
     * Maps a command key, such as "LIST" or "STOR " with its trailing space, to the reply
     * categories that expectReply accepts for it.
     */
    private final FtpCommandTable replyCodes = new FtpCommandTable();
    /**
     * Text of the most recent final reply line, read by login, PWD, SYST and RETR handling;
     * openPassive overwrites it with only the parenthesised address part.
     */
    private String  lastReply      = "";
    private SocketConnection    controlSocket;
    private LineReader          replyReader;
    private OutputStream        controlOutput;    
    /**
     * Control port used by connect, so it must be set before connecting.
     */
    public  int                 port=21;
    /**
     * Selects PASV (true) or PORT (false) when openTransfer builds a data connection.
     */
    public  boolean             passiveMode = true;
    /**
     * Cached SYST answer, filled by the first call to getSystemType.
     */
    private String              systemType = null;
    /**
     * Data socket held between openDownload and finishDownload, which closes and clears it;
     * storSocket plays the same role for uploads.
     */
    private SocketConnection    retrSocket=null;
    private SocketConnection    storSocket=null;


    public final void login(String host, String user, String passwd) throws IOException, AppException {
            connect(host, user, passwd, "");
    }


    public final void connect(String host, String user, String passwd, String account)
            throws IOException, AppException {
        controlSocket =(SocketConnection)Connector.open("socket://"+host+":"+port); 
        replyReader = new LineReader(controlSocket.openInputStream());
        controlOutput    = controlSocket.openOutputStream();

        // The greeting must be consumed before any command is sent, otherwise the first command
        // would be checked against the greeting instead of its own reply.
        expectReply("FTP_INIT");

        performLogin(user, passwd, account);
    }


    public final void quit() throws IOException, AppException {
            sendCommand("QUIT");
            // QUIT's reply is read before the streams are closed.
            disconnect();
    }


    public final void deleteFile(String fileName) throws IOException, AppException {
            // controlOutput is null before connect and after quit, so the call does nothing then.
            if (controlOutput == null) {
                    return;
            }
            sendLine("DELE ", fileName);
    }


    public final void renameFile(String from, String to) throws IOException, AppException {
            if (controlOutput == null) {
                    return;
            }
            sendLine("RNFR ", from);
            // RNTO is only sent if RNFR's reply was accepted, because expectReply throws
            // otherwise.
            sendLine("RNTO ", to);
    }


    public final String printWorkingDirectory() throws IOException, AppException {
            if (controlOutput == null) {
                    return null;
            }
            sendCommand("PWD");
            // For the reply 257 "/pub" is current, start is 4 and the loop leaves end at 9, the
            // last quote, so substring(5, 9) returns /pub; taking the last quote keeps names that
            // contain quotes whole.
            int start = lastReply.indexOf("\"");
                  int end = start;
                  int last = lastReply.indexOf("\"");

            // end becomes the index of the last quote in the reply
            while (last > -1) {
                    end = last;
                    last = lastReply.indexOf("\"", end + 1);
            }

            return lastReply.substring(start+1, end);
    }


    public final void changeDirectory(String dir) throws IOException, AppException {
            if (controlOutput == null) {
                    return;
            }
            sendLine("CWD ", dir);
    }


    public final FileListParser getFileList() throws IOException, AppException {
            if (controlOutput == null) {
                    return null;
            }
            String contents = readListing();
            FileListParser flp = new FileListParser();
            flp.parse(contents, getSystemType());
            return flp;
    }


    public final String readListing() throws IOException, AppException {
            if (controlOutput == null) {
                    return null;
            }
            StringBuffer sb = new StringBuffer("");
            SocketConnection dataConn = openDataConnection("LIST", 0L);
            LineReader listReader = new LineReader(dataConn.openInputStream(), true, dataConn);
            // Lines are read until the server closes the data connection, each rejoined with a
            // newline.
            for (String line = listReader.readLine(); line != null; line = listReader.readLine()) {
                    sb.append(line).append("\n");
            }
            listReader.close();
            dataConn.close();
            // The completion reply on the control connection is read only after the data socket is
            // closed, because the server sends it once the transfer ends.
            expectReply("LIST");
            return sb.toString();
    }


    public final void makeDirectory(String dir) throws IOException, AppException {
            if (controlOutput == null) {
                    return;
            }
            sendLine("MKD ", dir);
    }


    public final void removeDirectory(String dir) throws IOException, AppException {
            if (controlOutput == null) {
                    return;
            }
            sendLine("RMD ", dir);
    }


    public final String getSystemType() throws IOException, AppException {
            if (controlOutput == null) {
                    return null;
            }
            if (systemType == null) {
                    sendCommand("SYST");
                    // substring(4) drops the three-digit code and the space, so "215 UNIX Type:
                    // L8" is stored as "UNIX Type: L8".
                    systemType = lastReply.substring(4);
            }
            return systemType;
    }


    private void disconnect() throws IOException {
            replyReader.close();
            controlOutput.close();
            controlSocket.close();
            // Clearing the streams makes the controlOutput guards in the public methods take
            // effect.
            replyReader = null;
            controlOutput = null;
            controlSocket = null;
    }



    /**
     * Returns the reply's first character when it is 1 to 5, for example "5" for "550 No such
     * file", and "0" for null, empty or any other first character.
     */
    private String replyCategory(String reply) {

            String category;
            if (reply == null || reply.length() <= 0) {

                    category = "0";
            } else {
                    category = reply.substring(0,1);
                    if (category.equals("1") || category.equals("2") ||
                         category.equals("3") || category.equals("4") ||
                         category.equals("5")) {
                            return category;
                    } else {
                        category = "0";
                    }
            }

            return category;
    }

    /**
     * Reads lines until the first final reply line, stores it in lastReply and throws an
     * AppException carrying that line unless its category is listed for commandKey; a command key
     * missing from the table also throws.
     */
    private void expectReply(String commandKey) throws IOException, AppException {
    	String[] args = null;
    	String reply = null;
    	String category;
    	boolean success = false;

    	do {
                reply = replyReader.readLine();

                // Continuation and intermediate lines such as "230-Welcome" are skipped; "230
                // Logged in" ends the loop.
                if (!isNotReplyLine(reply)) {
                lastReply = reply;
                category = replyCategory(lastReply);
                if ((args = replyCodes.getValidReplies( commandKey )) == null) {
                    throw new AppException( "Valid reply for command '" + commandKey + "' not found in reply resource bundle" );
                } else {
                    for (int i = 0; i < args.length;  i++) {
                        if (category.equals(args[i])) {
                            success = true;
                            break;
                        }
                    }
                }
                if (!success) {
                    throw new AppException( lastReply );
                }
                // Only the first final line is checked; earlier lines of a multi-line reply are
                // dropped.
                return;
            }
    	} while (reply != null);

    	// Reached when the stream ends before any final reply line.
    	throw new AppException("Нулевой ответ сервера");
    }


    private void performLogin(String user, String passwd, String account) throws IOException,
            AppException {
        // USER is followed by PASS only if its reply is not 2xx, and ACCT only if PASS is not 2xx
        // either; each step throws unless its reply category is listed for that command key, so a
        // 3xx must be allowed for USER and PASS to reach the next step.
        sendLine("USER ", user);
        if (replyCategory(lastReply).equals("2")) {
                // User logged in, proceed
                return;
        }
        sendLine("PASS ", passwd);
        if (replyCategory(lastReply).equals("2")) {
                // User logged in, proceed
                return;
        }
        sendLine("ACCT ", account);
    }


    private void sendCommand(String cmd) throws IOException, AppException {
            sendLine(cmd,"");
    }


    private void sendLine(String cmd, String arg) throws IOException, AppException {
            if (controlOutput != null) {
                    String str = cmd + arg + "\r\n";
                    controlOutput.write(str.getBytes());
                    controlOutput.flush();
                    // The reply is checked under the command text itself, including any trailing
                    // space, so table keys must match it exactly.
                    expectReply(cmd);
            }
    }


    public final OutputStream openUpload(String targetFileName, boolean asciiMode) throws IOException, AppException {


            // The transfer type is set before the data connection, so TYPE's reply is consumed
            // first.
            setTransferType(asciiMode);



            // An offset of -1 skips REST, so uploads always start at byte zero.
            storSocket = openTransfer("STOR ", targetFileName,-1);

            OutputStream dataOutput=storSocket.openOutputStream();


            return dataOutput;
    }


    public final void writeChunk(byte[] buffer,int offset,int nBytes,OutputStream dataOutput) throws IOException {
            dataOutput.write(buffer, offset, nBytes);
    }


    /**
     * Closing the stream and socket tells the server the file is complete; only then does its
     * final reply arrive, checked under the same "STOR " key as the preliminary reply.
     */
    public final void finishUpload(OutputStream dataOutput) throws IOException, AppException {
           dataOutput.flush();
           dataOutput.close();
           if(storSocket!=null){
            storSocket.close();
            storSocket=null;
            }
           expectReply("STOR ");
    }


    public final InputStream openDownload(String sourceFileName, boolean asciiMode,String sourceDir) throws IOException, AppException {

            String name;
            InputStream  dataInput = null;

            StringBuffer sb = new StringBuffer();
            // With sourceDir "/pub" and file "a.txt", the name sent with RETR is "/pub/a.txt".
            if (sourceDir != null) {
                    sb.append(sourceDir);
                    sb.append("/");
            } // end if (sourceDir != null)
            sb.append(sourceFileName);
            name = sb.toString();

            setTransferType(asciiMode);


            retrSocket = openTransfer("RETR ", name,-1);
            dataInput=retrSocket.openInputStream();
            return dataInput;
    }


    public final void finishDownload(InputStream dataInput, boolean supportRestart) throws IOException, AppException {
        dataInput.close();
        if(retrSocket!=null){
         retrSocket.close();
         retrSocket=null;
            }

        expectReply("RETR ");
        // Beyond the category check, a download only counts as finished on exactly code 226.
        if (!lastReply.substring(0,3).equals("226")) {
                throw new AppException(lastReply);
        }
    }



    private SocketConnection openDataConnection(String command, long offset) throws IOException, AppException {
            return openTransfer(command, "", offset);       
    }


    /**
     * Opens the data connection for one transfer command: in passive mode the socket is connected
     * before the command is sent, in active mode PORT is sent first and the server's incoming
     * connection is accepted afterwards.
     */
    private SocketConnection openTransfer(String opCmd, String subOp, long offset) throws IOException, AppException {
            SocketConnection dataConn = null;
            ServerSocketConnection s   = null;

            if (passiveMode) {
                    dataConn = openPassive();
            } else {
                    s = openActive();
            }

            if (offset > 0L) {
                    // REST must precede the transfer command so the server resumes from offset.
                    sendLine("REST ", Long.toString(offset));
            }

            sendLine(opCmd, subOp);

            if (!passiveMode) {
                // The server connects only after it has received the transfer command, so the
                // accept must come after sendLine.
                dataConn = (SocketConnection)s.acceptAndOpen();
                s.close();
            }
            return dataConn;
    }



    private SocketConnection openPassive() throws IOException, AppException {
            SocketConnection s = null;

            sendCommand("PASV");
            String[] p = new String[6];
            // For "227 Entering Passive Mode (h1,h2,h3,h4,19,137)" this keeps
            // "h1,h2,h3,h4,19,137"; the six fields give host h1.h2.h3.h4 and port 19 * 256 + 137 =
            // 5001.
            lastReply = lastReply.substring(lastReply.indexOf('(') + 1,
                                                      lastReply.indexOf(')'));

            Tokenizer tok = new Tokenizer(lastReply,",");

            for (int i = 0; i < 6; i++) {
                p[i] = tok.nextToken();
            }


            String hostname = p[0] + '.' + p[1] + '.' + p[2] + '.' + p[3];
            int dataPort = (Integer.parseInt(p[4]) << 8) + Integer.parseInt(p[5]);

            s =(SocketConnection) Connector.open("socket://"+hostname+":"+dataPort);                             

            return s;
    }


    private ServerSocketConnection openActive() throws IOException,AppException {
            ServerSocketConnection s = null;
            int[] p = new int[6];

            // The local address of the control socket is split into its four dotted numbers for
            // the PORT argument.
            String hostname = controlSocket.getLocalAddress();

            Tokenizer tok = new Tokenizer(hostname, ".");
            for (int i = 0; i < 4; i++) {
                p[i] = Integer.parseInt(tok.nextToken());
            }


            // A socket URL without a host opens a server socket on a port the system picks.
            s = (ServerSocketConnection)Connector.open("socket://");
            int localport = s.getLocalPort();

            // The port is split into high and low bytes, for example 5001 becomes 19 and 137.
            p[4] = ( localport&0x0000FF00 ) >> 8;
            p[5] = ( localport&0x000000FF );

            // Joins the six numbers with commas, such as "a,b,c,d,19,137".
            String h = "";
            for (int i = 0; i < p.length; i++) {
                h = h.concat(String.valueOf(p[i]));
                if (i < p.length - 1) {
                    h = h.concat(",");
                }
            }

            sendLine("PORT ", h);
            return s;
    }
 
    private void setTransferType(boolean ascii) throws IOException, AppException {
            if (ascii) {

                sendLine("TYPE ", "A");
            } else {

                sendLine("TYPE ", "I");
            }
    }



    /**
     * A final reply line needs three digits followed by a space at index 3; null also counts as
     * not a reply line, which ends expectReply's loop.
     */
    private boolean isNotReplyLine(String line) {
    	if (line == null) return true;

    	if ( line.length() > 3 &&
		     line.charAt(3) == ' ' &&
		     Character.isDigit(line.charAt(0)) &&
		     Character.isDigit(line.charAt(1)) &&
		     Character.isDigit(line.charAt(2)) ) {

    		return false;
    	} else {
    		return true;
        	}
    }

}
