/*
 * Binds the fragment_club layout to typed fields for its root and three buttons. inflate builds
 * the view tree from the layout and passes it to bind. bind looks up each button by id and returns
 * a binding only when all three are found. If any is absent, it throws with the name of the first
 * missing id.
 */
package com.lorvoria.aspot2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvoria.aspot2.R;

/**
 * Binding for fragment_club. Only the three buttons are bound; ClubFragment looks up heures,
 * resultat, lstv and webv itself.
 */
public final class FragmentClubBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button clubmap1;

  @NonNull
  public final Button clubmap4;

  @NonNull
  public final Button clubmap5;

  private FragmentClubBinding(@NonNull ConstraintLayout rootView, @NonNull Button clubmap1,
      @NonNull Button clubmap4, @NonNull Button clubmap5) {
    this.rootView = rootView;
    this.clubmap1 = clubmap1;
    this.clubmap4 = clubmap4;
    this.clubmap5 = clubmap5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself. When attachToParent is true the root is added
    // by hand below, so parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_club, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClubBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path. At that point id
    // still holds the id that failed, so the message names that view.
    missingId: {
      id = R.id.clubmap1;
      Button clubmap1 = ViewBindings.findChildViewById(rootView, id);
      if (clubmap1 == null) {
        break missingId;
      }

      id = R.id.clubmap4;
      Button clubmap4 = ViewBindings.findChildViewById(rootView, id);
      if (clubmap4 == null) {
        break missingId;
      }

      id = R.id.clubmap5;
      Button clubmap5 = ViewBindings.findChildViewById(rootView, id);
      if (clubmap5 == null) {
        break missingId;
      }

      // The root is cast without a check, so binding a view whose root is not a ConstraintLayout
      // throws ClassCastException.
      return new FragmentClubBinding((ConstraintLayout) rootView, clubmap1, clubmap4, clubmap5);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
