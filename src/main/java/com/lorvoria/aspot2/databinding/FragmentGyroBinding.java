/*
 * Binds seven child views of the fragment_gyro layout to final fields; the layout's root must be a
 * ConstraintLayout. Inflating hands the root to bind, which checks each id in order and throws on
 * the first absent one, the same flow as the fragment_fly binding.
 */
package com.lorvoria.aspot2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvoria.aspot2.R;

/**
 * Classe de binding pour le layout fragment_gyro
 */
public final class FragmentGyroBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout; bind casts the root only after all seven lookups
   * succeed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button bt1reset;

  @NonNull
  public final EditText editTextTextPersonName;

  @NonNull
  public final EditText edpitch;

  @NonNull
  public final EditText edroll;

  @NonNull
  public final ImageView myimg;

  @NonNull
  public final Button resetCompas;

  @NonNull
  public final Button startStopGyro;

  /**
   * Only bind calls this constructor. The three Button parameters share a type, as do the three
   * EditText parameters, so their order must match the call inside bind.
   */
  private FragmentGyroBinding(@NonNull ConstraintLayout rootView, @NonNull Button bt1reset,
      @NonNull EditText editTextTextPersonName, @NonNull EditText edpitch, @NonNull EditText edroll,
      @NonNull ImageView myimg, @NonNull Button resetCompas, @NonNull Button startStopGyro) {
    this.rootView = rootView;
    this.bt1reset = bt1reset;
    this.editTextTextPersonName = editTextTextPersonName;
    this.edpitch = edpitch;
    this.edroll = edroll;
    this.myimg = myimg;
    this.resetCompas = resetCompas;
    this.startStopGyro = startStopGyro;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGyroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGyroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters but the root is not attached here; passing
    // attachToParent as true needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.fragment_gyro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGyroBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.bt1reset;
      Button bt1reset = ViewBindings.findChildViewById(rootView, id);
      if (bt1reset == null) {
        break missingId;
      }

      id = R.id.editTextTextPersonName;
      EditText editTextTextPersonName = ViewBindings.findChildViewById(rootView, id);
      if (editTextTextPersonName == null) {
        break missingId;
      }

      id = R.id.edpitch;
      EditText edpitch = ViewBindings.findChildViewById(rootView, id);
      if (edpitch == null) {
        break missingId;
      }

      id = R.id.edroll;
      EditText edroll = ViewBindings.findChildViewById(rootView, id);
      if (edroll == null) {
        break missingId;
      }

      id = R.id.myimg;
      ImageView myimg = ViewBindings.findChildViewById(rootView, id);
      if (myimg == null) {
        break missingId;
      }

      // The layout id is reset_compas while the field is resetCompas, so a missing view here is
      // reported as com.lorvoria.aspot2:id/reset_compas, not by the field name.
      id = R.id.reset_compas;
      Button resetCompas = ViewBindings.findChildViewById(rootView, id);
      if (resetCompas == null) {
        break missingId;
      }

      // startStopGyro is checked last; a miss here means the six views before it were all found.
      id = R.id.startStopGyro;
      Button startStopGyro = ViewBindings.findChildViewById(rootView, id);
      if (startStopGyro == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException even though
      // every id was found.
      return new FragmentGyroBinding((ConstraintLayout) rootView, bt1reset, editTextTextPersonName,
          edpitch, edroll, myimg, resetCompas, startStopGyro);
    }
    // A missing edroll, for example, yields "Missing required view with ID:
    // com.lorvoria.aspot2:id/edroll".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
