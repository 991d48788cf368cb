/*
 * Wraps the activity_qrcode_old layout so callers reach its views through typed final fields
 * instead of repeated lookups. Either inflate overload builds the view tree and hands it to bind,
 * which resolves the nine required children in a fixed order and then constructs the holder. bind
 * can also be called directly on a view that was inflated elsewhere. Every field is assigned once
 * in the private constructor, so a returned instance always has all views present, and a missing
 * view surfaces as an exception from bind rather than as a null field later.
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
import br.com.obnelia.pagseguro.plugpag.qrcode.utils.QRCodeView;

import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Instances exist only through bind, since the constructor is private; the root is kept private
 * and exposed through getRoot.
 */
public final class ActivityQrcodeOldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonPagbankManual;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final CircularProgressIndicator progressQrCode;

  /**
   * The qrCodeView type comes from the plugpag qrcode.utils package, not the commonui one used by
   * CommonQrCodeLayoutBinding.
   */
  @NonNull
  public final QRCodeView qrCodeView;

  @NonNull
  public final TextView textviewInfo;

  @NonNull
  public final TextView textviewSubtitle;

  @NonNull
  public final TextView textviewValue;

  @NonNull
  public final TextView textviewWaitUntilItIsPayed;

  private ActivityQrcodeOldBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonPagbankManual, @NonNull ConstraintLayout constraintLayout,
      @NonNull CircularProgressIndicator progressQrCode, @NonNull QRCodeView qrCodeView,
      @NonNull TextView textviewInfo, @NonNull TextView textviewSubtitle,
      @NonNull TextView textviewValue, @NonNull TextView textviewWaitUntilItIsPayed) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonPagbankManual = buttonPagbankManual;
    this.constraintLayout = constraintLayout;
    this.progressQrCode = progressQrCode;
    this.qrCodeView = qrCodeView;
    this.textviewInfo = textviewInfo;
    this.textviewSubtitle = textviewSubtitle;
    this.textviewValue = textviewValue;
    this.textviewWaitUntilItIsPayed = textviewWaitUntilItIsPayed;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrcodeOldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrcodeOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout parameters can be resolved against it, but
    // attachment is always false here. Attaching, when asked, is done by the explicit addView
    // below, so bind receives the layout's own root either way.
    View root = inflater.inflate(R.layout.activity_qrcode_old, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQrcodeOldBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id in id, so breaking out of this labeled block leaves id
    // holding the first view that was not found; later views are not checked.
    missingId: {
      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_pagbank_manual;
      Button buttonPagbankManual = ViewBindings.findChildViewById(rootView, id);
      if (buttonPagbankManual == null) {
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

      id = R.id.qrCodeView;
      QRCodeView qrCodeView = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeView == null) {
        break missingId;
      }

      id = R.id.textview_info;
      TextView textviewInfo = ViewBindings.findChildViewById(rootView, id);
      if (textviewInfo == null) {
        break missingId;
      }

      id = R.id.textview_subtitle;
      TextView textviewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewSubtitle == null) {
        break missingId;
      }

      id = R.id.textview_value;
      TextView textviewValue = ViewBindings.findChildViewById(rootView, id);
      if (textviewValue == null) {
        break missingId;
      }

      id = R.id.textview_wait_until_it_is_payed;
      TextView textviewWaitUntilItIsPayed = ViewBindings.findChildViewById(rootView, id);
      if (textviewWaitUntilItIsPayed == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; a root view of another type
      // throws ClassCastException here.
      return new ActivityQrcodeOldBinding((ConstraintLayout) rootView, buttonCancel,
          buttonPagbankManual, constraintLayout, progressQrCode, qrCodeView, textviewInfo,
          textviewSubtitle, textviewValue, textviewWaitUntilItIsPayed);
    }
    // Worked case: if button_cancel is found but button_pagbank_manual is not, id is
    // R.id.button_pagbank_manual and the message ends with its full resource name in
    // package:type/entry form, such as <package>:id/button_pagbank_manual.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
