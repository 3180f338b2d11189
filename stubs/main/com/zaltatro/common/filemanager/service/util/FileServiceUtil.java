/*
 * Stand-in for the host app's file (download) service facade (the host is not part of this project).
 * Downloads really go over HTTP: each file is fetched into the holder's temp path (resuming a partial
 * file with a Range request), moved to the holder's download path when complete, and every state
 * change and progress step is reported to the holder's registered FileServiceListener. At most the
 * holder's maximum count of files download at once; the others wait.
 */
package com.zaltatro.common.filemanager.service.util;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo.State;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.FileServiceListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileServiceUtil {
	private static final int DEFAULT_MAX_COUNT = 2;
	private static final long PROGRESS_INTERVAL_MS = 200;

	private static final Map<Integer, String> downloadPaths = new HashMap<Integer, String>();
	private static final Map<Integer, String> tempPaths = new HashMap<Integer, String>();
	private static final Map<Integer, List<FileServiceListener>> listeners = new HashMap<Integer, List<FileServiceListener>>();
	private static final Map<Integer, ThreadPoolExecutor> executors = new HashMap<Integer, ThreadPoolExecutor>();
	/** every file the service knows, by key (the KGFile's file hash) */
	private static final Map<String, Task> tasks = new HashMap<String, Task>();
	private static long nextFileId = 1;

	public static synchronized void setDownloadPath(int holderId, String dir) {
		downloadPaths.put(holderId, dir);
	}

	public static synchronized void setTempPath(int holderId, String dir) {
		tempPaths.put(holderId, dir);
	}

	/** replaceExisting drops the holder's earlier listeners first */
	public static synchronized void registerListener(int holderId, FileServiceListener listener, boolean replaceExisting) {
		List<FileServiceListener> list = listeners.get(holderId);
		if (list == null) {
			list = new ArrayList<FileServiceListener>();
			listeners.put(holderId, list);
		}
		if (replaceExisting) {
			list.clear();
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	/** at most n of the holder's files download at once */
	public static synchronized void setMaxDownloadCount(int n, FileHolder holder) {
		ThreadPoolExecutor executor = executors.get(holder.getId());
		if (executor == null) {
			executors.put(holder.getId(), newExecutor(n));
		} else if (n > executor.getMaximumPoolSize()) {
			executor.setMaximumPoolSize(n);
			executor.setCorePoolSize(n);
		} else {
			executor.setCorePoolSize(n);
			executor.setMaximumPoolSize(n);
		}
	}

	/**
	 * Queues the file for download. resume keeps a partial file of an earlier run and fetches only
	 * the rest. A file that is already waiting or downloading is left as it is.
	 */
	public static void download(KGFile file, FileHolder holder, boolean resume) {
		String key = file.getFileHash();
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(file.getUrl())) {
			return;
		}
		Task task;
		synchronized (FileServiceUtil.class) {
			task = tasks.get(key);
			if (task != null && (task.info.getDownloadState() == State.WAITING
					|| task.info.getDownloadState() == State.DOWNLOADING)) {
				return;
			}
			boolean newTask = task == null;
			if (newTask) {
				task = new Task();
				task.info.setFileId(nextFileId++);
				task.info.setFileKey(key);
				tasks.put(key, task);
			}
			String ext = file.getExtName() == null ? "" : file.getExtName();
			task.holderId = holder.getId();
			task.tempFile = new File(dirOf(tempPaths.get(holder.getId()), holder), key + ext + ".tmp");
			task.info.setNewTask(newTask);
			task.info.setResourceUrl(file.getUrl());
			task.info.setTitle(file.getDisplayName());
			task.info.setDownloadPath(new File(dirOf(downloadPaths.get(holder.getId()), holder), key + ext).getAbsolutePath());
			task.info.setHolderId(holder.getId());
			task.info.setClassifyId(holder.getId());
			task.info.setDeleteMark(0);
			task.info.setErrorType(FileServiceListener.ERROR_NONE);
			task.info.setSpeedNow(0);
			task.info.setSpeedAvg(0);
			if (!resume) {
				task.tempFile.delete();
			}
			task.info.setReadBytes(task.tempFile.length());
			task.info.setDownloadState(State.WAITING);
			task.stopped = false;
		}
		notifyState(task, FileServiceListener.ERROR_NONE);
		synchronized (FileServiceUtil.class) {
			task.info.setNewTask(false);
			ThreadPoolExecutor executor = executors.get(holder.getId());
			if (executor == null) {
				executor = newExecutor(DEFAULT_MAX_COUNT);
				executors.put(holder.getId(), executor);
			}
			task.future = executor.submit(task);
		}
	}

	/** pauses the download with this file id (KGDownloadingInfo.getFileId()); the partial file stays */
	public static void stopDownload(long fileId) {
		Task found = null;
		synchronized (FileServiceUtil.class) {
			for (Task task : tasks.values()) {
				if (task.info.getFileId() == fileId) {
					found = task;
					break;
				}
			}
			if (found == null || (found.info.getDownloadState() != State.WAITING
					&& found.info.getDownloadState() != State.DOWNLOADING)) {
				return;
			}
			found.stopped = true;
			if (found.info.getDownloadState() == State.DOWNLOADING) {
				// the download thread sees the flag and reports PAUSED itself
				return;
			}
			found.future.cancel(false);
			found.info.setDownloadState(State.PAUSED);
		}
		notifyState(found, FileServiceListener.ERROR_NONE);
	}

	/** stops the file's download and deletes the file and its partial file; false if the service has neither */
	public static boolean deleteFile(String key) {
		Task task;
		synchronized (FileServiceUtil.class) {
			task = tasks.remove(key);
			if (task == null) {
				return false;
			}
			task.stopped = true;
			task.deleted = true;
			if (task.future != null) {
				task.future.cancel(false);
			}
			task.info.setDeleteMark(1);
		}
		if (task.tempFile != null) {
			task.tempFile.delete();
		}
		if (task.info.getDownloadPath() != null) {
			new File(task.info.getDownloadPath()).delete();
		}
		return true;
	}

	/** the service's status of the file with this key, or null if it does not know it */
	public static synchronized KGFileDownloadInfo getFileDownloadInfo(String key) {
		Task task = tasks.get(key);
		return task == null ? null : new KGFileDownloadInfo(task.info.getDownloadState());
	}

	private static String dirOf(String dir, FileHolder holder) {
		if (dir == null) {
			dir = new File(KGCommonApplication.getContext().getFilesDir(), holder.getName()).getAbsolutePath();
		}
		new File(dir).mkdirs();
		return dir;
	}

	private static ThreadPoolExecutor newExecutor(int n) {
		ThreadPoolExecutor executor = new ThreadPoolExecutor(n, n, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "FileService-download");
						thread.setDaemon(true);
						return thread;
					}
				});
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}

	private static List<FileServiceListener> listenersOf(int holderId) {
		synchronized (FileServiceUtil.class) {
			List<FileServiceListener> list = listeners.get(holderId);
			return list == null ? new ArrayList<FileServiceListener>() : new ArrayList<FileServiceListener>(list);
		}
	}

	private static void notifyState(Task task, int errorType) {
		for (FileServiceListener listener : listenersOf(task.holderId)) {
			listener.onStateChanged(task.info, errorType);
		}
	}

	private static void notifyProgress(Task task) {
		for (FileServiceListener listener : listenersOf(task.holderId)) {
			listener.onProgressChanged(task.info);
		}
	}

	private static class Task implements Runnable {
		final KGDownloadingInfo info = new KGDownloadingInfo();
		int holderId;
		File tempFile;
		Future<?> future;
		volatile boolean stopped;
		volatile boolean deleted;

		@Override
		public void run() {
			synchronized (FileServiceUtil.class) {
				if (stopped) {
					return;
				}
				info.setDownloadState(State.DOWNLOADING);
			}
			notifyState(this, FileServiceListener.ERROR_NONE);
			int errorType = FileServiceListener.ERROR_NONE;
			HttpURLConnection connection = null;
			try {
				long have = tempFile.exists() ? tempFile.length() : 0;
				connection = (HttpURLConnection) new URL(info.getResourceUrl()).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				if (have > 0) {
					connection.setRequestProperty("Range", "bytes=" + have + "-");
				}
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				boolean append = code == HttpURLConnection.HTTP_PARTIAL;
				if (!append) {
					have = 0;
				}
				long length = connection.getContentLength();
				info.setReadBytes(have);
				info.setTotalBytes(length >= 0 ? have + length : 0);
				InputStream in = connection.getInputStream();
				OutputStream out;
				try {
					out = new FileOutputStream(tempFile, append);
				} catch (IOException e) {
					errorType = FileServiceListener.ERROR_STORAGE;
					throw e;
				}
				long start = System.currentTimeMillis();
				long lastReport = start;
				long lastBytes = have;
				long read = have;
				try {
					byte[] buffer = new byte[8192];
					int n;
					while (!stopped && (n = in.read(buffer)) != -1) {
						try {
							out.write(buffer, 0, n);
						} catch (IOException e) {
							errorType = FileServiceListener.ERROR_STORAGE;
							throw e;
						}
						read += n;
						long now = System.currentTimeMillis();
						if (now - lastReport >= PROGRESS_INTERVAL_MS) {
							info.setSpeedNow((read - lastBytes) * 1000 / Math.max(1, now - lastReport));
							info.setSpeedAvg((read - have) * 1000f / Math.max(1, now - start));
							info.setReadBytes(read);
							lastReport = now;
							lastBytes = read;
							notifyProgress(this);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				long now = System.currentTimeMillis();
				info.setSpeedAvg((read - have) * 1000f / Math.max(1, now - start));
				info.setReadBytes(read);
				if (stopped) {
					if (deleted) {
						tempFile.delete();
						return;
					}
					synchronized (FileServiceUtil.class) {
						info.setDownloadState(State.PAUSED);
					}
					notifyProgress(this);
					notifyState(this, FileServiceListener.ERROR_NONE);
					return;
				}
				if (info.getTotalBytes() == 0) {
					info.setTotalBytes(read);
				}
				notifyProgress(this);
				File target = new File(info.getDownloadPath());
				target.delete();
				if (!tempFile.renameTo(target)) {
					errorType = FileServiceListener.ERROR_STORAGE;
					throw new IOException("cannot move " + tempFile + " to " + target);
				}
			} catch (IOException e) {
				if (deleted) {
					return;
				}
				synchronized (FileServiceUtil.class) {
					info.setErrorType(errorType == FileServiceListener.ERROR_NONE ? FileServiceListener.ERROR_NETWORK : errorType);
					info.setDownloadState(State.FAILED);
				}
				notifyState(this, info.getErrorType());
				return;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			synchronized (FileServiceUtil.class) {
				info.setDownloadState(State.FINISHED);
			}
			notifyState(this, FileServiceListener.ERROR_NONE);
		}
	}
}
