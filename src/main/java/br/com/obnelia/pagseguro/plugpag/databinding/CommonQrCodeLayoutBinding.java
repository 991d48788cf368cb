/*
 * Holds typed references to the nine required views of common_qr_code_layout: two buttons, a
 * nested ConstraintLayout, a circular progress indicator, a QR code view and four text views.
 * inflate creates the tree without attaching it, optionally adds it to the parent, then defers to
 * bind. bind checks each id in declaration order and constructs the holder only when all are
 * present. Because every field is final and set once, callers can read the fields without null
 * checks after a successful bind.
 */
package br.com.obnelia.pagseguro.plugpag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.obnelia.pagseguro.lib.commonui.qrcode.view.QRCodeView;
import br.com.obnelia.pagseguro.plugpag.R;

import com.google.android.material.progressindicator.CircularProgressIndicator;

public final class CommonQrCodeLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnEnterCode;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final CircularProgressIndicator progressQrCode;

  /**
   * This QRCodeView is the commonui.qrcode.view type, distinct from the class of the same simple
   * name in the plugpag qrcode.utils package.
   */
  @NonNull
  public final QRCodeView qrCodeView;

  @NonNull
  public final TextView tvLoadingMessage;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvValue;

  private CommonQrCodeLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnEnterCode, @NonNull ConstraintLayout constraintLayout,
      @NonNull CircularProgressIndicator progressQrCode, @NonNull QRCodeView qrCodeView,
      @NonNull TextView tvLoadingMessage, @NonNull TextView tvSubtitle, @NonNull TextView tvTitle,
      @NonNull TextView tvValue) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnEnterCode = btnEnterCode;
    this.constraintLayout = constraintLayout;
    this.progressQrCode = progressQrCode;
    this.qrCodeView = qrCodeView;
    this.tvLoadingMessage = tvLoadingMessage;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonQrCodeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent, so the root gets no parent-derived layout parameters
    // and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonQrCodeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.common_qr_code_layout, parent, false);
    // attachToParent true requires a parent, since addView is called on it directly; a null parent
    // here throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonQrCodeLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup jump to the shared error path below with id still
    // set to the view being searched for.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_enter_code;
      Button btnEnterCode = ViewBindings.findChildViewById(rootView, id);
      if (btnEnterCode == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.progress_qr_code;
      CircularProgressIndicator progressQrCode = ViewBindings.findChildViewById(rootView, id);
      if (progressQrCode == null) {
        break missingId;
      }

      // The id here is qr_code_view, whereas ActivityQrcodeOldBinding looks up qrCodeView, so the
      // two layouts do not share an id for this view.
      id = R.id.qr_code_view;
      QRCodeView qrCodeView = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeView == null) {
        break missingId;
      }

      id = R.id.tv_loading_message;
      TextView tvLoadingMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingMessage == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_value;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      return new CommonQrCodeLayoutBinding((ConstraintLayout) rootView, btnCancel, btnEnterCode,
          constraintLayout, progressQrCode, qrCodeView, tvLoadingMessage, tvSubtitle, tvTitle,
          tvValue);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name, so a missing
    // tv_value yields "Missing required view with ID: <package>:id/tv_value". The failure is
    // raised as NullPointerException instead of returning a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
