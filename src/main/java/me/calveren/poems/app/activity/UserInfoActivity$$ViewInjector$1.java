package me.calveren.poems.app.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click binding for the back arrow; the debouncing base class drops rapid repeat clicks, so
 * closeThis runs once per tap.
 */
final class UserInfoActivity$$ViewInjector$1 extends DebouncingOnClickListener {
  UserInfoActivity$$ViewInjector$1(UserInfoActivity target) {
    super();
    this.target = target;
  }

  final UserInfoActivity target;

  @Override
  public void doClick(
    View view) {
    target.closeThis();
  }
}
