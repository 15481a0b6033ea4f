/*
 * Connects SecondMainActivity's annotated fields and handlers to the inflated layout. The
 * constructor looks up each required view in source and casts it into the target's field. For the
 * four tabs and two image buttons it also installs a debounced click listener that calls
 * onClickCallBack and a focus listener that calls onFocusChange. Each of those six views is kept
 * in its own field so that unbind can detach the listeners later. unbind clears the fields and
 * listeners and may run only once.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.open.androidtvwidget.view.MainUpView;
import com.velrevex.iexuetang.xxmskt.R;
import com.velrevex.iexuetang.xxmskt.views.FocusAnimImageView;

public class SecondMainActivity_ViewBinding<T extends SecondMainActivity> implements Unbinder {
  /**
   * The activity that receives the bindings; unbind sets it to null, and that is how a second
   * unbind is detected.
   */
  protected T target;

  /**
   * These six fields keep the views that got listeners (view2131362003 holds imgvVip,
   * view2131362002 imgvPersonalCenter, and so on, as assigned in the constructor), so unbind can
   * still reach them after the target's fields are cleared.
   */
  private View view2131362003;

  private View view2131362002;

  private View view2131361999;

  private View view2131361997;

  private View view2131361998;

  private View view2131362000;

  @UiThread
  public SecondMainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails, naming the quoted field, when the id is missing or the view
    // has another type, so a layout mismatch shows up here, during binding.
    target.mRlvLessions = Utils.findRequiredViewAsType(source, R.id.rlvLessions, "field 'mRlvLessions'", RecyclerViewTV.class);
    target.focusAnimView = Utils.findRequiredViewAsType(source, R.id.focusAnim, "field 'focusAnimView'", MainUpView.class);
    // The description names every binding that needs this view, so an error for a missing view
    // lists them all; the view is looked up once and then cast for the field.
    view = Utils.findRequiredView(source, R.id.imgvVip, "field 'mImgvVip', method 'onClickCallBack', and method 'onFocusChange'");
    target.mImgvVip = Utils.castView(view, R.id.imgvVip, "field 'mImgvVip'", FocusAnimImageView.class);
    view2131362003 = view;
    // A debouncing listener drops a click that follows another too quickly, so a rapid double
    // press runs onClickCallBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallBack(p0);
      }
    });
    // Focus changes are not debounced; every gain and every loss reaches onFocusChange.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgvPersonalCenter, "field 'mImgvPersonalCenter', method 'onClickCallBack', and method 'onFocusChange'");
    target.mImgvPersonalCenter = Utils.castView(view, R.id.imgvPersonalCenter, "field 'mImgvPersonalCenter'", FocusAnimImageView.class);
    view2131362002 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallBack(p0);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvChinese, "field 'tvChinese', method 'onClickCallBack', and method 'onFocusChange'");
    target.tvChinese = Utils.castView(view, R.id.tvChinese, "field 'tvChinese'", TextView.class);
    view2131361999 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallBack(p0);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEnglish, "field 'tvEnglish', method 'onClickCallBack', and method 'onFocusChange'");
    target.tvEnglish = Utils.castView(view, R.id.tvEnglish, "field 'tvEnglish'", TextView.class);
    view2131361997 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallBack(p0);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvMathematics, "field 'tvMathematics', method 'onClickCallBack', and method 'onFocusChange'");
    target.tvMathematics = Utils.castView(view, R.id.tvMathematics, "field 'tvMathematics'", TextView.class);
    view2131361998 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallBack(p0);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvScience, "field 'tvScience', method 'onClickCallBack', and method 'onFocusChange'");
    target.tvScience = Utils.castView(view, R.id.tvScience, "field 'tvScience'", TextView.class);
    view2131362000 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallBack(p0);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    // The logo has no listener, so no view field is kept for it.
    target.main_class_logo = Utils.findRequiredViewAsType(source, R.id.main_class_logo, "field 'main_class_logo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target also serves as the bound flag: a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Field references are dropped first, then the listeners are removed from the saved views, so
    // the views no longer hold callbacks into the activity.
    target.mRlvLessions = null;
    target.focusAnimView = null;
    target.mImgvVip = null;
    target.mImgvPersonalCenter = null;
    target.tvChinese = null;
    target.tvEnglish = null;
    target.tvMathematics = null;
    target.tvScience = null;
    target.main_class_logo = null;

    view2131362003.setOnClickListener(null);
    view2131362003.setOnFocusChangeListener(null);
    view2131362003 = null;
    view2131362002.setOnClickListener(null);
    view2131362002.setOnFocusChangeListener(null);
    view2131362002 = null;
    view2131361999.setOnClickListener(null);
    view2131361999.setOnFocusChangeListener(null);
    view2131361999 = null;
    view2131361997.setOnClickListener(null);
    view2131361997.setOnFocusChangeListener(null);
    view2131361997 = null;
    view2131361998.setOnClickListener(null);
    view2131361998.setOnFocusChangeListener(null);
    view2131361998 = null;
    view2131362000.setOnClickListener(null);
    view2131362000.setOnFocusChangeListener(null);
    view2131362000 = null;

    // Clearing target last marks the bindings as released.
    this.target = null;
  }
}
