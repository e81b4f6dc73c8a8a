/*
 * Binds the custom_dialog layout and exposes its text view as textProgressBar. Each inflate and
 * bind variant ends in ViewDataBinding's inflateInternal or bind with R.layout.custom_dialog. The
 * variants without a binding component pass DataBindingUtil's default component. The subclass
 * constructor receives the text view already located and stores it once the base constructor has
 * taken the root.
 */
package com.fennofen.dt.esimsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fennofen.dt.esimsdk.R;

@SuppressWarnings({"unchecked", "deprecation"})
public abstract class CustomDialogBinding extends ViewDataBinding {

  // Set once in the constructor. It holds the view registered under id text_progress_bar, which is
  // slot 1 of the bindings array in CustomDialogBindingImpl.
  public final TextView textProgressBar;

  protected CustomDialogBinding(Object bindingComponent, View root, int localFieldCount,
                                TextView textProgressBar) {
    super(bindingComponent, root, localFieldCount);
    this.textProgressBar = textProgressBar;
  }

  public static CustomDialogBinding inflate(LayoutInflater inflater, ViewGroup root,
                                            boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CustomDialogBinding inflate(LayoutInflater inflater, ViewGroup root,
                                            boolean attachToRoot, Object bindingComponent) {
    // With attachToRoot true the inflated layout is added to root. With false, root only supplies
    // layout parameters, and the caller must add the view itself.
    return ViewDataBinding.<CustomDialogBinding>inflateInternal(inflater, R.layout.custom_dialog, root, attachToRoot, bindingComponent);
  }

  public static CustomDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CustomDialogBinding inflate(LayoutInflater inflater, Object bindingComponent) {
    // Passes no parent and false, so the inflated view is detached and has no parent layout
    // parameters until the caller adds it somewhere.
    return ViewDataBinding.<CustomDialogBinding>inflateInternal(inflater, R.layout.custom_dialog, null, false, bindingComponent);
  }

  public static CustomDialogBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CustomDialogBinding bind(View view, Object bindingComponent) {
    // The base bind returns a general ViewDataBinding for the custom_dialog layout, so the result
    // is cast to this type.
    return (CustomDialogBinding)bind(bindingComponent, view, R.layout.custom_dialog);
  }
}
