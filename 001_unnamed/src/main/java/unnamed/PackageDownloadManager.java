/*
 * Runs background file downloads keyed by a string and reports their progress to listeners.
 * startDownload creates at most one DownloadTask per key, stores it with an optional per-task
 * listener, and hands it to an executor. Each task runs on a worker thread and reports every
 * lifecycle step through the shared taskListener. That listener reposts most events to the main
 * thread, where they go first to the per-task listeners and then to the listeners for the item's
 * type. The maps are guarded by the manager's monitor, and a task leaves them only after its
 * success or finished event has been dispatched on the main thread.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageDownloadManager implements InputExtension {

	/**
	 * getState returns this only when no task is stored for the key: never started, or already
	 * removed after success or failure.
	 */
	public static final int STATE_NOT_EXIST = -1;
	public static final int STATE_CREATED = 0;
	public static final int STATE_STARTED = 1;
	public static final int STATE_DOWNLOAD = 2;
	public static final int STATE_FINISHED = 3;

	public static PackageDownloadManager getInstance() {
		return MainApp.getInstance().getComponent(PackageDownloadManager.class);
	}

	final static Logger logger = LoggerFactory.getLogger("DownloadMgr");

	Context context;
	/**
	 * Holds one entry per key from startDownload until the main-thread success or finished
	 * dispatch removes it; after that the same key can start a new task.
	 */
	final HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
	/**
	 * addListener never registers type 0, so tasks from startDefaultDownload reach only their
	 * per-task listeners.
	 */
	@SuppressLint("UseSparseArrays")
	final SparseArray<List<DownloadListener>> listenersByType = new SparseArray<List<DownloadListener>>();

	/**
	 * Keyed by the task object. The item passed to every callback is that same task, and
	 * DownloadItem defines no equals or hashCode here, so get(item) finds the list by identity.
	 */
	final HashMap<DownloadTask, List<DownloadListener>> taskListeners = new HashMap<DownloadTask, List<DownloadListener>>();

	final Handler mainHandler = new Handler(Looper.getMainLooper());

	final SerialExecutor executor = new SerialExecutor("DonwloadMgr", 5);

	/**
	 * Shared by every task and called on its worker thread. Each event is reposted to mainHandler,
	 * except onPostProcess, which must return a value to the worker.
	 */
	final DownloadListener taskListener = new DownloadListener() {

		@Override
		public void onStart(final DownloadItem item) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					dispatchStart(taskListeners.get(item), item);
					dispatchStart(listenersByType.get(item.type), item);
				}
			});

			// This stats call runs at once on the worker thread, not in the posted runnable.
			StatsTracker.startTimer(item.tag, item.length);
		}

		@Override
		public void onProgress(final DownloadItem item, final long size) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatchProgress(taskListeners.get(item), item, size);
					dispatchProgress(listenersByType.get(item.type), item, size);
				}
			});
		}

		@Override
		public void onFinished(final DownloadItem item, final boolean cancelled, final String msg) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					dispatchFinished(taskListeners.get(item), item, cancelled, msg);
					dispatchFinished(listenersByType.get(item.type), item, cancelled, msg);
					// The task is removed only after dispatch, so listeners running in that
					// dispatch still see STATE_FINISHED from getState.
					synchronized (PackageDownloadManager.this) {
						tasks.remove(item.key);
						taskListeners.remove(item);
					}
				}
			});

			// A cancelled finish calls resumeTimer rather than stopTimer for the tag.
			if (cancelled) {
				StatsTracker.resumeTimer(item.tag);
			} else {
				StatsTracker.stopTimer(item.tag);
			}
		}

		@Override
		public boolean onPostProcess(final DownloadItem item) {
			// Runs on the worker thread and blocks it until it returns. Only type listeners are
			// asked, and the answer chooses between onSuccess and onFinished in finish.
			return dispatchPostProcess(listenersByType.get(item.type), item);
		}

		@Override
		public void onCreate(final DownloadItem item) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					dispatchCreate(taskListeners.get(item), item);
					dispatchCreate(listenersByType.get(item.type), item);
				}
			});
		}

		@Override
		public void onSuccess(final DownloadItem item) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					dispatchSuccess(taskListeners.get(item), item);
					dispatchSuccess(listenersByType.get(item.type), item);
					synchronized (PackageDownloadManager.this) {
						tasks.remove(item.key);
						taskListeners.remove(item);
					}
				}
			});

			StatsTracker.stopTimer(item.tag);
		}

		@Override
		public void onDownload(final DownloadItem item) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					dispatchDownload(taskListeners.get(item), item);
					dispatchDownload(listenersByType.get(item.type), item);
				}
			});
		}
	};

	/**
	 * Each dispatch helper skips a null list and null entries. An exception from one listener is
	 * printed, and the remaining listeners are still called.
	 */
	static void dispatchCreate(List<DownloadListener> ls, DownloadItem item) {
		if (ls != null) {
			for (DownloadListener l : ls) {
				if (l != null) {
					try {
						l.onCreate(item);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {

					}
				}
			}
		}
	}

	static void dispatchProgress(List<DownloadListener> ls, DownloadItem item, long size) {
		if (ls != null) {
			for (DownloadListener l : ls) {
				if (l != null) {
					try {
						l.onProgress(item, size);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {

					}
				}
			}
		}
	}

	/**
	 * Each listener's time is logged under the label onFailed.
	 */
	static void dispatchFinished(List<DownloadListener> ls, DownloadItem item, boolean cancelled,
			String msg) {
		if (ls != null) {
			for (DownloadListener l : ls) {
				if (l != null) {
					long start = System.currentTimeMillis();
					try {
						l.onFinished(item, cancelled, msg);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						logger.debug(l.getClass().getName() + ":onFailed:"
								+ (System.currentTimeMillis() - start) + "ms");
					}
				}
			}
		}
	}

	/**
	 * Stops at the first listener that returns false or throws. A null or empty list yields true.
	 * Example: with A returning true and B returning false, C is never called and the result is
	 * false.
	 */
	static boolean dispatchPostProcess(List<DownloadListener> ls, DownloadItem item) {
		if (ls != null) {
			for (DownloadListener l : ls) {
				if (l != null) {
					long start = System.currentTimeMillis();
					try {
						if (!l.onPostProcess(item)) {
							return false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					} finally {
						logger.debug(l.getClass().getName() + ":onPostProcess:"
								+ (System.currentTimeMillis() - start) + "ms");
					}
				}
			}
		}
		return true;
	}

	static void dispatchStart(List<DownloadListener> ls, DownloadItem item) {
		if (ls != null) {
			for (DownloadListener l : ls) {
				if (l != null) {
					try {
						l.onStart(item);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {

					}
				}
			}
		}
	}

	static void dispatchDownload(List<DownloadListener> ls, DownloadItem item) {
		if (ls != null) {
			for (DownloadListener l : ls) {
				if (l != null) {
					try {
						l.onDownload(item);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {

					}
				}
			}
		}
	}

	static void dispatchSuccess(List<DownloadListener> ls, DownloadItem item) {
		if (ls != null) {
			for (DownloadListener l : ls) {
				if (l != null) {
					long start = System.currentTimeMillis();
					try {
						l.onSuccess(item);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						logger.debug(l.getClass().getName() + ":onSuccess:"
								+ (System.currentTimeMillis() - start) + "ms");
					}
				}
			}
		}
	}

	public synchronized int getState(String key) {
		DownloadTask task = tasks.get(key);
		return task == null ? STATE_NOT_EXIST : task.getState();
	}

	/**
	 * Returns 0 both for an unknown key and for a task that has not yet written a chunk.
	 */
	public synchronized long getDownloadedSize(String key) {
		DownloadTask task = tasks.get(key);
		return task == null ? 0 : task.downloadedBytes;
	}

	/**
	 * Type 0 and null listeners are ignored. A listener already in the list (by equals) is not
	 * added again.
	 */
	public synchronized void addListener(int type, DownloadListener l) {
		if (type != 0 && l != null) {
			List<DownloadListener> list = listenersByType.get(type);
			if (list == null) {
				list = new ArrayList<DownloadListener>();
				listenersByType.put(type, list);
			}

			if (!list.contains(l)) {
				list.add(l);
			}
		}
	}

	@Override
	public void init(Context context) {
		this.context = context;

		// Turns off HTTP keep-alive for the whole process through a system property.
		System.setProperty("http.keepAlive", "false");
	}

	/**
	 * If a task for the key exists, the url, path and other arguments are ignored and only l is
	 * attached. The constructor posts onCreate before l is added; when this runs on the main
	 * thread, that post runs after the lock is released, so l still receives it.
	 */
	public synchronized void startDownload(String key, int type, String localPath,
			String url, String md5, long length, Object tag, DownloadListener l) {
		if (tasks.containsKey(key)) {
			addTaskListener(tasks.get(key), l);
		} else {
			DownloadTask task = new DownloadTask(key, type, localPath, url, md5, length, tag,
					taskListener);
			tasks.put(key, task);

			addTaskListener(task, l);

			executor.execute(task);
		}
	}

	public synchronized void startDownloadFromRequest(String key, int type, String localPath,
			DictionaryHeader header, Object tag, DownloadListener l) {
		startDownload(key, type, localPath, header.getUrl(), header.getMd5(), header.getLength(),
				tag, l);
	}

	/**
	 * Uses type 0, so only l and other per-task listeners hear this download's events.
	 */
	public synchronized void startDefaultDownload(String key, String localPath,
			DictionaryHeader header, Object tag, DownloadListener l) {
		startDownload(key, 0, localPath, header.getUrl(),
				header.getMd5(), header.getLength(), tag, l);
	}

	synchronized void addTaskListener(DownloadTask task, DownloadListener l) {
		if (task != null && l != null) {
			List<DownloadListener> list = taskListeners.get(task);
			if (list == null) {
				list = new ArrayList<DownloadListener>();
				taskListeners.put(task, list);
			}

			if (!list.contains(l)) {
				list.add(l);
			}
		}
	}

	/**
	 * Returns false for an unknown key and for a task whose thread is unset, which covers both a
	 * task still queued and one already finished. Otherwise it interrupts the worker, and the read
	 * loop or an interruptible I/O call notices the interrupt.
	 */
	public synchronized boolean cancel(String key) {
		logger.info("cancel:" + key);

		DownloadTask task = tasks.get(key);
		return task == null ? false : task.cancel();
	}

	/**
	 * The item plus mutable download state, guarded by the task's own monitor. The worker thread
	 * is set in start and cleared in finish.
	 */
	static class DownloadTask extends DownloadItem implements Runnable {
		public int state = STATE_CREATED;
		public long downloadedBytes = 0;
		public boolean succeeded = false;
		public String message = "";
		Thread thread;
		final DownloadListener listener;

		public DownloadTask(String key, int type, String localPath, String url, String md5,
				long length, Object tag, DownloadListener l) {
			super(key, type, localPath, url, md5, length, tag);
			this.listener = l;
			// Fires while startDownload still holds the manager's lock.
			listener.onCreate(this);

			logger.info("onCreate:" + url + " localPath:" + localPath);
		}

		synchronized int getState() {
			return state;
		}

		synchronized void markDownloading() {
			logger.info("onDownload:" + url + " localPath:" + localPath);

			this.state = STATE_DOWNLOAD;

			listener.onDownload(this);
		}

		synchronized void updateProgress(long bytes) {
			if (logger.isDebugEnabled()) {
				logger.debug("onProgress:" + bytes + " url:" + url + " localPath:" + localPath);
			}

			this.downloadedBytes = bytes;

			listener.onProgress(this, bytes);
		}

		/**
		 * State is updated under the lock, but callbacks run outside it, so a cancel arriving
		 * after this block returns false. If post-processing throws or returns false on a
		 * successful download, onFinished is reported with the download's cancelled flag and its
		 * message, which is usually empty.
		 */
		void finish(boolean successful, boolean cancelled, String msg) {
			logger.info("onFinished:" + successful + " cancelled:" + cancelled + " msg:" + msg
					+ " url:" + url + " localPath:" + localPath);

			synchronized (this) {
				this.thread = null;
				this.state = STATE_FINISHED;

				this.succeeded = successful;
				this.message = msg;
			}

			boolean postProcessRet = false;
			if (successful) {
				try {
					postProcessRet = listener.onPostProcess(this);
				} catch (Exception e) {
				}

				if (postProcessRet) {
					listener.onSuccess(this);
				} else {
					listener.onFinished(this, cancelled, msg);
				}
			} else {
				listener.onFinished(this, cancelled, msg);
			}
		}

		/**
		 * Returns false when a thread is already recorded. run then exits without calling finish.
		 */
		synchronized boolean start() {
			logger.info("onStart:" + url + " localPath:" + localPath);

			boolean interrupted = this.thread != null;
			if (!interrupted) {
				this.thread = Thread.currentThread();
				this.state = STATE_STARTED;

				listener.onStart(this);
			}

			return !interrupted;
		}

		synchronized boolean cancel() {
			if (this.thread == null) {
				return false;
			}

			this.thread.interrupt();
			return true;
		}

		static void disconnectQuietly(HttpURLConnection conn) {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {

				}
			}
		}

		@Override
		public void run() {
			// Lowers this worker thread's priority so downloads compete less with other work.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			Context context = MainApp.getInstance();

			if (!start()) {
				return;
			}

			boolean okRet = false;
			boolean interrupted = false;
			String msg = "";
			HttpURLConnection conn = null;
			long start = System.currentTimeMillis();
			try {
				File targetFile = new File(localPath);
				targetFile.getParentFile().mkdirs();

				// An existing file whose MD5 matches skips the network entirely. The finally block
				// still calls finish with success, so post-processing and onSuccess run without
				// onDownload.
				if (targetFile.exists() && StringUtils.isSameMd5(md5, FileHashUtils.getMd5(targetFile))) {
					okRet = true;
					return;
				}

				// Each early return passes through the finally block, which calls finish(false,
				// false, msg) and reports a non-cancelled failure.
				if (!NetworkUtil.isNetworkAvailable(context)) {
					interrupted = false;
					msg = context.getString(R.string.download_error_network_unavailable);
					return;
				}

				conn = (HttpURLConnection) new URL(url).openConnection();
				// Connect and read timeouts are 60 seconds each. A read timeout arrives as
				// SocketTimeoutException, which the catch block counts as a failure, not a
				// cancellation.
				conn.setConnectTimeout(60 * 1000);
				conn.setReadTimeout(60 * 1000);
				conn.setDoInput(true);
				conn.setUseCaches(false);

				conn.setRequestMethod("GET");
				conn.setRequestProperty("User-Agent", "Java/Android");
				conn.setRequestProperty("Connection", "close");
				conn.setRequestProperty("Http-version", "HTTP/1.1");
				conn.setRequestProperty("Cache-Control", "no-transform");
				conn.connect();

				if (logger.isDebugEnabled()) {
					logger.debug("connect:" + url + " localPath:" + localPath);
				}

				int statusCode = conn.getResponseCode();
				if (logger.isDebugEnabled()) {
					logger.debug("getResponseCode:" + url + " localPath:" + localPath);
				}
				// Any status other than 200 is reported with the network-unavailable message.
				if (statusCode != HttpURLConnection.HTTP_OK) {
					interrupted = false;
					msg = context.getString(R.string.download_error_network_unavailable);
					return;
				}

				markDownloading();

				InputStream input = null;
				FileOutputStream output = null;
				try {
					long bytes = 0;

					input = new BufferedInputStream(conn.getInputStream());
					output = new FileOutputStream(targetFile);

					byte buf[] = new byte[8 * 1024];
					int len = 0;
					// The buffer is 8 KiB, so read blocks until at least one byte arrives or
					// returns -1 at end of stream. Thread.interrupted clears the flag after each
					// read. On interrupt, the chunk just read is not written and the loop ends.
					while ((len = input.read(buf)) > 0) {
						interrupted = Thread.interrupted();
						if (!interrupted) {
							try {
								output.write(buf, 0, len);
							} catch (Exception e) {
								// A write failure gets the storage-full message and is rethrown.
								// The outer catch keeps that message because msg is no longer
								// empty.
								msg = context.getString(R.string.download_error_storage_full);
								throw e;
							}

							bytes += len;
							updateProgress(bytes);
						} else {
							break;
						}
					}
				} finally {
					IoUtils.closeQuietly(output);
					IoUtils.closeQuietly(input);
				}

				// The written file must match the expected MD5 to count as success. For a
				// cancelled download msg stays empty, so the result is finish(false, true, "").
				if (!targetFile.exists() || !StringUtils.isSameMd5(md5, FileHashUtils.getMd5(targetFile))) {
					if (!interrupted) {
						msg = context.getString(R.string.download_error_network_poor);
					}
				} else {
					okRet = true;
				}
			} catch (Exception e) {
				logger.warn("run:",e);
				// A read timeout counts as a failure, other interruptions as a cancellation.
				interrupted = interrupted || Thread.interrupted() || (e instanceof InterruptedIOException && !(e instanceof SocketTimeoutException));
				
				// Fills in a default message only when no earlier step set one.
				if(StringUtils.isEmpty(msg)) {
					msg = context.getString(R.string.download_error_network_unavailable);
				}
			} finally {
				logger.info("run:" + (System.currentTimeMillis() - start) + "ms"
								+ " url:" + url + " localPath:" + localPath);

				// finish runs before disconnect, so listener callbacks, including post-processing
				// on this thread, happen while the connection is still open.
				finish(okRet, interrupted, msg);

				disconnectQuietly(conn);
			}
		}
	}

	/**
	 * Every callback is a no-op by default. onPostProcess defaults to true, so a type listener
	 * that does not override it never blocks success.
	 */
	public static abstract class DownloadListener {
		public void onStart(DownloadItem item) {
		}

		public void onProgress(DownloadItem item, long size) {
		}

		public void onFinished(DownloadItem item, boolean cancelled, String msg) {
		}

		public boolean onPostProcess(DownloadItem item) {
			return true;
		}

		public void onCreate(DownloadItem item) {
		}

		public void onSuccess(DownloadItem item) {

		}

		public void onDownload(DownloadItem item) {
		}
	}

	/**
	 * Immutable description of one download. DownloadTask extends it, so listeners receive the
	 * running task itself as the item.
	 */
	public static class DownloadItem {
		public final String key;
		public final int type;
		public final String localPath;
		public final String url;
		public final String md5;
		public final long length;
		public final Object tag;

		public DownloadItem(String key, int type, String localPath, String url, String md5,
				long length, Object tag) {
			this.key = key;
			this.type = type;
			this.localPath = localPath;
			this.url = url;
			this.md5 = md5;
			this.length = length;
			this.tag = tag;
		}

		@Override
		public String toString() {
			return "DownloadItem [key=" + key + ", type=" + type + ", localPath=" + localPath
					+ ", url=" + url + ", md5=" + md5 + ", length=" + length + "]";
		}

	}
}
