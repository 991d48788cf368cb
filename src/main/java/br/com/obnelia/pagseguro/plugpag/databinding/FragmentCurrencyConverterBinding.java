/*
 * Binds fragment_currency_converter, a FrameLayout-rooted layout, to typed fields for three
 * buttons, a LinearLayout and five text views. inflate produces the tree and delegates to bind,
 * which resolves all nine ids in a fixed order before calling the private constructor. A
 * successful bind therefore guarantees that every field is non-null, while any absent view makes
 * bind throw so that no instance is returned. The fields are public and final, so callers can
 * change what the views show but can never swap a view.
 */
package br.com.obnelia.pagseguro.plugpag.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.obnelia.pagseguro.plugpag.R;

public final class FragmentCurrencyConverterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnForeignCurrency;

  @NonNull
  public final Button btnOriginCurrency;

  @NonNull
  public final Button btnTraslate;

  /**
   * llMarkup is a LinearLayout container, while tvMarkup and tvMarkupValue are separate TextView
   * fields. bind looks up all three from the root independently, so the text views need not be
   * children of llMarkup.
   */
  @NonNull
  public final LinearLayout llMarkup;

  @NonNull
  public final TextView tvExchangeRate;

  @NonNull
  public final TextView tvMarkup;

  @NonNull
  public final TextView tvMarkupValue;

  @NonNull
  public final TextView tvSelectCurrency;

  @NonNull
  public final TextView tvStatusTitle;

  private FragmentCurrencyConverterBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnForeignCurrency, @NonNull Button btnOriginCurrency,
      @NonNull Button btnTraslate, @NonNull LinearLayout llMarkup,
      @NonNull TextView tvExchangeRate, @NonNull TextView tvMarkup, @NonNull TextView tvMarkupValue,
      @NonNull TextView tvSelectCurrency, @NonNull TextView tvStatusTitle) {
    this.rootView = rootView;
    this.btnForeignCurrency = btnForeignCurrency;
    this.btnOriginCurrency = btnOriginCurrency;
    this.btnTraslate = btnTraslate;
    this.llMarkup = llMarkup;
    this.tvExchangeRate = tvExchangeRate;
    this.tvMarkup = tvMarkup;
    this.tvMarkupValue = tvMarkupValue;
    this.tvSelectCurrency = tvSelectCurrency;
    this.tvStatusTitle = tvStatusTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCurrencyConverterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCurrencyConverterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachment forced to false lets the inflater build the root's layout
    // parameters from the parent, while the branch below decides whether to attach.
    View root = inflater.inflate(R.layout.fragment_currency_converter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCurrencyConverterBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before every lookup, so whichever check breaks out leaves the matching id
    // for the error path.
    missingId: {
      id = R.id.btn_foreign_currency;
      Button btnForeignCurrency = ViewBindings.findChildViewById(rootView, id);
      if (btnForeignCurrency == null) {
        break missingId;
      }

      id = R.id.btn_origin_currency;
      Button btnOriginCurrency = ViewBindings.findChildViewById(rootView, id);
      if (btnOriginCurrency == null) {
        break missingId;
      }

      // The field name mirrors the id btn_traslate, so a change to that layout id must be matched
      // here.
      id = R.id.btn_traslate;
      Button btnTraslate = ViewBindings.findChildViewById(rootView, id);
      if (btnTraslate == null) {
        break missingId;
      }

      id = R.id.ll_markup;
      LinearLayout llMarkup = ViewBindings.findChildViewById(rootView, id);
      if (llMarkup == null) {
        break missingId;
      }

      id = R.id.tv_exchange_rate;
      TextView tvExchangeRate = ViewBindings.findChildViewById(rootView, id);
      if (tvExchangeRate == null) {
        break missingId;
      }

      id = R.id.tv_markup;
      TextView tvMarkup = ViewBindings.findChildViewById(rootView, id);
      if (tvMarkup == null) {
        break missingId;
      }

      id = R.id.tv_markup_value;
      TextView tvMarkupValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMarkupValue == null) {
        break missingId;
      }

      id = R.id.tv_select_currency;
      TextView tvSelectCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectCurrency == null) {
        break missingId;
      }

      id = R.id.tv_status_title;
      TextView tvStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusTitle == null) {
        break missingId;
      }

      // If the root is not a FrameLayout, this cast throws ClassCastException even though every
      // child was found.
      return new FragmentCurrencyConverterBinding((FrameLayout) rootView, btnForeignCurrency,
          btnOriginCurrency, btnTraslate, llMarkup, tvExchangeRate, tvMarkup, tvMarkupValue,
          tvSelectCurrency, tvStatusTitle);
    }
    // If tv_status_title alone is missing, the eight earlier lookups succeed, id ends as
    // R.id.tv_status_title, and the thrown message reads "Missing required view with ID: "
    // followed by <package>:id/tv_status_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
