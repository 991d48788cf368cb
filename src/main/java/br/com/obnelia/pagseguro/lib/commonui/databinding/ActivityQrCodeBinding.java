/*
 * Binds the activity_qr_code screen, a LinearLayout that includes four sub-layouts: one shared QR
 * code layout and three payment variants. Each of these is wrapped in its own binding class, not
 * exposed as a raw view. bind first finds each included root by id within this tree, then hands it
 * to that class's bind. As a result, a missing view can be reported either by this method, for an
 * absent include, or by a nested bind, for an absent inner view.
 */
package br.com.obnelia.pagseguro.lib.commonui.databinding;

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
   * Reached through nested fields, for example commonLayout.qrCodeView, since the included views
   * are held by the sub-binding rather than by this class.
   */
  @NonNull
  public final CommonQrCodeLayoutBinding commonLayout;

  @NonNull
  public final NfcQrCodePaymentLayoutBinding nfcPaymentLayout;

  @NonNull
  public final NfcQrCodePaymentSmallLayoutBinding nfcPaymentSmallLayout;

  @NonNull
  public final QrCodePaymentLayoutBinding paymentLayout;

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
    // Follows the same pattern as the other bindings: attachToParent true needs a non-null parent,
    // because attaching happens through addView after inflation.
    View root = inflater.inflate(R.layout.activity_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrCodeBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so that a break out of the labeled block below reports that
    // include's name.
    int id;
    missingId: {
      id = R.id.common_layout;
      // A null here means the include itself is missing. A present include whose inner views are
      // missing instead fails inside the nested bind on the next call, with that class's message.
      View commonLayout = ViewBindings.findChildViewById(rootView, id);
      if (commonLayout == null) {
        break missingId;
      }
      // CommonQrCodeLayoutBinding.bind casts this include root to ConstraintLayout, so the include
      // must resolve to that type.
      CommonQrCodeLayoutBinding commonLayoutBinding = CommonQrCodeLayoutBinding.bind(commonLayout);

      id = R.id.nfc_payment_layout;
      View nfcPaymentLayout = ViewBindings.findChildViewById(rootView, id);
      if (nfcPaymentLayout == null) {
        break missingId;
      }
      NfcQrCodePaymentLayoutBinding nfcPaymentLayoutBinding = NfcQrCodePaymentLayoutBinding.bind(nfcPaymentLayout);

      id = R.id.nfc_payment_small_layout;
      View nfcPaymentSmallLayout = ViewBindings.findChildViewById(rootView, id);
      if (nfcPaymentSmallLayout == null) {
        break missingId;
      }
      NfcQrCodePaymentSmallLayoutBinding nfcPaymentSmallLayoutBinding = NfcQrCodePaymentSmallLayoutBinding.bind(nfcPaymentSmallLayout);

      id = R.id.payment_layout;
      View paymentLayout = ViewBindings.findChildViewById(rootView, id);
      if (paymentLayout == null) {
        break missingId;
      }
      QrCodePaymentLayoutBinding paymentLayoutBinding = QrCodePaymentLayoutBinding.bind(paymentLayout);

      // Reaching this point means all four includes and their inner views were found, so every
      // field is non-null.
      return new ActivityQrCodeBinding((LinearLayout) rootView, commonLayoutBinding,
          nfcPaymentLayoutBinding, nfcPaymentSmallLayoutBinding, paymentLayoutBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
