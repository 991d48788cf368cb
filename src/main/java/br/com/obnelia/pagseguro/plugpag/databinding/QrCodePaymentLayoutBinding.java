/*
 * Binds the inflated QR-code payment layout to typed, non-null fields so callers can reach its
 * buttons, headers, value text and QR code view without repeated lookups. Callers go through
 * inflate, which inflates the layout resource and hands the root to bind. Alternatively, they call
 * bind on an already inflated view. bind looks up each child by ID and either builds the binding
 * or throws naming the first ID it could not find.
 */
package br.com.obnelia.pagseguro.plugpag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.obnelia.pagseguro.lib.commonui.qrcode.view.QRCodeView;
import br.com.obnelia.pagseguro.plugpag.R;

public final class QrCodePaymentLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated layout, exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnPaymentCancel;

  @NonNull
  public final ImageButton btnPaymentClose;

  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout llHeader;

  @NonNull
  public final ConstraintLayout llValue;

  @NonNull
  public final QRCodeView paymentQrCodeView;

  @NonNull
  public final TextView tvPaymentSubtitle;

  @NonNull
  public final TextView tvPaymentTitle;

  @NonNull
  public final TextView tvPaymentValue;

  @NonNull
  public final TextView tvQrCode;

  /**
   * Private so that bind is the only way to build an instance, which guarantees every field was
   * found.
   */
  private QrCodePaymentLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnPaymentCancel, @NonNull ImageButton btnPaymentClose,
      @NonNull View divider, @NonNull ConstraintLayout llHeader,
      @NonNull ConstraintLayout llValue, @NonNull QRCodeView paymentQrCodeView,
      @NonNull TextView tvPaymentSubtitle, @NonNull TextView tvPaymentTitle,
      @NonNull TextView tvPaymentValue, @NonNull TextView tvQrCode) {
    this.rootView = rootView;
    this.btnPaymentCancel = btnPaymentCancel;
    this.btnPaymentClose = btnPaymentClose;
    this.divider = divider;
    this.llHeader = llHeader;
    this.llValue = llValue;
    this.paymentQrCodeView = paymentQrCodeView;
    this.tvPaymentSubtitle = tvPaymentSubtitle;
    this.tvPaymentTitle = tvPaymentTitle;
    this.tvPaymentValue = tvPaymentValue;
    this.tvQrCode = tvQrCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the layout's top-level view, which callers add to a window or container.
    return rootView;
  }

  @NonNull
  public static QrCodePaymentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root has no layout parameters from a container and
    // is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QrCodePaymentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater returns the layout root itself rather than the parent.
    // The parent still supplies layout parameters, and attaching is done explicitly below only
    // when requested.
    View root = inflater.inflate(R.layout.qr_code_payment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrCodePaymentLayoutBinding bind(@NonNull View rootView) {
    // Holds the ID of the view currently being looked up, so that after a failed lookup it
    // identifies the missing view for the error message.
    int id;
    // Labelled block: any missing child breaks out to the throw after it, skipping the constructor
    // call.
    missingId: {
      // Lookups run in a fixed order, so when several views are absent only the first in this
      // sequence is reported.
      id = R.id.btn_payment_cancel;
      Button btnPaymentCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnPaymentCancel == null) {
        break missingId;
      }

      id = R.id.btn_payment_close;
      ImageButton btnPaymentClose = ViewBindings.findChildViewById(rootView, id);
      if (btnPaymentClose == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ll_header;
      ConstraintLayout llHeader = ViewBindings.findChildViewById(rootView, id);
      if (llHeader == null) {
        break missingId;
      }

      id = R.id.ll_value;
      ConstraintLayout llValue = ViewBindings.findChildViewById(rootView, id);
      if (llValue == null) {
        break missingId;
      }

      id = R.id.payment_qr_code_view;
      QRCodeView paymentQrCodeView = ViewBindings.findChildViewById(rootView, id);
      if (paymentQrCodeView == null) {
        break missingId;
      }

      id = R.id.tv_payment_subtitle;
      TextView tvPaymentSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_payment_title;
      TextView tvPaymentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentTitle == null) {
        break missingId;
      }

      id = R.id.tv_payment_value;
      TextView tvPaymentValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentValue == null) {
        break missingId;
      }

      id = R.id.tv_qr_code;
      TextView tvQrCode = ViewBindings.findChildViewById(rootView, id);
      if (tvQrCode == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout; a root of any other type throws ClassCastException
      // here.
      return new QrCodePaymentLayoutBinding((ConstraintLayout) rootView, btnPaymentCancel,
          btnPaymentClose, divider, llHeader, llValue, paymentQrCodeView, tvPaymentSubtitle,
          tvPaymentTitle, tvPaymentValue, tvQrCode);
    }
    // Resolves the numeric ID to its full resource name, such as package:id/tv_qr_code, for a
    // readable error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
