/*
 * ButterKnife binder for LoginActivity. bind looks up each required view by id in the source,
 * casts it to its field's type and assigns it to the target's package-visible field. unbind clears
 * the same eight fields to null. findRequiredView fails when an id is missing from the layout, and
 * its error message includes the quoted field description.
 */
package com.pelvitec.seventeenassitant.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelvitec.seventeenassitant.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the activity itself when ButterKnife.bind(this) is called from
   * LoginActivity.initView, so the ids resolve against the layout already set by setContentView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imv_login_logo, "field 'imvLoginLogo'");
    target.imvLoginLogo = finder.castView(view, R.id.imv_login_logo, "field 'imvLoginLogo'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.et_code, "field 'etCode'");
    target.etCode = finder.castView(view, R.id.et_code, "field 'etCode'");
    view = finder.findRequiredView(source, R.id.tv_get_code, "field 'tvGetCode'");
    target.tvGetCode = finder.castView(view, R.id.tv_get_code, "field 'tvGetCode'");
    view = finder.findRequiredView(source, R.id.tv_login, "field 'tvLogin'");
    target.tvLogin = finder.castView(view, R.id.tv_login, "field 'tvLogin'");
    view = finder.findRequiredView(source, R.id.imv_code, "field 'imvCode'");
    target.imvCode = finder.castView(view, R.id.imv_code, "field 'imvCode'");
    view = finder.findRequiredView(source, R.id.tv_image_code, "field 'tvImageCode'");
    target.tvImageCode = finder.castView(view, R.id.tv_image_code, "field 'tvImageCode'");
    view = finder.findRequiredView(source, R.id.et_image_code, "field 'etImageCode'");
    target.etImageCode = finder.castView(view, R.id.et_image_code, "field 'etImageCode'");
  }

  /**
   * Only the target's references are cleared; listeners that LoginActivity attached to these views
   * are left as they are.
   */
  @Override public void unbind(T target) {
    target.imvLoginLogo = null;
    target.etPhone = null;
    target.etCode = null;
    target.tvGetCode = null;
    target.tvLogin = null;
    target.imvCode = null;
    target.tvImageCode = null;
    target.etImageCode = null;
  }
}
