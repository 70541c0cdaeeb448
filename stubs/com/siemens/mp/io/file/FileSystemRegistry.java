/*
 * Stand-in for the Siemens FileSystemRegistry: the roots of the phone's file system are
 * MicroEmulator's JSR-75 roots, the folders under ~/.microemulator/filesystem.
 */
package com.siemens.mp.io.file;

import java.util.Enumeration;

public class FileSystemRegistry {

	public static Enumeration listRoots() {
		return javax.microedition.io.file.FileSystemRegistry.listRoots();
	}
}
