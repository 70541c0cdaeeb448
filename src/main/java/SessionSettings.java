import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Stores session settings of a single session */
public final class SessionSettings {
	
	/**
	 * Static, so readFrom overwrites it for every instance and the next writeTo writes the value
	 * that was read.
	 */
	private static int formatVersion = 1;
	
    public int     index                 = -1;
    /**
     * Defaults to the moment the object is created.
     */
    public long    timestamp             = System.currentTimeMillis();
	public boolean asciiMode             = false;
	public byte    cacheSize             = 2;
    
    /** Settings of the remote site bound to this session. */
    public FtpSettings site              = new FtpSettings();

	public String  anonymousLogin        = "anonymous";
    
    public boolean usePassive            = true;
    
    
	
	/** Writes the settings data to a DataOutput as an architecture neutral binary stream */
	public final void writeTo(DataOutput output) throws IOException { 
       
        // Field order must match readFrom exactly; a new field has to be added at the same
        // position in both.
        output.writeInt(formatVersion);
        output.writeInt(index);
        output.writeLong(timestamp);
        output.writeBoolean(asciiMode);
        output.writeUTF(anonymousLogin);
        output.writeByte(cacheSize);
        output.writeBoolean(usePassive);
        site.writeSettings(output);
	}

	
	/** Reads the settings data from a DataInput as an architecture neutral binary stream*/
	public final void readFrom(DataInput input) throws IOException {

        // The stream must come from writeTo, because fields are read in the same fixed order.
        formatVersion           = input.readInt();
        index                   = input.readInt();
        timestamp               = input.readLong();
        asciiMode               = input.readBoolean();
        anonymousLogin          = input.readUTF();
        cacheSize               = input.readByte();  
        usePassive              = input.readBoolean();    
        site.readSettings(input); // read site settings
	}

}
