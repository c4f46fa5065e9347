/*
 * Runs a speed negotiation with a cable-connected PIN+ reader and reports the outcome on the
 * shared CoreState bus. startNegotiation keeps the configuration, registers this controller on the
 * bus and asks the reader library to detect the reader. The reader-ready event then starts the
 * negotiation in doNegotiation, and bus responses and errors are passed into it. Reaching IDLE
 * saves the negotiated dividers and posts a successful ResultEvent. An abort, an error or a thrown
 * exception posts a failed one. The static helpers choose a configuration for this phone and
 * estimate how long it will take.
 */
package com.fenvevo.merchant.controllers;

import android.content.Context;
import android.os.Build;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.ManchesterPreferences;
import com.fenvevo.merchant.Models.SpeedNegotiationConfigurations;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.NetworkUtils;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderHotPluggedEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderResponseEvent;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderParameters;
import com.fenvevo.readerlib.model.ReaderType;
import com.fenvevo.readerlib.pinplus.ReaderQualityIndicatorEvent;
import com.fenvevo.readerlib.pinplus.manchester.negotiation.SpeedNegotiation;
import com.fenvevo.readerlib.pinplus.manchester.negotiation.model.NegotiationParameters;
import com.fenvevo.readerlib.pinplus.manchester.negotiation.model.SpeedNegotiationInfo;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class SpeedNegotiationController  {

	/**
	 * Set by startNegotiation and read by doNegotiation, so it must be set before the reader-ready
	 * event arrives.
	 */
	private SpeedNegotiationConfigurations.Configuration mConfiguration;
	private final Context mContext;
	private SpeedNegotiation mSpeedNegotation;
	private NetworkUtils.DownloadTask mDownloadConfigurationTask;
	/**
	 * Wall-clock start of the run, taken in doNegotiation and subtracted in saveResults to report
	 * the duration.
	 */
	private long mStartedAtMs;

	@Inject
	protected ReaderLibManager mReaderLibManager;
	@Inject
	protected UserModel mUserModel;
	@Inject
	protected EventTracker mTracker;

	@Inject
	public SpeedNegotiationController(final Context context) {
		// Fills the @Inject fields, which startNegotiation, abort and saveResults use.
		CoreState.Instance().inject(this);
		mContext = context;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCardReaderHotPlugged(final CardReaderHotPluggedEvent event) {
		Log.e("User removed device during speed negotiation: PluggedIn: " + event.getPluggedIn());
		// The event is handled the same way whether the reader was plugged in or pulled out. abort
		// does nothing if no negotiation was ever created.
		abort();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCardReaderError(final CardReaderErrorEvent event) {
		// Bus events arrive only after register(), and startNegotiation calls it right after
		// creating mSpeedNegotation.
		mSpeedNegotation.onError(event.getReaderResponses());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCardReaderReady(final CardReaderReadyEvent event) {
		// The ready device is cast to a PIN+ device, which matches the PINPLUS_GMX detection
		// requested in startNegotiation.
		doNegotiation((PinPlusReaderDevice) event.getDevice());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCardReaderResponse(final CardReaderResponseEvent event) {
		mSpeedNegotation.onResponse(event.getReaderResponses());
	}

	public void register() {
		CoreState.getBus().register(this);
	}

	public void unregister() {
		CoreState.getBus().unregister(this);
	}

	public void startNegotiation(final SpeedNegotiationConfigurations.Configuration configuration) {
		// A new SpeedNegotiation is made for each run and given the same bus this controller
		// listens on.
		mSpeedNegotation = new SpeedNegotiation(mContext, CoreState.getBus());
		mConfiguration = configuration;
		// Registers before detection starts, so the ready and response events that detection
		// causes reach this controller.
		register();
		mReaderLibManager.detectCardReader(ReaderType.PINPLUS_GMX, ConnectionMode.CABLE);
	}

	private void doNegotiation(final PinPlusReaderDevice device) {
		final ReaderParameters rdParams = new ReaderParameters.Builder()
			.setConnectionMode(ConnectionMode.CABLE)
			.setUseManchester(true)
			.setUseVoiceRecognitionMode(mConfiguration.getUseVoiceRec())
			.setUseOpenSL(false)
			.create();
		// The constructor takes the configuration's values in the order tx start, rx start, tx
		// target, rx target.
		final com.fenvevo.readerlib.pinplus.manchester.negotiation.model.NegotiationParameters negoParams = new com.fenvevo.readerlib.pinplus.manchester.negotiation.model.NegotiationParameters(
			mConfiguration.getTxStart(), mConfiguration.getRxStart(), mConfiguration.getTxTarget(), mConfiguration.getRxTarget());

		mStartedAtMs = System.currentTimeMillis();
		try {
			mSpeedNegotation.newNegotiatedPinPlusReaderDevice(device, rdParams, negoParams, new SpeedNegotiation.Callback() {
				@Override
				public void onAborted(final PinPlusReaderDevice pinPlusReaderDevice, final SpeedNegotiationInfo info) {
					onFailure();
				}

				@Override
				public void onStateChange(final PinPlusReaderDevice pinPlusReaderDevice, final SpeedNegotiationInfo info, final SpeedNegotiation.State state) {
					new StringBuilder().append("onStateChange() ").append(state);
					// Only the IDLE state counts as completion. Every other state is ignored here.
					switch (state) {
					case IDLE:
						onSuccess(info);
					}
				}

				@Override
				public void onError(final PinPlusReaderDevice pinPlusReaderDevice, final SpeedNegotiationInfo info, final SpeedNegotiation.Error error) {
					new StringBuilder().append("onError() ").append(error);
					onFailure();
				}

				@Override
				public void onProcessedMessage(final PinPlusReaderDevice pinPlusReaderDevice, final SpeedNegotiationInfo info, final ReaderQualityIndicatorEvent event) {
				}

			});
		} catch (final RuntimeException e) {
			// A RuntimeException thrown while starting the negotiation ends the same way as an
			// error callback, with a failed ResultEvent.
			Log.e("Error during speed negotiation", e);
			onFailure();
		}
	}

	/**
	 * Looks up the filter list for Build.MODEL and falls back to the "default" configuration when
	 * the model is not listed. Otherwise the first filter whose matchesLe and matchesGe both
	 * accept the running SDK_INT wins, and its config name picks the configuration. If two filters
	 * both match, the earlier one is used. If none match, "default" is returned.
	 */
	public static SpeedNegotiationConfigurations.Configuration getConfigurationForDevice(final SpeedNegotiationConfigurations data) {
		final List<SpeedNegotiationConfigurations.Filter> filters = data.getDevices().get(Build.MODEL);
		if (filters == null) {
			return data.getConfigurations().get("default");
		}
		for (final SpeedNegotiationConfigurations.Filter filter : filters) {
			filter.getConfig();
			if (!filter.matchesLe(Build.VERSION.SDK_INT)) {
				continue;
			}
			if (!filter.matchesGe(Build.VERSION.SDK_INT)) {
				continue;
			}
			return data.getConfigurations().get(filter.getConfig());
		}
		return data.getConfigurations().get("default");
	}

	/**
	 * Unregisters first, so reader events are no longer passed into the finished negotiation, then
	 * posts ResultEvent(false).
	 */
	public void onFailure() {
		unregister();
		CoreState.getBus().post(new ResultEvent(false));
	}

	/**
	 * Saves the results before posting, so anything handling the successful ResultEvent finds the
	 * new preferences already stored.
	 */
	public void onSuccess(final SpeedNegotiationInfo info) {
		new StringBuilder().append("Speed negotiation finished!").append(info);

		unregister();
		saveResults(info);

		CoreState.getBus().post(new ResultEvent(true));
	}

	private void saveResults(final SpeedNegotiationInfo info) {
		// Reports the merchant code, the rx and tx dividers, the voice-recognition flag and the
		// milliseconds elapsed since mStartedAtMs.
		mTracker.speedNegotiationEvent(mUserModel.getMerchantCode(), info.getRxDivider(), info.getTxDivider(), info.getParameters().isUseVoiceRecognitionMode(), System.currentTimeMillis() - mStartedAtMs);
		// Stores the same rx divider, tx divider and voice-recognition flag as the preferences
		// used for later connections.
		final ManchesterPreferences manchesterPreferences = new ManchesterPreferences(info.getRxDivider(), info.getTxDivider(), info.getParameters().isUseVoiceRecognitionMode());
		CoreState.Instance().getUserPreferences().setManchesterPreferences(manchesterPreferences);
	}

	/**
	 * Each step between start and target adds 0.3 minutes, then the result is cut to an int.
	 * Example: rx 20→10 and tx 20→10 gives 3.0 + 3.0 = 6 minutes. Deltas of 3 and 2 give 1.5, cut
	 * to 1, and raised to the minimum of 2. A target above its start makes a negative delta, which
	 * also ends at 2.
	 */
	public static int getDurationForConfigMinutes(final SpeedNegotiationConfigurations.Configuration config) {
		final int delta_rx = config.getRxStart() - config.getRxTarget();
		final int delta_tx = config.getTxStart() - config.getTxTarget();

		// estimate from the distance between start and target values, at least 2 minutes
		return Math.max(2, (int) (delta_rx * 0.3 + delta_tx * 0.3));
	}

	public void fetchConfigurations(final String url, final NetworkUtils.DownloadTask.Callback callback) {
		// Cancels any download already running, so the field only ever holds the latest task.
		cancelDownload();

		mDownloadConfigurationTask = new NetworkUtils.DownloadTask(callback);
		mDownloadConfigurationTask.execute(url);
	}

	/**
	 * Cancels with interruption allowed and clears the field. It does nothing when no download is
	 * pending, so repeated calls have no effect.
	 */
	public void cancelDownload() {
		if (mDownloadConfigurationTask != null) {
			mDownloadConfigurationTask.cancel(true);
			mDownloadConfigurationTask = null;
		}
	}

	/**
	 * Does nothing before the first startNegotiation. Otherwise it stops the negotiation and has
	 * the reader library forget the device.
	 */
	public void abort() {
		if (mSpeedNegotation != null) {
			mSpeedNegotation.abort();
			mReaderLibManager.forgetDevice();
		}
	}

	/**
	 * Carries the outcome posted by onSuccess (true) or onFailure (false).
	 */
	public static class ResultEvent {
		boolean mIsSuccessful;

		public ResultEvent(final boolean isSuccessful) {
			mIsSuccessful = isSuccessful;
		}

		public boolean isSuccessful() {
			return mIsSuccessful;
		}
	}
}
