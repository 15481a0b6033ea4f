/*
 * Connects MainActivity's annotated fields and handler to the inflated layout, written by hand in
 * the form ButterKnife's processor generates. The constructor looks up the highlight frame and the
 * video tile and casts them into the target's fields, and gives each of the nine tiles of the
 * @OnClick a debounced click listener that calls onClick. Each tile is kept in its own field so
 * that unbind can detach the listeners later. unbind clears the fields and listeners and may run
 * only once.
 */
package com.velrevex.iexuetang.xxmskt.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.open.androidtvwidget.view.MainUpView;
import com.velrevex.iexuetang.xxmskt.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * The activity that receives the bindings; unbind sets it to null, and that is how a second
   * unbind is detected.
   */
  protected T target;

  /**
   * These nine fields keep the tiles that got a click listener (each named after its view id), so
   * unbind can still reach them.
   */
  private View viewImgvPersonalCenter;

  private View viewImgvVipOrder;

  private View viewIvVideo;

  private View viewImgvXiaoXueDongMan;

  private View viewImgvXiaoShengChu;

  private View viewImgvXiaoXueAoShu;

  private View viewImgvXiaoXue;

  private View viewImgvZhongXue;

  private View viewImgvGaoZhong;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.focusAnimView = Utils.findRequiredViewAsType(source, R.id.focusAnim, "field 'focusAnimView'", MainUpView.class);
    view = Utils.findRequiredView(source, R.id.imgvPersonalCenter, "method 'onClick'");
    viewImgvPersonalCenter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgvVipOrder, "method 'onClick'");
    viewImgvVipOrder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivVideo, "field 'ivVideo' and method 'onClick'");
    target.ivVideo = Utils.castView(view, R.id.ivVideo, "field 'ivVideo'", ImageView.class);
    viewIvVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgvXiaoXueDongMan, "method 'onClick'");
    viewImgvXiaoXueDongMan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgvXiaoShengChu, "method 'onClick'");
    viewImgvXiaoShengChu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgvXiaoXueAoShu, "method 'onClick'");
    viewImgvXiaoXueAoShu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgvXiaoXue, "method 'onClick'");
    viewImgvXiaoXue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgvZhongXue, "method 'onClick'");
    viewImgvZhongXue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgvGaoZhong, "method 'onClick'");
    viewImgvGaoZhong = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target also serves as the bound flag: a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.focusAnimView = null;
    target.ivVideo = null;

    viewImgvPersonalCenter.setOnClickListener(null);
    viewImgvPersonalCenter = null;
    viewImgvVipOrder.setOnClickListener(null);
    viewImgvVipOrder = null;
    viewIvVideo.setOnClickListener(null);
    viewIvVideo = null;
    viewImgvXiaoXueDongMan.setOnClickListener(null);
    viewImgvXiaoXueDongMan = null;
    viewImgvXiaoShengChu.setOnClickListener(null);
    viewImgvXiaoShengChu = null;
    viewImgvXiaoXueAoShu.setOnClickListener(null);
    viewImgvXiaoXueAoShu = null;
    viewImgvXiaoXue.setOnClickListener(null);
    viewImgvXiaoXue = null;
    viewImgvZhongXue.setOnClickListener(null);
    viewImgvZhongXue = null;
    viewImgvGaoZhong.setOnClickListener(null);
    viewImgvGaoZhong = null;

    this.target = null;
  }
}
