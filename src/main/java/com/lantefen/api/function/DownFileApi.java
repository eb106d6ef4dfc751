/*
 * Downloads one URL to a file and reports progress through an Android Handler. downFileByNewThread
 * runs downFile on a fresh thread, and downFile posts DOWNING with a percentage, then DOWNCOMPLETE
 * with the file path, or DOWNFAILED. The target path is chosen on the first call and kept in
 * m_filePath, and the file is opened for appending, so later downloads through the same instance
 * write to the same path.
 */
package com.lantefen.api.function;

import android.os.Handler;
import android.os.Message;

import com.lantefen.system.manager.FileApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件
 */

public class DownFileApi {

	public static final int DOWNING = 2022;// 正在下载
	public static final int DOWNCOMPLETE = 2023; // 下载完成
	public static final int DOWNFAILED = 2024; // 下载失败

	Thread m_downFileThread = null;
	private Handler m_FormHander;

	private String m_filePath = null;

	public DownFileApi(Handler handler) {
		this.m_FormHander = handler;
	}

	public void downFileByNewThread(final String url) {
		m_downFileThread = new Thread() {
			public void run() {
				downFile(url);
			}
		};
		m_downFileThread.start();

	}

	public boolean downFile(final String url) {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			/*
			 * create temp file
			 */
			if (StringUtil.isEmpty(m_filePath)) {
				m_filePath = FileApi.CreateTempDir();
			}
			File savefile = new File(m_filePath);

			// Nothing is fetched unless FileApi.CreateFileByHandle reports success; otherwise
			// control drops to the failure message below.
			if (FileApi.CreateFileByHandle(savefile, true)) {

				long startLength = 0;
				URL sourceUrl = new URL(url);
				conn = (HttpURLConnection) sourceUrl
						.openConnection();

				if (startLength > 0) {
					conn.setRequestProperty("Range", "bytes=" + startLength
							+ "-" + 0);
				}
				inputStream = conn.getInputStream();

				int readCount = 0;
				int prevPercent = 0;
				byte[] buf = new byte[1024];
				long fileSize = conn.getContentLength();

				outputStream = new FileOutputStream(
						m_filePath, true);

				while (true) {
					int numread = inputStream.read(buf);
					if (numread == -1) {
						inputStream.close();
						outputStream.close();

						if (null != m_FormHander) {
							Message msg = new Message();
							msg.what = DOWNCOMPLETE;
							msg.obj = m_filePath;

							m_FormHander.sendMessage(msg);
						}

						return true;
					}
					outputStream.write(buf, 0, numread);
					readCount += numread;
					// Progress is sent only when the whole percent rises: with a length of 2048,
					// the first 1024 bytes give 50. An unknown length of -1 makes percent
					// negative, so no progress is sent, and a length of 0 throws, which ends as
					// DOWNFAILED.
					int percent = (int) (((long) readCount * 100) / fileSize);

					if (percent > prevPercent) {
						if (null != m_FormHander) {
							Message msg = new Message();
							msg.what = DOWNING;
							msg.arg1 = percent;
							m_FormHander.sendMessage(msg);
						}

						prevPercent = percent;
					}
				}

			}
		} catch (Exception e) {
		} finally {
			// Closed again after a completed read too, which does nothing.
			try { if (inputStream != null) inputStream.close(); } catch (Exception e) {}
			try { if (outputStream != null) outputStream.close(); } catch (Exception e) {}
			if (conn != null) conn.disconnect();
		}
		// Reached after any exception or a failed file creation; the successful return inside the
		// loop skips it, though the finally block still runs.
		if (null != m_FormHander) {
			Message msg = new Message();
			msg.what = DOWNFAILED;
			m_FormHander.sendMessage(msg);
		}
		return false;
	}
}
