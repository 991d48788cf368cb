/*
 * Shows a full-screen QR code with either an amount or a message picked by a type number, and
 * forwards cancel, manual activation and wait-for-payment actions to listeners set through its
 * setters. newInstance packs the QR string, the amount in cents, the type and the style into
 * intent extras, and initComponents reads them back to style and fill the views. initComponents
 * counts down PlugPag.latch in a finally block, so the latch is released whether setup succeeds or
 * throws. The static instance is set during setup and cleared by close, which also records a
 * return status that onPause checks before reporting a cancel.
 */
package br.com.obnelia.pagseguro.plugpag.qrcode.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.obnelia.pagseguro.lib.log.SmartLog;
import br.com.obnelia.pagseguro.plugpag.PlugPagEventLoggerListener;
import br.com.obnelia.pagseguro.plugpag.PlugPag;
import br.com.obnelia.pagseguro.plugpag.PlugPagStyleData;
import br.com.obnelia.pagseguro.plugpag.R;
import br.com.obnelia.pagseguro.plugpag.base.BaseActivity;
import br.com.obnelia.pagseguro.plugpag.qrcode.utils.QRCodeView;
import br.com.obnelia.pagseguro.lib.commonui.qrcode.common.FormatCurrency;

public class QrCodeActivity extends BaseActivity {
	/**
	 * Default return status: while returnStatus still equals this value, onPause reports a cancel,
	 * so close(status) with any other value suppresses that callback.
	 */
	private static final int CLOSE_WITH_ABORT = -1;

	/**
	 * Assigned in initComponents and nulled by close, so the static close methods reach the screen
	 * that set up most recently.
	 */
	public static QrCodeActivity instance;
	/**
	 * Non-null from the moment cancel creates a confirmation dialog until it is answered or
	 * dismissed, which keeps cancel from stacking dialogs.
	 */
	private QRCodeCancelDialog cancelDialog = null;
	private CancelListener mCancelListener;
	private ManualActivationListener mManualActivationListener;
	private WaitForPaymentListener mWaitForPaymentListener;
	private PlugPagEventLoggerListener mPlugPagEventLoggerListener;

	private Button btnCancel;
	private Button btnManualActivation;
	private TextView textViewValue;
	private TextView textViewMessage;
	private TextView textViewSubtitle;
	private ProgressBar progressBarQrCode;
	/**
	 * Read from the extras: 1 uses the void texts, 2 and 3 the activation texts, and any other
	 * value, including the default 0, the payment layout.
	 */
	private int qrType = 0;
	private PlugPagStyleData mStyleData;
	/**
	 * Title resource returned by getBaseTitle; it stays 0 until customizeQRView picks one.
	 */
	private int mSelectedTitle;
	private TextView mTxtTitle;
	private int returnStatus = CLOSE_WITH_ABORT;


	/**
	 * Applies only the style colors that are set, then picks the title and texts by qrType; value
	 * is in cents and only the payment branch uses it, e.g. 0 hides the amount and 1050 shows it.
	 */
	private void customizeQRView(int value) {
		if (mStyleData != null) {
			// An exception here skips the remaining colors but still lets the type-specific setup
			// below run.
			try {
				if (mStyleData.getHeadTextColor() != null) {
					mTxtTitle.setTextColor(mStyleData.getHeadTextColor());
				}

				if (mStyleData.getHeadBackgroundColor() != null) {
					mTxtTitle.setBackgroundColor(mStyleData.getHeadBackgroundColor());
				}

				if (mStyleData.getContentTextValue1Color() != null) {
					textViewValue.setTextColor(mStyleData.getContentTextValue1Color());
				}

				if (mStyleData.getNegativeButtonTextColor() != null) {
					btnCancel.setTextColor(mStyleData.getNegativeButtonTextColor());
				}

				if (mStyleData.getNegativeButtonBackground() != null) {
					btnCancel.setBackgroundColor(mStyleData.getNegativeButtonBackground());
				}
			} catch (Exception e) {
				// value may be empty
			}
		}

		switch (qrType) {
			case 2:
				mSelectedTitle = R.string.tech_activation_qrcode_title;
				textViewMessage.setText(R.string.payment_qrcode_wait_until_it_is_tech_activation);
				btnCancel.setText(R.string.all_cancel);
				textViewValue.setVisibility(View.GONE);
				break;
			case 1:
				mSelectedTitle = R.string.void_qrcode_title;
				textViewMessage.setText(R.string.void_payment_qrcode_wait_until_it_is_void_payment);
				textViewValue.setVisibility(View.GONE);
				break;
			case 3:
				setPagBankActivationView();
				break;
			default:
				mSelectedTitle = R.string.commonui_payment_qrcode_title;
				if (value > 0) {
					textViewValue.setVisibility(View.VISIBLE);
				} else {
					textViewValue.setVisibility(View.GONE);
				}
				break;
		}
	}


