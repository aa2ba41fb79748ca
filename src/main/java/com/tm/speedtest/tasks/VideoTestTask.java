/*
 * Runs one video playback test on an Android MediaPlayer and reports its progress and results.
 * startTest either hands the configured URL to a VideoStreamLoader thread or posts a VideoItem to
 * the UI handler. start2 then sets the data source and prepares the player asynchronously, and the
 * player callbacks drive the rest: onPrepared starts playback, onInfo counts stalls,
 * onBufferingUpdate samples buffer progress, and onCompletion or onError finish playback. Three
 * Runnables on playbackHandler poll traffic bytes, playback position and stall time, and each
 * figure is sent as a numbered message on uiHandler. endVideo2 tears everything down once, and
 * handleMessage packs the collected figures into a nested "Video" message.
 */
package com.tm.speedtest.tasks;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.tm.message.Message2;
import com.tm.message.MessageListener;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.UidTrafficStats;
import com.tm.observer.NetworkTypeListener;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.speedtest.SpeedTestConfig;
import com.tm.speedtest.results.EventTimeline;
import com.tm.speedtest.results.EventTimeline.PlayerEvent;
import com.tm.speedtest.utils.video.VideoItem;
import com.tm.speedtest.utils.video.VideoStream;
import com.tm.speedtest.utils.video.VideoStreamLoader;
import com.tm.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoTestTask implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, NetworkTypeListener, MessageListener
{
	private static final String TAG = "RO.VideoTestTask";
	/**
	 * Capacity of the four sample arrays; recordSample stops storing once this many buffer updates
	 * have arrived.
	 */
	private final static int BUFFER_SIZE = 180; // maximum number of buffer samples

	/**
	 * Fixed at construction from the Wi-Fi state: true reads device-wide TrafficStats totals,
	 * false reads per-UID counters for trafficUid.
	 */
	private boolean			useTotalStats;
	private boolean			isCompleted;
	private MediaPlayer		mediaPlayer;
	private int				bufferedPercent;
	private int				duration;
	private int				position;
	private Uri				uri;

	private int				stallCount;
	private long			stallTime;
	private long			bufferingStart;
	private boolean			buffering;

	private EventTimeline	resultRecorder;

	private long			startBytes;
	private long			bytesTransferred;

	private long			preparedTime;
	private long			completionTime;
	private boolean			isPrepared;
	private long			timeoutMs;
	private String			errorMessage;
	private boolean			ended;
	private VideoItem		currentStream;
	private Message2		postData;
	private Message2		preData;
	private boolean			isAutoTest;
	private Integer[]		bufferVec;
	private Integer[]		positionVec;
	private Integer[]		stallVec;
	private Integer[]		timeVec;
	/**
	 * Keeps counting past BUFFER_SIZE, so it gives the total number of buffer updates while the
	 * arrays hold only the first 180.
	 */
	private int				sampleIndex;
	/**
	 * Bit-per-second samples from onNetworkTypeChanged, averaged by computeAverageRate; created
	 * fresh in startMonitoring, so it stays null until a test starts.
	 */
	private List<Long>		bufferRates;

	private SpeedTestConfig	testConfig;

	private final Handler	uiHandler;
	private final Handler	playbackHandler;
	private long			initTime;
	private long			endTime;
	private long			lastTime;
	private long			lastBytes;
	private boolean			poller1Started;
	private int				trafficUid;
	private long			loadStartTime;
	/**
	 * Overwritten by every endVideo2 call, even after the first one, and read by isEndState when
	 * reporting.
	 */
	private int				endReason = 709;

	public VideoTestTask(SpeedTestConfig testConfig, Handler uiHandler, MediaPlayer mediaPlayer)
	{
		super();

		// Default timeout of 60 000 ms, replaced below only when the configured video duration is
		// positive.
		this.timeoutMs = 60 * 1000;
		this.isPrepared = false;
		this.isCompleted = false;
		this.ended = false;
		this.duration = 0;
		this.position = 0;
		this.uri = null;
		this.preData = new Message2();
		this.postData = new Message2();
		this.currentStream = null;
		this.buffering = false;
		this.stallCount = 0;
		this.stallTime = 0;
		this.bufferingStart = 0;
		this.startBytes = 0;
		this.trafficUid = -1;
		this.bytesTransferred = 0;
		this.lastBytes = 0;
		this.lastTime = 0;
		this.initTime = 0;
		this.endTime = 0;
		this.useTotalStats = false;
		this.isAutoTest = false;

		// Load, prepared and completion times all start equal, so the derived durations read 0
		// until the player reports events.
		final long nowMs = SystemInfo.getElapsedRealtime();
		this.resultRecorder = new EventTimeline(SystemInfo.getNowMillis(), SystemInfo.getElapsedRealtime());
		this.loadStartTime = nowMs;
		this.preparedTime = nowMs;
		this.completionTime = nowMs;
		this.isCompleted = false;
		this.errorMessage = null;

		this.uiHandler = uiHandler;

		this.duration = 0;
		this.isPrepared = false;
		this.bufferVec = new Integer[BUFFER_SIZE];
		this.positionVec = new Integer[BUFFER_SIZE];
		this.stallVec = new Integer[BUFFER_SIZE];
		this.timeVec = new Integer[BUFFER_SIZE];
		this.sampleIndex = 0;
		this.bufferedPercent = 0;

		this.mediaPlayer = mediaPlayer;
		this.testConfig = testConfig;

		if (this.testConfig.getVideoDur() > 0)
			this.timeoutMs = this.testConfig.getVideoDur();

		this.playbackHandler = new Handler();
		useTotalStats = NetworkHelper.isWifiConnected();

		ErrorLogger.debug(TAG, "VideoTestTask constructor");
		// Auto tests are recognised by the config subclass; onPrepared mutes the player for them.
		isAutoTest = this.testConfig instanceof com.tm.autotest.SpeedTestConfig;
	}

	private long getTxBytes()
	{
		if (useTotalStats)
			return TrafficStats.getTotalTxBytes();
		return UidTrafficStats.getTxBytes(trafficUid);
	}

	private boolean isEndState()
	{
		// Codes 722 and 726 are the ones endVideo2 records as timeout and cancel; onError
		// schedules 723.
		return endReason == 722 || this.endReason == 723 || endReason == 725
				|| this.endReason == 726;
	}

	private void startMonitoring()
	{
		// Byte counting only starts when the current UID is positive; otherwise startBytes stays 0
		// and onNetworkTypeChanged does nothing.
		startBytes = 0;
		lastBytes = 0;
		lastTime = SystemInfo.getNowMillis();

		bufferRates = new ArrayList<Long>();

		MonitorManager.getInstance().getObserverManager().addNetworkTypeListener(this);

		trafficUid = SystemInfo.getCurrentUid();
		if (trafficUid > 0)
		{
			lastBytes = getRxBytes();
			// The baseline is received plus sent bytes, matching how onNetworkTypeChanged computes
			// bytesTransferred, so the first reading is close to 0.
			startBytes = lastBytes + getTxBytes();
		}
		// On Wi-Fi an immediate reading also starts bytePoller, because onNetworkTypeChanged posts
		// it the first time it runs.
		if (NetworkHelper.isWifiConnected())
		{
			// Take a first reading right away
			onNetworkTypeChanged(3, DeviceRuntime.getSignalProvider().getCallState());
		}
	}

	private void recordSample()
	{
		// Samples beyond the array size are dropped, but sampleIndex still advances.
		if (sampleIndex < BUFFER_SIZE)
		{
			bufferVec[sampleIndex] = bufferedPercent;
			if (mediaPlayer != null)
				positionVec[sampleIndex] = mediaPlayer.getCurrentPosition();
			else
				positionVec[sampleIndex] = 0;
			// Time since start2 began loading, in ms; the stall vector below holds time since
			// onPrepared, or 0 before preparation.
			timeVec[sampleIndex] = (int) (SystemInfo.getElapsedRealtime() - loadStartTime);
			if (isPrepared)
				stallVec[sampleIndex] = (int) (SystemInfo.getElapsedRealtime() - preparedTime);
			else
				stallVec[sampleIndex] = 0;
		}
		sampleIndex++;

	}

	private void stopMonitoring()
	{
		// May run twice, from a 100% buffer update and again from endVideo2, so message 724 with
		// the average rate can be sent twice.
		playbackHandler.removeCallbacks(bytePoller);
		MonitorManager.getInstance().getObserverManager().removeNetworkTypeListener(this);
		uiHandler.obtainMessage(724, computeAverageRate()).sendToTarget();
	}

	private void incrementStallCount()
	{
		stallCount++;
		uiHandler.obtainMessage(721, stallCount).sendToTarget();
	}

	private void updateStallTime()
	{
		// Adds the time since bufferingStart and then moves bufferingStart forward, so repeated
		// calls never count the same interval twice. Example: a stall starting at t=0, polled at
		// t=1000 and ended at t=1400 adds 1000 and then 400, for 1400 ms.
		if (buffering)
		{
			final long nowMs = SystemInfo.getNowMillis();
			long delta = Math.abs(nowMs - bufferingStart);
			stallTime += delta;
			uiHandler.obtainMessage(720, stallTime).sendToTarget();
			bufferingStart = nowMs;
		}
	}

	private final Runnable bytePoller = new Runnable()
	{
		@Override
		public void run()
		{
			// Reuses the traffic reading path of onNetworkTypeChanged every 500 ms; the arguments
			// do not affect the byte arithmetic.
			onNetworkTypeChanged(3, DeviceRuntime.getSignalProvider().getCallState());
			playbackHandler.postDelayed(this, 500);
		}
	};

	private final Runnable positionPoller = new Runnable()
	{
		@Override
		public void run()
		{
			if (mediaPlayer != null)
			{
				int timeLeft;
				int currentPosition = mediaPlayer.getCurrentPosition();
				uiHandler.obtainMessage(717, currentPosition).sendToTarget();
				if (mediaPlayer.isPlaying())
				{
					// Waits until the next whole second of playback. Example: at position 2300 ms
					// it waits 700 ms. The chain stops once the player is no longer playing.
					timeLeft = 1000 - currentPosition % 1000;
					playbackHandler.postDelayed(this, timeLeft);
				}
			}
		}
	};

	private final Runnable stallPoller = new Runnable()
	{
		@Override
		public void run()
		{
			updateStallTime();
			// Keeps adding stall time every second only while a stall is in progress;
			// BUFFERING_END also removes it.
			if (buffering)
			{
				playbackHandler.postDelayed(this, 1000);
			}
		}
	};

	public int getDuration()
	{
		return duration;
	}

	public void startTest()
	{
		initTime = SystemInfo.getNowMillis();
		resultRecorder.recordEvent(PlayerEvent.OnInit);
		// The loader thread reports back through uiHandler; for a direct URL, message 706 carries
		// the VideoItem built from the config.
		if (testConfig.isVideoYt())
			downloadVideo(testConfig.getVideoUrl());
		else
		{
			VideoItem item = new VideoItem();
			item.setUrl(testConfig.getVideoUrl());
			item.setTitle(testConfig.getVideoTitle());
			uiHandler.obtainMessage(706, item).sendToTarget();
		}
	}

	private void downloadVideo(String videoUrl)
	{
		VideoStreamLoader vsl = new VideoStreamLoader(uiHandler, videoUrl, testConfig);
		new Thread(vsl).start();
	}

	private void releasePlayer()
	{
		if (this.mediaPlayer != null)
		{
			try
			{
				// stop throws IllegalStateException in some player states. It is caught on its own
				// so that reset and release below still run.
				this.mediaPlayer.stop();
			}
			catch (IllegalStateException e)
			{
				MonitorManager.reportException(e);
			}
			try
			{
				this.mediaPlayer.reset();
				this.mediaPlayer.release();
				// The listeners are cleared after release; an IllegalStateException anywhere in
				// this block skips the remaining lines.
				this.mediaPlayer.setOnCompletionListener(null);
				this.mediaPlayer.setOnErrorListener(null);
				this.mediaPlayer.setOnInfoListener(null);
				this.mediaPlayer.setOnPreparedListener(null);
				this.mediaPlayer.setOnSeekCompleteListener(null);
				this.mediaPlayer.setOnVideoSizeChangedListener(null);
				this.mediaPlayer.setOnBufferingUpdateListener(null);
			}
			catch (IllegalStateException e)
			{
				MonitorManager.reportException(e);
			}
		}
	}

	private void sendVideoSize(@NonNull MediaPlayer player)
	{
		// Only items that are neither YouTube-sourced nor VideoStream instances get their
		// resolution from the player's reported width and height.
		if (!testConfig.isVideoYt() && !(currentStream instanceof VideoStream))
			currentStream.getResolution().setSize(player.getVideoWidth(), player.getVideoHeight());
	}

	private void startPlayback(@NonNull MediaPlayer player)
	{
		resultRecorder.recordEvent(PlayerEvent.OnVideoStarted);
		player.start();
	}

	private long computeAverageRate()
	{
		double avgRate = 0.0;

		if (bufferRates != null && !bufferRates.isEmpty())
		{
			long sumRates = 0;
			for (long rate : bufferRates)
				sumRates += rate;
			// Mean of the samples truncated to a long; with no samples it returns 0. Example: 2
			// 000 000 and 3 000 000 give 2 500 000.
			avgRate = sumRates * 1.0 / bufferRates.size();
		}

		return (long) avgRate;
	}

	private int getConfigValue()
	{
		return testConfig.getVideoRes();
	}

	private long getRxBytes()
	{
		if (useTotalStats)
			return TrafficStats.getTotalRxBytes();
		return UidTrafficStats.getRxBytes(trafficUid);
	}

	@Override
	public void onNetworkTypeChanged(int direction, int networkType)
	{
		ErrorLogger.debug(TAG, "dir:" + direction);
		if (trafficUid > 0)
		{
			long curBytes = getRxBytes();
			// Sent plus received bytes since startMonitoring, posted as message 719.
			bytesTransferred = getTxBytes() + curBytes - startBytes;
			ErrorLogger.debug(TAG, "bytes: " + bytesTransferred);
			uiHandler.obtainMessage(719, bytesTransferred).sendToTarget();

			final long nowMs = SystemInfo.getNowMillis();
			// The elapsed ms are divided as longs before conversion, so 1500 ms gives 1.0 s and
			// anything under 1000 ms gives 0.0. Example: 250 000 bytes over 1500 ms yields 2 000
			// 000 bits per second.
			float delta = Math.abs(nowMs - lastTime) / 1000;
			long rate = (long) (Math.abs(curBytes - lastBytes) * 8 / delta);
			// A zero delta makes the rate infinite, which the cast turns into Long.MAX_VALUE, and
			// 0 bytes over 0 s gives NaN, cast to 0; both are rejected. lastTime and lastBytes
			// then stay put, so the next window is longer.
			if ((rate > 0) && (rate < Long.MAX_VALUE))
			{
				if (bufferRates != null)
					bufferRates.add(rate);
				ErrorLogger.debug(TAG, "bytes/ms: " + rate);
				uiHandler.obtainMessage(718, rate).sendToTarget();
				lastTime = nowMs;
				lastBytes = curBytes;
			}

			// Set once and never cleared, so bytePoller is posted only on the first reading;
			// afterwards it reschedules itself.
			if (!poller1Started)
			{
				poller1Started = true;
				playbackHandler.postDelayed(bytePoller, 100);
			}
		}

	}

	public void cancel()
	{
		endVideo2(726);
	}

	public void endVideo2(int reason)
	{
		this.endReason = reason;
		// The ended flag makes the teardown run once; later calls only change endReason.
		if (!ended)
		{
			uiHandler.removeMessages(709);
			uiHandler.removeMessages(704);

			// Setting isCompleted before calling onCompletion keeps onCompletion from scheduling
			// message 709; its duration and position are then overwritten from the player.
			this.isPrepared = true;
			this.ended = true;
			if (!this.isCompleted)
			{
				this.completionTime = SystemInfo.getElapsedRealtime();
				this.isCompleted = true;
				if (mediaPlayer != null)
				{
					onCompletion(mediaPlayer);
					duration = mediaPlayer.getDuration();
					position = mediaPlayer.getCurrentPosition();
				}
			}

			// The player is released before monitoring stops, and all pending playbackHandler
			// callbacks and messages are removed, so no poller touches the released player.
			releasePlayer();
			stopMonitoring();
			if (playbackHandler != null)
			{
				playbackHandler.removeCallbacks(positionPoller);
				playbackHandler.removeCallbacks(bytePoller);
				playbackHandler.removeCallbacks(stallPoller);
				playbackHandler.removeCallbacksAndMessages(null);
			}
			endTime = SystemInfo.getNowMillis();
			if (this.endReason == 722)
				resultRecorder.recordEvent(PlayerEvent.OnTimeOut);
			else if (this.endReason == 726)
				resultRecorder.recordEvent(PlayerEvent.OnCanceled);

			resultRecorder.setEndTime(endTime);
			ErrorLogger.debug(TAG, "VideoTestTask endVideo()");
		}

	}

	@Override
	public void onSeekComplete(MediaPlayer player)
	{
	}

	public boolean start2(VideoItem video, Context context)
	{
		if ((video == null) || (video.getUri() == null))
		{
			errorMessage = "VideoTestTask start failed - stream invalid";
			return false;
		}

		currentStream = video;

		// Monitoring and the 722 timeout start before the player exists, so a failure below
		// returns false with errorMessage set while both are already running.
		startMonitoring();
		uiHandler.sendEmptyMessageDelayed(722, timeoutMs);
		final long nowMs = SystemInfo.getElapsedRealtime();
		loadStartTime = nowMs;
		preparedTime = nowMs;
		completionTime = nowMs;
		isCompleted = false;
		errorMessage = null;
		duration = 0;
		for (int i = 0; i < BUFFER_SIZE; i++)
		{
			bufferVec[i] = 0;
			positionVec[i] = 0;
			stallVec[i] = 0;
			timeVec[i] = 0;
		}

		isPrepared = false;
		sampleIndex = 0;
		bufferedPercent = 0;

		// A new MediaPlayer is created only when none was passed in; an existing one is reset so
		// it can take a new data source.
		if (mediaPlayer == null)
		{
			try
			{
				uri = video.getUri();
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(context, uri);
				if (mediaPlayer == null)
				{
					errorMessage = "MediaPlayer creation failed for url:" + video.getUri();
					return false;
				}
			}
			catch (Exception ex)
			{
				MonitorManager.reportException(ex);
				errorMessage = ex.getMessage();
				return false;
			}
		}
		else
		{
			mediaPlayer.reset();
			try
			{
				uri = video.getUri();
				mediaPlayer.setDataSource(context, uri);
			}
			catch (Exception ex)
			{
				MonitorManager.reportException(ex);
				errorMessage = ex.getMessage();
				return false;
			}
		}

		// The buffering listener is not registered here; onPrepared adds it once playback can
		// start.
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);

		// Preparation finishes in onPrepared, or in onError if it fails.
		mediaPlayer.prepareAsync();
		ErrorLogger.debug(TAG, "video started");
		return true;
	}

	public void setPostData(Message2 postData)
	{
		this.postData = postData;
	}

	public void setPreData(Message2 preData)
	{
		this.preData = preData;
	}

	public long getAverageRate()
	{
		return computeAverageRate();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent)
	{
		// Lower percentages are ignored, so bufferedPercent and the stored samples never decrease.
		if (percent >= bufferedPercent)
		{
			bufferedPercent = percent;
			if (uiHandler != null)
			{
				uiHandler.obtainMessage(716, percent).sendToTarget();
				// A fully buffered stream sends message 713 and stops traffic monitoring, so later
				// byte readings and rate samples end here.
				if (percent == 100)
				{
					uiHandler.sendEmptyMessage(713);
					stopMonitoring();
				}
			}
			recordSample();
		}
	}

	@Override
	public void onCompletion(MediaPlayer player)
	{
		resultRecorder.recordEvent(PlayerEvent.OnCompletion);

		// Cancels the pending timeout and error codes so a finished video is not also reported as
		// timed out.
		uiHandler.removeMessages(704);
		uiHandler.removeMessages(722);
		uiHandler.removeMessages(723);
		uiHandler.removeMessages(709);
		uiHandler.sendEmptyMessage(715);
		if (!isCompleted)
			uiHandler.sendEmptyMessageDelayed(709, 1000);
		isCompleted = true;
		completionTime = SystemInfo.getElapsedRealtime();
		duration = player.getDuration();
		position = duration;
		long nettoTime = completionTime - preparedTime;
		ErrorLogger.debug(TAG, "CompletionTime[ms]: " + nettoTime);
		ErrorLogger.debug(TAG, "VideoTestTask: CompletionTime[ms]: " + nettoTime);

		// Playback counts as stall-free when wall time from prepared to completion is within one
		// second of the media duration; only a log line depends on it.
		long diff = nettoTime - player.getDuration();
		if (diff < 1000 && diff > -1000)
			ErrorLogger.debug(TAG, " videotest no stalls");
		else
			ErrorLogger.debug(TAG, " videotest with stalls");
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra)
	{
		resultRecorder.recordEventValues(PlayerEvent.OnError, new int[] { what, extra });

		uiHandler.removeMessages(704);
		// Message 723 is delayed by one second and only sent if playback had not already
		// completed; errorMessage records what and extra as "what|extra".
		if (!isCompleted)
			uiHandler.sendEmptyMessageDelayed(723, 1000);
		errorMessage = what + "|" + extra;

		completionTime = SystemInfo.getElapsedRealtime();
		if (player != null)
		{
			duration = player.getDuration();
			position = player.getCurrentPosition();
		}

		long diff = completionTime - preparedTime - duration;
		isCompleted = true;
		if (diff < 1000)
		{
			if (diff < -1000)
				diff = -1;
			else if (diff == -1000)
				diff = 0;
			else
				diff = 1;
		}
		ErrorLogger.debug(TAG, "VideoTestTask onError()");
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer player, int what, int extra)
	{
		// Returning false below leaves the player's default handling of these info codes in place.
		resultRecorder.recordEventValues(PlayerEvent.OnInfo, new int[] { what, extra });
		switch (what)
		{
			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				uiHandler.sendEmptyMessage(714);
				playbackHandler.postDelayed(positionPoller, 100);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				// Each BUFFERING_START counts as one stall and starts stallPoller, which adds
				// elapsed stall time every second.
				buffering = true;
				bufferingStart = SystemInfo.getNowMillis();
				incrementStallCount();
				playbackHandler.postDelayed(stallPoller, 100);
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				// The final interval is added before buffering is cleared, since updateStallTime
				// adds nothing once buffering is false.
				updateStallTime();
				playbackHandler.removeCallbacks(stallPoller);
				buffering = false;
			default:
				break;
		}
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer player)
	{
		resultRecorder.recordEvent(PlayerEvent.OnPrepared);
		preparedTime = SystemInfo.getElapsedRealtime();
		long loadTime = preparedTime - loadStartTime;
		ErrorLogger.debug(TAG, "Time to load video[ms]:" + loadTime);
		ErrorLogger.debug(TAG, "VideoTestTask: Time to load video[ms]:" + loadTime);
		uiHandler.obtainMessage(700, loadTime).sendToTarget();

		uiHandler.sendEmptyMessage(712);

		// The 722 timeout is restarted from the prepared moment, so the limit counts playback time
		// rather than load time.
		uiHandler.removeMessages(709);
		uiHandler.removeMessages(722);
		if (!isPrepared)
			uiHandler.sendEmptyMessageDelayed(722, timeoutMs);

		isPrepared = true;
		if (isAutoTest)
			mediaPlayer.setVolume(0, 0);

		mediaPlayer.getDuration();
		sendVideoSize(mediaPlayer);
		mediaPlayer.setOnBufferingUpdateListener(this);
		startPlayback(mediaPlayer);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer player, int width, int height)
	{
		// A 0 by 0 size means no size is known yet and is not recorded.
		if (width == 0 && height == 0)
			return;
		resultRecorder.recordEventValues(PlayerEvent.OnVideoSizeChanged, new int[] { width, height });
	}

	public long getBytesTransferred()
	{
		return bytesTransferred;
	}

	public long getLoadTime()
	{
		// Returns 0 until onPrepared has set preparedTime after loadStartTime.
		return preparedTime > loadStartTime ? (preparedTime - loadStartTime) : 0;
	}

	public int getPlayTime()
	{
		// Only reports a play time after completion or error, as elapsed ms from prepared to
		// completion.
		return (isCompleted && (completionTime > preparedTime)) ? (int) (completionTime - preparedTime) : 0;
	}

	public int getStallCount()
	{
		return (int) stallCount;
	}

	public int getStallTime()
	{
		return (int) stallTime;
	}

	public int getNetPlayTime()
	{
		// Elapsed play time minus the player position in ms. Example: prepared at 1000, completed
		// at 31 000, position 28 000 gives 2000.
		return completionTime > preparedTime ? (int) (completionTime - preparedTime) - position : 0;
	}

	@Nullable
	public VideoItem getCurrentStream()
	{
		return currentStream;
	}

	@Override
	public void handleMessage(Message2 message)
	{

		// Collects every result figure into a new message that is attached to the caller's message
		// under the key "Video".
		Message2 m = new Message2();
		m.putInt("v", 7);
		m.putString("burl", testConfig.getVideoUrl());

		final VideoItem video = getCurrentStream();
		// The current stream adds its own fields to the same message before the timing and stall
		// figures are written.
		if (video != null)
			video.handleMessage(m);

		m.putTime("dt", initTime).putTime("dtE", endTime).putInt("cfgres", getConfigValue())
				.putBoolean("can", isEndState()).putInt("LE", duration).putLong("LT", getLoadTime())
				.putInt("PT", getPlayTime()).putInt("POT", position).putInt("ST", getNetPlayTime())
				.putLong("STBuff", stallTime).putInt("STCnt", stallCount).putString("er", errorMessage);
		if (bufferVec != null && positionVec != null && stallVec != null && timeVec != null)
		{
			// Each vector is written as a "|"-separated list of all 180 entries; unused slots stay
			// at the 0 set in start2, or null if start2 never ran.
			m.putDelimited("BUF_VEC", "|", Arrays.asList(bufferVec));
			m.putDelimited("POT_VEC", "|", Arrays.asList(positionVec));
			m.putDelimited("PT_VEC", "|", Arrays.asList(stallVec));
			m.putDelimited("T_VEC", "|", Arrays.asList(timeVec));
		}
		// preData is merged before postData, and the event timeline's report string is added last.
		m.putAll(preData);
		m.putAll(postData);
		if (resultRecorder != null)
		{
			m.putString("VideoTs", resultRecorder.toReportString());
		}
		message.putMessage("Video", m);
	}
}
