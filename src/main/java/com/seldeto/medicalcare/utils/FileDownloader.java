/*
 * Downloads one URL with several threads, each fetching its own byte range with a Range request
 * and writing it at the matching offset of a preallocated file. The constructor learns the size
 * with a HEAD request. download starts the threads, waits for them all and rethrows a failure.
 * Threads add to a shared, synchronized progress total, and exit lets every thread stop early.
 */
package com.seldeto.medicalcare.utils;

import com.seldeto.medicalcare.service.DownloadProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程分段下载：文件存到FileUtils.getLocalSavePath(url)，每个线程用Range请求下载一段，
 * 每收到数据就回报已下载的总字节数
 */
public class FileDownloader {
	private final String url;
	private final int threadNum;
	private final File saveFile;
	private int fileSize;
	private int downloadSize;
	private volatile boolean exited;

	public FileDownloader(String url, int threadNum) throws IOException {
		this.url = url;
		this.threadNum = Math.max(1, threadNum);
		this.saveFile = new File(FileUtils.getLocalSavePath(url));
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("HEAD");
		// Only status 200 with a known positive length is accepted; anything else fails
		// construction.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			int code = conn.getResponseCode();
			conn.disconnect();
			throw new IOException("server response " + code);
		}
		fileSize = conn.getContentLength();
		conn.disconnect();
		if (fileSize <= 0) {
			throw new IOException("unknown file size");
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	public void exit() {
		exited = true;
	}

	private synchronized void append(int size, DownloadProgressListener listener) {
		// Synchronized because every worker thread adds to the same total; the listener runs on
		// the worker thread.
		downloadSize += size;
		if (listener != null) {
			listener.onDownloadSize(downloadSize);
		}
	}

	/**
	 * 阻塞直到全部分段下载完成或调用exit()
	 */
	public void download(final DownloadProgressListener listener) throws Exception {
		saveFile.getParentFile().mkdirs();
		RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
		// The file is sized up front so each thread can seek to its own offset.
		raf.setLength(fileSize);
		raf.close();
		// Rounds up so the blocks cover the whole file: for 10 bytes and 3 threads the block is 4,
		// giving ranges 0-3, 4-7 and 8-9.
		final int block = (fileSize + threadNum - 1) / threadNum;
		final Exception[] error = new Exception[1];
		Thread[] threads = new Thread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			final int start = i * block;
			final int end = Math.min(fileSize, start + block) - 1;
			threads[i] = new Thread() {
				public void run() {
					try {
						downloadRange(start, end, listener);
					} catch (Exception e) {
						// Only one failure is kept, and it is rethrown after all threads are
						// joined.
						error[0] = e;
					}
				}
			};
			threads[i].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		if (error[0] != null) {
			throw error[0];
		}
	}

	private void downloadRange(int start, int end, DownloadProgressListener listener) throws IOException {
		// A thread whose start lies past the end has no bytes; for 2 bytes and 3 threads the third
		// range is 2-1.
		if (start > end) {
			return;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		InputStream in = conn.getInputStream();
		RandomAccessFile out = new RandomAccessFile(saveFile, "rw");
		try {
			// A server that ignores Range sends the whole file, so the bytes before start are
			// skipped by hand. When skip makes no progress, a single read moves one byte or
			// detects the end.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				long toSkip = start;
				while (toSkip > 0) {
					long skipped = in.skip(toSkip);
					if (skipped <= 0) {
						if (in.read() == -1) {
							throw new IOException("unexpected end of stream");
						}
						skipped = 1;
					}
					toSkip -= skipped;
				}
			}
			out.seek(start);
			byte[] buffer = new byte[8192];
			int remaining = end - start + 1;
			int n;
			while (!exited && remaining > 0 && (n = in.read(buffer, 0, Math.min(buffer.length, remaining))) != -1) {
				out.write(buffer, 0, n);
				remaining -= n;
				append(n, listener);
			}
			// After exit a partial segment is not an error; otherwise a stream that ends early is.
			if (!exited && remaining > 0) {
				throw new IOException("incomplete segment " + start + "-" + end);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
	}
}
