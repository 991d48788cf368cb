/*
 * Wraps the activity_transparent layout, whose RelativeLayout root holds one required FrameLayout
 * child exposed as plupagActivityMainContainer. inflate builds the tree and passes it to bind,
 * which looks up that single child and either returns the holder or throws an exception naming the
 * missing id.
 */
package br.com.obnelia.pagseguro.plugpag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.obnelia.pagseguro.plugpag.R;

public final class ActivityTransparentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout plupagActivityMainContainer;

  private ActivityTransparentBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout plupagActivityMainContainer) {
    this.rootView = rootView;
    this.plupagActivityMainContainer = plupagActivityMainContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTransparentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTransparentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by the addView call rather than by the inflater, so the view
    // given to bind is always the layout root itself.
    View root = inflater.inflate(R.layout.activity_transparent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransparentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.plupag_activity_main_container;
      FrameLayout plupagActivityMainContainer = ViewBindings.findChildViewById(rootView, id);
      if (plupagActivityMainContainer == null) {
        break missingId;
      }

      // Casting to RelativeLayout fails with ClassCastException if bind is handed a root view of
      // another type.
      return new ActivityTransparentBinding((RelativeLayout) rootView, plupagActivityMainContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
