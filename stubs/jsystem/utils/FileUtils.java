/*
 * Stand-in for the JSystem class of this name: JSystem, the host that loads system objects,
 * is not part of this project. Holds only what the project's code calls.
 */
package jsystem.utils;

import java.io.File;

/***********************************************
 * File utilities
 * 
 ***********************************************/
public class FileUtils {

	public static boolean exists(String fileName) {
		return new File(fileName).exists();
	}

	public static boolean deleteFile(String fileName) {
		return new File(fileName).delete();
	}

	/**
	 * @param fileName file name, with or without a path
	 * @return the folder that holds the file
	 */
	public static String getPath(String fileName) {
		return new File(fileName).getAbsoluteFile().getParent();
	}

	/**
	 * @param fileName file name, with or without a path
	 * @return the file's name without its folder
	 */
	public static String getFileNameWithoutFullPath(String fileName) {
		return new File(fileName).getName();
	}
}
