/*
 * Base for queued jobs that carry an integer ID and report completion.
 */
package com.obnonor.util.net.task;

public abstract class BackgroundTask {
	
	protected int mTaskID = -1;
	
	/**
	 * Implementations must run onFinish when done, or no later task starts.
	 */
	public abstract void work(Runnable onFinish);
	
	public abstract void setTaskID(int taskID);
	
	public abstract int getTaskID();

}
