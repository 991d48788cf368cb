/*
 * Binds the dialog_plugpag_sms layout, rooted in a LinearLayout, to typed fields for a send
 * button, two EditText inputs and a TextView. Callers either inflate the layout through this class
 * or pass an already inflated root to bind. Both routes end in bind, which must find every view or
 * throw. Reading what the user typed is left to the code that holds the returned instance.
 */
package br.com.obnelia.pagseguro.plugpag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.obnelia.pagseguro.plugpag.R;

public final class DialogPlugpagSmsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as AppCompatButton, so bind assigns its lookup result to that type; a plain Button at
   * this id would fail with ClassCastException.
   */
  @NonNull
  public final AppCompatButton btnPlugpagSmsSendReceipt;

  @NonNull
  public final EditText edittextPlugpagSmsDdd;

  @NonNull
  public final EditText edittextPlugpagSmsNumber;

  @NonNull
  public final TextView textviewPlugpagSmsCod;

  private DialogPlugpagSmsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnPlugpagSmsSendReceipt, @NonNull EditText edittextPlugpagSmsDdd,
      @NonNull EditText edittextPlugpagSmsNumber, @NonNull TextView textviewPlugpagSmsCod) {
    this.rootView = rootView;
    this.btnPlugpagSmsSendReceipt = btnPlugpagSmsSendReceipt;
    this.edittextPlugpagSmsDdd = edittextPlugpagSmsDdd;
    this.edittextPlugpagSmsNumber = edittextPlugpagSmsNumber;
    this.textviewPlugpagSmsCod = textviewPlugpagSmsCod;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPlugpagSmsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPlugpagSmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; attaching is done by the addView below, so bind always
    // receives the LinearLayout root.
    View root = inflater.inflate(R.layout.dialog_plugpag_sms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPlugpagSmsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the same order as the fields are declared and stop at the first missing one,
    // so a layout lacking both edit texts reports only edittext_plugpag_sms_ddd.
    missingId: {
      id = R.id.btn_plugpag_sms_send_receipt;
      AppCompatButton btnPlugpagSmsSendReceipt = ViewBindings.findChildViewById(rootView, id);
      if (btnPlugpagSmsSendReceipt == null) {
        break missingId;
      }

      id = R.id.edittext_plugpag_sms_ddd;
      EditText edittextPlugpagSmsDdd = ViewBindings.findChildViewById(rootView, id);
      if (edittextPlugpagSmsDdd == null) {
        break missingId;
      }

      id = R.id.edittext_plugpag_sms_number;
      EditText edittextPlugpagSmsNumber = ViewBindings.findChildViewById(rootView, id);
      if (edittextPlugpagSmsNumber == null) {
        break missingId;
      }

      id = R.id.textview_plugpag_sms_cod;
      TextView textviewPlugpagSmsCod = ViewBindings.findChildViewById(rootView, id);
      if (textviewPlugpagSmsCod == null) {
        break missingId;
      }

      // The cast is unchecked at compile time; a root other than a LinearLayout throws
      // ClassCastException.
      return new DialogPlugpagSmsBinding((LinearLayout) rootView, btnPlugpagSmsSendReceipt,
          edittextPlugpagSmsDdd, edittextPlugpagSmsNumber, textviewPlugpagSmsCod);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
