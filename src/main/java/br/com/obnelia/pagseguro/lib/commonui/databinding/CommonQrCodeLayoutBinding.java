/*
 * Binds common_qr_code_layout, the QR code section that ActivityQrCodeBinding reaches through its
 * commonLayout include. It exposes cancel and enter-code buttons, a nested ConstraintLayout, a
 * circular progress indicator, the custom QRCodeView and four text views. bind resolves every one
 * of them under the given root in field order and either returns a full instance or throws naming
 * the first id it could not find.
 */
package br.com.obnelia.pagseguro.lib.commonui.databinding;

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
   * Declared with the custom QRCodeView type. The generic lookup result is cast when assigned in
   * bind, so a view with this id but of a different class throws ClassCastException there.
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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonQrCodeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses attachToRoot false so the parent only provides layout parameters. A true attachToParent
    // then needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.common_qr_code_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonQrCodeLayoutBinding bind(@NonNull View rootView) {
    // id is updated before each lookup so that, after any break, it names the missing view.
    int id;
    missingId: {
      // The btn_cancel id also appears in ActivityDccVoidPaymentBinding. This causes no clash,
      // because each bind searches only below the root it is given.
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

      // This is a child that carries the id constraintLayout, distinct from the ConstraintLayout
      // root, which is not searched because findChildViewById looks only at descendants.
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

      // A root of any type other than ConstraintLayout fails with ClassCastException at this cast,
      // after all child lookups have succeeded.
      return new CommonQrCodeLayoutBinding((ConstraintLayout) rootView, btnCancel, btnEnterCode,
          constraintLayout, progressQrCode, qrCodeView, tvLoadingMessage, tvSubtitle, tvTitle,
          tvValue);
    }
    // The message uses the resource's full name, for example ending in id/qr_code_view, so a
    // layout edit that drops or renames a view is easy to trace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
