package com.bralador.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.CheckingApi;
import com.bralador.mobile.api.CheckingApi.CheckHistoryEvent;
import com.bralador.mobile.api.CheckingApi.CheckStatusEvent;
import com.bralador.mobile.api.CheckingApi.TermsAndConditionsEvent;
import com.bralador.mobile.api.model.BankingStatusDO;
import com.bralador.mobile.api.model.CheckDeposit;
import com.bralador.mobile.api.model.CheckingInfoDO;
import com.bralador.mobile.api.model.IraCheckDeposit;
import com.bralador.mobile.event.BankingErrorEvent;
import com.bralador.mobile.event.BankingStatusEvent;
import com.bralador.mobile.event.CheckingEvent;
import com.bralador.mobile.event.CheckingInfoEvent;
import com.bralador.mobile.event.CheckingStatusEvent;
import com.bralador.mobile.events.LogoutEvent;
import com.bralador.mobile.model.AsyncTask;
import com.bralador.mobile.model.Banking;
import com.bralador.mobile.model.Banking.BankTransaction;
import com.bralador.mobile.model.Checking;
import com.bralador.mobile.model.LoginSession.Account;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.Util;
import com.bralador.xplat.core.CheckDepositError;
import com.bralador.xplat.core.CheckDepositResponse;
import com.bralador.xplat.core.CheckDepositStatus;
import com.bralador.xplat.core.ErrorResponse;
import com.bralador.xplat.core.RdcInfoResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Request manager for cash calls including banking and RDC
 */
public class CashManager {

	private static final String TAG = "CashMgr";

	/* Service specific errors */
	public static class BankingValidateException extends IllegalArgumentException {
		private static final long serialVersionUID = 584809241501155484L;
		public BankingValidateException(String s) { super(s); }
	}

	/** File names for deposit */
	public static final String DEPOSIT_FILE_NAME = "deposit.json";
	public static final String FRONT_CHECK_NAME = "check_front.jpg";
	public static final String BACK_CHECK_NAME = "check_back.jpg";
	private static final int FRONT_IMAGE = 1;
	private static final int BACK_IMAGE = 2;
	/** preferred image width */
	private static final int PREF_WIDTH = 1600;
	/** preferred image quality */
	private static final int PREF_QUALITY = 30;
	/** time in millis between checking statuses */
	private static final int STATUS_CHECK_RETRY_FREQ = 3000;
	/** time in millis before user prompted that status is taking too long */
	private static final int STATUS_CHECK_TIMEOUT = 60000;
	private long startTime = 0;

	/** sync flag */
	private boolean initialized = false;

	/** Banking info stored by account id */
	private Map<String, Banking> bankingMap = Maps.newHashMap();
	/** Checking info stored by account id */
	private Map<String, Checking> checkingMap = Maps.newHashMap();

	/* Setup */

	CashManager() {}

	/**
	 * Running banking info request, if any
	 */
	private BankingInfoTask bankingInfoTask;

	/**
	 * Hardware id used in check deposits
	 */
	private static String serialId;
	public static String getSerialId() {
		return serialId;
	}
	public static void setSerialId(String serialId) {
		CashManager.serialId = serialId;
	}

