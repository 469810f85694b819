/*
 * Stores each key's values as files in one directory, ordered for eviction by file modification
 * time. Writes go through an Editor into .tmp files, and commit renames them into place. After a
 * commit, flush deletes the oldest files while the directory exceeds maxSize. get opens every
 * value of a key and touches the file times so recently read entries survive eviction, and a
 * version file ties the contents to appVersion.
 */
package com.seldeto.medicalcare.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 磁盘LRU缓存：每个键的第i个值存为目录下的文件"键.i"，以文件修改时间作为最近使用时间，
 * 总大小超过maxSize时删除最久未用的条目。版本号不同则清空缓存目录。
 */
public final class DiskLruCache {
	private final File directory;
	private final int valueCount;
	private final long maxSize;

	private DiskLruCache(File directory, int valueCount, long maxSize) {
		this.directory = directory;
		this.valueCount = valueCount;
		this.maxSize = maxSize;
	}

	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("cannot create " + directory);
		}
		File version = new File(directory, "version");
		String current = String.valueOf(appVersion);
		// A missing or different version wipes every file, including the old version file, before
		// the new version is written.
		if (!version.exists() || !current.equals(read(version))) {
			for (File file : directory.listFiles()) {
				file.delete();
			}
			FileOutputStream out = new FileOutputStream(version);
			out.write(current.getBytes("UTF-8"));
			out.close();
		}
		return new DiskLruCache(directory, valueCount, maxSize);
	}

	private static String read(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int offset = 0;
			while (offset < data.length) {
				int n = in.read(data, offset, data.length - offset);
				if (n < 0) {
					break;
				}
				offset += n;
			}
		} finally {
			in.close();
		}
		return new String(data, "UTF-8");
	}

	private File file(String key, int index) {
		return new File(directory, key + "." + index);
	}

	/**
	 * Returns null unless all valueCount files exist, closing any streams already opened; the
	 * caller owns the returned streams and must close them.
	 */
	public synchronized Snapshot get(String key) {
		InputStream[] ins = new InputStream[valueCount];
		try {
			for (int i = 0; i < valueCount; i++) {
				ins[i] = new FileInputStream(file(key, i));
			}
		} catch (FileNotFoundException e) {
			for (InputStream in : ins) {
				closeQuietly(in);
			}
			return null;
		}
		long now = System.currentTimeMillis();
		// Setting the modification time to now marks the entry as recently used for flush.
		for (int i = 0; i < valueCount; i++) {
			file(key, i).setLastModified(now);
		}
		return new Snapshot(ins);
	}

	public synchronized Editor edit(String key) throws IOException {
		return new Editor(key);
	}

	public synchronized void remove(String key) throws IOException {
		// Absent files are skipped; a file that exists but cannot be deleted throws.
		for (int i = 0; i < valueCount; i++) {
			File f = file(key, i);
			if (f.exists() && !f.delete()) {
				throw new IOException("failed to delete " + f);
			}
		}
	}

	/**
	 * 超出容量时按最近使用时间删除最旧的文件
	 */
	public synchronized void flush() throws IOException {
		File[] files = directory.listFiles();
		if (files == null) {
			throw new IOException("cannot list " + directory);
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		// Sorts oldest modification time first, so deletion starts from the least recently used
		// files.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
			}
		});
		for (int i = 0; i < files.length && total > maxSize; i++) {
			// The version file and pending .tmp writes are never deleted. Eviction works per file,
			// so an entry can lose only some of its values, after which get returns null for it.
			if (!files[i].getName().equals("version") && !files[i].getName().endsWith(".tmp")) {
				total -= files[i].length();
				files[i].delete();
			}
		}
	}

	public synchronized void close() throws IOException {
		flush();
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	public final class Editor {
		private final String key;

		private Editor(String key) {
			this.key = key;
		}

		public OutputStream newOutputStream(int index) throws IOException {
			// Writes go to a .tmp file so a reader never sees a partly written value.
			return new FileOutputStream(new File(directory, key + "." + index + ".tmp"));
		}

		public void commit() throws IOException {
			for (int i = 0; i < valueCount; i++) {
				File tmp = new File(directory, key + "." + i + ".tmp");
				// Indexes with no .tmp file keep their existing value; the rename replaces the old
				// file.
				if (tmp.exists() && !tmp.renameTo(file(key, i))) {
					throw new IOException("failed to commit " + tmp);
				}
			}
			flush();
		}

		public void abort() throws IOException {
			for (int i = 0; i < valueCount; i++) {
				// Deletes the pending .tmp files without touching committed values.
				new File(directory, key + "." + i + ".tmp").delete();
			}
		}
	}

	public final class Snapshot {
		private final InputStream[] ins;

		private Snapshot(InputStream[] ins) {
			this.ins = ins;
		}

		public InputStream getInputStream(int index) {
			return ins[index];
		}
	}
}
