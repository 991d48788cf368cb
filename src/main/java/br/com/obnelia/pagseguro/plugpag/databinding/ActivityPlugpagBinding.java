/*
 * Wraps the activity_plugpag layout in a typed view holder: inflate creates a
 * RelativeLayout-rooted tree and passes it to bind, which requires the main container child and
 * throws with its resource name when it is absent. A binding holds only the root and that
 * FrameLayout.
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

public final class ActivityPlugpagBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout plupagActivityMainContainer;

  /**
   * Private: only bind builds instances, after confirming the container exists.
   */
  private ActivityPlugpagBinding(@NonNull RelativeLayout rootView,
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
  public static ActivityPlugpagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlugpagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the root keeps the parent's layout params; if attachToParent
    // is true, parent must be non-null, because addView below is called on it directly.
    View root = inflater.inflate(R.layout.activity_plugpag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlugpagBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.plupag_activity_main_container;
      FrameLayout plupagActivityMainContainer = ViewBindings.findChildViewById(rootView, id);
      if (plupagActivityMainContainer == null) {
        break missingId;
      }

      // The cast needs a RelativeLayout root; a different root type throws ClassCastException
      // rather than the missing-view error.
      return new ActivityPlugpagBinding((RelativeLayout) rootView, plupagActivityMainContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
