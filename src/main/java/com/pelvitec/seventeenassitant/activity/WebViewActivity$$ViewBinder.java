/*
 * Binds each view field of a WebViewActivity to the view with the matching layout id, and later
 * releases those references. bind looks up every id in the given source through the ButterKnife
 * Finder and casts the result to the field's type. unbind sets the same fifteen fields back to
 * null.
 */
package com.pelvitec.seventeenassitant.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelvitec.seventeenassitant.R;

public class WebViewActivity$$ViewBinder<T extends com.pelvitec.seventeenassitant.activity.WebViewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs when WebViewActivity.initView calls ButterKnife.bind(this), with the activity as both
   * target and source. The quoted text in each call is the description the Finder reports when a
   * required view is missing or has the wrong type, so it should follow any rename of the field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field is a lookup followed by a cast. findRequiredView rejects an id that is absent
    // from the layout. castView rejects a view whose type does not fit the field, so changing a
    // field type in the activity requires the layout view to match.
    view = finder.findRequiredView(source, R.id.imv_back, "field 'imvBack'");
    target.imvBack = finder.castView(view, R.id.imv_back, "field 'imvBack'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.web_main, "field 'webMain'");
    target.webMain = finder.castView(view, R.id.web_main, "field 'webMain'");
    view = finder.findRequiredView(source, R.id.imv_fundraising, "field 'imvFundraising'");
    target.imvFundraising = finder.castView(view, R.id.imv_fundraising, "field 'imvFundraising'");
    view = finder.findRequiredView(source, R.id.tv_fundraising, "field 'tvFundraising'");
    target.tvFundraising = finder.castView(view, R.id.tv_fundraising, "field 'tvFundraising'");
    view = finder.findRequiredView(source, R.id.lay_fundraising, "field 'layFundraising'");
    target.layFundraising = finder.castView(view, R.id.lay_fundraising, "field 'layFundraising'");
    view = finder.findRequiredView(source, R.id.imv_mine, "field 'imvMine'");
    target.imvMine = finder.castView(view, R.id.imv_mine, "field 'imvMine'");
    view = finder.findRequiredView(source, R.id.tvMine, "field 'tvMine'");
    target.tvMine = finder.castView(view, R.id.tvMine, "field 'tvMine'");
    view = finder.findRequiredView(source, R.id.lay_mine, "field 'layMine'");
    target.layMine = finder.castView(view, R.id.lay_mine, "field 'layMine'");
    view = finder.findRequiredView(source, R.id.lay_bottom, "field 'layBottom'");
    target.layBottom = finder.castView(view, R.id.lay_bottom, "field 'layBottom'");
    view = finder.findRequiredView(source, R.id.btn_retry, "field 'btnRetry'");
    target.btnRetry = finder.castView(view, R.id.btn_retry, "field 'btnRetry'");
    view = finder.findRequiredView(source, R.id.lay_error, "field 'layError'");
    target.layError = finder.castView(view, R.id.lay_error, "field 'layError'");
    view = finder.findRequiredView(source, R.id.lay_webview, "field 'layWebview'");
    target.layWebview = finder.castView(view, R.id.lay_webview, "field 'layWebview'");
    view = finder.findRequiredView(source, R.id.prob_web, "field 'probWeb'");
    target.probWeb = finder.castView(view, R.id.prob_web, "field 'probWeb'");
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipeContainer'");
    target.swipeContainer = finder.castView(view, R.id.swipe_container, "field 'swipeContainer'");
  }

  /**
   * Drops every bound reference so the activity no longer holds its views. After this runs, any
   * activity code that touches these fields finds null.
   */
  @Override public void unbind(T target) {
    target.imvBack = null;
    target.tvTitle = null;
    target.webMain = null;
    target.imvFundraising = null;
    target.tvFundraising = null;
    target.layFundraising = null;
    target.imvMine = null;
    target.tvMine = null;
    target.layMine = null;
    target.layBottom = null;
    target.btnRetry = null;
    target.layError = null;
    target.layWebview = null;
    target.probWeb = null;
    target.swipeContainer = null;
  }
}