	@Override
	protected int getLayoutResource() {
		return R.layout.activity_qrcode_old;
	}

	@SuppressWarnings("SuspiciousMethodCalls")
	@Override
	protected void initComponents() {
		try {
			SmartLog.log("Iniciando QrCodeActivity");

			instance = this;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mTxtTitle = findViewById(R.id.textview_info);
			textViewValue = findViewById(R.id.textview_value);
			btnCancel = findViewById(R.id.button_cancel);
			textViewMessage = findViewById(R.id.textview_wait_until_it_is_payed);
			progressBarQrCode = findViewById(R.id.progress_qr_code);
			btnManualActivation = findViewById(R.id.button_pagbank_manual);
			textViewSubtitle = findViewById(R.id.textview_subtitle);

			Bundle extras = getIntent().getExtras();
			// A missing key yields 0, so an absent type falls back to the payment layout and an
			// absent amount hides the value.
			int value = extras.getInt("EXTRA_DATA_VALUE", 0);
			qrType = extras.getInt("EXTRA_DATA_QRTYPE", 0);
			mStyleData = (PlugPagStyleData) extras.getSerializable("EXTRA_STYLE_DATA");
			// Must run after the findViewById calls above, because it dereferences those views.
			customizeQRView(value);

			String qrCode = getIntent().getExtras().getString("EXTRA_DATA_QR_CODE_STRING");

			QRCodeView qrCodeView = findViewById(R.id.qrCodeView);
			qrCodeView.setQRCode(qrCode);

			// Converts cents to currency units for the formatter, e.g. 1050 becomes 10.5.
			Double realValue = value / 100.0;
			textViewValue.setText(FormatCurrency.INSTANCE.formatMonetaryValue(realValue));

			btnCancel.setOnClickListener(view -> cancel());
			btnManualActivation.setOnClickListener(view -> goToManualActivation());
			
		} catch (Exception e) {
			SmartLog.log("Erro ao inicializar QrCode");
			SmartLog.throwable(e);
		} finally {
			// Runs even when setup throws, so any thread waiting on the latch is released either
			// way.
			if (PlugPag.latch != null) {
				PlugPag.latch.countDown();
			}
		}
	}

	@Override
	protected int getToolBarResource() {
		return 0;
	}

	@Override
	protected int getBaseTitle() {
		return mSelectedTitle;
	}

	/**
	 * Configura a View para atender o processo de ativação do PagBank
	 */
	private void setPagBankActivationView() {
		mSelectedTitle = R.string.pagbank_activation_title;
		mTxtTitle.setTextColor(getResources().getColor(R.color.plugpag_black));
		mTxtTitle.setTextSize(getResources().getInteger(R.integer.textsize_all_h5));
		btnCancel.setText(R.string.button_return_qrCodeActivation);
		textViewMessage.setText(R.string.manual_activation_text_qrCodeActivation);
		textViewMessage.setTypeface(Typeface.DEFAULT);
		textViewMessage.setTextSize(getResources().getInteger(R.integer.textsize_all_h2));
		progressBarQrCode.setVisibility(View.GONE);
		textViewValue.setVisibility(View.GONE);
		textViewSubtitle.setVisibility(View.VISIBLE);
		btnManualActivation.setVisibility(View.VISIBLE);
	}

	/**
	 * Always reports the key as handled after starting the cancel flow.
	 */
	@Override
	public boolean onCancelPressed() {
		super.onCancelPressed();
		cancel();

		return true;
	}

	@Override
	public boolean onDefaultKeyEventBehaviorForEditText(EditText editTextView) {
		super.onDefaultKeyEventBehaviorForEditText(editTextView);
		return false;
	}

