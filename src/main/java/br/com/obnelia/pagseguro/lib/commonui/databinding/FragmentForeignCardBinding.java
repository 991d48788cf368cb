/*
 * Binds the views of the foreign-card layout to typed fields. inflate builds the layout and passes
 * it to bind, which looks up each required child by id. bind fails with a NullPointerException
 * naming the first id it cannot find. The layout root must be a LinearLayout, because bind casts
 * it.
 */
package br.com.obnelia.pagseguro.lib.commonui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.obnelia.pagseguro.plugpag.R;

/**
 * Holds the views of fragment_foreign_card, the first step of the DCC screen.
 */
public final class FragmentForeignCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final TextView tvForeignCardSubtitle;

  @NonNull
  public final TextView tvForeignCardTitle;

  @NonNull
  public final TextView tvStatusBar;

  /**
   * Private, so bind is the only way to build one and every field is non-null.
   */
  private FragmentForeignCardBinding(@NonNull LinearLayout rootView, @NonNull Button btnContinue,
      @NonNull TextView tvForeignCardSubtitle, @NonNull TextView tvForeignCardTitle,
      @NonNull TextView tvStatusBar) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.tvForeignCardSubtitle = tvForeignCardSubtitle;
    this.tvForeignCardTitle = tvForeignCardTitle;
    this.tvStatusBar = tvStatusBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForeignCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching and added by hand, so bind always gets the layout root itself;
    // inflating with attach true would return the parent instead.
    View root = inflater.inflate(R.layout.fragment_foreign_card, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForeignCardBinding bind(@NonNull View rootView) {
    int id;
    // The first view not found ends the lookups, and its id names the error below.
    missingId: {
      id = R.id.btn_continue;
      // The order of lookups decides which id the error names when several views are missing.
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.tv_foreign_card_subtitle;
      TextView tvForeignCardSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvForeignCardSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_foreign_card_title;
      TextView tvForeignCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvForeignCardTitle == null) {
        break missingId;
      }

      id = R.id.tv_status_bar;
      TextView tvStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentForeignCardBinding((LinearLayout) rootView, btnContinue,
          tvForeignCardSubtitle, tvForeignCardTitle, tvStatusBar);
    }
    // id still holds the last id tried, which is the missing one; e.g. without
    // tv_foreign_card_title the message ends in id/tv_foreign_card_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
