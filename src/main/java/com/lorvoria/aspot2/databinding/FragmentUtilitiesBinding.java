/*
 * Binds three buttons and one text view from the fragment_utilities layout to final fields.
 * Creation always goes through bind, which looks up each id in turn and either builds the binding
 * or throws, naming the first absent id.
 */
package com.lorvoria.aspot2.databinding;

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

import com.lorvoria.aspot2.R;

public final class FragmentUtilitiesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button appinfo;

  @NonNull
  public final Button cleardata;

  /**
   * Bound as a plain TextView, so only TextView methods are available through this field, whatever
   * subclass the layout declares at that id.
   */
  @NonNull
  public final TextView editTextTextMultiLine;

  @NonNull
  public final Button utbtTaille;

  private FragmentUtilitiesBinding(@NonNull ConstraintLayout rootView, @NonNull Button appinfo,
      @NonNull Button cleardata, @NonNull TextView editTextTextMultiLine,
      @NonNull Button utbtTaille) {
    this.rootView = rootView;
    this.appinfo = appinfo;
    this.cleardata = cleardata;
    this.editTextTextMultiLine = editTextTextMultiLine;
    this.utbtTaille = utbtTaille;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUtilitiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUtilitiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only supplies layout params here; adding the root to parent happens in the
    // next lines.
    View root = inflater.inflate(R.layout.fragment_utilities, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUtilitiesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Four lookups run in field order. If appinfo exists but cleardata does not, id is
    // R.id.cleardata when the break leaves the block, and the last two ids are never checked.
    missingId: {
      id = R.id.appinfo;
      Button appinfo = ViewBindings.findChildViewById(rootView, id);
      if (appinfo == null) {
        break missingId;
      }

      id = R.id.cleardata;
      Button cleardata = ViewBindings.findChildViewById(rootView, id);
      if (cleardata == null) {
        break missingId;
      }

      id = R.id.editTextTextMultiLine;
      TextView editTextTextMultiLine = ViewBindings.findChildViewById(rootView, id);
      if (editTextTextMultiLine == null) {
        break missingId;
      }

      id = R.id.utbtTaille;
      Button utbtTaille = ViewBindings.findChildViewById(rootView, id);
      if (utbtTaille == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root of fragment_utilities is not a
      // ConstraintLayout.
      return new FragmentUtilitiesBinding((ConstraintLayout) rootView, appinfo, cleardata,
          editTextTextMultiLine, utbtTaille);
    }
    // getResourceName converts the failing id to its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
