/*
 * Exposes the views of dialog_qrcode_cancellation, a ConstraintLayout holding two buttons and two
 * text views, as final typed fields. Construction goes through inflate, which creates the tree and
 * may attach it, and then through bind. bind looks up each view by id and builds the holder only
 * when all four are found. Which button does what is decided by the code that wires listeners onto
 * the returned instance.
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

import br.com.obnelia.pagseguro.plugpag.R;

/**
 * getRoot returns the exact view passed to bind, so listeners set through the fields act on the
 * same tree the caller displays.
 */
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
    // Equivalent to inflate(inflater, null, false): there is no parent and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQrcodeCancellationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_qrcode_cancellation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQrcodeCancellationBinding bind(@NonNull View rootView) {
    int id;
    // On the first null lookup, control leaves the block with id set to that view's id. For
    // example, if only button_wait_qr_code is absent, the first check passes and the exception
    // names button_wait_qr_code.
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

      return new DialogQrcodeCancellationBinding((ConstraintLayout) rootView, buttonCancelQrCode,
          buttonWaitQrCode, textviewCancellationTitle, textviewWaitUntilItIsPayedToFinishTheSale);
    }
    // Resolving the name needs the root's Resources, so the message carries the id's entry name
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