	/**
	 * Writes to the custom title view instead of the window title, and ignores calls made before
	 * mTxtTitle is bound.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (mTxtTitle != null) {
			mTxtTitle.setText(title);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The home item goes through onBackPressed and so into the cancel flow, and the item is
		// still passed to the base class.
		if (android.R.id.home == itemId) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The extra keys here must match the ones initComponents reads; NEW_TASK lets a non-activity
	 * context start the screen, and CLEAR_TASK replaces whatever the task held.
	 */
	public static Intent newInstance(
			Context mContext,
			String qrCodeData,
			int value,
			int qrType,
			PlugPagStyleData styleData) {
		Intent intent = new Intent(mContext, QrCodeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("EXTRA_DATA_QR_CODE_STRING", qrCodeData);
		intent.putExtra("EXTRA_DATA_VALUE", value);
		intent.putExtra("EXTRA_DATA_QRTYPE", qrType);
		intent.putExtra("EXTRA_STYLE_DATA", styleData);

		return intent;
	}

	public void setCancelListener(CancelListener listener) {
		mCancelListener = listener;
	}

	public void setManualActivationListener(ManualActivationListener listener) {
		mManualActivationListener = listener;
	}

	public void setWaitForPaymentListener(WaitForPaymentListener mWaitForPaymentListener) {
		this.mWaitForPaymentListener = mWaitForPaymentListener;
	}

	public void setPlugPagEventLoggerListener(PlugPagEventLoggerListener listener) {
		mPlugPagEventLoggerListener = listener;
	}

	/**
	 * Replaces the default finish with the cancel flow, so back never closes the screen directly.
	 */
	@Override
	public void onBackPressed() {
		cancel();
	}

	@Override
	protected void onPause() {
		dismissCancelDialog();
		if (mCancelListener != null && returnStatus == CLOSE_WITH_ABORT) mCancelListener.onCancel();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		SmartLog.log("Finalizando QrCodeActivity");
		super.onDestroy();
	}

	/**
	 * Closing without a status keeps the abort value, so onPause will notify the cancel listener.
	 */
	public static void close() {
		close(CLOSE_WITH_ABORT);
	}

	/**
	 * The status is stored before finish so the following onPause sees it, and nulling instance
	 * turns repeated calls into no-ops.
	 */
	public static void close(int returnStatus) {
		if (instance != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				instance.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}

			instance.returnStatus = returnStatus;
			instance.finish();
			instance = null;
		}
	}

	/**
	 * Other types show a confirmation dialog only when none is pending in the field or registered
	 * under the tag, so repeated presses do not stack dialogs.
	 */
	public synchronized void cancel() {
		// Activation flows (types 2 and 3) cancel directly, without the confirmation dialog
		if (qrType == 2 || qrType == 3) {
			if (mCancelListener != null)
				mCancelListener.onCancel();
		} else {
			if (cancelDialog == null) {
				cancelDialog = createCancelDialog();

				if (getSupportFragmentManager().findFragmentByTag("QrCodeCancelDialog") == null) {
					if (!cancelDialog.isAdded() && !cancelDialog.isVisible()) {
						cancelDialog.show(getSupportFragmentManager(), "QrCodeCancelDialog");
					}
				}
			}
		}
	}

	public void goToManualActivation() {
		if (mManualActivationListener != null) {
			mManualActivationListener.onManualActivation();
		}
	}

	/**
	 * Dismisses only while the screen is not finishing and the dialog is resumed, but always
	 * clears the reference so the next cancel builds a new dialog.
	 */
	public void dismissCancelDialog() {
		if (!isFinishing()) {
			if (cancelDialog != null && cancelDialog.isResumed()) {
				cancelDialog.dismiss();
			}
		}
		cancelDialog = null;
	}

	/**
	 * The dialog cannot be dismissed by outside touch or back, and each of its two choices calls
	 * its listener and then clears cancelDialog so a later cancel can open a fresh one.
	 */
	public QRCodeCancelDialog createCancelDialog() {
		QRCodeCancelDialog dialog = new QRCodeCancelDialog(mStyleData, qrType);
		dialog.setCancelable(false);
		dialog.setOnConfirmCancellationListener(() -> {
			if (mCancelListener != null)
				mCancelListener.onCancel();
			cancelDialog = null;
			return null;
		});
		dialog.setOnWaitForPaymentListener(() -> {
			if (mWaitForPaymentListener != null)
				mWaitForPaymentListener.onWaitForPayment();
			cancelDialog = null;
			return null;
		});
		return dialog;
	}

	/**
	 * Called from cancel, from the dialog's confirm choice and from onPause, so one screen can
	 * report a cancel more than once.
	 */
	public interface CancelListener {
		void onCancel();
	}

	/**
	 * Called when the manual activation button is pressed; that button is made visible only for
	 * type 3.
	 */
	public interface ManualActivationListener {
		void onManualActivation();
	}

	/**
	 * Called when the user chooses in the confirmation dialog to keep waiting for payment.
	 */
	public interface WaitForPaymentListener {
		void onWaitForPayment();
	}
}
