/*
 * Gives typed access to the views of the nfc_qr_code_payment_small_layout resource, so callers can
 * reach its buttons, texts, groups and QR code view without looking each one up again. Callers
 * either inflate the layout through an inflate method, which then calls bind, or pass an already
 * inflated root straight to bind. bind looks up every child by ID once and throws an exception
 * naming the first ID it cannot find, so a returned instance holds all twenty views plus the root.
 * Every field is final and set once in the private constructor.
 */
package br.com.obnelia.pagseguro.lib.commonui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.obnelia.pagseguro.lib.commonui.qrcode.view.QRCodeView;
import br.com.obnelia.pagseguro.plugpag.R;

public final class NfcQrCodePaymentSmallLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is typed as ConstraintLayout because bind
   * casts the given root to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancelNfc;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final Button btnNfcErrorRetry;

  @NonNull
  public final View divider;

  /**
   * A Guideline is an invisible anchor that other views are constrained to; it is still required
   * here because bind demands every listed ID.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imgNfcErrorIcon;

  @NonNull
  public final LinearLayout llOrLayout;

  @NonNull
  public final ConstraintLayout nfcContentGif;

  @NonNull
  public final TextView nfcDescription;

  /**
   * Changing a ConstraintLayout Group's visibility applies to every view it references, so this
   * group and nfcSuccessContentGroup let a caller show or hide whole sets of views at once.
   */
  @NonNull
  public final Group nfcErrorContentGroup;

  @NonNull
  public final ImageView nfcGif;

  @NonNull
  public final Group nfcSuccessContentGroup;

  @NonNull
  public final QRCodeView qrCodeViewNfc;

  @NonNull
  public final TextView tvOr;

  @NonNull
  public final TextView tvQrCode;

  @NonNull
  public final TextView tvSubtitleNfc;

  @NonNull
  public final TextView tvTitleNfc;

  @NonNull
  public final TextView tvValueNfc;

  @NonNull
  public final TextView txvNfcErrorDescription;

  @NonNull
  public final TextView txvNfcErrorTitle;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private NfcQrCodePaymentSmallLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCancelNfc, @NonNull ImageButton btnClose,
      @NonNull Button btnNfcErrorRetry, @NonNull View divider, @NonNull Guideline guideline,
      @NonNull ImageView imgNfcErrorIcon, @NonNull LinearLayout llOrLayout,
      @NonNull ConstraintLayout nfcContentGif, @NonNull TextView nfcDescription,
      @NonNull Group nfcErrorContentGroup, @NonNull ImageView nfcGif,
      @NonNull Group nfcSuccessContentGroup, @NonNull QRCodeView qrCodeViewNfc,
      @NonNull TextView tvOr, @NonNull TextView tvQrCode, @NonNull TextView tvSubtitleNfc,
      @NonNull TextView tvTitleNfc, @NonNull TextView tvValueNfc,
      @NonNull TextView txvNfcErrorDescription, @NonNull TextView txvNfcErrorTitle) {
    this.rootView = rootView;
    this.btnCancelNfc = btnCancelNfc;
    this.btnClose = btnClose;
    this.btnNfcErrorRetry = btnNfcErrorRetry;
    this.divider = divider;
    this.guideline = guideline;
    this.imgNfcErrorIcon = imgNfcErrorIcon;
    this.llOrLayout = llOrLayout;
    this.nfcContentGif = nfcContentGif;
    this.nfcDescription = nfcDescription;
    this.nfcErrorContentGroup = nfcErrorContentGroup;
    this.nfcGif = nfcGif;
    this.nfcSuccessContentGroup = nfcSuccessContentGroup;
    this.qrCodeViewNfc = qrCodeViewNfc;
    this.tvOr = tvOr;
    this.tvQrCode = tvQrCode;
    this.tvSubtitleNfc = tvSubtitleNfc;
    this.tvTitleNfc = tvTitleNfc;
    this.tvValueNfc = tvValueNfc;
    this.txvNfcErrorDescription = txvNfcErrorDescription;
    this.txvNfcErrorTitle = txvNfcErrorTitle;
  }

  /**
   * Returns the same view that was passed to bind; the ConstraintLayout return type spares callers
   * a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NfcQrCodePaymentSmallLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to resolve the root's layout attributes
    // against, and the caller must attach the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NfcQrCodePaymentSmallLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params that suit the parent while
    // leaving attachment to the next step; attachToParent set to true needs a non-null parent,
    // since addView is called on it.
    View root = inflater.inflate(R.layout.nfc_qr_code_payment_small_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so if an ID is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static NfcQrCodePaymentSmallLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the ID in id before its lookup, so leaving this labeled block early leaves
    // id set to the first missing view. For example, if btn_close is absent, btn_cancel_nfc is
    // found, id becomes R.id.btn_close, the break fires and no later lookup runs.
    missingId: {
      id = R.id.btn_cancel_nfc;
      // findChildViewById searches below the given root, so a root that itself carries one of
      // these IDs does not satisfy the lookup.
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

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.img_nfc_error_icon;
      ImageView imgNfcErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgNfcErrorIcon == null) {
        break missingId;
      }

      id = R.id.ll_or_layout;
      LinearLayout llOrLayout = ViewBindings.findChildViewById(rootView, id);
      if (llOrLayout == null) {
        break missingId;
      }

      id = R.id.nfc_content_gif;
      ConstraintLayout nfcContentGif = ViewBindings.findChildViewById(rootView, id);
      if (nfcContentGif == null) {
        break missingId;
      }

      id = R.id.nfc_description;
      TextView nfcDescription = ViewBindings.findChildViewById(rootView, id);
      if (nfcDescription == null) {
        break missingId;
      }

      id = R.id.nfc_error_content_group;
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

      id = R.id.tv_or;
      TextView tvOr = ViewBindings.findChildViewById(rootView, id);
      if (tvOr == null) {
        break missingId;
      }

      id = R.id.tv_qr_code;
      TextView tvQrCode = ViewBindings.findChildViewById(rootView, id);
      if (tvQrCode == null) {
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

      id = R.id.txv_nfc_error_description;
      TextView txvNfcErrorDescription = ViewBindings.findChildViewById(rootView, id);
      if (txvNfcErrorDescription == null) {
        break missingId;
      }

      id = R.id.txv_nfc_error_title;
      TextView txvNfcErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (txvNfcErrorTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout; any other root type
      // throws ClassCastException here rather than the missing-ID exception.
      return new NfcQrCodePaymentSmallLayoutBinding((ConstraintLayout) rootView, btnCancelNfc,
          btnClose, btnNfcErrorRetry, divider, guideline, imgNfcErrorIcon, llOrLayout,
          nfcContentGif, nfcDescription, nfcErrorContentGroup, nfcGif, nfcSuccessContentGroup,
          qrCodeViewNfc, tvOr, tvQrCode, tvSubtitleNfc, tvTitleNfc, tvValueNfc,
          txvNfcErrorDescription, txvNfcErrorTitle);
    }
    // getResourceName turns the integer ID into its package:type/entry name, so the message ends
    // in something like id/btn_close instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
