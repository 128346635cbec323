/*
 * Connects the fragment's RecyclerView field to the view with id rv_data_list when the layout is
 * bound, failing if that view is missing, and sets the field back to null on unbind.
 */
package com.daldanex.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.garmelor.rxdrone.R;

public class LocationVideoFragment$$ViewBinder<T extends LocationVideoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_data_list, "field 'rvDataList'");
    target.rvDataList = finder.castView(view, R.id.rv_data_list, "field 'rvDataList'");
  }

  @Override public void unbind(T target) {
    target.rvDataList = null;
  }
}
