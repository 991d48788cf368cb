/*
 * Binds ten required views of the NFC QR code payment layout to typed fields, including two Groups
 * and a QRCodeView. There is only bind, so the caller inflates the layout itself, or takes it from
 * an included layout, and passes its root here. bind looks up each view by id in a fixed order and
 * stops at the first missing one. It then throws a NullPointerException with that id's resource
 * name, so no partial binding is ever returned.
 */
package br.com.obnelia.pagseguro.lib.commonui.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.obnelia.pagseguro.lib.commonui.qrcode.view.QRCodeView;
import br.com.obnelia.pagseguro.plugpag.R;

/**
 * Holds the views of nfc_qr_code_payment_layout that the QR code screen uses.
 */
public final class NfcQrCodePaymentLayoutBinding implements ViewBinding {
  /**
   * The ConstraintLayout that bind cast, returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancelNfc;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final Button btnNfcErrorRetry;

  /**
   * A ConstraintLayout Group, so setting its visibility shows or hides all its referenced views as
   * one unit.
   */
  @NonNull
  public final Group nfcErrorContentGroup;

  @NonNull
  public final ImageView nfcGif;

  /**
   * Also a Group, so the success content can be switched as one unit against the error group.
   */
  @NonNull
  public final Group nfcSuccessContentGroup;

  /**
   * The QRCodeView of this document; calling setQRCode on it draws the code.
   */
  @NonNull
  public final QRCodeView qrCodeViewNfc;

  @NonNull
  public final TextView tvSubtitleNfc;

  @NonNull
  public final TextView tvTitleNfc;

  @NonNull
  public final TextView tvValueNfc;

  /**
   * Private, so bind is the only way to build one and all ten fields are non-null.
   */
  private NfcQrCodePaymentLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCancelNfc, @NonNull ImageButton btnClose,
      @NonNull Button btnNfcErrorRetry, @NonNull Group nfcErrorContentGroup,
      @NonNull ImageView nfcGif, @NonNull Group nfcSuccessContentGroup,
      @NonNull QRCodeView qrCodeViewNfc, @NonNull TextView tvSubtitleNfc,
      @NonNull TextView tvTitleNfc, @NonNull TextView tvValueNfc) {
    this.rootView = rootView;
    this.btnCancelNfc = btnCancelNfc;
    this.btnClose = btnClose;
    this.btnNfcErrorRetry = btnNfcErrorRetry;
    this.nfcErrorContentGroup = nfcErrorContentGroup;
    this.nfcGif = nfcGif;
    this.nfcSuccessContentGroup = nfcSuccessContentGroup;
    this.qrCodeViewNfc = qrCodeViewNfc;
    this.tvSubtitleNfc = tvSubtitleNfc;
    this.tvTitleNfc = tvTitleNfc;
    this.tvValueNfc = tvValueNfc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NfcQrCodePaymentLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The first view not found ends the lookups, and its id names the error below.
    missingId: {
      // The order of lookups decides which id the error names when several views are missing.
      id = R.id.btn_cancel_nfc;
      Button btnCancelNfc = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelNfc == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_nfc_error_retry;
      Button btnNfcErrorRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnNfcErrorRetry == null) {
        break missingId;
      }

      id = R.id.nfc_error_content_group;
      // A Group is found by id like any view; finding it does not check which views it references.
      Group nfcErrorContentGroup = ViewBindings.findChildViewById(rootView, id);
      if (nfcErrorContentGroup == null) {
        break missingId;
      }

      id = R.id.nfc_gif;
      ImageView nfcGif = ViewBindings.findChildViewById(rootView, id);
      if (nfcGif == null) {
        break missingId;
      }

      id = R.id.nfc_success_content_group;
      Group nfcSuccessContentGroup = ViewBindings.findChildViewById(rootView, id);
      if (nfcSuccessContentGroup == null) {
        break missingId;
      }

      id = R.id.qr_code_view_nfc;
      QRCodeView qrCodeViewNfc = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeViewNfc == null) {
        break missingId;
      }

      id = R.id.tv_subtitle_nfc;
      TextView tvSubtitleNfc = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitleNfc == null) {
        break missingId;
      }

      id = R.id.tv_title_nfc;
      TextView tvTitleNfc = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleNfc == null) {
        break missingId;
      }

      id = R.id.tv_value_nfc;
      TextView tvValueNfc = ViewBindings.findChildViewById(rootView, id);
      if (tvValueNfc == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new NfcQrCodePaymentLayoutBinding((ConstraintLayout) rootView, btnCancelNfc, btnClose,
          btnNfcErrorRetry, nfcErrorContentGroup, nfcGif, nfcSuccessContentGroup, qrCodeViewNfc,
          tvSubtitleNfc, tvTitleNfc, tvValueNfc);
    }
    // id still holds the last id tried, the missing one; e.g. a layout without tv_value_nfc gives
    // a message ending in id/tv_value_nfc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
