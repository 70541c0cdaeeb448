/*
 * Stand-in: registers the Siemens FileConnection API with MicroEmulator, so that inside the
 * emulator Connector.open("file:///0:/...") returns a com.siemens.mp.io.file.FileConnection.
 * Start the emulator with --impl com.siemens.mp.io.file.SiemensFileSystem. The work is handed on
 * to MicroEmulator's JSR-75 implementation (org.microemu.cldc.file).
 */
package com.siemens.mp.io.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Map;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class SiemensFileSystem implements ImplementationInitialization {

	public void registerImplementation(Map parameters) {
		ImplFactory.registerGCF("file", new ConnectorAdapter() {
			public javax.microedition.io.Connection open(String name, int mode, boolean timeouts) throws IOException {
				return new Connection(name, mode);
			}
		});
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	private static javax.microedition.io.file.FileConnection openJsr75(String url, int mode) throws IOException {
		return (javax.microedition.io.file.FileConnection) new org.microemu.cldc.file.Connection().openConnection(url, mode, false);
	}

	private static class Connection implements FileConnection {

		private javax.microedition.io.file.FileConnection file;

		private final int mode;

		Connection(String url, int mode) throws IOException {
			this.file = openJsr75(url, mode);
			this.mode = mode;
		}

		public void setFileConnection(String name) throws IOException {
			String url = file.getURL();
			if (name.equals("..")) {
				url = url.substring(0, url.lastIndexOf('/', url.length() - 2) + 1);
			} else {
				url = url + name;
			}
			javax.microedition.io.file.FileConnection target = openJsr75(url, mode);
			if (!target.exists()) {
				target.close();
				throw new IOException("Not found: " + url);
			}
			file.close();
			file = target;
		}

		public String getPath() {
			return file.getPath();
		}

		public String getName() {
			return file.getName();
		}

		public String getURL() {
			return file.getURL();
		}

		public Enumeration list() throws IOException {
			return file.list();
		}

		public boolean exists() {
			return file.exists();
		}

		public boolean isDirectory() {
			return file.isDirectory();
		}

		public long fileSize() throws IOException {
			return file.fileSize();
		}

		public long totalSize() {
			return file.totalSize();
		}

		public long lastModified() {
			return file.lastModified();
		}

		public boolean canRead() {
			return file.canRead();
		}

		public boolean canWrite() {
			return file.canWrite();
		}

		public InputStream openInputStream() throws IOException {
			return file.openInputStream();
		}

		public OutputStream openOutputStream() throws IOException {
			return file.openOutputStream();
		}

		public void create() throws IOException {
			file.create();
		}

		public void delete() throws IOException {
			file.delete();
		}

		public void rename(String newName) throws IOException {
			file.rename(newName);
		}

		public void mkdir() throws IOException {
			file.mkdir();
		}

		public void close() throws IOException {
			file.close();
		}
	}
}
