/*
 * Presents the phone's file system, through the FileConnection API, as a FileSystem that the
 * browser can list, copy from and into, rename, delete and create folders in. One FileConnection
 * tracks the open directory; while it is null the view is the list of roots, and openConnection
 * builds each per-entry URL from it, so entry operations need an open directory. Static helpers at
 * the end write and read one record of a named RecordStore: beginWrite and saveRecord share a
 * static buffer and must be called as a pair, as must openRecord and closeInput.
 */
import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;

public final class LocalFileSystem
extends FileSystem
{
    /**
     * null means the list of roots is shown instead of a directory.
     */
    private FileConnection connection   = null;    
    /**
     * Path plus name of the open directory, or "" at the roots list.
     */
    private String         currentPath  = "";
    
    
    

    public final void changeDirectory(String path, boolean swap) throws UserMessageException, FtpException {
        try {
            if (connection == null) {
                // ".." at the roots list has nowhere to go, so it returns without change.
                if (!path.equals ("..")) {
                    final StringBuffer sb = new StringBuffer ("file://");
                    sb.append ('/'); sb.append (path);
                    connection = (FileConnection) Connector.open(sb.toString (), Connector.READ);
                    currentPath = connection.getPath ()+connection.getName ();
                } else return;
            } else { // connection != null
                // ".." from a root, whose name is empty, closes the connection and goes back to
                // the roots list.
                if (path.equals ("..") && connection.getName ().equals (""))
                    	{
                    	    connection.close (); connection = null;
                            currentPath  = "";
                            return;
                        }
            } // end else (connection != null)
        }
        catch (IOException e) {
            throw new FtpException( e.getMessage () );
        }
            
        try {
            // Moves the connection to path relative to the open directory, and the shown path is
            // recomputed from the connection afterwards.
            connection.setFileConnection(path);
            currentPath = connection.getPath ()+connection.getName ();
            
        } catch (IOException e) {
            // A failure is reported only for paths without a colon; otherwise it is dropped and
            // currentPath stays as it was.
            if (path.indexOf (":") == -1)
                throw new UserMessageException ( e.getMessage () );
            
        }
        
        
    }
    
        
    public final void setSortOrder(byte columnIndex) {        
    }

    public final String getCurrentPath() {
        return currentPath;
    }
    
    
    public final FileEntry[] listEntries(boolean forceReload) throws UserMessageException, FtpException {
        // Index 0 is always a SUBDIR entry for the current directory itself, ahead of its
        // children.
        FileEntry fe1 = new FileEntry(currentPath, FileListParser.SUBDIR);
        Vector vect = new Vector(0);
        vect.addElement(fe1);
        
        try {
            Enumeration enu = null; 
            // With no open directory the roots are listed, otherwise the directory's contents.
            if (connection == null)
                enu = FileSystemRegistry.listRoots ();
            else
                enu = connection.list ();
            
            while (enu.hasMoreElements ()) {
                String s = ((String)enu.nextElement ());
                FileEntry fe  = null;
                // entries ending with '/' are directories
                if (s.charAt(s.length () -1) == '/')
                    fe = new FileEntry ( s, FileListParser.SUBDIR );
                else
                    fe = new FileEntry ( s, FileListParser.FILE );
                
                vect.addElement (fe);
            }
            
        } catch (IOException e) {
            throw new FtpException (e.getMessage ());
        }
        
        
        FileEntry[] array = new FileEntry[vect.size()];
        vect.copyInto(array);
        return array;
    }
    
    
    public final FileEntry loadProperties(FileEntry fileEntry, String path) {
        // Without a base path and an open connection, the total size of the root is read.
        
        try {
            // At the roots list with no base path, the size shown is the root's total size rather
            // than a file size.
            if ( (path == null) && (connection == null) ) {
                if (connection == null) {
                    final StringBuffer sb = new StringBuffer ("file://"); 
                    sb.append ('/'); sb.append (fileEntry.path);
                    FileConnection fs = (FileConnection) Connector.open(sb.toString (), Connector.READ);
                    fileEntry.size = fs.totalSize ();
                    fs.close ();
                }
            } else {   
                FileConnection fs = openConnection (fileEntry.path, Connector.READ, path);
                fileEntry.size = fs.fileSize ();    
                fileEntry.date = new Date(fs.lastModified ()).toString ();
                // The permission text is "Чтение" if readable, with "Запись" appended if writable.
                if (fs.canRead ())
                    fileEntry.permissions="Чтение";
                if (fs.canWrite ())
                    fileEntry.permissions=fileEntry.permissions+"Запись";
                fs.close ();
             } // end if ( (path == null) && (connection == null) )   
        } catch (IOException e) {
        } 
        
	// An IOException leaves the entry filled only as far as it got.
	return fileEntry;
    }
    
    
    public final boolean containsEntry(FileEntry e) {
        try {
            // Any exception, including the null connection returned when no directory is open,
            // yields false.
            FileConnection fs = openConnection (e.path, Connector.READ, null);
            boolean result = fs.exists ();
            fs.close ();
            return result;
        } catch (Exception ex) { 
            return false;
        }
    }    
        
    
    public final DataSink openWriter(FileEntry toEntry, boolean resume) throws FtpException, UserMessageException {
        try {
            // Opened read-write so the sink can create and write the file.
            FileConnection fs = openConnection (toEntry.path, Connector.READ_WRITE, null);
            return new FileConnectionSink(fs);
        } catch (IOException e) {
            throw new FtpException(e.getMessage ());
        }
    
    }
    
    
    public final void copyFile(FileEntry fromEntry, DataSink dataSink, TaskHandle taskHandle, String pathFrom) throws UserMessageException, FtpException,  InterruptedException {
        InputStream is       = null;
        FileConnection fs        = null;
        
        try {
            fs = openConnection (fromEntry.path, Connector.READ, pathFrom);
            if (fs.isDirectory ()) throw new UserMessageException ("Не могу скопировать папку"+fromEntry.path);
            if (!fs.exists ()) throw new UserMessageException ("Файл не найден" + fromEntry.path);
            is = fs.openInputStream ();        
            long nSoFar = 0;
            int nBytes;
            
            boolean wantsLarge = dataSink.wantsLargeChunks();
            // Sinks that want large chunks get a 15 KB buffer, others 1 KB.
            byte[] buffer = new byte[wantsLarge ? 15 * 1024 : 1024];
            while ((nBytes = is.read(buffer)) != -1) { 
                dataSink.write(buffer, 0, nBytes);
                nSoFar += (long)nBytes;
                // Progress is the running byte total; a 2500-byte file with a 1 KB buffer reports
                // 1024, 2048 and then 2500.
                taskHandle.advance(nSoFar);                            
            }
            is.close();
        } catch (IOException e) {
            throw new FtpException(e.getMessage ());
        } catch (InterruptedException e) {
            try {
               	
                // On interruption the stream and connection are closed before the exception is
                // rethrown, so the file is not left open.
                if (is != null) {                        
                    is.close ();
                    fs.close();	
                }
                    
            } catch (IOException ex) {
                System.out.println("LocalFileSystem.copyFile: Caught IOException when closing after InterruptedException. ");
            }
            throw e;
        }
    }
         
    
    public final void disconnect () {
        try {
            if (connection != null)
                connection.close ();
        } catch (IOException ex) {
        }
            
    }
    
    private FileConnection openConnection (String path, int permissions, String base) throws IOException {
        FileConnection fs = null;
	
        if (connection != null) {
            final StringBuffer sb = new StringBuffer ();
            if (base == null)
                sb.append (connection.getURL());
            else {
                sb.append ("file://");
                sb.append (base);
            }
            sb.append (path); 
            fs = (FileConnection) Connector.open(sb.toString (), permissions);
	}
	return fs;
    }
            
    public final void deleteEntry(FileEntry entry) throws UserMessageException, FtpException {
        try {
            FileConnection fs = openConnection (entry.path, Connector.WRITE, null);
            // With no open directory openConnection returns null and nothing is deleted.
            if (fs != null)
                fs.delete ();
        } catch (IOException e) {
            // A directory that could not be deleted is marked invalid before the error is raised.
            if (entry.isDirectory())
                entry.valid = false;
            throw new FtpException ("Ошибка удаления");
        }
    }
    
     
    public final String getTypeName() {
        return "Локальное";
    }
    
    
    public final void renameEntry(FileEntry entry, String newName) throws UserMessageException, FtpException {
        try {
            FileConnection fs = openConnection (entry.path, Connector.WRITE, null);
            fs.rename (newName);
            
        } catch (IOException ex) {
            throw new FtpException (ex.getMessage ());
        } catch (IllegalArgumentException ex) {
            // An unacceptable new name is reported to the user as an invalid file name.
            throw new UserMessageException ("Неверное имя файла");
        }
    }
    
    
    public final void makeDirectory(String name) throws UserMessageException, FtpException {
        try {
            // The trailing slash makes the URL name a directory for mkdir.
            FileConnection fs = openConnection (name + '/', Connector.WRITE, null);        
            if (fs != null)
                fs.mkdir ();
        } catch (IOException ex) {
            throw new FtpException ("Не могу создать папку");
        }        
    }
    
   

    /**
     * Buffer shared between beginWrite and saveRecord; only one record write can be in progress at
     * a time.
     */
    private static ByteArrayOutputStream baos = null;
    
    
    public static final DataInput openRecord(String name) throws FtpException {
        try {
            // The store is not created here, so a missing store or one without records ends in
            // FtpException.
            RecordStore rs = RecordStore.openRecordStore(name, false);
            if (rs.getNumRecords() > 0) {        
                // Only record 1 is read, the same slot saveRecord writes.
                byte recordData[] = rs.getRecord(1); 
                rs.closeRecordStore(); 
                return new DataInputStream(new ByteArrayInputStream(recordData));
            } 
            throw new FtpException();
        } catch (Exception e) {
            throw new FtpException();
        }
    }

    
    public static final DataOutput beginWrite(String name) throws FtpException {   
        // Replaces any earlier unsaved buffer.
        baos = new ByteArrayOutputStream();
        return new DataOutputStream(baos);
            
    }
        
    public static final void saveRecord(DataOutput os, String name) throws FtpException {
        try {
            // Creates the store if absent, then replaces record 1 or adds it as the first record;
            // the stream is flushed first so all written bytes reach the buffer.
            RecordStore rs = RecordStore.openRecordStore(name, true);
            ((DataOutputStream)os).flush();    
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, baos.toByteArray(), 0, baos.size() );  
            }
            else
                rs.addRecord(baos.toByteArray(), 0, baos.size());    
            rs.closeRecordStore();
            ((DataOutputStream)os).close();
            // Cleared so the next save needs a fresh beginWrite.
            baos = null;
        } catch (Exception e) {
            throw new FtpException();
        }
    }

  
    public static final void closeInput(DataInput is, String name) throws FtpException  {
        try {
            ((DataInputStream)is).close();
        } catch (IOException e) {
            // Close failures are turned into FtpException like the other record errors.
            throw new FtpException();
        }
    }
    
   
}
