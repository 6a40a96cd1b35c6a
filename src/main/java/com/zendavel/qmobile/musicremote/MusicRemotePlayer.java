/*
 * Drives one user's remote music playback from the client side, serving one request at a time.
 * Each public request method packs its arguments into a request object and runs it on a new
 * background AsyncTask. The task calls the static MusicRemoteController methods and posts result
 * and data messages to a main-looper Handler. The Handler updates the cached status and file list
 * and turns their differences into listener callbacks. The lifecycle is IDLE, then PREPARING, then
 * PREPARED once prepare() succeeds; open() starts a 3-second status poll and a 60-second playlist
 * poll; close() stops them and returns to PREPARED; reset() returns to IDLE.
 */
package com.zendavel.qmobile.musicremote;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MusicRemotePlayer {
	/**
	 * Message codes for responseHandler. Codes 0 to 7 match the REQUEST_CODE_* values in order and
	 * carry a result in arg1. Codes 8 to 10 carry data snapshots in obj.
	 */
	private static final int MSG_PREPARE_RESULT = 0;
	private static final int MSG_OPEN_RESULT = 1;
	private static final int MSG_PLAY_RESULT = 2;
	private static final int MSG_PAUSE_RESULT = 3;
	private static final int MSG_STOP_RESULT = 4;
	private static final int MSG_SEEK_TO_RESULT = 5;
	private static final int MSG_SET_REPEAT_RESULT = 6;
	private static final int MSG_SET_VOLUME_RESULT = 7;
	private static final int MSG_LOCAL_PLAYBACK_STATUS = 8;
	private static final int MSG_PLAYBACK_STATUS = 9;
	private static final int MSG_PLAYBACK_LIST = 10;
	
	/**
	 * Lets the prepare step deliver the status and the file list together in one message, which
	 * the handler recognises by type.
	 */
	private class LocalPlaybackStatus {
		MusicRemotePlaybackStatus playbackStatus;
		ArrayList<MusicRemoteFileItem> fileList;
		public MusicRemotePlaybackStatus getPlaybackStatus() {
			return playbackStatus;
		}
		public void setPlaybackStatus(MusicRemotePlaybackStatus playbackStatus) {
			this.playbackStatus = playbackStatus;
		}
		public ArrayList<MusicRemoteFileItem> getFileList() {
			return fileList;
		}
		public void setFileList(ArrayList<MusicRemoteFileItem> fileList) {
			this.fileList = fileList;
		}
		
	};
	/**
	 * There is no closed state: close() falls back to PREPARED. prepare() is accepted only in IDLE
	 * and open() only in PREPARED.
	 */
	private enum PlayerStatus {
		IDLE,
		PREPARING,
		PREPARED,
		OPENING,
		OPENED,
	};
	private MusicRemoteUser user;
	/**
	 * Latest status on the main thread. It is null until the prepare data arrives and again after
	 * reset(). Every request method except prepare() and open() refuses to send while it is null,
	 * and they read the position, repeat mode and volume they send from it.
	 */
	private MusicRemotePlaybackStatus playbackStatus;
	/**
	 * Latest playlist. Each poll result is compared with it to decide whether
	 * onPlaybackListChanged fires.
	 */
	private ArrayList<MusicRemoteFileItem> fileList;
	private OnStatusChangeListener onStatusChangeListener;
	/**
	 * Set by prepare(), open(), close() and reset() on the caller's thread. The background task
	 * also sets it to PREPARED, IDLE or OPENED, inside a lock on this instance.
	 */
	private PlayerStatus playerStatus = PlayerStatus.IDLE;
	/**
	 * Non-null while a request is pending, and every request method refuses to start while it is
	 * set. It is cleared when any *_RESULT message is handled, or by close() and reset().
	 */
	private PlayerRequestAsyncTask playerRequestAsyncTask;
	/**
	 * Bound to the main looper, so cache updates and every listener callback run on that thread
	 * whichever thread posted the message.
	 */
	private Handler responseHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Each result case forwards msg.arg1, which the task sets to RESULT_CODE_SUCCESS
				// or RESULT_CODE_ERROR.
				switch (msg.what) {
					case MSG_PREPARE_RESULT: {
						// Clearing the task here lets the next request start.
						playerRequestAsyncTask = null;
						if (onStatusChangeListener != null) {
							onStatusChangeListener.onRequestFinished(OnStatusChangeListener.REQUEST_CODE_PREPARE, msg.arg1);
						}
						break;
					}
					case MSG_OPEN_RESULT: {
						playerRequestAsyncTask = null;
						if (onStatusChangeListener != null) {
							onStatusChangeListener.onRequestFinished(OnStatusChangeListener.REQUEST_CODE_OPEN, msg.arg1);
						}
						break;
					}
					case MSG_PLAY_RESULT: {
						playerRequestAsyncTask = null;
						if (onStatusChangeListener != null) {
							onStatusChangeListener.onRequestFinished(OnStatusChangeListener.REQUEST_CODE_PLAY, msg.arg1);
						}
						break;
					}
					case MSG_PAUSE_RESULT: {
						playerRequestAsyncTask = null;
						if (onStatusChangeListener != null) {
							onStatusChangeListener.onRequestFinished(OnStatusChangeListener.REQUEST_CODE_PAUSE, msg.arg1);
						}
						break;
					}
					case MSG_STOP_RESULT: {
						playerRequestAsyncTask = null;
						if (onStatusChangeListener != null) {
							onStatusChangeListener.onRequestFinished(OnStatusChangeListener.REQUEST_CODE_STOP, msg.arg1);
						}
						break;
					}
					case MSG_SEEK_TO_RESULT: {
						playerRequestAsyncTask = null;
						if (onStatusChangeListener != null) {
							onStatusChangeListener.onRequestFinished(OnStatusChangeListener.REQUEST_CODE_SEEK_TO, msg.arg1);
						}
						break;
					}
					case MSG_SET_REPEAT_RESULT: {
						playerRequestAsyncTask = null;
						if (onStatusChangeListener != null) {
							onStatusChangeListener.onRequestFinished(OnStatusChangeListener.REQUEST_CODE_SET_REPEAT, msg.arg1);
						}
						break;
					}
					case MSG_SET_VOLUME_RESULT: {
						playerRequestAsyncTask = null;
						if (onStatusChangeListener != null) {
							onStatusChangeListener.onRequestFinished(OnStatusChangeListener.REQUEST_CODE_SET_VOLUME, msg.arg1);
						}
						break;
					}
					// Sent once per successful prepare. It replaces both caches wholesale and
					// reports them through onConnected, whose progress is the last played time
					// when playing and the last paused time otherwise.
					case MSG_LOCAL_PLAYBACK_STATUS: {
						if (msg.obj instanceof LocalPlaybackStatus) {
							LocalPlaybackStatus localPlaybackStatus = (LocalPlaybackStatus) msg.obj;
							playbackStatus = localPlaybackStatus.getPlaybackStatus();
							fileList = localPlaybackStatus.getFileList();
							if (onStatusChangeListener != null) {
								onStatusChangeListener.onConnected(
									fileList, 
									playbackStatus.getSourcePath(),
									playbackStatus.isPlaying(),
									playbackStatus.isPlaying() ? playbackStatus.getLastPlayedTime() : playbackStatus.getLastPausedTime(),
									playbackStatus.getRepeatMode(),
									playbackStatus.isSoundEnabled(),
									playbackStatus.getVolume());
							}
							// Only asks the runtime to collect garbage after the old caches are
							// dropped; the runtime may ignore it.
							System.gc();
						}
						break;
					}
					case MSG_PLAYBACK_STATUS: {
						if (msg.obj instanceof MusicRemotePlaybackStatus) {
							// The previous snapshot is kept so the new one can be compared with it
							// field by field.
							MusicRemotePlaybackStatus previousPlaybackStatus = playbackStatus;
							playbackStatus = (MusicRemotePlaybackStatus) msg.obj;
							if (onStatusChangeListener != null) {
								int playbackTime;
								if (playbackStatus.isPlaying()) {
									playbackTime = playbackStatus.getLastPlayedTime();
								} else {
									playbackTime = playbackStatus.getLastPausedTime();
								}
								int previousPlaybackTime;
								if (previousPlaybackStatus.isPlaying()) {
									previousPlaybackTime = previousPlaybackStatus.getLastPlayedTime();
								} else {
									previousPlaybackTime = previousPlaybackStatus.getLastPausedTime();
								}
								// A new non-null source path that differs from the old one counts
								// as a track change. It gets one onPlaybackSourceChanged call
								// carrying every field, and the finer callbacks below are skipped.
								// For example, going from "a" playing at 40 to "b" playing at 0
								// gives only onPlaybackSourceChanged("b", true, 0, ...). A null
								// new path falls through to the per-field comparison.
								if ((playbackStatus.getSourcePath() != null) && !playbackStatus.getSourcePath().equals(previousPlaybackStatus.getSourcePath())) {
									onStatusChangeListener.onPlaybackSourceChanged(
										playbackStatus.getSourcePath(),
										playbackStatus.isPlaying(),
										playbackTime,
										playbackStatus.getRepeatMode(),
										playbackStatus.isSoundEnabled(),
										playbackStatus.getVolume());
								} else {
									// Fields are compared independently, so one poll can fire
									// several callbacks, always in this order.
									if (playbackStatus.isPlaying() != previousPlaybackStatus.isPlaying()) {
										onStatusChangeListener.onPlaybackStatusChanged(playbackStatus.isPlaying());
									}
									// The time compared is the played time while playing and the
									// paused time otherwise. For example, still paused at 120
									// after being paused at 120 fires nothing, while played time
									// 123 after 120 fires onPlaybackTimeChanged(123).
									if (playbackTime != previousPlaybackTime) {
										onStatusChangeListener.onPlaybackTimeChanged(playbackTime);
									}
									if (playbackStatus.getRepeatMode() != previousPlaybackStatus.getRepeatMode()) {
										onStatusChangeListener.onRepeatModeChanged(playbackStatus.getRepeatMode());
									}
									if (playbackStatus.isSoundEnabled() != previousPlaybackStatus.isSoundEnabled()) {
										onStatusChangeListener.onSoundDeviceChanged(playbackStatus.isSoundEnabled());
									}
									if (playbackStatus.getVolume() != previousPlaybackStatus.getVolume()) {
										onStatusChangeListener.onSoundVolumeChanged(playbackStatus.getVolume());
									}
								}
							}
						}
						break;
					}
					case MSG_PLAYBACK_LIST: {
						// The cast is unchecked; the element type is not verified at run time.
						if (msg.obj instanceof ArrayList) {
							ArrayList<MusicRemoteFileItem> previousFileList = fileList;
							fileList = (ArrayList<MusicRemoteFileItem>) msg.obj;
							if (onStatusChangeListener != null) {
								boolean fileListChanged = false;
								// The lists differ if their sizes differ or if the original path
								// at any index differs, so the same items in a new order count as
								// a change. Two null paths count as equal, and null against
								// non-null counts as different in either direction. For example,
								// [a,b] against [b,a] stops at index 0 as changed.
								if (fileList.size() == previousFileList.size()) {
									for (int i = 0; i < fileList.size(); i++) {
										MusicRemoteFileItem fileItem = fileList.get(i);
										MusicRemoteFileItem previousFileItem = previousFileList.get(i);
										if (((fileItem.getOriginalPath() == null) && (previousFileItem.getOriginalPath() != null)) ||
											((fileItem.getOriginalPath() != null) && !fileItem.getOriginalPath().equals(previousFileItem.getOriginalPath()))) {
											fileListChanged = true;
											break;
										}
									}
								} else {
									fileListChanged = true;
								}
								if (fileListChanged) {
									onStatusChangeListener.onPlaybackListChanged(fileList);
								}
							}
							System.gc();
						}
						break;
					}
				}
			} catch (Exception e) {
				
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Definition of Callback Listener.
	 */
	public interface OnStatusChangeListener {
		/**
		 * Result codes passed to onRequestFinished.
		 */
		int RESULT_CODE_ERROR = 0;
		int RESULT_CODE_SUCCESS = 1;
		
		/**
		 * The Origin Request
		 */
		int REQUEST_CODE_PREPARE = 0;
		/**
		 * These request codes share their values with the MSG_*_RESULT codes 0 to 7.
		 */
		int REQUEST_CODE_OPEN = 1;
		int REQUEST_CODE_PLAY = 2;
		int REQUEST_CODE_PAUSE = 3;
		int REQUEST_CODE_STOP = 4;
		int REQUEST_CODE_SEEK_TO = 5;
		int REQUEST_CODE_SET_REPEAT = 6;
		int REQUEST_CODE_SET_VOLUME = 7;
		
		/**
		 * playbackList and progress come from the prepare snapshot; progress is the played time
		 * when playing and the paused time otherwise.
		 */
		void onConnected(ArrayList<MusicRemoteFileItem> playbackList, String sourcePath, boolean isPlaying, int progress, int repeatMode, boolean isSoundDevice, int volume);
		void onDisconnected();
		void onPlaybackSourceChanged(String sourcePath, boolean isPlaying, int progress, int repeatMode, boolean isSoundDevice, int volume);
		void onPlaybackListChanged(ArrayList<MusicRemoteFileItem> playbackList);
		void onPlaybackStatusChanged(boolean isPlaying);
		void onPlaybackTimeChanged(int progress);
		void onRepeatModeChanged(int repeatMode);
		void onSoundDeviceChanged(boolean isSoundDevice);
		void onSoundVolumeChanged(int volume);
		/**
		 * requestCode is one of the REQUEST_CODE_* values and resultCode is RESULT_CODE_SUCCESS or
		 * RESULT_CODE_ERROR.
		 */
		void onRequestFinished(int requestCode, int resultCode);
	}
	
	/**
	 * Each request method starts a fresh task with one request. Results and state changes are
	 * posted only while the task is not cancelled, checked under the instance lock. Because
	 * close() and reset() cancel the task while holding the same lock, nothing from a cancelled
	 * task reaches the handler after either returns.
	 */
	private class PlayerRequestAsyncTask extends AsyncTask<MusicRemotePlayerRequest, Void, Void> {
		@Override
		protected Void doInBackground(MusicRemotePlayerRequest... params) {
			boolean result;
			
			// Null requests are skipped, and the loop stops after the current request once the
			// task is cancelled.
			for (MusicRemotePlayerRequest playerRequest : params) {
				if (playerRequest != null) {
					int requestCode = playerRequest.getRequestCode();
					String dataSource = playerRequest.getDataSource();
					Boolean playing = playerRequest.getPlaying();
					Integer progress = playerRequest.getOffset();
					Integer repeatMode = playerRequest.getRepeat();
					Integer volume = playerRequest.getVolume();
					Message msg;
					
					switch (requestCode) {
						case OnStatusChangeListener.REQUEST_CODE_PREPARE: {
							result = false;
							
							MusicRemotePlaybackStatus playbackStatus;
							ArrayList<MusicRemoteFileItem> fileList;
							// Both snapshots must be non-null. If either is null, prepare ends
							// with RESULT_CODE_ERROR and the state goes back to IDLE without any
							// data message.
							playbackStatus = MusicRemoteController.getLocalPlaybackStatus(user);
							fileList = MusicRemoteController.getLocalPlaybackList(user);
							if ((playbackStatus != null) && (fileList != null)) {
								LocalPlaybackStatus localPlaybackStatus = new LocalPlaybackStatus();
								if (localPlaybackStatus != null) {
									localPlaybackStatus.setPlaybackStatus(playbackStatus);
									localPlaybackStatus.setFileList(fileList);
									// The data message is posted before the result message, to the
									// same handler, so onConnected runs before onRequestFinished
									// for PREPARE.
									synchronized (MusicRemotePlayer.this) {
										if (!isCancelled()) {
											msg = responseHandler.obtainMessage(MSG_LOCAL_PLAYBACK_STATUS, localPlaybackStatus);
											if (msg != null) {
												msg.sendToTarget();
											}
											result = true;
										}
									}
								}
							}
							
							// The state changes inside the cancel check, so a reset() that already
							// cancelled this task keeps its IDLE state.
							synchronized (MusicRemotePlayer.this) {
								if (!isCancelled()) {
									if (result) {
										playerStatus = PlayerStatus.PREPARED;
									} else {
										playerStatus = PlayerStatus.IDLE;
									}
									msg = responseHandler.obtainMessage(MSG_PREPARE_RESULT, result ? OnStatusChangeListener.RESULT_CODE_SUCCESS : OnStatusChangeListener.RESULT_CODE_ERROR, 0);
									if (msg != null) {
										msg.sendToTarget();
									}
								}
							}
							
							break;
						}
						case OnStatusChangeListener.REQUEST_CODE_OPEN: {
							synchronized (MusicRemotePlayer.this) {
								if (!isCancelled()) {
									// Starts polling with no initial delay: status every 3000 ms
									// and playlist every 60000 ms. No remote call is made here, so
									// OPEN always reports success unless the task was cancelled.
									updatePlaybackStatusJob = updateExecutor.scheduleAtFixedRate(updatePlaybackStatusRunnable, 0, 3000, TimeUnit.MILLISECONDS);
									updatePlaybackPlaylistJob = updateExecutor.scheduleAtFixedRate(updatePlaybackPlaylistRunnable, 0, 60000, TimeUnit.MILLISECONDS);
									playerStatus = PlayerStatus.OPENED;
									msg = responseHandler.obtainMessage(MSG_OPEN_RESULT, OnStatusChangeListener.RESULT_CODE_SUCCESS, 0);
									if (msg != null) {
										msg.sendToTarget();
									}
								}
							}
							
							break;
						}
						case OnStatusChangeListener.REQUEST_CODE_PLAY: {
							result = false;
							
							// If any of these four fields is missing, the result is
							// RESULT_CODE_ERROR and playMusic is never called.
							if ((dataSource != null) && (progress != null) && (repeatMode != null) && (volume != null)) {
								// repeat mode 2 repeats the whole list
								result = MusicRemoteController.playMusic(
									user, 
									dataSource, 
									progress, 
									repeatMode.intValue() == 2, 
									volume);
							}
							
							synchronized (MusicRemotePlayer.this) {
								if (!isCancelled()) {
									msg = responseHandler.obtainMessage(MSG_PLAY_RESULT, result ? OnStatusChangeListener.RESULT_CODE_SUCCESS : OnStatusChangeListener.RESULT_CODE_ERROR, 0);
									if (msg != null) {
										msg.sendToTarget();
									}
								}
							}
							
							break;
						}
						case OnStatusChangeListener.REQUEST_CODE_PAUSE: {
							result = false;
							
							// A pause is a stopMusic call carrying the current position. STOP
							// below passes 0 instead.
							if (progress != null) {
								result = MusicRemoteController.stopMusic(
									user,
									progress);
							}
							
							synchronized (MusicRemotePlayer.this) {
								if (!isCancelled()) {
									msg = responseHandler.obtainMessage(MSG_PAUSE_RESULT, result ? OnStatusChangeListener.RESULT_CODE_SUCCESS : OnStatusChangeListener.RESULT_CODE_ERROR, 0);
									if (msg != null) {
										msg.sendToTarget();
									}
								}
							}
							
							break;
						}
						case OnStatusChangeListener.REQUEST_CODE_STOP: {
							result = MusicRemoteController.stopMusic(
								user,
								0);
							
							synchronized (MusicRemotePlayer.this) {
								if (!isCancelled()) {
									msg = responseHandler.obtainMessage(MSG_STOP_RESULT, result ? OnStatusChangeListener.RESULT_CODE_SUCCESS : OnStatusChangeListener.RESULT_CODE_ERROR, 0);
									if (msg != null) {
										msg.sendToTarget();
									}
								}
							}
							
							break;
						}
						case OnStatusChangeListener.REQUEST_CODE_SEEK_TO: {
							result = false;
							
							// A seek keeps the current play state. When playing, it calls
							// playMusic from the new offset; when paused, it calls stopMusic with
							// that offset.
							if ((dataSource != null) && (playing != null) && (progress != null) && (repeatMode != null) && (volume != null)) {
								if (playing) {
									result = MusicRemoteController.playMusic(
										user,
										dataSource, 
										progress, 
										repeatMode.intValue() == 2, 
										volume);
								} else {
									result = MusicRemoteController.stopMusic(
										user,
										progress);
								}
							}
							
							synchronized (MusicRemotePlayer.this) {
								if (!isCancelled()) {
									msg = responseHandler.obtainMessage(MSG_SEEK_TO_RESULT, result ? OnStatusChangeListener.RESULT_CODE_SUCCESS : OnStatusChangeListener.RESULT_CODE_ERROR, 0);
									if (msg != null) {
										msg.sendToTarget();
									}
								}
							}
							
							break;
						}
						case OnStatusChangeListener.REQUEST_CODE_SET_REPEAT: {
							result = false;
							
							if (repeatMode != null) {
								result = MusicRemoteController.setRepeat(
									user,
									repeatMode);
							}
							
							synchronized (MusicRemotePlayer.this) {
								if (!isCancelled()) {
									msg = responseHandler.obtainMessage(MSG_SET_REPEAT_RESULT, result ? OnStatusChangeListener.RESULT_CODE_SUCCESS : OnStatusChangeListener.RESULT_CODE_ERROR, 0);
									if (msg != null) {
										msg.sendToTarget();
									}
								}
							}
							
							break;
						}
						case OnStatusChangeListener.REQUEST_CODE_SET_VOLUME: {
							result = false;
							
							if (volume != null) {
								result = MusicRemoteController.setVolume(
									user,
									volume);
							}
							
							synchronized (MusicRemotePlayer.this) {
								if (!isCancelled()) {
									msg = responseHandler.obtainMessage(MSG_SET_VOLUME_RESULT, result ? OnStatusChangeListener.RESULT_CODE_SUCCESS : OnStatusChangeListener.RESULT_CODE_ERROR, 0);
									if (msg != null) {
										msg.sendToTarget();
									}
								}
							}
							
							break;
						}
					}
				}
				
				// Checked after each request, so a cancel stops any remaining requests in params.
				if (isCancelled()) {
					break;
				}
			}
			
			return null;
		}
	};
	
	/**
	 * Four core threads, which run the two polling jobs scheduled by open().
	 */
	private ScheduledThreadPoolExecutor updateExecutor;
	private ScheduledFuture<?> updatePlaybackStatusJob;
	/**
	 * Runs on an executor thread. It posts a status only while the job field is set and not
	 * cancelled, checked under the instance lock. close() and reset() null that field under the
	 * same lock, so a fetch still running when they are called is dropped at this check.
	 */
	private Runnable updatePlaybackStatusRunnable = new Runnable() {
		@Override
		public void run() {
			if (responseHandler != null) {
				MusicRemotePlaybackStatus playbackStatus = MusicRemoteController.getLocalPlaybackStatus(user);
				if (playbackStatus != null) {
					synchronized (MusicRemotePlayer.this) {
						if (updatePlaybackStatusJob != null) {
							if (!updatePlaybackStatusJob.isCancelled()) {
								Message msg = responseHandler.obtainMessage(MSG_PLAYBACK_STATUS, playbackStatus);
								if (msg != null) {
									msg.sendToTarget();
								}
							}
						}
					}
				}
			}
		}
	};
	
	private ScheduledFuture<?> updatePlaybackPlaylistJob;
	/**
	 * Same pattern as the status poll, for the playlist, with updatePlaybackPlaylistJob as the
	 * guard.
	 */
	private Runnable updatePlaybackPlaylistRunnable = new Runnable() {
		@Override
		public void run() {
			if (responseHandler != null) {
				ArrayList<MusicRemoteFileItem> fileList = MusicRemoteController.getLocalPlaybackList(user);
				if (fileList != null) {
					synchronized (MusicRemotePlayer.this) {
						if (updatePlaybackPlaylistJob != null) {
							if (!updatePlaybackPlaylistJob.isCancelled()) {
								Message msg = responseHandler.obtainMessage(MSG_PLAYBACK_LIST, fileList);
								if (msg != null) {
									msg.sendToTarget();
								}
							}
						}
					}
				}
			}
		}
	};
	
	/**
	 * Constructs the MusicRemotePlayer object.
	 * 
	 * @param user
	 * User object
	 */
	public MusicRemotePlayer(MusicRemoteUser user) {
		this.user = user;
		this.updateExecutor = new ScheduledThreadPoolExecutor(4);
	}
	
	/**
	 * Sets the callback listener.
	 * 
	 * @param onStatusChangeListener
	 * Listener for listening to the callback event.
	 */
	public void setOnStatusChangeListener(OnStatusChangeListener onStatusChangeListener) {
		this.onStatusChangeListener = onStatusChangeListener;
	}
	
	/**
	 * Sends the request in order to prepare for the local playback.
	 * 
	 * @return
	 * True if prepare request is sent successfully. Otherwise, it is false.
	 */
	public boolean prepare() {
		boolean result = false;
		
		// Returning true means only that the request was queued. The outcome arrives through
		// onRequestFinished with REQUEST_CODE_PREPARE.
		if ((playerStatus == PlayerStatus.IDLE) && (playerRequestAsyncTask == null)) {
			MusicRemotePlayerRequest playerRequest = new MusicRemotePlayerRequest(OnStatusChangeListener.REQUEST_CODE_PREPARE, null, null, null, null, null);
			if (playerRequest != null) {
				playerRequestAsyncTask = new PlayerRequestAsyncTask();
				if (playerRequestAsyncTask != null) {
					// The state is set before execute, so a repeated prepare() returns false right
					// away.
					playerStatus = PlayerStatus.PREPARING;
					playerRequestAsyncTask.execute(playerRequest);
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Opens the local playback.
	 * 
	 * @return
	 * True if open request is sent successfully. Otherwise, it is false.
	 */
	public boolean open() {
		boolean result = false;
		
		// PREPARED together with no pending task means the prepare result has already been handled
		// on the main thread.
		if ((playerStatus == PlayerStatus.PREPARED) && (playerRequestAsyncTask == null)) {
			MusicRemotePlayerRequest playerRequest = new MusicRemotePlayerRequest(OnStatusChangeListener.REQUEST_CODE_OPEN, null, null, null, null, null);
			if (playerRequest != null) {
				playerRequestAsyncTask = new PlayerRequestAsyncTask();
				if (playerRequestAsyncTask != null) {
					playerStatus = PlayerStatus.OPENING;
					playerRequestAsyncTask.execute(playerRequest);
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Closes the local playback.
	 */
	public synchronized void close() {
		// Does nothing in any other state. Cancelling with false lets a poll that is already
		// running finish, but that poll's post is suppressed by its null job check. purge()
		// removes the cancelled jobs from the executor queue. The cached status and list are kept,
		// so the request methods still accept calls after close().
		if ((playerStatus == PlayerStatus.OPENING) || (playerStatus == PlayerStatus.OPENED)) {
			if (playerRequestAsyncTask != null) {
				playerRequestAsyncTask.cancel(false);
				playerRequestAsyncTask = null;
			}
			if (updatePlaybackPlaylistJob != null) {
				updatePlaybackPlaylistJob.cancel(false);
				updatePlaybackPlaylistJob = null;
			}
			if (updatePlaybackStatusJob != null) {
				updatePlaybackStatusJob.cancel(false);
				updatePlaybackStatusJob = null;
			}
			updateExecutor.purge();
			playerStatus = PlayerStatus.PREPARED;
		}
	}
	
	/**
	 * Cancels all pending work and resets the player to the idle state.
	 */
	public synchronized void reset() {
		// Unlike close(), this works from any state and drops both caches, so the request methods
		// return false until another prepare completes.
		if (playerRequestAsyncTask != null) {
			playerRequestAsyncTask.cancel(false);
			playerRequestAsyncTask = null;
		}
		if (updatePlaybackPlaylistJob != null) {
			updatePlaybackPlaylistJob.cancel(false);
			updatePlaybackPlaylistJob = null;
		}
		if (updatePlaybackStatusJob != null) {
			updatePlaybackStatusJob.cancel(false);
			updatePlaybackStatusJob = null;
		}
		updateExecutor.purge();
		playbackStatus = null;
		fileList = null;
		playerStatus = PlayerStatus.IDLE;
	}
	
	/**
	 * Plays a new music or continues the latest music.
	 * 
	 * @param dataSource
	 * The path of the music. If it is null, no request is sent.
	 * @param isResume
	 * True if needs to resume the latest music. Otherwise, it is false.
	 * @return
	 * True if the request is sent successfully. Otherwise, it is false.
	 */
	public boolean play(String dataSource, boolean isResume) {
		boolean result = false;
		
		// isResume picks the offset: the cached position when resuming, otherwise 0. For example,
		// with playback paused at 90, true sends 90 and false sends 0. The repeat mode and volume
		// are copied from the cache.
		if ((dataSource != null) && (playbackStatus != null) && (playerRequestAsyncTask == null)) {
			MusicRemotePlayerRequest playerRequest = new MusicRemotePlayerRequest(
				OnStatusChangeListener.REQUEST_CODE_PLAY, 
				dataSource, 
				null,
				isResume ? playbackStatus.isPlaying() ? playbackStatus.getLastPlayedTime() : playbackStatus.getLastPausedTime() : 0,
				playbackStatus.getRepeatMode(),
				playbackStatus.getVolume());
			if (playerRequest != null) {
				playerRequestAsyncTask = new PlayerRequestAsyncTask();
				if (playerRequestAsyncTask != null) {
					playerRequestAsyncTask.execute(playerRequest);
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Pauses the current local playback.
	 * 
	 * @return
	 * True if the request is sent successfully. Otherwise, it is false.
	 */
	public boolean pause() {
		boolean result = false;
		
		// The position sent comes from the cache, which the 3000 ms poll refreshes while opened.
		if ((playbackStatus != null) && (playerRequestAsyncTask == null)) {
			MusicRemotePlayerRequest playerRequest = new MusicRemotePlayerRequest(
				OnStatusChangeListener.REQUEST_CODE_PAUSE, 
				null, 
				null,
				playbackStatus.isPlaying() ? playbackStatus.getLastPlayedTime() : playbackStatus.getLastPausedTime(),
				null,
				null);
			if (playerRequest != null) {
				playerRequestAsyncTask = new PlayerRequestAsyncTask();
				if (playerRequestAsyncTask != null) {
					playerRequestAsyncTask.execute(playerRequest);
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Stops the current local playback.
	 * 
	 * @return
	 * True if the request is sent successfully. Otherwise, it is false.
	 */
	public boolean stop() {
		boolean result = false;
		
		// No fields are sent; the background task passes offset 0 to stopMusic.
		if ((playbackStatus != null) && (playerRequestAsyncTask == null)) {
			MusicRemotePlayerRequest playerRequest = new MusicRemotePlayerRequest(
				OnStatusChangeListener.REQUEST_CODE_STOP, 
				null, 
				null,
				null,
				null,
				null);
			if (playerRequest != null) {
				playerRequestAsyncTask = new PlayerRequestAsyncTask();
				if (playerRequestAsyncTask != null) {
					playerRequestAsyncTask.execute(playerRequest);
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Send the progress change to the server for the next playback.
	 * 
	 * @param progress
	 * Next playback time of the current local playback.
	 * @return
	 * True if the request is sent successfully. Otherwise, it is false.
	 */
	public boolean seekTo(int progress) {
		boolean result = false;
		
		// Only the offset is new. The source, play state, repeat mode and volume come from the
		// cache, and a null cached source path makes the background step report RESULT_CODE_ERROR.
		if ((playbackStatus != null) && (playerRequestAsyncTask == null)) {
			MusicRemotePlayerRequest playerRequest = new MusicRemotePlayerRequest(
				OnStatusChangeListener.REQUEST_CODE_SEEK_TO, 
				playbackStatus.getSourcePath(),
				playbackStatus.isPlaying(),
				progress,
				playbackStatus.getRepeatMode(),
				playbackStatus.getVolume());
			if (playerRequest != null) {
				playerRequestAsyncTask = new PlayerRequestAsyncTask();
				if (playerRequestAsyncTask != null) {
					playerRequestAsyncTask.execute(playerRequest);
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Send the repeat mode change to the server.
	 * 
	 * @param isAll
	 * True if the mode is repeated all playlist. Otherwise, it is repeated one music.
	 * @return
	 * True if the request is sent successfully. Otherwise, it is false.
	 */
	public boolean setRepeat(boolean isAll) {
		boolean result = false;
		
		// isAll maps to 2 and anything else to 1. The value 2 is what the play and seek paths
		// treat as whole-list repeat.
		if ((playbackStatus != null) && (playerRequestAsyncTask == null)) {
			MusicRemotePlayerRequest playerRequest = new MusicRemotePlayerRequest(
				OnStatusChangeListener.REQUEST_CODE_SET_REPEAT, 
				null, 
				null,
				null,
				isAll ? 2 : 1,
				null);
			if (playerRequest != null) {
				playerRequestAsyncTask = new PlayerRequestAsyncTask();
				if (playerRequestAsyncTask != null) {
					playerRequestAsyncTask.execute(playerRequest);
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Send the volume change to the server.
	 * 
	 * @param volume
	 * Volume to change.
	 * @return
	 * True if the request is sent successfully. Otherwise, it is false.
	 */
	public boolean setVolume(int volume) {
		boolean result = false;
		
		// The volume is passed through without any range check here.
		if ((playbackStatus != null) && (playerRequestAsyncTask == null)) {
			MusicRemotePlayerRequest playerRequest = new MusicRemotePlayerRequest(
				OnStatusChangeListener.REQUEST_CODE_SET_VOLUME, 
				null, 
				null,
				null,
				null,
				volume);
			if (playerRequest != null) {
				playerRequestAsyncTask = new PlayerRequestAsyncTask();
				if (playerRequestAsyncTask != null) {
					playerRequestAsyncTask.execute(playerRequest);
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Checks the player status.
	 * 
	 * @return
	 * True if the player is playing. Otherwise, it is false.
	 */
	public boolean isPlaying() {
		// Reads the cache only, so it returns false before prepare data arrives and after reset().
		return (playbackStatus != null) && playbackStatus.isPlaying();
	}
}
