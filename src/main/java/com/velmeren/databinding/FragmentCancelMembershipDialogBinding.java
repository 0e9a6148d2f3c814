/*
 * Binds the cancel-membership dialog layout to typed fields so callers reach its date item, reason
 * input and two buttons without ID lookups. Both inflate overloads build the view tree and pass
 * its root to bind, which finds each child by ID and hands them to the private constructor. The
 * root Form is exposed twice, through getRoot and through the form field.
 */
package com.velmeren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velmeren.R;
import com.velmeren.UI.Shared.Forms.DateFormItem;
import com.velmeren.UI.Shared.Forms.Form;
import com.velmeren.UI.Shared.Forms.TextInputFormItem;

public final class FragmentCancelMembershipDialogBinding implements ViewBinding {
  @NonNull
  private final Form rootView;

  @NonNull
  public final DateFormItem cancellationDateItem;

  @NonNull
  public final AppCompatButton closeButton;

  /**
   * Holds the same object as rootView, because bind casts the root view to Form for both
   * arguments.
   */
  @NonNull
  public final Form form;

  @NonNull
  public final TextInputFormItem reasonFormItem;

  @NonNull
  public final AppCompatButton saveButton;

  private FragmentCancelMembershipDialogBinding(@NonNull Form rootView,
      @NonNull DateFormItem cancellationDateItem, @NonNull AppCompatButton closeButton,
      @NonNull Form form, @NonNull TextInputFormItem reasonFormItem,
      @NonNull AppCompatButton saveButton) {
    this.rootView = rootView;
    this.cancellationDateItem = cancellationDateItem;
    this.closeButton = closeButton;
    this.form = form;
    this.reasonFormItem = reasonFormItem;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public Form getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCancelMembershipDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflated tree gets no layout params from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCancelMembershipDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, so the returned view is the layout's own root;
    // when attachToParent is true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_cancel_membership_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCancelMembershipDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its ID.
    int id;
    // Breaking out of this labeled block skips the return, leaving id set to the ID of the child
    // that was not found.
    missingId: {
      id = R.id.cancellation_date_item;
      DateFormItem cancellationDateItem = ViewBindings.findChildViewById(rootView, id);
      if (cancellationDateItem == null) {
        break missingId;
      }

      id = R.id.close_button;
      AppCompatButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // The root itself is cast rather than looked up, so a root of another type fails here with
      // ClassCastException.
      Form form = (Form) rootView;

      id = R.id.reason_form_item;
      TextInputFormItem reasonFormItem = ViewBindings.findChildViewById(rootView, id);
      if (reasonFormItem == null) {
        break missingId;
      }

      id = R.id.save_button;
      AppCompatButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      return new FragmentCancelMembershipDialogBinding((Form) rootView, cancellationDateItem,
          closeButton, form, reasonFormItem, saveButton);
    }
    // Turns the numeric ID into its resource name; for example, a missing save button is reported
    // under the save_button entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
