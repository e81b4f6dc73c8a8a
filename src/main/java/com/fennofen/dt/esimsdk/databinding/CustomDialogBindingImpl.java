/*
 * Binds the custom_dialog layout. mapBindings fills a two-slot array from the inflated tree: slot
 * 0 is the root LinearLayoutCompat and slot 1 is the text_progress_bar view, which is handed to
 * the parent class. The layout has no variables or observed fields, so binding work is only
 * bookkeeping of mDirtyFlags. invalidateAll sets mDirtyFlags, executeBindings clears it, and
 * hasPendingBindings reads it, all under synchronized(this).
 */
package com.fennofen.dt.esimsdk.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fennofen.dt.esimsdk.R;

public class CustomDialogBindingImpl extends CustomDialogBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Maps the id to slot 1 of the bindings array. Slot 0 is reserved for the root, which is why
    // the constructor asks mapBindings for 2 slots.
    sViewsWithIds.put(R.id.text_progress_bar, 1);
  }
  @NonNull
  private final LinearLayoutCompat mboundView0;

  public CustomDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // A null sIncludes means the layout has no included sub-layouts to map. Views without an entry
    // in sViewsWithIds get no slot.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private CustomDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (TextView) bindings[1]
        );
    this.mboundView0 = (LinearLayoutCompat) bindings[0];
    // The root's tag is cleared before setRootTag records this binding on the root view, so that
    // the root's tag refers to this binding.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets the single dirty bit, so hasPendingBindings reports true until executeBindings
        // runs.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Reads mDirtyFlags under the same lock that invalidateAll and executeBindings use for
        // their writes.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
      boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }



  @Override
  protected void executeBindings() {
    synchronized(this) {
        // Resets mDirtyFlags to 0, so hasPendingBindings returns false until the next
        // invalidateAll.
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