	/**
	 * Initialize
	 */
	synchronized void initialize(Context context) {
		// Repeated calls do nothing, so the handlers are subscribed only once and each event is
		// handled once.
		if (initialized) { return; }
		setSerialId(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
		Base.subscribe(this);
		initialized = true;
	}

	/**
	 * Logout
	 */
	@Subscribe
	public void onLogout(LogoutEvent logout) {
		// Both caches are account-specific and are dropped at logout.
		unloadBanking();
		unloadChecking();
	}

	/**
	 * Remove all stored banking info; no longer valid
	 */
	public synchronized void unloadBanking() {
		// Cancelling lets onCancelled clear bankingInfoTask, so a later load can start a new task.
		if (bankingInfoTask != null) { bankingInfoTask.cancel(true); }
		bankingMap.clear();
	}

	/**
	 * Remove all stored checking info; no longer valid
	 */
	public void unloadChecking() {
		// Discards the checking API's state along with the cached checking data.
		CheckingApi.Companion.getInstance().destroy();
		checkingMap.clear();
	}

	/* Banking */

	/**
	 * Get the banking object for an account; used by banking pages
	 * @param account
	 * @return
	 */
	public synchronized Banking getBanking(Account account) {
		return bankingMap.get(account.getId());
	}

	/**
	 * Load banking for all accounts
	 */
	public void loadBankingInfo(boolean force) {
		if (!Base.getAccountManager().isLoggedIn()) { return; }
		/* Only allow one request at a time */
		if (bankingInfoTask != null) { return; }
		// When data is already cached and not forced, this posts the same null-account event that
		// marks the end of a real load, so listeners handle both cases alike.
		if (bankingMap.size() != 0 && !force) {
			/* Already loaded, simulate server response */
			Base.postEvent(new BankingStatusEvent(null));
		}
		else {
			bankingInfoTask = new BankingInfoTask();
			bankingInfoTask.exec();
		}
	}

	/**
	 * Register new bank transaction
	 * @param txn
	 */
	public void createBankTransaction(final BankTransaction txn)
	throws BankingValidateException {
		validateBankTransaction(txn);
		new BankingSaveTask(BankingSaveTask.CREATE, txn).exec();
	}

	/**
	 * Activate existing bank transaction
	 * @param txn
	 * @throws BankingValidateException
	 */
	public void activateBankTransaction(final BankTransaction txn)
	throws BankingValidateException {
		validateBankTransaction(txn);
		// Internal transfers cannot be toggled. Activation and deactivation apply only to external
		// transfers in the opposite state.
		if (txn.isInternal()) {
			throw new BankingValidateException("Cannot activate internal transfers");
		}
		if (txn.isActive()) {
			throw new BankingValidateException("Cannot activate active transfers");
		}
		new BankingSaveTask(BankingSaveTask.ACTIVATE, txn).exec();
	}

	/**
	 * Deactivate existing bank transaction
	 * @param txn
	 * @throws BankingValidateException
	 */
	public void deactivateBankTransaction(final BankTransaction txn)
	throws BankingValidateException {
		validateBankTransaction(txn);
		if (txn.isInternal()) {
			throw new BankingValidateException("Cannot deactivate internal transfers");
		}
		if (!txn.isActive()) {
			throw new BankingValidateException("Cannot deactivate inactive transfers");
		}
		new BankingSaveTask(BankingSaveTask.DEACTIVATE, txn).exec();
	}

	/**
	 * Delete pending bank transaction
	 * @param txn
	 */
	public void deleteBankTransaction(final BankTransaction txn) {
		// No validation is done before deleting, unlike the other operations.
		new BankingSaveTask(BankingSaveTask.DELETE, txn).exec();
	}

	/**
	 * Validate required fields for a transaction
	 * @param txn
	 * @throws BankingValidateException
	 */
	private void validateBankTransaction(BankTransaction txn)
	throws BankingValidateException {
		if (txn == null) {
			throw new BankingValidateException("Cannot process a null transaction");
		}
		if (txn.getStartDate() == null) {
			throw new BankingValidateException("Start date not set");
		}
		// Zero and negative amounts are rejected.
		if (txn.getAmount() <= 0) {
			throw new BankingValidateException("Transfer amount not valid");
		}
	}

	/**
	 * Retrieve all the banking info from the server
	 */
	private class BankingInfoTask extends AsyncTask<Void, Void, List<BankingStatusEvent>> {

		public BankingInfoTask() {}

		@Override
		protected List<BankingStatusEvent> doInBackground(Void... params) {
			TDALog.d(TAG, "Loading banking status");
			AccountManager manager = Base.getAccountManager();
			List<BankingStatusEvent> events = Lists.newArrayList();
			for (Account account : manager.getAccounts()) {
				Banking banking;
				// Logout cancels this task and clears the map under the same lock, so a cancelled
				// load puts nothing back.
				synchronized (CashManager.this) {
					if (isCancelled()) { break; }
					banking = bankingMap.get(account.getId());
					if (banking == null) {
						banking = new Banking(null, account);
						bankingMap.put(account.getId(), banking);
					}
				}
				try {
					// The previous error is cleared first so a past failure does not linger. A
					// failure on one account is recorded on its Banking and the loop goes on to
					// the next account. An event is still added for the failed account.
					banking.setError(null);
					banking.update(ApiFactory.getInstance().getEdgeApi().getBankingStatus(account.getId()), true);
				}
				catch(ApiError e) {
					banking.setError(e.getMessage());
					Log.e(TAG, "banking status error from server", e);
				}
				events.add(new BankingStatusEvent(account));
			}
			// The trailing null-account event tells listeners that all per-account events for this
			// load have been posted.
			events.add(new BankingStatusEvent((Account)null));
			return events;
		}

		@Override
		protected void onPostExecute(List<BankingStatusEvent> events) {
			TDALog.d(TAG, "Processing banking status");
			Base.postEvent(events);
			bankingInfoTask = null;
		};

		@Override
		protected void onCancelled(List<BankingStatusEvent> result) {
			TDALog.d(TAG, "Canceled banking status");
			bankingInfoTask = null;
		};
	}

	/**
	 * Create or edit a transaction
	 */
	private class BankingSaveTask extends AsyncTask<Void, Void, Object> {

		public static final int CREATE = 0;
		public static final int ACTIVATE = 2;
		public static final int DEACTIVATE = 3;
		public static final int DELETE = 4;

		private final Banking.BankTransaction transaction;
		private final int mode;

		public BankingSaveTask(int mode, BankTransaction txn) {
			this.mode = mode;
			this.transaction = txn;
		}

		@Override
		protected Object doInBackground(Void... params) {
			TDALog.d(TAG, "Saving checking info");
			BankingStatusDO result;
			Account account;
			// Stays -1 if the mode is unsupported, and the error event carries that value.
			int resultMode = -1;
			try {
				switch (mode) {
				case CREATE:
					resultMode = CREATE;
					result = ApiFactory.getInstance().getEdgeApi().createBankTransaction(transaction);
					break;
				case ACTIVATE:
					resultMode = ACTIVATE;
					result = ApiFactory.getInstance().getEdgeApi().activateBankTransaction(transaction, true);
					break;
				case DEACTIVATE:
					resultMode = DEACTIVATE;
					result = ApiFactory.getInstance().getEdgeApi().activateBankTransaction(transaction, false);
					break;
				case DELETE:
					resultMode = DELETE;
					result = ApiFactory.getInstance().getEdgeApi().deleteBankTransaction(transaction);
					break;
				default:
					throw new ApiError("FAIL", "Operation not supported");
				}
				// A null result from the server is treated as a failure, the same as an
				// unsupported operation.
				if (result != null) {
					account = transaction.getLocalAccount();
					// The account is needed to find the cached Banking that the result is merged
					// into.
					if (account == null) { throw new ApiError("FAIL", "Account not set"); }
					Banking banking = bankingMap.get(account.getId());
					// The entry is created so the server result still has somewhere to be stored.
					if (banking == null) {
						TDALog.w(TAG, "Unexpected missing banking info for account " + account.getCDDomainId());
						banking = new Banking(null, account);
						bankingMap.put(account.getId(), banking);
					}
					banking.update(result, false);
				}
				else { throw new ApiError("FAIL", "Operation not supported"); }
			}
			catch(ApiError e) {
				Log.e(TAG, "Unable to create/edit transaction", e);
				return new BankingErrorEvent(e, resultMode);
			}
			// result is non-null here, because a null result throws above.
			return new BankingStatusEvent(account, resultMode, result.message);
		}

		@Override
		protected void onPostExecute(Object event) {
			TDALog.d(TAG, "Processing bank save");
			/* post event -- should be either the updated account info or an error */
			Base.postEvent(event);
		}
	}

	/* Checking */

	/**
	 * Get the checking object for an account; used by all checking pages
	 * @param account
	 * @return
	 */
	public Checking getChecking(Account account) {
		// Never returns null. An empty Checking is created and cached on first access. account
		// must not be null.
		Checking checking = checkingMap.get(account.getId());
		if (checking == null) {
			checking = new Checking(null, account);
			checkingMap.put(account.getId(), checking);
		}
		return checking;
	}

	/**
	 * Load the checking info for all accounts
	 */
	public synchronized void loadCheckingInfo() {
		if (!Base.getAccountManager().isLoggedIn()) { return; }
		// Only the first stored entry is checked. getChecking() creates entries with no check
		// account before any rdc info arrives, so a non-empty map alone does not mean the info is
		// loaded.
		if (checkingMap.size() == 0 || checkingMap.values().iterator().next().getCheckAccount() == null) {
			CheckingApi.Companion.getInstance().getRdcInfo();
		}
		else {
			// Cached info is reported as a successful info load (code 0) without a server call.
			Base.postEvent(new CheckingInfoEvent(0, true));
		}
	}

	/**
	 * Rdc info result
	 *
	 * @param results the rdc info result
	 */
	@Subscribe
	public void onRdcInfoReceived(RdcInfoResponse results) {
		TDALog.d(TAG, "Processing rdc info");
		boolean success = true;
		if (results.getError() != null) {
			success = false;
			Base.postEvent(new CheckingInfoEvent(0, false));
		}
		else if (results.getRdcInfo() == null || results.getRdcInfo().size() == 0) {
			// An empty account list is reported as a failed info load, the same as a server error.
			TDALog.e(TAG, "No checking info accounts returned from server");
			success = false;
			Base.postEvent(new CheckingInfoEvent(0, false));
		}
		else {
			CheckingInfoDO info = new CheckingInfoDO(results.getRdcInfo());
			/* Update and match accounts */
			AccountManager manager = Base.getAccountManager();
			for (CheckingInfoDO.CheckAccountDO account : info.accounts) {
				// Server accounts that are unknown locally are logged and skipped.
				Account acc = manager.getAccountById(account.accountId);
				if (acc != null) {
					getChecking(acc).update(account);
				}
				else { TDALog.w(TAG, "Checking info for missing account: " + account.accountId); }
			}
			// success is always true on this path.
			Base.postEvent(new CheckingInfoEvent(0, success));
		}
	}

	/**
	 * Save the signed terms and conditions
	 *
	 * @param account the account
	 */
	public void saveCheckingTerms(Account account) {
		CheckingApi.Companion.getInstance().acceptTerms(account);
	}

	/**
	 * Terms and conditions result
	 *
	 * @param tandcEvent the tandc info result
	 */
	@Subscribe
	public void onSavingTermsReceived(TermsAndConditionsEvent tandcEvent) {
		TDALog.d(TAG, "Processing response");
		boolean success = tandcEvent.getTermsAndConditionsResponse().getError() == null;
		// A failed save marks the terms as not accepted. Code 1 separates this result from the
		// info load, which uses code 0.
		getChecking(tandcEvent.getAccount()).setTermsAccepted(success);
		Base.postEvent(new CheckingInfoEvent(1, success));
	}

	/**
	 * Send check deposit
	 *
	 * @param account     the account to deposit check
	 * @param checkAmount the amount of check
	 * @param frontImage  the front check image
	 * @param backImage   the back check image
	 * @param iraNumber The IRA number (if applicable)
	 */
	public void sendCheckingDeposit(Account account, String checkAmount, byte[] frontImage, byte[] backImage, String iraNumber) {
		// Both images and the deposit JSON are written under fixed names in the files dir,
		// replacing any earlier deposit's files.
		String frontImageFile = saveImageFile(FRONT_IMAGE, frontImage);
		String backImageFile = saveImageFile(BACK_IMAGE, backImage);
		String depositFile = saveDepositJsonFile(Strings.isNullOrEmpty(iraNumber) ?
				new Gson().toJson(new CheckDeposit(checkAmount, Build.MANUFACTURER, Build.MODEL, serialId, Build.VERSION.RELEASE)) :
				new Gson().toJson(new IraCheckDeposit(checkAmount, Build.MANUFACTURER, Build.MODEL, serialId, Build.VERSION.RELEASE, iraNumber)));

		// If any file could not be written, the deposit is dropped here without posting an event.
		if (Strings.isNullOrEmpty(frontImageFile) || Strings.isNullOrEmpty(backImageFile) || Strings.isNullOrEmpty(depositFile)) {
			return;
		}

		CheckingApi.Companion.getInstance().submitDeposit(account.getId(), depositFile, frontImageFile, backImageFile);
	}

	/**
	 * Receipt check deposit
	 *
	 * @param response receipt checking
	 */
	@Subscribe
	public void onCheckDepositReceived(CheckDepositResponse response) {
		TDALog.d(TAG, "Processing check deposit result");
		final ErrorResponse errorResponse = response.getError();
		final CheckDepositError error = response.getCheckDepositError();
		String errorTitle = Base.getContext().getString(com.bralador.mobile.api.R.string.error);
		String errorMessage = Base.getContext().getString(com.bralador.mobile.api.R.string.generic_error);
		String status = null;
		// Result codes posted with type 1: -3 for a general failure, -1 for a deposit error (the
		// server status is used as the title), -2 for a status error, -9 for a timeout, and 0 for
		// success.
		if (errorResponse != null && error == null) {
			errorMessage = errorResponse.getError();
			Base.postEvent(new CheckingEvent(1, -3, errorTitle, errorMessage));
		}
		else if (error != null && !Strings.isNullOrEmpty(error.getError())) {
			status = error.getStatus();
			errorMessage = error.getError();
			Base.postEvent(new CheckingEvent(1, -1, status, errorMessage));
		}
		else {
			if (response.getStatusUrl() != null) {
				// Marks the start of status polling; the timeout check below measures from here.
				startTime = System.currentTimeMillis();
				CheckingApi.Companion.getInstance().getDepositStatus(response.getStatusUrl());
				// The local image and JSON files are removed only once the server has accepted the
				// deposit. They are kept on every error path.
				deleteCheckImages();
			}
			else {
				Base.postEvent(new CheckingEvent(1, -3, errorTitle, errorMessage));
			}
		}
	}

	/**
	 * Receipt check status
	 *
	 * @param result result of checking status
	 */
	@Subscribe
	public void onCheckStatusReceived(final CheckStatusEvent result) {
		TDALog.d(TAG, "Processing check status result");
		ErrorResponse errorResponse = result.getCheckStatusResponse().getError();
		String errorTitle = Base.getContext().getString(com.bralador.mobile.api.R.string.error);
		String errorMessage;
		if (errorResponse != null) {
			errorMessage = errorResponse.getError();
			Base.postEvent(new CheckingEvent(1, -2, errorTitle, errorMessage));
			// startTime returns to 0 once a final outcome has been posted.
			startTime = 0;
		}
		else if (result.getCheckStatusResponse().getCheckStatus() != null) {
			CheckDepositStatus status = result.getCheckStatusResponse().getCheckStatus();
			if (status.getIsComplete()) {
				if (status.getHasException()) {
					Base.postEvent(new CheckingEvent(1, -2, errorTitle, status.getDesc()));
					startTime = 0;
				}
				else {
					Base.postEvent(new CheckingEvent(1, 0, null, null));
					startTime = 0;
				}
			}
			else if((System.currentTimeMillis() - startTime) > STATUS_CHECK_TIMEOUT) {
				Base.postEvent(new CheckingEvent(1, -9, "timeout", null));
				startTime = 0;
			}
			else {
				/* Schedule a re-check */
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						CheckingApi.Companion.getInstance().getDepositStatus(result.getStatusUrl());
					}
				}, STATUS_CHECK_RETRY_FREQ);
			}
		}
	}

	public static void deleteCheckImages() {
		File front = new File(Base.getContext().getFilesDir(), FRONT_CHECK_NAME);
		if (front.exists()) {
			front.delete();
		}
		File back = new File(Base.getContext().getFilesDir(), BACK_CHECK_NAME);
		if (back.exists()) {
			back.delete();
		}
		File json = new File(Base.getContext().getFilesDir(), DEPOSIT_FILE_NAME);
		if (json.exists()) {
			json.delete();
		}
	}

	/**
	 * Get checking deposit history
	 *
	 * @param account account to get checking
	 */
	public void getCheckingHistory(Account account) {
		if (account == null) {
			return;
		}
		CheckingApi.Companion.getInstance().getCheckHistory(account);
	}

	@Subscribe
	public void onCheckHistoryReceiced(CheckHistoryEvent event) {
		TDALog.d(TAG, "Processing checking history");
		Checking checking = getChecking(event.getAccount());
		ErrorResponse errorResponse = event.getCheckHistoryResponse().getError();
		if (errorResponse != null) {
			checking.setError(errorResponse.getError());
		}
		else {
			/* Successful retrieve of info from server */
			checking.setError(null);
			checking.update(event.getCheckHistoryResponse().getCheckHistory());
		}
		Base.postEvent(new CheckingStatusEvent(event.getAccount()));
	}

	/**
	 * Check account eligibility for checking deposit
	 * Returns if not eligible with eligibility codes
	 *
	 * @param account   The account to check eligibility
	 * @return Map of validation code and its value
	 */
	public Map<String, String> isAccountEligible(Account account) {
		if (account != null) {
			Checking checking = getChecking(account);
			if (!checking.isEligible()) {
				Map<String, String> codes = checking.getIneligibleCodes(false);
				// An empty code map is reported as null, the same as an eligible account or a null
				// account.
				return codes.size() <= 0 ? null : codes;
			}
		}
		return null;
	}

	/* Images */

	private String createCheckFileName(int number) {
		File dir = Base.getContext().getFilesDir();
		if (!dir.exists()) {
			boolean result = dir.mkdirs();
			if (!result) {
				TDALog.e(TAG, "Can't create directory to save image.");
				return null;
			}
		}
		// Any number other than FRONT_IMAGE maps to the back image name.
		return new StringBuilder().append(dir.getPath()).append(File.separator).append(number == FRONT_IMAGE ? FRONT_CHECK_NAME : BACK_CHECK_NAME).toString();
	}

	/**
	 * Save the deposit file
	 *
	 * @param deposit depposit string
	 * @return the deposit file name
	 */
	private String saveDepositJsonFile(String deposit) {
		FileWriter stream = null;
		String jsonFileName = Base.getContext().getFilesDir().getPath() + File.separator + DEPOSIT_FILE_NAME;
		File jsonFile = new File(jsonFileName);
		// An old file that cannot be removed makes the save fail with null.
		if (jsonFile.exists() && !jsonFile.delete()) {
			return null;
		}
		try {
			stream = new FileWriter(jsonFileName);
			stream.write(deposit);
			return jsonFileName;
		} catch (IOException e) {
			TDALog.e(TAG, "Can't create directory to save file.");
			return null;
		}
		finally {
			if (stream != null) {
				try {
					// Flushed before close so the JSON is fully written before the path is used.
					stream.flush();
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Save the bitmap file
	 *
	 * @param side  front or back image
	 * @param image image bytes to save
	 * @return path of the saved file
	 */
	private String saveImageFile(int side, byte[] image) {
		FileOutputStream stream = null;
		String imageFilePath = createCheckFileName(side);

		Bitmap bitmap = null;

		if (imageFilePath == null) { return null; }

		File imageFile = new File(imageFilePath);
		// An old image that cannot be removed makes the save fail with null.
		if (imageFile.exists() && !imageFile.delete()) {
			TDALog.e(TAG, "Can't save image.");
			return null;
		}

		bitmap = createBitmap(image);

		try {
			stream = new FileOutputStream(imageFile);
			// JPEG quality is on a 0-100 scale, so 30 trades detail for a smaller upload.
			bitmap.compress(Bitmap.CompressFormat.JPEG, PREF_QUALITY, stream); // write the bitmapData to stream
		} catch (Exception e) {
			TDALog.e(TAG, "File" + imageFilePath + "not saved: " + e.getMessage());
		} finally {
			try {
				if (stream != null) { stream.close(); }
				// The bitmap is not used after compressing, so its pixel memory is released right
				// away.
				if (bitmap != null) { bitmap.recycle(); }
			}
			catch (IOException e) {
				// ignore
				Util.devNull(e);
			}
		}
		return imageFilePath;
	}

	private BitmapFactory.Options getBitmapOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, which halves decode
		// memory.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return options;
	}

	/**
	 * Create a bitmap for upload
	 *
	 * @param frontByte - byte[] just taken and saved
	 * @return bitmap - width will be PREF_WIDTH pixels
	 */
	private Bitmap createBitmap(byte[] frontByte) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(frontByte, 0, frontByte.length, getBitmapOptions());
		int oWidth = bitmap == null ? 0 : bitmap.getWidth();
		int oHeight = bitmap == null ? 0 : bitmap.getHeight();
		int newHeight = oHeight;
		if (oWidth != PREF_WIDTH) {
			// Scales to a fixed width and keeps the aspect ratio. A 3200x2400 image gives a factor
			// of 0.5 and a height of 1200, and a 1200x900 image is scaled up to 1600x1200. If
			// decoding failed, the width is 0 and bitmap is null, so no scaling happens and null
			// is returned.
			float percResize = PREF_WIDTH / (float) oWidth;
			newHeight = (int) (oHeight * percResize);
			if (bitmap != null) {
				Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, oWidth = PREF_WIDTH, newHeight, false);
				// The scaled copy is a separate bitmap because the width changed, so the original
				// can be released.
				bitmap.recycle();
				bitmap = newBitmap;
			}
		}
		return bitmap;
	}
}
