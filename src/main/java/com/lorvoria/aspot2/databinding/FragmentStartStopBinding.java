/*
 * Gives typed access to six views of the fragment_start_stop layout: five buttons and one
 * EditText. Both inflate overloads inflate the layout and pass its root to bind, which finds each
 * id and builds the binding, or throws if any id is absent.
 */
package com.lorvoria.aspot2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvoria.aspot2.R;

public final class FragmentStartStopBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonStart2;

  @NonNull
  public final Button buttonstop2;

  @NonNull
  public final EditText status;

  @NonNull
  public final Button v1;

  @NonNull
  public final Button v2;

  @NonNull
  public final Button v3;

  private FragmentStartStopBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonStart2, @NonNull Button buttonstop2, @NonNull EditText status,
      @NonNull Button v1, @NonNull Button v2, @NonNull Button v3) {
    this.rootView = rootView;
    this.buttonStart2 = buttonStart2;
    this.buttonstop2 = buttonstop2;
    this.status = status;
    this.v1 = v1;
    this.v2 = v2;
    this.v3 = v3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStartStopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStartStopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the call returns the layout's own root. When
    // attachToParent is true the root is added to parent afterwards, and parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_start_stop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStartStopBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order below and stop at the first null. If status is missing, id still
    // holds R.id.status at the break, so v1 to v3 are never searched and the message names status.
    missingId: {
      id = R.id.button_start2;
      Button buttonStart2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonStart2 == null) {
        break missingId;
      }

      id = R.id.buttonstop2;
      Button buttonstop2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonstop2 == null) {
        break missingId;
      }

      id = R.id.status;
      EditText status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.v1;
      Button v1 = ViewBindings.findChildViewById(rootView, id);
      if (v1 == null) {
        break missingId;
      }

      id = R.id.v2;
      Button v2 = ViewBindings.findChildViewById(rootView, id);
      if (v2 == null) {
        break missingId;
      }

      id = R.id.v3;
      Button v3 = ViewBindings.findChildViewById(rootView, id);
      if (v3 == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the root must be a ConstraintLayout or this
      // cast throws ClassCastException.
      return new FragmentStartStopBinding((ConstraintLayout) rootView, buttonStart2, buttonstop2,
          status, v1, v2, v3);
    }
    // id here is the last value assigned before the break, turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
