/*
 * Binds the dialog_qrcode_cancellation layout: two buttons and two text views under a
 * ConstraintLayout root. Instances come from inflate, which delegates to bind, or from bind on an
 * existing view. bind returns an instance only when all four views are found below the root.
 * Otherwise it throws a NullPointerException naming the first absent id.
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

import br.com.obnelia.pagseguro.plugpag.R;

public final class DialogQrcodeCancellationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonCancelQrCode;

  @NonNull
  public final Button buttonWaitQrCode;

  @NonNull
  public final TextView textviewCancellationTitle;

  @NonNull
  public final TextView textviewWaitUntilItIsPayedToFinishTheSale;

  private DialogQrcodeCancellationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonCancelQrCode, @NonNull Button buttonWaitQrCode,
      @NonNull TextView textviewCancellationTitle,
      @NonNull TextView textviewWaitUntilItIsPayedToFinishTheSale) {
    this.rootView = rootView;
    this.buttonCancelQrCode = buttonCancelQrCode;
    this.buttonWaitQrCode = buttonWaitQrCode;
    this.textviewCancellationTitle = textviewCancellationTitle;
    this.textviewWaitUntilItIsPayedToFinishTheSale = textviewWaitUntilItIsPayedToFinishTheSale;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQrcodeCancellationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQrcodeCancellationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout parameters here. Attaching waits for addView
    // below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_qrcode_cancellation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQrcodeCancellationBinding bind(@NonNull View rootView) {
    // Keeps the last id looked up, so the exception after a break names the view that was missing
    // and not just the last one in the list.
    int id;
    // Lookups run in field order, and each null breaks out of this labeled block. For example, a
    // layout lacking button_wait_qr_code is reported as missing that id even if later views are
    // missing too.
    missingId: {
      id = R.id.button_cancel_qr_code;
      Button buttonCancelQrCode = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancelQrCode == null) {
        break missingId;
      }

      id = R.id.button_wait_qr_code;
      Button buttonWaitQrCode = ViewBindings.findChildViewById(rootView, id);
      if (buttonWaitQrCode == null) {
        break missingId;
      }

      id = R.id.textview_cancellation_title;
      TextView textviewCancellationTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewCancellationTitle == null) {
        break missingId;
      }

      id = R.id.textview_wait_until_it_is_payed_to_finish_the_sale;
      TextView textviewWaitUntilItIsPayedToFinishTheSale = ViewBindings.findChildViewById(rootView, id);
      if (textviewWaitUntilItIsPayedToFinishTheSale == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ConstraintLayout, which happens
      // only after all four child lookups have passed.
      return new DialogQrcodeCancellationBinding((ConstraintLayout) rootView, buttonCancelQrCode,
          buttonWaitQrCode, textviewCancellationTitle, textviewWaitUntilItIsPayedToFinishTheSale);
    }
    // getResourceName turns the integer id into its package:id/entry name, for example ending in
    // id/button_cancel_qr_code.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
