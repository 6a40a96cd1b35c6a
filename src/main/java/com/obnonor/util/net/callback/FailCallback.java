package com.obnonor.util.net.callback;

/**
 * This class is use after task has done and failed,
 * Getting bitmap is one examples
 */
public interface FailCallback {
	/**
	 * Called when the task produced no bitmap, on the thread running the task.
	 */
	public void onFail();
}
