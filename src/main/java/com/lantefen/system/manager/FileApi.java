/*
 * Sets up the app's working directories and wraps small java.io.File checks. InitWeitongPath must
 * run first: it sets m_systemDir to internal storage and points m_tempDir and m_logDir at "temp/"
 * and "log/". These sit under an external "weitong/" folder when external storage is mounted and
 * that folder can be made, and under internal storage otherwise. GetExternFileDir caches the
 * external path in m_externDir, and CreateTempDir builds names inside m_tempDir.
 */
package com.lantefen.system.manager;

import android.os.Environment;

import com.lantefen.api.function.StringUtil;

import java.io.File;
import java.util.UUID;

public class FileApi {

	public static String m_systemDir;
	public static String m_tempDir;
	public static String m_logDir; 
	private static boolean m_hasExternDir = false;
	private static String m_externDir;

	public static File GetFileHandle(String FilePath) {
		File ff = null;
		if (FilePath == null || FilePath.equals(""))
			return ff;
		ff = new File(FilePath);
		return ff;
	}

	/**
	 * Returns null unless the path is non-empty and names an existing regular file, so a directory
	 * at that path also yields null.
	 */
	public static File GetFileHandleByCheck(String FilePath) {
		File ff = GetFileHandle(FilePath);
		if (ff != null) {
			if (!ff.exists() || !ff.isFile())
				ff = null;
		}
		return ff;
	}

	/**
	 * If the file already exists, deleteOldFile=false returns true without touching it, and true
	 * deletes it and recreates it empty; otherwise any missing parent directories are made first.
	 * Any exception from createNewFile gives false.
	 */
	public static Boolean CreateFileByHandle(File file, boolean deleteOldFile) {
		Boolean IsOk = true;
		File PathFile;
		if (file == null)
			return false;
		try {
			if (file.exists() && file.isFile()) {
				if (deleteOldFile) {
					file.delete();
				} else
					return true;
			} else {
				PathFile = file.getParentFile();
				if (PathFile != null)
					PathFile.mkdirs();
			}
			IsOk = file.createNewFile();
		} catch (Exception ex) {
			IsOk = false;
		}
		return IsOk;
	}

	public static Boolean FileExists(String filePath) {
		File f = GetFileHandleByCheck(filePath);
		if (f != null)
			return true;
		else
			return false;
	}

	public static boolean DeleteFile(String FilePath) {
		boolean Res = false;
		try {
			File file = GetFileHandle(FilePath);
			if (file.isFile())
				file.delete();
			Res = true;
		} catch (Exception e) {

		}
		return Res;
	}

	/**
	 * Uses mkdir rather than mkdirs, so it fails when the parent directory does not exist.
	 */
	public static Boolean CreateDir(String Dir) {

		File file = GetFileHandle(Dir);

		if (file.exists() && file.isDirectory())
			return true;
		return file.mkdir();

	}

	public static boolean InitWeitongPath() {

		// 初始化系统路径
		m_systemDir = GlobalVar.g_Application.getFilesDir().toString() + "/";
		m_hasExternDir = false;


		// 初始化外部路径
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 是否有SD卡
			m_hasExternDir = true;


			// GetExternFileDir returns "" when the external folder can't be created, which sends
			// setup to the internal-storage branch below.
			if(!StringUtil.isEmpty(GetExternFileDir())){
				String PhoneDir = "";
				PhoneDir = GetExternFileDir() + "temp/";
				m_tempDir = PhoneDir;
				CreateDir(m_tempDir);
				PhoneDir = GetExternFileDir()+"log/";
				m_logDir = PhoneDir;
				CreateDir(m_logDir);
			}else{
				m_hasExternDir = false;
			}
		
		}

		if (!m_hasExternDir) { // 手机里面存储
			String PhoneDir = "";
			PhoneDir = m_systemDir + "temp/";
			// The equality check skips re-creating the directories when an earlier call already
			// set the same internal paths.
			if (!PhoneDir.equals(m_tempDir)) {
				m_tempDir = PhoneDir;
				CreateDir(m_tempDir);
			}

			PhoneDir = m_systemDir+"log/";
			if (!PhoneDir.equals(m_logDir)) {
				m_logDir = PhoneDir;
				CreateDir(m_logDir);
			}
		}

		return true;
	}
	
	public static boolean HasExternPath(){
		return m_hasExternDir;
	}

	/**
	 * Only builds a unique path string from a random UUID; nothing is created on disk.
	 */
	public static String CreateTempDir() {
		String dir = m_tempDir + "/temp_" + UUID.randomUUID().toString() + ".dat";
		return dir;
	}


	/**
	 * Yields "" until InitWeitongPath has set m_hasExternDir; the first successful call caches the
	 * path, so later calls skip the mkdir.
	 */
	static String GetExternFileDir() {
		String PhoneDir = "";
		if (m_hasExternDir) { // 优先使用外部空间-用于SD卡存放文件

			if (m_externDir == null || "".equals(m_externDir)) {
				m_externDir = Environment.getExternalStorageDirectory()
						.toString() + "/weitong/";
				if (!CreateDir(m_externDir)) {
					return "";
				} // 创建文件夹
			}
			PhoneDir = m_externDir;
		}
		return PhoneDir;
	}

}
