/*
 * Shows a confirmation screen for a partially authorized payment, with the approved and remaining
 * amounts and buttons that report the user's choice to a callback. newInstance stores the
 * transaction result and callback in static fields and puts the optional style data in the intent.
 * The base class then calls initComponents, which registers the activity with PlugPag, reads the
 * style, builds the view and releases PlugPag.latch. Confirming reports true to the callback.
 * Cancelling, pressing back or pausing reports false. close() finishes whichever instance is
 * showing.
 */
package br.com.obnelia.pagseguro.plugpag.listener.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.obnelia.pagseguro.lib.log.SmartLog;
import br.com.obnelia.pagseguro.plugpag.PlugPagEventLoggerListener;
import br.com.obnelia.pagseguro.plugpag.PlugPag;
import br.com.obnelia.pagseguro.plugpag.PlugPagStyleData;
import br.com.obnelia.pagseguro.plugpag.PlugPagTransactionResult;
import br.com.obnelia.pagseguro.plugpag.R;
import br.com.obnelia.pagseguro.plugpag.base.BaseFragmentActivity;
import br.com.obnelia.pagseguro.plugpag.exception.PlugPagException;
import br.com.obnelia.pagseguro.plugpag.listener.PlugPagConfirmationListener;
import br.com.obnelia.pagseguro.lib.commonui.qrcode.common.FormatCurrency;

public class PartialPayConfirmationActivity extends BaseFragmentActivity {
    private static final String EXTRA_STYLE_DATA = "EXTRA_STYLE_DATA";
    private PlugPagEventLoggerListener mPlugPagEventLoggerListener;
    /**
     * mResult and mCallback are static so newInstance can hand them over before the activity
     * exists. A later newInstance call replaces them for any screen still open.
     */
    private static PlugPagTransactionResult mResult;
    private static PlugPagConfirmationListener.PlugPagConfirmationCallback mCallback;
    private PlugPagStyleData mStyleData;
    /**
     * Set in initComponents and cleared in onDestroy and close, so the static close() can reach
     * the live activity.
     */
    private static PartialPayConfirmationActivity instance;

    private void customizeView() {
        // Keeps the display awake while the screen waits for the user's answer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        TextView textview_value_approved = findViewById(R.id.textview_value_approved);
        // The amounts arrive as strings of cents and toMoney converts them. A bad value throws
        // here and is caught in initComponents, so the styling below is skipped.
        textview_value_approved.setText(toMoney(mResult.getPartialPayPartiallyAuthorizedAmount()));

        TextView textview_value_remaining = findViewById(R.id.textview_value_remaining);
        textview_value_remaining.setText(toMoney(mResult.getPartialPayRemainingAmount()));

        Button button_confirmation = findViewById(R.id.button_confirmation);
        button_confirmation.setOnClickListener(v -> confirm());

        Button button_cancel = findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(v -> cancel());


        // Styling runs only when style data was passed. Each colour is applied only if it is
        // non-null, and any left unset keeps the layout default.
        if (mStyleData != null) {
            try {
                TextView textview_title = findViewById(R.id.textview_title);
                if (mStyleData.getHeadTextColor() != null) {
                    textview_title.setTextColor(mStyleData.getHeadTextColor());
                }
                if (mStyleData.getHeadBackgroundColor() != null) {
                    textview_title.setBackgroundColor(mStyleData.getHeadBackgroundColor());
                }

                TextView textview_approved = findViewById(R.id.textview_approved);
                TextView textview_remaining = findViewById(R.id.textview_remaining);
                TextView textview_question = findViewById(R.id.textview_question);
                if (mStyleData.getContentTextColor() != null) {
                    textview_approved.setTextColor(mStyleData.getContentTextColor());
                    textview_remaining.setTextColor(mStyleData.getContentTextColor());
                    textview_question.setTextColor(mStyleData.getContentTextColor());
                }

                if (mStyleData.getContentTextValue1Color() != null) {
                    textview_value_approved.setTextColor(mStyleData.getContentTextValue1Color());
                }
                if (mStyleData.getContentTextValue2Color() != null) {
                    textview_value_remaining.setTextColor(mStyleData.getContentTextValue2Color());
                }

                View line1 = findViewById(R.id.line1);
                if (mStyleData.getLineColor() != null) {
                    line1.setBackgroundColor(mStyleData.getLineColor());
                }

                if (mStyleData.getPositiveButtonTextColor() != null) {
                    button_confirmation.setTextColor(mStyleData.getPositiveButtonTextColor());
                }
                // The cast expects the button background to be a GradientDrawable. If it is not,
                // the ClassCastException lands in the catch below and the rest of the styling is
                // skipped.
                if (mStyleData.getPositiveButtonBackground() != null) {
                    ((GradientDrawable)button_confirmation.getBackground()).setColor(mStyleData.getPositiveButtonBackground());
                }

                if (mStyleData.getNegativeButtonTextColor() != null) {
                    button_cancel.setTextColor(mStyleData.getNegativeButtonTextColor());
                }
                if (mStyleData.getNegativeButtonBackground() != null) {
                    GradientDrawable background = ((GradientDrawable)button_cancel.getBackground());
                    background.setColor(mStyleData.getNegativeButtonBackground());
                    background.setDither(false);
                }

            } catch (Exception e) {
                // Styling is optional; the default look is kept on failure
            }
        }
    }

