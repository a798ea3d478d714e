/*
 * Binds the views of the fragment_fly layout to typed final fields, so callers reach each widget
 * without repeated lookups. Either inflate overload builds the view tree and hands its root to
 * bind. bind looks up every required child by id in a fixed order and builds the binding only when
 * all are found; otherwise it throws, naming the first absent id. The root must be a
 * RelativeLayout, and bind is the only way to get an instance because the constructor is private.
 * The fields never change after construction, so one binding stays tied to the one view tree it
 * was built from.
 */
package com.lorvoria.aspot2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvoria.aspot2.R;

/**
 * Classe de binding pour le layout fragment_fly
 */
public final class FragmentFlyBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot with its concrete RelativeLayout type, which bind
   * enforces by casting the root view.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Like every public view field here, the seven CardView fields are final and set only in the
   * constructor, so callers can read them without null checks once a binding exists.
   */
  @NonNull
  public final CardView cv11;

  @NonNull
  public final CardView cv21g;

  @NonNull
  public final CardView cv22;

  @NonNull
  public final CardView cv31g;

  @NonNull
  public final CardView cv32;

  @NonNull
  public final CardView cv41;

  @NonNull
  public final CardView cv42;

  /**
   * Three Buttons are bound: homeStart here, and moins and plus below. No click handlers are set
   * in this class, so callers attach them through these fields.
   */
  @NonNull
  public final Button homeStart;

  /**
   * Eight ImageView fields follow, each bound to the layout id of the same name.
   */
  @NonNull
  public final ImageView img1d;

  @NonNull
  public final ImageView img1g;

  @NonNull
  public final ImageView img21g;

  @NonNull
  public final ImageView img22d;

  @NonNull
  public final ImageView img31g;

  @NonNull
  public final ImageView img32d;

  @NonNull
  public final ImageView img41d;

  @NonNull
  public final ImageView img42d;

  @NonNull
  public final Button moins;

  @NonNull
  public final Button plus;

  /**
   * Twenty-four TextView fields come in eight groups. Each group shares a two-digit number and
   * holds a b, an m and a t view, looked up by ids with identical names.
   */
  @NonNull
  public final TextView tv11b;

  @NonNull
  public final TextView tv11m;

  @NonNull
  public final TextView tv11t;

  @NonNull
  public final TextView tv12b;

  @NonNull
  public final TextView tv12m;

  @NonNull
  public final TextView tv12t;

  @NonNull
  public final TextView tv21b;

  @NonNull
  public final TextView tv21m;

  @NonNull
  public final TextView tv21t;

  @NonNull
  public final TextView tv22b;

  @NonNull
  public final TextView tv22m;

  @NonNull
  public final TextView tv22t;

  @NonNull
  public final TextView tv31b;

  @NonNull
  public final TextView tv31m;

  @NonNull
  public final TextView tv31t;

  @NonNull
  public final TextView tv32b;

  @NonNull
  public final TextView tv32m;

  @NonNull
  public final TextView tv32t;

  @NonNull
  public final TextView tv41b;

  @NonNull
  public final TextView tv41m;

  @NonNull
  public final TextView tv41t;

  @NonNull
  public final TextView tv42b;

  @NonNull
  public final TextView tv42m;

  @NonNull
  public final TextView tv42t;

  /**
   * Private so that only bind can create a binding, and only after each lookup has returned a
   * non-null view. Many parameters share a type, so swapping two TextView arguments here or in the
   * call inside bind would still compile but wire the wrong widget to a field; the order must
   * match on both sides.
   */
  private FragmentFlyBinding(@NonNull RelativeLayout rootView, @NonNull CardView cv11,
      @NonNull CardView cv21g, @NonNull CardView cv22, @NonNull CardView cv31g,
      @NonNull CardView cv32, @NonNull CardView cv41, @NonNull CardView cv42,
      @NonNull Button homeStart, @NonNull ImageView img1d, @NonNull ImageView img1g,
      @NonNull ImageView img21g, @NonNull ImageView img22d, @NonNull ImageView img31g,
      @NonNull ImageView img32d, @NonNull ImageView img41d, @NonNull ImageView img42d,
      @NonNull Button moins, @NonNull Button plus, @NonNull TextView tv11b, @NonNull TextView tv11m,
      @NonNull TextView tv11t, @NonNull TextView tv12b, @NonNull TextView tv12m,
      @NonNull TextView tv12t, @NonNull TextView tv21b, @NonNull TextView tv21m,
      @NonNull TextView tv21t, @NonNull TextView tv22b, @NonNull TextView tv22m,
      @NonNull TextView tv22t, @NonNull TextView tv31b, @NonNull TextView tv31m,
      @NonNull TextView tv31t, @NonNull TextView tv32b, @NonNull TextView tv32m,
      @NonNull TextView tv32t, @NonNull TextView tv41b, @NonNull TextView tv41m,
      @NonNull TextView tv41t, @NonNull TextView tv42b, @NonNull TextView tv42m,
      @NonNull TextView tv42t) {
    this.rootView = rootView;
    this.cv11 = cv11;
    this.cv21g = cv21g;
    this.cv22 = cv22;
    this.cv31g = cv31g;
    this.cv32 = cv32;
    this.cv41 = cv41;
    this.cv42 = cv42;
    this.homeStart = homeStart;
    this.img1d = img1d;
    this.img1g = img1g;
    this.img21g = img21g;
    this.img22d = img22d;
    this.img31g = img31g;
    this.img32d = img32d;
    this.img41d = img41d;
    this.img42d = img42d;
    this.moins = moins;
    this.plus = plus;
    this.tv11b = tv11b;
    this.tv11m = tv11m;
    this.tv11t = tv11t;
    this.tv12b = tv12b;
    this.tv12m = tv12m;
    this.tv12t = tv12t;
    this.tv21b = tv21b;
    this.tv21m = tv21m;
    this.tv21t = tv21t;
    this.tv22b = tv22b;
    this.tv22m = tv22m;
    this.tv22t = tv22t;
    this.tv31b = tv31b;
    this.tv31m = tv31m;
    this.tv31t = tv31t;
    this.tv32b = tv32b;
    this.tv32m = tv32m;
    this.tv32t = tv32t;
    this.tv41b = tv41b;
    this.tv41m = tv41m;
    this.tv41t = tv41t;
    this.tv42b = tv42b;
    this.tv42m = tv42m;
    this.tv42t = tv42t;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same root on every call: the view passed to bind, which with either inflate
    // overload is the freshly inflated layout root.
    return rootView;
  }

  @NonNull
  public static FragmentFlyBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the inflated root gets no layout parameters
    // from a container, and the caller must add it to one if needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout parameters for
    // the root from it without adding the root yet; attaching is left to the step below.
    View root = inflater.inflate(R.layout.fragment_fly, parent, false);
    // When attachToParent is true the parent must not be null, since addView is called on it
    // directly; with false the parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // Because inflating and binding are separate steps, bind can also wrap a view tree inflated
    // elsewhere, as long as it contains every required id.
    return bind(root);
  }

  @NonNull
  public static FragmentFlyBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error message.
    int id;
    // The only way to reach the throw below is a break out of this block; otherwise the block
    // returns a complete binding.
    missingId: {
      // Lookups run in this order and stop at the first miss, so when several views are absent
      // only the earliest is reported. With cv21g and tv42t both gone, id still equals R.id.cv21g
      // when the block is left, and tv42t is never checked.
      id = R.id.cv11;
      // findChildViewById searches the descendants of rootView for the id. Assigning the result to
      // a CardView variable assumes the view with that id is a CardView; a view of another type
      // fails the cast rather than reporting a missing id.
      CardView cv11 = ViewBindings.findChildViewById(rootView, id);
      if (cv11 == null) {
        break missingId;
      }

      id = R.id.cv21g;
      CardView cv21g = ViewBindings.findChildViewById(rootView, id);
      if (cv21g == null) {
        break missingId;
      }

      id = R.id.cv22;
      CardView cv22 = ViewBindings.findChildViewById(rootView, id);
      if (cv22 == null) {
        break missingId;
      }

      id = R.id.cv31g;
      CardView cv31g = ViewBindings.findChildViewById(rootView, id);
      if (cv31g == null) {
        break missingId;
      }

      id = R.id.cv32;
      CardView cv32 = ViewBindings.findChildViewById(rootView, id);
      if (cv32 == null) {
        break missingId;
      }

      id = R.id.cv41;
      CardView cv41 = ViewBindings.findChildViewById(rootView, id);
      if (cv41 == null) {
        break missingId;
      }

      id = R.id.cv42;
      CardView cv42 = ViewBindings.findChildViewById(rootView, id);
      if (cv42 == null) {
        break missingId;
      }

      id = R.id.homeStart;
      Button homeStart = ViewBindings.findChildViewById(rootView, id);
      if (homeStart == null) {
        break missingId;
      }

      id = R.id.img1d;
      ImageView img1d = ViewBindings.findChildViewById(rootView, id);
      if (img1d == null) {
        break missingId;
      }

      id = R.id.img1g;
      ImageView img1g = ViewBindings.findChildViewById(rootView, id);
      if (img1g == null) {
        break missingId;
      }

      id = R.id.img21g;
      ImageView img21g = ViewBindings.findChildViewById(rootView, id);
      if (img21g == null) {
        break missingId;
      }

      id = R.id.img22d;
      ImageView img22d = ViewBindings.findChildViewById(rootView, id);
      if (img22d == null) {
        break missingId;
      }

      id = R.id.img31g;
      ImageView img31g = ViewBindings.findChildViewById(rootView, id);
      if (img31g == null) {
        break missingId;
      }

      id = R.id.img32d;
      ImageView img32d = ViewBindings.findChildViewById(rootView, id);
      if (img32d == null) {
        break missingId;
      }

      id = R.id.img41d;
      ImageView img41d = ViewBindings.findChildViewById(rootView, id);
      if (img41d == null) {
        break missingId;
      }

      id = R.id.img42d;
      ImageView img42d = ViewBindings.findChildViewById(rootView, id);
      if (img42d == null) {
        break missingId;
      }

      // moins and plus are checked just before the TextViews, so a layout missing both a button
      // and a text view reports the button.
      id = R.id.moins;
      Button moins = ViewBindings.findChildViewById(rootView, id);
      if (moins == null) {
        break missingId;
      }

      id = R.id.plus;
      Button plus = ViewBindings.findChildViewById(rootView, id);
      if (plus == null) {
        break missingId;
      }

      // The TextViews are checked group by group, b before m before t within each number, which
      // decides which id appears in the error when more than one is missing.
      id = R.id.tv11b;
      TextView tv11b = ViewBindings.findChildViewById(rootView, id);
      if (tv11b == null) {
        break missingId;
      }

      id = R.id.tv11m;
      TextView tv11m = ViewBindings.findChildViewById(rootView, id);
      if (tv11m == null) {
        break missingId;
      }

      id = R.id.tv11t;
      TextView tv11t = ViewBindings.findChildViewById(rootView, id);
      if (tv11t == null) {
        break missingId;
      }

      id = R.id.tv12b;
      TextView tv12b = ViewBindings.findChildViewById(rootView, id);
      if (tv12b == null) {
        break missingId;
      }

      id = R.id.tv12m;
      TextView tv12m = ViewBindings.findChildViewById(rootView, id);
      if (tv12m == null) {
        break missingId;
      }

      id = R.id.tv12t;
      TextView tv12t = ViewBindings.findChildViewById(rootView, id);
      if (tv12t == null) {
        break missingId;
      }

      id = R.id.tv21b;
      TextView tv21b = ViewBindings.findChildViewById(rootView, id);
      if (tv21b == null) {
        break missingId;
      }

      id = R.id.tv21m;
      TextView tv21m = ViewBindings.findChildViewById(rootView, id);
      if (tv21m == null) {
        break missingId;
      }

      id = R.id.tv21t;
      TextView tv21t = ViewBindings.findChildViewById(rootView, id);
      if (tv21t == null) {
        break missingId;
      }

      id = R.id.tv22b;
      TextView tv22b = ViewBindings.findChildViewById(rootView, id);
      if (tv22b == null) {
        break missingId;
      }

      id = R.id.tv22m;
      TextView tv22m = ViewBindings.findChildViewById(rootView, id);
      if (tv22m == null) {
        break missingId;
      }

      id = R.id.tv22t;
      TextView tv22t = ViewBindings.findChildViewById(rootView, id);
      if (tv22t == null) {
        break missingId;
      }

      id = R.id.tv31b;
      TextView tv31b = ViewBindings.findChildViewById(rootView, id);
      if (tv31b == null) {
        break missingId;
      }

      id = R.id.tv31m;
      TextView tv31m = ViewBindings.findChildViewById(rootView, id);
      if (tv31m == null) {
        break missingId;
      }

      id = R.id.tv31t;
      TextView tv31t = ViewBindings.findChildViewById(rootView, id);
      if (tv31t == null) {
        break missingId;
      }

      id = R.id.tv32b;
      TextView tv32b = ViewBindings.findChildViewById(rootView, id);
      if (tv32b == null) {
        break missingId;
      }

      id = R.id.tv32m;
      TextView tv32m = ViewBindings.findChildViewById(rootView, id);
      if (tv32m == null) {
        break missingId;
      }

      id = R.id.tv32t;
      TextView tv32t = ViewBindings.findChildViewById(rootView, id);
      if (tv32t == null) {
        break missingId;
      }

      id = R.id.tv41b;
      TextView tv41b = ViewBindings.findChildViewById(rootView, id);
      if (tv41b == null) {
        break missingId;
      }

      id = R.id.tv41m;
      TextView tv41m = ViewBindings.findChildViewById(rootView, id);
      if (tv41m == null) {
        break missingId;
      }

      id = R.id.tv41t;
      TextView tv41t = ViewBindings.findChildViewById(rootView, id);
      if (tv41t == null) {
        break missingId;
      }

      id = R.id.tv42b;
      TextView tv42b = ViewBindings.findChildViewById(rootView, id);
      if (tv42b == null) {
        break missingId;
      }

      id = R.id.tv42m;
      TextView tv42m = ViewBindings.findChildViewById(rootView, id);
      if (tv42m == null) {
        break missingId;
      }

      // tv42t is the last lookup, so reaching the return below means all 42 child views were
      // found.
      id = R.id.tv42t;
      TextView tv42t = ViewBindings.findChildViewById(rootView, id);
      if (tv42t == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after every child is found, so a root of another
      // type passes all the id checks and then throws ClassCastException here instead of the
      // missing-view error.
      return new FragmentFlyBinding((RelativeLayout) rootView, cv11, cv21g, cv22, cv31g, cv32, cv41,
          cv42, homeStart, img1d, img1g, img21g, img22d, img31g, img32d, img41d, img42d, moins,
          plus, tv11b, tv11m, tv11t, tv12b, tv12m, tv12t, tv21b, tv21m, tv21t, tv22b, tv22m, tv22t,
          tv31b, tv31m, tv31t, tv32b, tv32m, tv32t, tv41b, tv41m, tv41t, tv42b, tv42m, tv42t);
    }
    // getResourceName returns the "package:type/entry" form, so a missing tv42t reads "Missing
    // required view with ID: com.lorvoria.aspot2:id/tv42t".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is raised as a NullPointerException carrying the resource name rather than the
    // raw integer id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
