/*
 * Static file and path helpers. The readers collect lines from readLine and return either one
 * string or an array, giving null on any IOException. The writers replace a file's contents and
 * rethrow failures. Other methods build file names from a UUID or the clock, create or delete
 * directories under a storage root, and split a path into name and extension.
 */
package com.ixrefen.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

public final class IOHelper {
	public static String readAllText(String path) {
		String result = null;
		
		FileReader file = null;
		BufferedReader br = null;
		try {
			file = new FileReader(path);
			br = new BufferedReader(file);
			// readLine drops line terminators, so a file holding "a", a newline, then "b" comes
			// back as "ab".
			StringBuffer sb = new StringBuffer();
			while (true) {
				String tempLine = br.readLine();
				if (tempLine != null) {
					sb.append(tempLine);
				} else {
					result = sb.toString();
					break;
				}
			}
		} catch (IOException e) {
			// A missing file throws FileNotFoundException, which is an IOException, so it also
			// returns null.
			result = null;
		} finally {
			// Closing the BufferedReader closes the FileReader it wraps. Close failures are
			// swallowed, so the result already set is still returned.
			try {
				if (br != null) {
					br.close();
				}

				if (br != null) {
					file.close();
				}
			} catch (Exception e) {
			}
		}

		return result;
	}

	public static String readAllText(String path, String charSetName) {
		String result = null;

		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException, so the method returns null.
			isr = new InputStreamReader(new FileInputStream(path), charSetName);
			br = new BufferedReader(isr);
			StringBuffer sb = new StringBuffer();
			while (true) {
				String tempLine = br.readLine();
				if (tempLine != null) {
					sb.append(tempLine);
				} else {
					result = sb.toString();
					break;
				}
			}
		} catch (IOException e) {
			result = null;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				
				if (isr != null) {
					isr.close();
				}
			} catch (Exception e) {
			}
		}

		return result;
	}

	public static String[] readTextToArray(String path) {
		String[] result = null;

		FileReader file = null;
		BufferedReader br = null;
		try {
			file = new FileReader(path);
			br = new BufferedReader(file);
			ArrayList<String> arr = new ArrayList<String>();
			while (true) {
				String tempLine = br.readLine();
				if (tempLine != null) {
					arr.add(tempLine);
				} else {
					// An empty file yields a zero-length array; null comes only from the catch
					// below.
					result = arr.toArray(new String[arr.size()]);
					break;
				}
			}
		} catch (IOException e) {
			result = null;
		} finally {
			try {
				if (br != null) {
					br.close();
				}

				if (file != null) {
					file.close();
				}
			} catch (Exception e) {
			}
		}

		return result;
	}

	public static String[] readTextToArray(String path, String charSetName) {
		String[] result = null;

		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			isr = new InputStreamReader(new FileInputStream(path), charSetName);
			br = new BufferedReader(isr);
			ArrayList<String> arr = new ArrayList<String>();
			while (true) {
				String tempLine = br.readLine();
				if (tempLine != null) {
					arr.add(tempLine);
				} else {
					result = arr.toArray(new String[arr.size()]);
					break;
				}
			}
		} catch (IOException e) {
			result = null;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				
				if (isr != null) {
					isr.close();
				}
			} catch (Exception e) {
			}
		}

		return result;
	}

	public static void writeAllText(String path, String content) throws IOException {
		// When Ext.isNullOrEmpty(content) is true the file is never opened, so an existing file
		// keeps its old contents.
		if (!Ext.isNullOrEmpty(content)) {
			FileOutputStream fos = null;
			Writer writer = null;
			
			try {
				// FileOutputStream truncates an existing file, and the text is encoded with the
				// platform default charset.
				fos = new FileOutputStream(path);
				writer = new OutputStreamWriter(fos);
				writer.write(content);
				writer.flush();
				fos.flush();
			} catch (IOException e) {
				throw e;
			} finally {
				// Closing the writer also closes fos. An exception from close propagates to the
				// caller.
				if (writer != null) {
					writer.close();
				}
				if (fos != null) {
					fos.close();
				}
			}
		}
	}

	public static void writeAllText(String path, String content, String charSetName) throws IOException {
		if (!Ext.isNullOrEmpty(content)) {
			FileOutputStream fos = null;
			Writer writer = null;
			
			try {
				fos = new FileOutputStream(path);
				writer = new OutputStreamWriter(fos, charSetName);
				writer.write(content);
				writer.flush();
				fos.flush();
			} catch (IOException e) {
				throw e;
			} finally {
				if (writer != null) {
					writer.close();
				}
				if (fos != null) {
					fos.close();
				}
			}
		}
	}
	
	/**
	 * 随机生成文件名称
	 * @param extName 文件扩展名
	 * @return String
	 */
	public static String getFileNameByRandom(String extName) {
		// A missing dot is prepended, so "png" and ".png" both give the 36-character UUID followed
		// by ".png".
		if ((Ext.isNullOrEmpty(extName) == false) && (extName.startsWith(".") == false)) {
			extName = "." + extName;
		}
		
		return java.util.UUID.randomUUID().toString() + (extName == null ? "" : extName);
	}
	
	/**
	 * 按当前时间生成文件名称
	 * @param extName 文件扩展名
	 * @return String
	 */
	public static String getFileNameByDateTime(String extName) {
		if ((Ext.isNullOrEmpty(extName) == false) && (extName.startsWith(".") == false)) {
			extName = "." + extName;
		}
		
		java.util.Date currentDate = new java.util.Date(System.currentTimeMillis());
		// Uses local time to the millisecond as 17 digits, so two calls in the same millisecond
		// return the same name.
		java.text.DateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS");
		return f.format(currentDate) + (extName == null ? "" : extName);
	}
	
	public static boolean fileIsExists(String path) {
		boolean result = false;
		
		try {
			File file = new File(path);
			// exists() is also true for directories. Any exception, such as one from a null path,
			// leaves the result false.
			result = file.exists();
		} catch (Exception e) {
		}

		return result;
	}

	public static void createDirectoryByPath(String directoryPath) {
		if (!Ext.isNullOrEmpty(directoryPath)) {
			File f = new File(directoryPath);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
	}

	public static String createDirectoryByDirName(String directoryName) {
		String result;

		if (Ext.isNullOrEmpty(directoryName)) {
			result = null;
		} else {
			String masterPath = "/sdcard";
			String slavePath = "/emmc";
			
			// /sdcard is used unless it is missing and /emmc exists.
			if (directoryIsExists(masterPath) == false && directoryIsExists(slavePath) == true) {
				masterPath = slavePath;
			}

			// Exactly one slash joins the root and the name, so "photos" and "/photos" both give
			// "/sdcard/photos/" when /sdcard is chosen. The path is returned even if mkdirs
			// failed.
			if (directoryName.startsWith("/") == false) {
				masterPath += "/" + directoryName;
			} else {
				masterPath += directoryName;
			}

			createDirectoryByPath(masterPath);

			result = masterPath + "/";
		}

		return result;
	}

	public static void deleteDirectory(String directory) {
		if (!Ext.isNullOrEmpty(directory)) {
			File f = new File(directory);
			if (f.exists()) {
				// File.delete removes only files and empty directories. A non-empty directory
				// stays, and the failure is not reported.
				f.delete();
			}
		}
	}

	public static boolean directoryIsExists(String directory) {
		return Ext.isNullOrEmpty(directory) ? false : new File(directory).exists();
	}

	public static String getFileNameFromPath(String path, boolean containFileExtName) {
		String result = null;

		if (!Ext.isNullOrEmpty(path)) {
			int pointLastPos = path.lastIndexOf(".");
			// A path with no dot anywhere returns null. A path with no slash is returned
			// unchanged, even when the extension is to be dropped.
			if (pointLastPos != -1) {
				int lindex = path.lastIndexOf("/");
				if (lindex != -1) {
					if (containFileExtName) {
						result = path.substring(lindex + 1);
					} else {
						// A dot before the last slash belongs to a directory, so "/a.d/readme"
						// gives "readme", while "/a/b.txt" gives "b".
						result = path.substring(lindex + 1, pointLastPos > lindex ? pointLastPos : path.length());
					}
				} else {
					result = path;
				}
			}
		}

		return result;
	}
	
	public static String getFileExtNameFromPath(String path, boolean containPoint) {
		String result = null;
		if (!Ext.isNullOrEmpty(path)) {
			int pointLastIndex = path.lastIndexOf(".");
			// The dot must follow the last slash: "/a/b.tar.gz" gives "gz" or ".gz", and
			// "/a.d/readme" gives null.
			if (pointLastIndex != -1 && pointLastIndex > path.lastIndexOf("/")) {
				int startIndex = pointLastIndex + (containPoint == true ? 0 : 1);
				result = path.substring(startIndex);
			}
		}
		
		return result;
	}
}
