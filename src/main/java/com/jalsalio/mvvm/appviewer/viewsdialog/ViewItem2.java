/*
 * Contract for one row of the list that ViewSelectionPresenter builds. Each row has a name, an id,
 * a checked flag, one of the three TYPE_ constants as its kind, and an AppView.
 */
package com.jalsalio.mvvm.appviewer.viewsdialog;

import com.jalsalio.sdk.domain.AppView;

public interface ViewItem2 extends Comparable<ViewItem2> {

  public static final int TYPE_ALL_VIEWS = 0;
  public static final int TYPE_SECTION = 1;
  public static final int TYPE_VIEW = 2;

  String getName();

  long getId();

  boolean isChecked();

  void setChecked(boolean checked);

  int getType();

  boolean isSelectable();

  AppView getView();
}
