package com.obnonor.util.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.obnonor.util.net.task.BackgroundTask;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class BackgroundTaskManager {

	/**
	 * Static, so every manager instance shares this one queue, while each applies its own
	 * mQueueSize limit.
	 */
	protected static volatile ArrayList<BackgroundTask> mTaskArray = new ArrayList<BackgroundTask>();

	protected volatile boolean isRunning = false;

	protected volatile boolean pauseRequested = false;

	private static final String TAG = "BackgroundTaskManager";

	final int mQueueSize;
	Handler mHandler;

	MyAsyncTask executive;

	public synchronized int size() {
		return mTaskArray.size();
	}

	public BackgroundTaskManager(int queueSize) {
		mQueueSize = queueSize;
		// Queue changes and start() are posted here, so they run one at a time on the thread that
		// created the manager; that thread needs a Looper.
		mHandler = new Handler();
	}

	/**
	 * This method lets manager queue background task. The tasks will work on a
	 * first come first serve fashion.
	 * 
	 * @param task
	 *            the task to be queue
	 */
	public synchronized void enqueue(final BackgroundTask task) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// An existing task with the same ID is dropped first, so each ID is queued once;
				// if the queue is still full, the new task is discarded. The lock keeps an executive
				// from taking the head meanwhile.
				synchronized (mTaskArray) {
					removeDuplicateTask(task.getTaskID());
					if (size() < mQueueSize) {
						mTaskArray.add(task);
					}
				}
			}
		});
	}

	/**
	 * This method lets manager push background task to the top of task queue.
	 * This kind of line jump will lower the priority of other task
	 * 
	 * @param task
	 *            the task to be queue
	 */
	public synchronized void push(final BackgroundTask task) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (mTaskArray) {
					removeDuplicateTask(task.getTaskID());
					// The newest task goes to the head and the tail is trimmed back to mQueueSize.
					// Example: limit 3, [a,b,c], push d gives [d,a,b,c], then [d,a,b].
					mTaskArray.add(0, task);

					try {
						while (size() > mQueueSize) {
							mTaskArray.remove(mQueueSize);
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (ConcurrentModificationException e) {
						Log.e(TAG, "push has ConcurrentModificationException");
					} catch (IndexOutOfBoundsException e) {
						Log.e(TAG, "push has IndexOutOfBoundsException");
					} catch (Exception e) {
						Log.e(TAG, "push has exception");
					}
				}
			}
		});
	}

	protected synchronized void removeDuplicateTask(int id) {
		try {
			Iterator<BackgroundTask> iter = mTaskArray.iterator();
			while (iter.hasNext()) {
				BackgroundTask currentTask = iter.next();

				if (currentTask.getTaskID() == id) {
					iter.remove();
					// enqueue and push keep IDs unique, so the first match is the only one.
					break;
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ConcurrentModificationException e) {
			Log.e(TAG, "has ConcurrentModificationException");
		} catch (IndexOutOfBoundsException e) {
			Log.e(TAG, "has IndexOutOfBoundsException");
		} catch (Exception e) {
			Log.e(TAG, "has exception");
		}
	}

	/**
	 * This method will try to execute the tasks it has yet done. It makes sure
	 * that the manager will only start once
	 */
	public void start() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				/*
				 * Rejected exception might happen if currently has too much
				 * asyncTask loop; rejected tasks are retried after a short delay
				 */
				List<MyAsyncTask> tasksToRetry = new ArrayList<MyAsyncTask>();

				try {
					// isRunning keeps at most one executive alive; pause only blocks launching the
					// next one and never stops a task already running.
					if (mTaskArray.size() > 0 && !isRunning
							&& !pauseRequested) {
						isRunning = true;
						executive = new MyAsyncTask();
						executive.execute();
					}
				} catch (RejectedExecutionException e) {
					Log.e(TAG, "Rejected executionException");
					// An AsyncTask runs only once, so the retry gets a new one.
					executive = new MyAsyncTask();
					tasksToRetry.add(executive);
				}
				if (tasksToRetry.size() > 0) {

					try {
						// The retry waits 200 ms, blocking the handler thread meanwhile.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					Iterator<MyAsyncTask> iter = tasksToRetry
							.iterator();
					while (iter.hasNext()) {
						iter.next().execute();
					}
					if (tasksToRetry.size() > 0) {
						tasksToRetry.clear();
					}
				}
			}
		});
	}

	/**
	 * This method will turn the isRunning flag to false, thus signaling manager
	 * to stop executing
	 */
	private void stop() {
		isRunning = false;
	}

	public void pause() {
		pauseRequested = true;
	}

	public void resume() {
		pauseRequested = false;
		start();
	}

	/**
	 * Runs the first queued task in the background and starts the next one
	 * once it has finished
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... none) {

			// Local runnable to stop then start
			Runnable onFinish = new Runnable() {
				@Override
				public void run() {
					// The finished task must run this exactly once; it clears isRunning and posts
					// start(), which chains to the next queued task.
					stop();
					start();
				}
			};
			BackgroundTask task = null;
			// The head is taken under the lock that enqueue and push hold while they change the
			// shared queue.
			synchronized (mTaskArray) {
				if (size() > 0) {
					task = mTaskArray.remove(0);
				}
			}
			if (task != null) {
				task.work(onFinish);
			} else {
				// Another manager sharing the queue took the task first.
				onFinish.run();
			}

			return null;
		}
	}

}
