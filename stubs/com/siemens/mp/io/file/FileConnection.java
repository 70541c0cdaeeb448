/*
 * Stand-in for the Siemens FileConnection API (com.siemens.mp.io.file) of Siemens phones,
 * with only the members that MobyFTP calls. SiemensFileSystem implements it over
 * MicroEmulator's JSR-75 file connection.
 */
package com.siemens.mp.io.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;

public interface FileConnection extends Connection {

	/** The folder that holds the target, as /root/dir/ */
	String getPath();

	/** The target's name, with a trailing / for a folder; "" for a root */
	String getName();

	String getURL();

	/** Points this connection at a file or folder of the current folder, or at its parent for ".." */
	void setFileConnection(String name) throws IOException;

	Enumeration list() throws IOException;

	boolean exists();

	boolean isDirectory();

	long fileSize() throws IOException;

	long totalSize();

	long lastModified();

	boolean canRead();

	boolean canWrite();

	InputStream openInputStream() throws IOException;

	OutputStream openOutputStream() throws IOException;

	void create() throws IOException;

	void delete() throws IOException;

	void rename(String newName) throws IOException;

	void mkdir() throws IOException;
}
