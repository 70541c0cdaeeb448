/*
 * Holds FTP connection settings with defaults of port 21 and passive mode, and serializes them as
 * four UTF strings, an int port and two booleans.
 */
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

// Настройки для FTP
public final class FtpSettings extends TextHolder {
    public String host = "";
    public String user = "";
    public String password = "";
    public String path = "";
    public boolean anonymous = false;
    public int port = 21;
    public boolean passive = true;
    
    /**
     * readSettings must read the fields in this exact order; changing one side without the other
     * misaligns every later field.
     */
    public final void writeSettings(DataOutput out) throws IOException {
        out.writeUTF(host);
        out.writeUTF(user);
        out.writeUTF(password);
        out.writeUTF(path);
        out.writeInt(port);
        out.writeBoolean(passive);
        out.writeBoolean(anonymous);
    }
    
    public final void readSettings(DataInput input) throws IOException {
        host = input.readUTF();
        user = input.readUTF();
        password = input.readUTF();
        path = input.readUTF();
        port = input.readInt();
        passive = input.readBoolean();
        anonymous = input.readBoolean();
    }
}
