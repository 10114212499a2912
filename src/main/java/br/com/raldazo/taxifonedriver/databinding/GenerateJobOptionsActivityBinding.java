/*
 * Holds typed references to the views of the generate_job_options_activity layout and two bindable
 * variables, a GenerateJobOptionsVM and an ArrayAdapter for the company spinner. Callers get an
 * instance through the static inflate or bind methods. Every one of these resolves the default
 * binding component when none is given and hands the layout id to ViewDataBinding. The view fields
 * are final and set once in the constructor. The two variables start unset and are changed only
 * through the abstract setters.
 */
package br.com.raldazo.taxifonedriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.feature.generatejob.GenerateJobOptionsVM;

/**
 * The class is abstract because setVm and setCompanySpinnerAdapter have no body here, so a
 * concrete subclass must supply them and construct the views.
 */
public abstract class GenerateJobOptionsActivityBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout costCenterLayout;

  @NonNull
  public final Spinner costCenterSpinner;

  @NonNull
  public final LinearLayout departmentLayout;

  @NonNull
  public final Spinner departmentSpinner;

  @NonNull
  public final EditText extra1EditText;

  @NonNull
  public final LinearLayout extra1Layout;

  @NonNull
  public final Spinner extra1Spinner;

  @NonNull
  public final TextView extra1TextView;

  @NonNull
  public final EditText extra2EditText;

  @NonNull
  public final LinearLayout extra2Layout;

  @NonNull
  public final Spinner extra2Spinner;

  @NonNull
  public final TextView extra2TextView;

  @NonNull
  public final LinearLayout level1Layout;

  @NonNull
  public final TextView level1NameTextView;

  @NonNull
  public final Spinner level1Spinner;

  @NonNull
  public final LinearLayout level2Layout;

  @NonNull
  public final TextView level2NameTextView;

  @NonNull
  public final Spinner level2Spinner;

  @NonNull
  public final TextView level3NameTextView;

  @NonNull
  public final TextView level4NameTextView;

  @NonNull
  public final TextView level5NameTextView;

  @NonNull
  public final Button okButton;

  @NonNull
  public final LinearLayout unitLayout;

  @NonNull
  public final Spinner unitSpinner;

  /**
   * Only the getter reads this field, and nothing in this class assigns it, so getVm returns null
   * until a subclass stores a model.
   */
  @Bindable
  protected GenerateJobOptionsVM mVm;

  /**
   * This is a raw ArrayAdapter with no element type, so the compiler checks nothing about what the
   * company spinner's items are.
   */
  @Bindable
  protected ArrayAdapter mCompanySpinnerAdapter;

  /**
   * Each view argument is stored in the field of the same name. A caller that passed two views of
   * the same type in the wrong order would compile but bind the wrong widgets. _localFieldCount
   * goes unchanged to ViewDataBinding.
   */
  protected GenerateJobOptionsActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout costCenterLayout, Spinner costCenterSpinner,
      LinearLayout departmentLayout, Spinner departmentSpinner, EditText extra1EditText,
      LinearLayout extra1Layout, Spinner extra1Spinner, TextView extra1TextView,
      EditText extra2EditText, LinearLayout extra2Layout, Spinner extra2Spinner,
      TextView extra2TextView, LinearLayout level1Layout, TextView level1NameTextView,
      Spinner level1Spinner, LinearLayout level2Layout, TextView level2NameTextView,
      Spinner level2Spinner, TextView level3NameTextView, TextView level4NameTextView,
      TextView level5NameTextView, Button okButton, LinearLayout unitLayout, Spinner unitSpinner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.costCenterLayout = costCenterLayout;
    this.costCenterSpinner = costCenterSpinner;
    this.departmentLayout = departmentLayout;
    this.departmentSpinner = departmentSpinner;
    this.extra1EditText = extra1EditText;
    this.extra1Layout = extra1Layout;
    this.extra1Spinner = extra1Spinner;
    this.extra1TextView = extra1TextView;
    this.extra2EditText = extra2EditText;
    this.extra2Layout = extra2Layout;
    this.extra2Spinner = extra2Spinner;
    this.extra2TextView = extra2TextView;
    this.level1Layout = level1Layout;
    this.level1NameTextView = level1NameTextView;
    this.level1Spinner = level1Spinner;
    this.level2Layout = level2Layout;
    this.level2NameTextView = level2NameTextView;
    this.level2Spinner = level2Spinner;
    this.level3NameTextView = level3NameTextView;
    this.level4NameTextView = level4NameTextView;
    this.level5NameTextView = level5NameTextView;
    this.okButton = okButton;
    this.unitLayout = unitLayout;
    this.unitSpinner = unitSpinner;
  }

  /**
   * The getter below just returns mVm, so any change handling for a new model must live in the
   * subclass's implementation.
   */
  public abstract void setVm(@Nullable GenerateJobOptionsVM vm);

  @Nullable
  public GenerateJobOptionsVM getVm() {
    return mVm;
  }

  public abstract void setCompanySpinnerAdapter(@Nullable ArrayAdapter companySpinnerAdapter);

  @Nullable
  public ArrayAdapter getCompanySpinnerAdapter() {
    return mCompanySpinnerAdapter;
  }

  /**
   * This overload looks up DataBindingUtil.getDefaultComponent() and forwards to the deprecated
   * four-argument form, so both overloads inflate the same layout.
   */
  @NonNull
  public static GenerateJobOptionsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GenerateJobOptionsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated view is added to root. When it is false, root only
    // supplies layout parameters.
    return ViewDataBinding.<GenerateJobOptionsActivityBinding>inflateInternal(inflater, R.layout.generate_job_options_activity, root, attachToRoot, component);
  }

  @NonNull
  public static GenerateJobOptionsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // This form resolves the default component the same way and has no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GenerateJobOptionsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null root with attachToRoot false leaves the view detached. The layout's own root
    // layout parameters are ignored by LayoutInflater because there is no parent to interpret
    // them.
    return ViewDataBinding.<GenerateJobOptionsActivityBinding>inflateInternal(inflater, R.layout.generate_job_options_activity, null, false, component);
  }

  /**
   * Binds a view that is already inflated instead of creating one, again using the default
   * component.
   */
  public static GenerateJobOptionsActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GenerateJobOptionsActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of ViewDataBinding.bind is cast to this type, tying the view to the
    // generate_job_options_activity layout id.
    return (GenerateJobOptionsActivityBinding)bind(component, view, R.layout.generate_job_options_activity);
  }
}