    /**
     * Parses the whole-number cents and divides by 100.0 before formatting. For example, "1050"
     * becomes 10.5. A null or non-numeric string throws NumberFormatException.
     */
    private String toMoney(String value) {
        return FormatCurrency.INSTANCE.formatMonetaryValue(Integer.parseInt(value) / 100.0);
    }

    /**
     * NEW_TASK lets a non-activity context start the intent, and CLEAR_TASK makes this screen the
     * only one in its task. The static result and callback are set here, so this must run before
     * the activity starts.
     */
    public static Intent newInstance(Context mContext, PlugPagTransactionResult mResult, PlugPagConfirmationListener.PlugPagConfirmationCallback mCallback, PlugPagStyleData styleData) {
        Intent intent = new Intent(mContext, PartialPayConfirmationActivity.class);

        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
        );

        PartialPayConfirmationActivity.mResult = mResult;
        PartialPayConfirmationActivity.mCallback = mCallback;
        intent.putExtra(EXTRA_STYLE_DATA, styleData);

        return intent;
    }

    @Override
    protected int getContainerLayoutResource() {
        return R.id.frame_partialpay_confirmation_layout;
    }

    @Override
    protected int getBaseTitle() {
        return R.string.partialpay_confirmation_title;
    }

    @Override
    protected int getToolBarResource() {
        return 0;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_partialpay_confirmation;
    }

    @Override
    protected void initComponents() {
        try {
            SmartLog.log("Iniciando PartialPayConfirmationActivity");

            // Lets PlugPag reach the open screen; the static instance serves close().
            PlugPag.mPartialPayConfirmationActivity = this;
            instance = this;
            // If the intent carries no extras, getExtras() returns null and the exception is
            // logged by the catch below.
            mStyleData = (PlugPagStyleData) getIntent().getExtras().getSerializable(EXTRA_STYLE_DATA);

            customizeView();
        } catch (Exception e) {
            SmartLog.throwable(e);
            SmartLog.log("Erro ao inicializar PartialPayConfirmation");
        } finally {
            // The finally block releases the latch even when setup fails, so anything waiting on
            // PlugPag.latch does not wait forever.
            if (PlugPag.latch != null) PlugPag.latch.countDown();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            // The toolbar home button goes through onBackPressed, so it reports a cancel.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setPlugPagEventLoggerListener(PlugPagEventLoggerListener plugPagEventLoggerListener) {
        mPlugPagEventLoggerListener = plugPagEventLoggerListener;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the screen here. It only reports the
        // refusal, and closing is left to close().
        cancel();
    }

    @Override
    protected void onPause() {
        // Leaving the screen for any reason counts as a refusal. Because of this, the callback may
        // receive false more than once.
        cancel();
        super.onPause();
    }

    private void confirm() {
        // Relies on newInstance having set mCallback; a null callback throws here.
        mCallback.confirm(true);
    }

    private void cancel() {
        mCallback.confirm(false);
    }

    @Override
    protected void onDestroy() {
        SmartLog.log("Finalizando PartialPayConfirmationActivity");
        super.onDestroy();
        // The instance is cleared after the base teardown so close() will not act on a destroyed
        // activity.
        instance = null;
    }

    /**
     * Static so it can be called from outside the activity. The slide animation is applied right
     * after finish, and clearing instance makes a second call do nothing.
     */
    public static void close() {
        if (instance != null) {
            instance.finish();
            instance.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            instance = null;
        }
    }

    public void onError(PlugPagException exception) {
        // The toast and close() touch the UI, so they are posted to the main thread; the error may
        // be reported from another thread.
        runOnUiThread(() -> {
            Toast.makeText(getBaseContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
            close();
        });
    }


    @Override
    public boolean onCancelPressed() {
        super.onCancelPressed();
        // Reports the refusal after the base handling and returns true whatever the base returns.
        cancel();
        return true;
    }

    @Override
    public boolean onConfirmPressed() {
        super.onConfirmPressed();
        confirm();
        return true;
    }

    @Override
    public boolean onDefaultKeyEventBehaviorForEditText(EditText editTextView) {
        // Runs the base behaviour but always returns false, ignoring the base's result.
        super.onDefaultKeyEventBehaviorForEditText(editTextView);
        return false;
    }
}
