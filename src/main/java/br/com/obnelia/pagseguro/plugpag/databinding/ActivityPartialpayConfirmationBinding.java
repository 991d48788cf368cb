/*
 * Binds the activity_partialpay_confirmation layout to typed fields: the cancel and confirm
 * buttons, two constraint containers, a divider view, and text views for the title, question, and
 * approved and remaining amounts. inflate builds the tree under a CoordinatorLayout root and
 * passes it to bind. bind checks eleven child ids in a fixed order and throws, naming the first
 * missing one, before any binding is built. The root is also kept as
 * clPartialpayConfirmationActivity.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.obnelia.pagseguro.plugpag.R;

public final class ActivityPartialpayConfirmationBinding implements ViewBinding {
  /**
   * Root of the bound layout, returned by getRoot; bind stores the same object in
   * clPartialpayConfirmationActivity.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonConfirmation;

  /**
   * Filled with the root view itself rather than by an id lookup, so it always equals rootView and
   * cannot be missing.
   */
  @NonNull
  public final CoordinatorLayout clPartialpayConfirmationActivity;

  @NonNull
  public final ConstraintLayout framePartialpayConfirmationLayout;

  @NonNull
  public final ConstraintLayout framePartialpayConfirmationLayoutCenter;

  /**
   * Declared as a plain View, so the line1 lookup accepts any view class the layout uses for it.
   */
  @NonNull
  public final View line1;

  @NonNull
  public final TextView textviewApproved;

  @NonNull
  public final TextView textviewQuestion;

  @NonNull
  public final TextView textviewRemaining;

  @NonNull
  public final TextView textviewTitle;

  @NonNull
  public final TextView textviewValueApproved;

  @NonNull
  public final TextView textviewValueRemaining;

  /**
   * Private: bind is the only caller and passes only views it found, so every field is non-null.
   */
  private ActivityPartialpayConfirmationBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button buttonCancel, @NonNull Button buttonConfirmation,
      @NonNull CoordinatorLayout clPartialpayConfirmationActivity,
      @NonNull ConstraintLayout framePartialpayConfirmationLayout,
      @NonNull ConstraintLayout framePartialpayConfirmationLayoutCenter, @NonNull View line1,
      @NonNull TextView textviewApproved, @NonNull TextView textviewQuestion,
      @NonNull TextView textviewRemaining, @NonNull TextView textviewTitle,
      @NonNull TextView textviewValueApproved, @NonNull TextView textviewValueRemaining) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonConfirmation = buttonConfirmation;
    this.clPartialpayConfirmationActivity = clPartialpayConfirmationActivity;
    this.framePartialpayConfirmationLayout = framePartialpayConfirmationLayout;
    this.framePartialpayConfirmationLayoutCenter = framePartialpayConfirmationLayoutCenter;
    this.line1 = line1;
    this.textviewApproved = textviewApproved;
    this.textviewQuestion = textviewQuestion;
    this.textviewRemaining = textviewRemaining;
    this.textviewTitle = textviewTitle;
    this.textviewValueApproved = textviewValueApproved;
    this.textviewValueRemaining = textviewValueRemaining;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPartialpayConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPartialpayConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the root still gets the parent's layout params; the optional
    // attach happens just below.
    View root = inflater.inflate(R.layout.activity_partialpay_confirmation, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it with no
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPartialpayConfirmationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any break jumps past the return to the throw, with id set to the last id tried, which is the
    // missing one. With several views absent, the earliest in this order, for example
    // button_cancel, is the one reported.
    missingId: {
      id = R.id.button_cancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_confirmation;
      Button buttonConfirmation = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirmation == null) {
        break missingId;
      }

      // The root itself is cast here, with no lookup; a root that is not a CoordinatorLayout
      // throws ClassCastException instead of the missing-view message.
      CoordinatorLayout clPartialpayConfirmationActivity = (CoordinatorLayout) rootView;

      id = R.id.frame_partialpay_confirmation_layout;
      ConstraintLayout framePartialpayConfirmationLayout = ViewBindings.findChildViewById(rootView, id);
      if (framePartialpayConfirmationLayout == null) {
        break missingId;
      }

      id = R.id.frame_partialpay_confirmation_layout_center;
      ConstraintLayout framePartialpayConfirmationLayoutCenter = ViewBindings.findChildViewById(rootView, id);
      if (framePartialpayConfirmationLayoutCenter == null) {
        break missingId;
      }

      id = R.id.line1;
      View line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.textview_approved;
      TextView textviewApproved = ViewBindings.findChildViewById(rootView, id);
      if (textviewApproved == null) {
        break missingId;
      }

      id = R.id.textview_question;
      TextView textviewQuestion = ViewBindings.findChildViewById(rootView, id);
      if (textviewQuestion == null) {
        break missingId;
      }

      id = R.id.textview_remaining;
      TextView textviewRemaining = ViewBindings.findChildViewById(rootView, id);
      if (textviewRemaining == null) {
        break missingId;
      }

      id = R.id.textview_title;
      TextView textviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textviewTitle == null) {
        break missingId;
      }

      id = R.id.textview_value_approved;
      TextView textviewValueApproved = ViewBindings.findChildViewById(rootView, id);
      if (textviewValueApproved == null) {
        break missingId;
      }

      id = R.id.textview_value_remaining;
      TextView textviewValueRemaining = ViewBindings.findChildViewById(rootView, id);
      if (textviewValueRemaining == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the root is cast again for rootView, so it
      // is the same object as clPartialpayConfirmationActivity.
      return new ActivityPartialpayConfirmationBinding((CoordinatorLayout) rootView, buttonCancel,
          buttonConfirmation, clPartialpayConfirmationActivity, framePartialpayConfirmationLayout,
          framePartialpayConfirmationLayoutCenter, line1, textviewApproved, textviewQuestion,
          textviewRemaining, textviewTitle, textviewValueApproved, textviewValueRemaining);
    }
    // The message carries the full resource name of the failed id, so the broken layout entry can
    // be found without decoding an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
