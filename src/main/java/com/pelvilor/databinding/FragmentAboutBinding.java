/*
 * Binds the about screen layout: a ConstraintLayout root and nineteen descendant views of mixed
 * types, found by ID and held in final public fields. inflate creates the view tree and passes it
 * to bind. bind finds every view in a fixed order, stops at the first one it cannot find and
 * throws with that view's resource name. As a result, no field is null once a binding exists. A
 * view whose class differs from its field type fails earlier, at the assignment.
 */
package com.pelvilor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.pelvilor.R;

public final class FragmentAboutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout buttonProgress;

  /**
   * Typed as LinearLayout even though it is named as a button, so the layout must declare a
   * LinearLayout or subclass at button_submit or bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout buttonSubmit;

  @NonNull
  public final ConstraintLayout buttonSubmitContainer;

  /**
   * A RelativeLayout descendant found by ID; it is not the root, which is a ConstraintLayout.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ConstraintLayout content;

  /**
   * Requires AppCompatEditText or a subclass at edit_text_email; a plain EditText there would fail
   * the typed assignment in bind.
   */
  @NonNull
  public final AppCompatEditText editTextEmail;

  @NonNull
  public final ImageView emailIcon;

  @NonNull
  public final TextView getTheNewsletterLabel;

  @NonNull
  public final RelativeLayout iconActionContainer;

  @NonNull
  public final ImageView iconBack;

  @NonNull
  public final ImageView iconSettings;

  @NonNull
  public final TextView linkPrivacyPolicy;

  @NonNull
  public final TextView linkTermsOfUse;

  @NonNull
  public final ImageView logo;

  /**
   * Held as a TextView; a view of an unrelated class at new_email_button fails the typed
   * assignment in bind and never reaches the missing-ID path.
   */
  @NonNull
  public final TextView newEmailButton;

  @NonNull
  public final LinearLayout termsText;

  /**
   * A Material Components TextInputLayout; bind requires it to be present, as it does every other
   * field.
   */
  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final TextView textViewNoBullshit;

  @NonNull
  public final TextView thanksText;

  /**
   * Takes the root and the nineteen views in the same order in which bind passes them; adding a
   * view means changing the field list, this signature, bind and the call at its end together.
   */
  private FragmentAboutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout buttonProgress, @NonNull LinearLayout buttonSubmit,
      @NonNull ConstraintLayout buttonSubmitContainer, @NonNull RelativeLayout container,
      @NonNull ConstraintLayout content, @NonNull AppCompatEditText editTextEmail,
      @NonNull ImageView emailIcon, @NonNull TextView getTheNewsletterLabel,
      @NonNull RelativeLayout iconActionContainer, @NonNull ImageView iconBack,
      @NonNull ImageView iconSettings, @NonNull TextView linkPrivacyPolicy,
      @NonNull TextView linkTermsOfUse, @NonNull ImageView logo, @NonNull TextView newEmailButton,
      @NonNull LinearLayout termsText, @NonNull TextInputLayout textInputLayout,
      @NonNull TextView textViewNoBullshit, @NonNull TextView thanksText) {
    this.rootView = rootView;
    this.buttonProgress = buttonProgress;
    this.buttonSubmit = buttonSubmit;
    this.buttonSubmitContainer = buttonSubmitContainer;
    this.container = container;
    this.content = content;
    this.editTextEmail = editTextEmail;
    this.emailIcon = emailIcon;
    this.getTheNewsletterLabel = getTheNewsletterLabel;
    this.iconActionContainer = iconActionContainer;
    this.iconBack = iconBack;
    this.iconSettings = iconSettings;
    this.linkPrivacyPolicy = linkPrivacyPolicy;
    this.linkTermsOfUse = linkTermsOfUse;
    this.logo = logo;
    this.newEmailButton = newEmailButton;
    this.termsText = termsText;
    this.textInputLayout = textInputLayout;
    this.textViewNoBullshit = textViewNoBullshit;
    this.thanksText = thanksText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false and then added with addView if asked, so callers passing
    // attachToParent true must give a non-null parent.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up; after a break it still names the view that was not found.
    int id;
    missingId: {
      // The order of these lookups decides which ID is reported when several are missing: if both
      // logo and thanks_text are absent, only logo is named.
      id = R.id.button_progress;
      RelativeLayout buttonProgress = rootView.findViewById(id);
      if (buttonProgress == null) {
        break missingId;
      }

      id = R.id.button_submit;
      LinearLayout buttonSubmit = rootView.findViewById(id);
      if (buttonSubmit == null) {
        break missingId;
      }

      id = R.id.button_submit_container;
      ConstraintLayout buttonSubmitContainer = rootView.findViewById(id);
      if (buttonSubmitContainer == null) {
        break missingId;
      }

      id = R.id.container;
      RelativeLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.content;
      ConstraintLayout content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.edit_text_email;
      // The result of findViewById is cast to the declared type on assignment, so a wrong view
      // class at this ID throws ClassCastException, not the missing-view NullPointerException.
      AppCompatEditText editTextEmail = rootView.findViewById(id);
      if (editTextEmail == null) {
        break missingId;
      }

      id = R.id.email_icon;
      ImageView emailIcon = rootView.findViewById(id);
      if (emailIcon == null) {
        break missingId;
      }

      id = R.id.get_the_newsletter_label;
      TextView getTheNewsletterLabel = rootView.findViewById(id);
      if (getTheNewsletterLabel == null) {
        break missingId;
      }

      id = R.id.icon_action_container;
      RelativeLayout iconActionContainer = rootView.findViewById(id);
      if (iconActionContainer == null) {
        break missingId;
      }

      id = R.id.icon_back;
      ImageView iconBack = rootView.findViewById(id);
      if (iconBack == null) {
        break missingId;
      }

      id = R.id.icon_settings;
      ImageView iconSettings = rootView.findViewById(id);
      if (iconSettings == null) {
        break missingId;
      }

      id = R.id.link_privacy_policy;
      TextView linkPrivacyPolicy = rootView.findViewById(id);
      if (linkPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.link_terms_of_use;
      TextView linkTermsOfUse = rootView.findViewById(id);
      if (linkTermsOfUse == null) {
        break missingId;
      }

      // The same logo ID is also looked up by the toolbar binding; each binding searches only its
      // own root, so the two lookups do not clash.
      id = R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.new_email_button;
      TextView newEmailButton = rootView.findViewById(id);
      if (newEmailButton == null) {
        break missingId;
      }

      id = R.id.terms_text;
      LinearLayout termsText = rootView.findViewById(id);
      if (termsText == null) {
        break missingId;
      }

      id = R.id.text_input_layout;
      TextInputLayout textInputLayout = rootView.findViewById(id);
      if (textInputLayout == null) {
        break missingId;
      }

      id = R.id.text_view_no_bullshit;
      TextView textViewNoBullshit = rootView.findViewById(id);
      if (textViewNoBullshit == null) {
        break missingId;
      }

      id = R.id.thanks_text;
      TextView thanksText = rootView.findViewById(id);
      if (thanksText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all lookups succeed; the argument order
      // must match the constructor's parameters.
      return new FragmentAboutBinding((ConstraintLayout) rootView, buttonProgress, buttonSubmit,
          buttonSubmitContainer, container, content, editTextEmail, emailIcon, getTheNewsletterLabel,
          iconActionContainer, iconBack, iconSettings, linkPrivacyPolicy, linkTermsOfUse, logo,
          newEmailButton, termsText, textInputLayout, textViewNoBullshit, thanksText);
    }
    // Reached only through a break from the block above; id then names the single view that was
    // first found missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
