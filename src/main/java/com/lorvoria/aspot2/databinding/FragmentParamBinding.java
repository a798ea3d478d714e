/*
 * Holds typed references to the views of the fragment_param layout, so callers can reach its
 * buttons, text fields, switches and seek bars without their own id lookups. An instance comes
 * only from bind. Both inflate overloads funnel into bind after inflating the layout. bind checks
 * every required id under the root and hands the found views to the private constructor in one
 * call. If any id is absent, bind throws instead of returning a partly filled binding, so every
 * public field is non-null once an instance exists.
 */
package com.lorvoria.aspot2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvoria.aspot2.R;

/**
 * Implements ViewBinding, so code that accepts any binding can read the root through getRoot.
 * Every field is final and set once in the constructor, so a binding always points at one inflated
 * tree.
 */
public final class FragmentParamBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, whose return type is narrowed to
   * ConstraintLayout so callers get the concrete layout type without a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button222;

  @NonNull
  public final EditText club;

  @NonNull
  public final EditText clubURL;

  @NonNull
  public final EditText couleurSpots;

  @NonNull
  public final Switch debugCC;

  @NonNull
  public final Switch debugSound;

  @NonNull
  public final EditText distmin;

  @NonNull
  public final TextView distminTXT;

  @NonNull
  public final EditText gpsDistRefreshRate;

  @NonNull
  public final TextView gpsDistRefreshRateTXT;

  @NonNull
  public final EditText gpsTimRefreshRate;

  @NonNull
  public final TextView gpsTimRefreshRateTXT;

  @NonNull
  public final EditText name;

  @NonNull
  public final EditText phone;

  @NonNull
  public final Button refresg;

  @NonNull
  public final Switch resendLive;

  @NonNull
  public final SeekBar seekBlue;

  @NonNull
  public final SeekBar seekGreen;

  @NonNull
  public final SeekBar seekRed;

  @NonNull
  public final EditText speedmin;

  @NonNull
  public final TextView speedmintxt;

  @NonNull
  public final TextView statusDuMachin;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7color;

  @NonNull
  public final EditText ticksMs;

  @NonNull
  public final Switch useAccelerometer;

  @NonNull
  public final Switch usePressure;

  /**
   * Private, so the only path to an instance is bind. It takes the root plus one argument per
   * field, in field order, and stores them unchanged, with no lookups or checks of its own.
   */
  private FragmentParamBinding(@NonNull ConstraintLayout rootView, @NonNull Button button222,
      @NonNull EditText club, @NonNull EditText clubURL, @NonNull EditText couleurSpots,
      @NonNull Switch debugCC, @NonNull Switch debugSound, @NonNull EditText distmin,
      @NonNull TextView distminTXT, @NonNull EditText gpsDistRefreshRate,
      @NonNull TextView gpsDistRefreshRateTXT, @NonNull EditText gpsTimRefreshRate,
      @NonNull TextView gpsTimRefreshRateTXT, @NonNull EditText name, @NonNull EditText phone,
      @NonNull Button refresg, @NonNull Switch resendLive, @NonNull SeekBar seekBlue,
      @NonNull SeekBar seekGreen, @NonNull SeekBar seekRed, @NonNull EditText speedmin,
      @NonNull TextView speedmintxt, @NonNull TextView statusDuMachin, @NonNull TextView textView,
      @NonNull TextView textView1, @NonNull TextView textView2, @NonNull TextView textView3,
      @NonNull TextView textView4, @NonNull TextView textView6, @NonNull TextView textView7color,
      @NonNull EditText ticksMs, @NonNull Switch useAccelerometer, @NonNull Switch usePressure) {
    this.rootView = rootView;
    this.button222 = button222;
    this.club = club;
    this.clubURL = clubURL;
    this.couleurSpots = couleurSpots;
    this.debugCC = debugCC;
    this.debugSound = debugSound;
    this.distmin = distmin;
    this.distminTXT = distminTXT;
    this.gpsDistRefreshRate = gpsDistRefreshRate;
    this.gpsDistRefreshRateTXT = gpsDistRefreshRateTXT;
    this.gpsTimRefreshRate = gpsTimRefreshRate;
    this.gpsTimRefreshRateTXT = gpsTimRefreshRateTXT;
    this.name = name;
    this.phone = phone;
    this.refresg = refresg;
    this.resendLive = resendLive;
    this.seekBlue = seekBlue;
    this.seekGreen = seekGreen;
    this.seekRed = seekRed;
    this.speedmin = speedmin;
    this.speedmintxt = speedmintxt;
    this.statusDuMachin = statusDuMachin;
    this.textView = textView;
    this.textView1 = textView1;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView6 = textView6;
    this.textView7color = textView7color;
    this.ticksMs = ticksMs;
    this.useAccelerometer = useAccelerometer;
    this.usePressure = usePressure;
  }

  /**
   * Returns the same view object that bind received, typed as ConstraintLayout; it is not inflated
   * again.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument inflate with no parent and no attaching. With a null parent
   * the inflater has no parent type to build layout params from, so the layout_ attributes on the
   * layout's root element are dropped.
   */
  @NonNull
  public static FragmentParamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentParamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true. parent only supplies
    // layout params, and the adding is done by hand below, so inflate returns the new root itself
    // rather than the parent.
    View root = inflater.inflate(R.layout.fragment_param, parent, false);
    // attachToParent true requires a non-null parent; with parent null the next line throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the view was attached, so a missing id is reported after addView
    // has already put the root into parent.
    return bind(root);
  }

  /**
   * Binds an already inflated view. rootView must be a ConstraintLayout and must contain every id
   * below, or this method throws.
   */
  @NonNull
  public static FragmentParamBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // missingId labels a block. Each lookup below assigns id first, so a break leaves id naming
    // the first view not found and jumps past the return to the throw. For example, if button222
    // and club are found but clubURL is not, id equals R.id.clubURL at the break, the message
    // names that resource, and the remaining ids are never looked up.
    missingId: {
      id = R.id.button222;
      Button button222 = ViewBindings.findChildViewById(rootView, id);
      if (button222 == null) {
        break missingId;
      }

      id = R.id.club;
      EditText club = ViewBindings.findChildViewById(rootView, id);
      if (club == null) {
        break missingId;
      }

      id = R.id.clubURL;
      EditText clubURL = ViewBindings.findChildViewById(rootView, id);
      if (clubURL == null) {
        break missingId;
      }

      id = R.id.couleurSpots;
      EditText couleurSpots = ViewBindings.findChildViewById(rootView, id);
      if (couleurSpots == null) {
        break missingId;
      }

      // Resource ids may use underscores (debug_CC) while fields use camel case (debugCC). The id
      // on this line, not the field name, is what must match the layout.
      id = R.id.debug_CC;
      Switch debugCC = ViewBindings.findChildViewById(rootView, id);
      if (debugCC == null) {
        break missingId;
      }

      id = R.id.debug_sound;
      Switch debugSound = ViewBindings.findChildViewById(rootView, id);
      if (debugSound == null) {
        break missingId;
      }

      id = R.id.distmin;
      EditText distmin = ViewBindings.findChildViewById(rootView, id);
      if (distmin == null) {
        break missingId;
      }

      id = R.id.distminTXT;
      TextView distminTXT = ViewBindings.findChildViewById(rootView, id);
      if (distminTXT == null) {
        break missingId;
      }

      id = R.id.gps_dist_refresh_rate;
      EditText gpsDistRefreshRate = ViewBindings.findChildViewById(rootView, id);
      if (gpsDistRefreshRate == null) {
        break missingId;
      }

      id = R.id.gps_dist_refresh_rateTXT;
      TextView gpsDistRefreshRateTXT = ViewBindings.findChildViewById(rootView, id);
      if (gpsDistRefreshRateTXT == null) {
        break missingId;
      }

      id = R.id.gps_tim_refresh_rate;
      EditText gpsTimRefreshRate = ViewBindings.findChildViewById(rootView, id);
      if (gpsTimRefreshRate == null) {
        break missingId;
      }

      id = R.id.gps_tim_refresh_rateTXT;
      TextView gpsTimRefreshRateTXT = ViewBindings.findChildViewById(rootView, id);
      if (gpsTimRefreshRateTXT == null) {
        break missingId;
      }

      id = R.id.name;
      EditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.phone;
      EditText phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.refresg;
      Button refresg = ViewBindings.findChildViewById(rootView, id);
      if (refresg == null) {
        break missingId;
      }

      id = R.id.resend_live;
      Switch resendLive = ViewBindings.findChildViewById(rootView, id);
      if (resendLive == null) {
        break missingId;
      }

      // Each lookup's result is typed by the variable it is assigned to. If the view at an id is
      // of another class, the assignment fails with ClassCastException rather than reaching the
      // missingId break.
      id = R.id.seekBlue;
      SeekBar seekBlue = ViewBindings.findChildViewById(rootView, id);
      if (seekBlue == null) {
        break missingId;
      }

      id = R.id.seekGreen;
      SeekBar seekGreen = ViewBindings.findChildViewById(rootView, id);
      if (seekGreen == null) {
        break missingId;
      }

      id = R.id.seekRed;
      SeekBar seekRed = ViewBindings.findChildViewById(rootView, id);
      if (seekRed == null) {
        break missingId;
      }

      id = R.id.speedmin;
      EditText speedmin = ViewBindings.findChildViewById(rootView, id);
      if (speedmin == null) {
        break missingId;
      }

      id = R.id.speedmintxt;
      TextView speedmintxt = ViewBindings.findChildViewById(rootView, id);
      if (speedmintxt == null) {
        break missingId;
      }

      id = R.id.statusDuMachin;
      TextView statusDuMachin = ViewBindings.findChildViewById(rootView, id);
      if (statusDuMachin == null) {
        break missingId;
      }

      // Only the ids listed in this block are required; the layout may hold other views, which get
      // no field.
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView7color;
      TextView textView7color = ViewBindings.findChildViewById(rootView, id);
      if (textView7color == null) {
        break missingId;
      }

      id = R.id.ticks_ms;
      EditText ticksMs = ViewBindings.findChildViewById(rootView, id);
      if (ticksMs == null) {
        break missingId;
      }

      id = R.id.useAccelerometer;
      Switch useAccelerometer = ViewBindings.findChildViewById(rootView, id);
      if (useAccelerometer == null) {
        break missingId;
      }

      // This is the last required lookup. Once it succeeds every local is non-null, which the
      // constructor's @NonNull parameters rely on.
      id = R.id.usePressure;
      Switch usePressure = ViewBindings.findChildViewById(rootView, id);
      if (usePressure == null) {
        break missingId;
      }

      // The cast to ConstraintLayout is not checked beforehand, so a root of another class throws
      // ClassCastException here even after all lookups succeed.
      return new FragmentParamBinding((ConstraintLayout) rootView, button222, club, clubURL,
          couleurSpots, debugCC, debugSound, distmin, distminTXT, gpsDistRefreshRate,
          gpsDistRefreshRateTXT, gpsTimRefreshRate, gpsTimRefreshRateTXT, name, phone, refresg,
          resendLive, seekBlue, seekGreen, seekRed, speedmin, speedmintxt, statusDuMachin, textView,
          textView1, textView2, textView3, textView4, textView6, textView7color, ticksMs,
          useAccelerometer, usePressure);
    }
    // Reached only through a break. This local shares the name missingId with the block label,
    // which Java allows because labels have their own namespace. getResourceName turns the int id
    // into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers never see a binding with a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
