/*
 * Copies a stream or file to a destination path in 4096-byte chunks and reports success as a
 * boolean. Subclasses hook in through prepare, called before the destination is opened, and
 * onBufferWritten, called after each chunk is written.
 */
package cn.uc.gamesdk.sa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 有序流文件拷贝类
 * */
public class FileCopier {
	private static final int BUFFER_SIZE = 4096;
	public static final String TAG = "FileCopy";

	/**
	 * 指定输入输出流进行拷贝
	 * @param is 输入流
	 * @param destPath 输出目录
	 * */
	public boolean copyStream(InputStream is, String destPath) {
		boolean ret = false;
		OutputStream out = null;
		try {
			prepare();
			// FileOutputStream truncates an existing destination; the input stream is not closed
			// here, so the caller keeps ownership of it.
			out = new FileOutputStream(destPath);
			int len;
			byte[] buf = new byte[BUFFER_SIZE];
			// read returns -1 at end of stream, which ends the loop.
			while ((len = is.read(buf)) > 0) {
				out.write(buf, 0, len);
				onBufferWritten(buf, len);
			}
			ret = true;
		} catch (FileNotFoundException ex) {
			ret = false;
		} catch (IOException ex) {
			ret = false;
		} finally {
			FileUtil.closeQuietly(out);
		}
		return ret;
	}
	
	/**
	 * 拷贝文件
	 * @param srcPath 文件源路径
	 * @param destPath 输出文件目录
	 * */
	public boolean copyFile(String srcPath, String destPath) {
		boolean ret = false;
		File file = new File(srcPath);
		// A missing source returns false without creating the destination.
		if (file.exists() == false) {
			ret = false;
		} else {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				ret = copyStream(in, destPath);
			} catch (FileNotFoundException e) {
				ret = false;
			} finally {
				FileUtil.closeQuietly(in);
			}
		}
		return ret;
	}
	
	/**
	 * 准备拷贝工作<br>
	 * 预留方法，默认不做任何事
	 * */
	protected void prepare() {

	}
	
	/**
	 * 拷贝过程缓冲处理动作<br>
	 * 预留方法，默认不做任何事
	 * */
	protected void onBufferWritten(byte[] buffer, int len) {

	}
}
