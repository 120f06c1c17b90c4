/*
 * File-system helpers for creating, deleting, writing, reading and copying files by path, plus a
 * free-space check on the app's internal storage. Most methods return a boolean or swallow
 * exceptions instead of throwing; readFileAsString propagates IOException. The space checks read
 * ConfigKeys.appContext, so it must be set first.
 */
package cn.uc.gamesdk.sa.util;

import android.os.StatFs;

import cn.uc.gamesdk.sa.logs.ShellLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 带日志的文件处理工具 **/
public class FileUtil {
	public static final String TAG = "FileUtil";

	/** 创建路径 **/
	public static void makeDirs(String path) {
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
	}

	/** 文件不存在时创建文件；已存在时返回其是否为文件 **/
	public static boolean createFileIfAbsent(String fileName) {
		boolean result = false;
		File f = new File(fileName);
		if (f.exists()) {
			// An existing directory with this name yields false.
			result = f.isFile();
		} else {
			try {
				// An IOException leaves result false.
				result = f.createNewFile();
			} catch (IOException e) {
			}
		}
		return result;
	}

	/**
	 * 从某个路径递归删除文件 （如果是文件则文件会被删除，如果是文件夹则递归删除）
	 * 
	 * @param saveAsDirectory
	 *            true表示保留目录
	 * */
	private static void deletePath(String path, boolean saveAsDirectory) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file == null || !file.exists()) {
			return;
		}
		boolean isDir = file.isDirectory();
		if (!isDir) {
			file.delete();
			return;
		}
		File[] files = file.listFiles();
		// listFiles returns null when the directory can't be listed, and the directory is then
		// left untouched.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			// Each child goes through deleteFile, so nested directories are removed entirely;
			// saveAsDirectory keeps only this top-level directory.
			FileUtil.deleteFile(files[i].toString());
		}
		if (saveAsDirectory) {
			return;
		}
		file.delete();
	}

	/** 删除文件 **/
	public static void deleteFile(String path) {
		deletePath(path, false);
	}

	/** 清空文件夹 **/
	public static void clearDirectory(String path) {
		deletePath(path, true);
	}

	/**
	 * Check whether a file exists. If the file does not exist return false
	 */
	public static boolean exists(String fileName) {
		File f = new File(fileName);
		return f.exists();
	}

	/**
	 * 强制写入文件
	 * 
	 * @param fileName
	 *            填写文件路径
	 * @param data
	 *            填写要写入的文件的字节流
	 * @return boolean
	 */
	public static boolean overwriteFile(String fileName, byte[] data) {
		File f = new File(fileName);
		if (f.exists()) {
			// Deleting first makes appendBytes start from an empty file, so the result holds
			// exactly data.
			f.delete();
		}
		return FileUtil.appendBytes(fileName, data);
	}

	/**
	 * 把字节追加写入文件
	 * 
	 * @param filename
	 *            文件名
	 * @param bytes
	 *            需要写入的字节流
	 * @return 是否写入成功
	 */
	public static boolean appendBytes(String filename, byte[] bytes) {
		boolean ret = false;
		RandomAccessFile file = null;
		try {
			// Mode "rw" creates the file if absent, and seeking to the current length makes the
			// write append; any exception, a null array included, yields false.
			file = new RandomAccessFile(filename, "rw");
			file.seek(file.length());
			file.write(bytes);
			ret = true;
		} catch (Exception e) {
				
		} finally {
			closeQuietly(file);
		}
		return ret;
	}

	/**
	 * 读取文件到String
	 * */
	public static String readFileAsString(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		// The buffer is sized by available() and filled by a single read; the bytes are decoded
		// with the platform default charset.
		byte[] buffer = new byte[is.available()];
		is.read(buffer);
		is.close();
		return new String(buffer);
	}

	/** 文件不存在时创建文件，并返回该文件 **/
	public static File touchFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			try {
				// A failed creation is only printed; the File comes back either way, so callers
				// should check exists.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 检查内部存储空间是否有足够的空间
	 * 
	 * @param size
	 *            检测空间大小 单位Mb
	 * @return true 有足够空间false 没有足够空间
	 * */
	public static boolean hasFreeSpace(int size) {
		boolean ishasSpace = false;
		// Strictly greater: with exactly size MB free this returns false.
		if (getAvailableSpaceMb() > size) {
			ishasSpace = true;
		}
		return ishasSpace;
	}

	/**
	 * 获取内部存储可用空间
	 * 
	 * @return Mb
	 * */
	public static double getAvailableSpaceMb() {
		String path = ConfigKeys.appContext.getFilesDir().getPath();
		return availableSpaceMb(path);
		
	}

	/**
	 * 获取指定路径所在分区的可用空间
	 * @return 大小 单位Mb
	 * */
	@SuppressWarnings("deprecation")
	private static double availableSpaceMb(String path) {
		StatFs statFs = new StatFs(path);
		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();
		// blocks * blockSize is a long product computed before dividing; 1000 blocks of 4096 bytes
		// is 4,096,000 bytes, or 3.90625 MB.
		double availableSpare = blocks * blockSize / (1024.0 * 1024);
		return availableSpare;
	}

	/**
	 * 关闭Closeable IO对象，异常只记录日志 <br>
	 * 
	 * @param c Closeable
	 *            IO对象
	 */
	public static void closeQuietly(Closeable c) {
		try {
			// A null argument is ignored, so this can run in finally blocks for streams that never
			// opened.
			if (c != null) {
				c.close();
			}
		} catch (IOException ioe) {
			ShellLog.errorWithCategory(TAG, "close", "INNER", "",
					ioe, 2);
		}
	}

	public static boolean copyFile(String source, String dest) {
		// A fresh FileCopier per call, so no hooks apply.
		FileCopier fc = new FileCopier();
		return fc.copyFile(source, dest);
	}

}
