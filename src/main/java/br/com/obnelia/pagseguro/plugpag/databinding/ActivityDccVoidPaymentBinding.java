/*
 * Binds the activity_dcc_void_payment layout to typed fields: two buttons, three linear sections,
 * and the text views for foreign and origin currency values, purchase date, titles and status.
 * inflate builds the tree under a ConstraintLayout root and hands it to bind. bind resolves
 * fourteen child ids in a fixed order and returns a binding only when every lookup finds a view;
 * otherwise it throws, naming the first id that failed. The root is exposed both through getRoot
 * and as the main field.
 */
package br.com.obnelia.pagseguro.plugpag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.obnelia.pagseguro.plugpag.R;

public final class ActivityDccVoidPaymentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final LinearLayout llDataTime;

  @NonNull
  public final LinearLayout llForeign;

  @NonNull
  public final LinearLayout llOrigin;

  /**
   * Not looked up by id: bind fills it with the root view itself, so it can never be reported as
   * missing.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextView tvForeignCurrencyValue;

  @NonNull
  public final TextView tvForeignCurrencyValueTitle;

  @NonNull
  public final TextView tvOriginCurrencyValue;

  @NonNull
  public final TextView tvOriginCurrencyValueTitle;

  @NonNull
  public final TextView tvPurchaseDateValue;

  @NonNull
  public final TextView tvPurchaseDateValueTitle;

  @NonNull
  public final TextView tvSelectCurrency;

  @NonNull
  public final TextView tvStatusTitle;

  @NonNull
  public final TextView tvSubSubTitle;

  /**
   * Private so that only bind creates instances, and it passes only views it actually found, which
   * keeps every field non-null as annotated.
   */
  private ActivityDccVoidPaymentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnContinue, @NonNull LinearLayout llDataTime,
      @NonNull LinearLayout llForeign, @NonNull LinearLayout llOrigin,
      @NonNull ConstraintLayout main, @NonNull TextView tvForeignCurrencyValue,
      @NonNull TextView tvForeignCurrencyValueTitle, @NonNull TextView tvOriginCurrencyValue,
      @NonNull TextView tvOriginCurrencyValueTitle, @NonNull TextView tvPurchaseDateValue,
      @NonNull TextView tvPurchaseDateValueTitle, @NonNull TextView tvSelectCurrency,
      @NonNull TextView tvStatusTitle, @NonNull TextView tvSubSubTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnContinue = btnContinue;
    this.llDataTime = llDataTime;
    this.llForeign = llForeign;
    this.llOrigin = llOrigin;
    this.main = main;
    this.tvForeignCurrencyValue = tvForeignCurrencyValue;
    this.tvForeignCurrencyValueTitle = tvForeignCurrencyValueTitle;
    this.tvOriginCurrencyValue = tvOriginCurrencyValue;
    this.tvOriginCurrencyValueTitle = tvOriginCurrencyValueTitle;
    this.tvPurchaseDateValue = tvPurchaseDateValue;
    this.tvPurchaseDateValueTitle = tvPurchaseDateValueTitle;
    this.tvSelectCurrency = tvSelectCurrency;
    this.tvStatusTitle = tvStatusTitle;
    this.tvSubSubTitle = tvSubSubTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDccVoidPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDccVoidPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the root still picks up the parent's layout params; attaching
    // is a separate step below.
    View root = inflater.inflate(R.layout.activity_dcc_void_payment, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly. The one-argument inflate passes false and never reaches this line.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDccVoidPaymentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break out of this labeled block skips the constructor and lands on the throw, with id
    // still holding the view that was not found. Lookups run in a fixed order, so if both
    // btn_cancel and tv_status_title are missing, only btn_cancel is reported.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_continue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.ll_data_time;
      LinearLayout llDataTime = ViewBindings.findChildViewById(rootView, id);
      if (llDataTime == null) {
        break missingId;
      }

      id = R.id.ll_foreign;
      LinearLayout llForeign = ViewBindings.findChildViewById(rootView, id);
      if (llForeign == null) {
        break missingId;
      }

      id = R.id.ll_origin;
      LinearLayout llOrigin = ViewBindings.findChildViewById(rootView, id);
      if (llOrigin == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so a layout whose root is not a
      // ConstraintLayout fails here with ClassCastException instead of the missing-view message.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.tv_foreign_currency_value;
      TextView tvForeignCurrencyValue = ViewBindings.findChildViewById(rootView, id);
      if (tvForeignCurrencyValue == null) {
        break missingId;
      }

      id = R.id.tv_foreign_currency_value_title;
      TextView tvForeignCurrencyValueTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvForeignCurrencyValueTitle == null) {
        break missingId;
      }

      id = R.id.tv_origin_currency_value;
      TextView tvOriginCurrencyValue = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginCurrencyValue == null) {
        break missingId;
      }

      id = R.id.tv_origin_currency_value_title;
      TextView tvOriginCurrencyValueTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginCurrencyValueTitle == null) {
        break missingId;
      }

      id = R.id.tv_purchase_date_value;
      TextView tvPurchaseDateValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchaseDateValue == null) {
        break missingId;
      }

      id = R.id.tv_purchase_date_value_title;
      TextView tvPurchaseDateValueTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchaseDateValueTitle == null) {
        break missingId;
      }

      id = R.id.tv_select_currency;
      TextView tvSelectCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectCurrency == null) {
        break missingId;
      }

      id = R.id.tv_status_title;
      TextView tvStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusTitle == null) {
        break missingId;
      }

      id = R.id.tv_sub_sub_title;
      TextView tvSubSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubSubTitle == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups have succeeded; the root is cast again for
      // rootView, so rootView and main refer to one object.
      return new ActivityDccVoidPaymentBinding((ConstraintLayout) rootView, btnCancel, btnContinue,
          llDataTime, llForeign, llOrigin, main, tvForeignCurrencyValue,
          tvForeignCurrencyValueTitle, tvOriginCurrencyValue, tvOriginCurrencyValueTitle,
          tvPurchaseDateValue, tvPurchaseDateValueTitle, tvSelectCurrency, tvStatusTitle,
          tvSubSubTitle);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // points at the layout entry rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
