/*
 * Binds the activity_qr_code layout, a LinearLayout that includes four sub-layouts, each exposed
 * as its own nested binding instead of as raw views. bind finds each included view by id and
 * immediately runs that layout's own bind on it. A missing include throws with its id here, while
 * a fault inside an include surfaces from the nested bind. inflate creates the tree and hands it
 * to bind.
 */
package br.com.obnelia.pagseguro.plugpag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.obnelia.pagseguro.plugpag.R;

public final class ActivityQrCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested bindings: each gives typed access to the views inside one included sub-layout, so
   * callers reach those views through the nested binding's fields.
   */
  @NonNull
  public final CommonQrCodeLayoutBinding commonLayout;

  @NonNull
  public final NfcQrCodePaymentLayoutBinding nfcPaymentLayout;

  @NonNull
  public final NfcQrCodePaymentSmallLayoutBinding nfcPaymentSmallLayout;

  @NonNull
  public final QrCodePaymentLayoutBinding paymentLayout;

  /**
   * Private: bind creates every instance, and only once all four nested bindings have been built.
   */
  private ActivityQrCodeBinding(@NonNull LinearLayout rootView,
      @NonNull CommonQrCodeLayoutBinding commonLayout,
      @NonNull NfcQrCodePaymentLayoutBinding nfcPaymentLayout,
      @NonNull NfcQrCodePaymentSmallLayoutBinding nfcPaymentSmallLayout,
      @NonNull QrCodePaymentLayoutBinding paymentLayout) {
    this.rootView = rootView;
    this.commonLayout = commonLayout;
    this.nfcPaymentLayout = nfcPaymentLayout;
    this.nfcPaymentSmallLayout = nfcPaymentSmallLayout;
    this.paymentLayout = paymentLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the root still gets the parent's layout params; when
    // attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrCodeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break sends control to the throw with id naming the include that was not found. Includes
    // are checked in order, so with common_layout and payment_layout both missing, only
    // common_layout is reported.
    missingId: {
      id = R.id.common_layout;
      View commonLayout = ViewBindings.findChildViewById(rootView, id);
      if (commonLayout == null) {
        break missingId;
      }
      // The nested bind runs before the next include is looked up, so if a required view inside
      // common_layout is missing, that nested bind throws first and the later includes are never
      // checked.
      CommonQrCodeLayoutBinding binding_commonLayout = CommonQrCodeLayoutBinding.bind(commonLayout);

      id = R.id.nfc_payment_layout;
      View nfcPaymentLayout = ViewBindings.findChildViewById(rootView, id);
      if (nfcPaymentLayout == null) {
        break missingId;
      }
      NfcQrCodePaymentLayoutBinding binding_nfcPaymentLayout = NfcQrCodePaymentLayoutBinding.bind(nfcPaymentLayout);

      id = R.id.nfc_payment_small_layout;
      View nfcPaymentSmallLayout = ViewBindings.findChildViewById(rootView, id);
      if (nfcPaymentSmallLayout == null) {
        break missingId;
      }
      NfcQrCodePaymentSmallLayoutBinding binding_nfcPaymentSmallLayout = NfcQrCodePaymentSmallLayoutBinding.bind(nfcPaymentSmallLayout);

      id = R.id.payment_layout;
      View paymentLayout = ViewBindings.findChildViewById(rootView, id);
      if (paymentLayout == null) {
        break missingId;
      }
      QrCodePaymentLayoutBinding binding_paymentLayout = QrCodePaymentLayoutBinding.bind(paymentLayout);

      // Built only after all four includes are found and bound; the root must be a LinearLayout or
      // the cast throws ClassCastException.
      return new ActivityQrCodeBinding((LinearLayout) rootView, binding_commonLayout,
          binding_nfcPaymentLayout, binding_nfcPaymentSmallLayout, binding_paymentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
