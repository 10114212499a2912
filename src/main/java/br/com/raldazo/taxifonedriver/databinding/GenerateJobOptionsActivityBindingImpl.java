/*
 * Keeps a job-options screen in step with a GenerateJobOptionsVM: five spinners (level 1, level 2,
 * unit, department, cost center), their enclosing layouts, and two extra rows whose label, spinner
 * or edit text come from the view model's message body. Each of ten observable fields on the view
 * model is registered under its own index 0–9. A change to one of them sets a matching bit in
 * mDirtyFlags and requests a rebind, and executeBindings later reads only the marked fields and
 * pushes lists, selections and visibilities into the views. Selections flow the other way through
 * OnItemSelected callbacks with source ids 1–5, which _internalCallbackOnItemSelected forwards to
 * vm.levelOnItemSelected. These methods read and write mDirtyFlags under the instance lock.
 */
package br.com.raldazo.taxifonedriver.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.adapters.AdapterViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import br.com.raldazo.taxifonedriver.BR;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.dto.Level;
import br.com.raldazo.taxifonedriver.feature.generatejob.GenerateJobOptionsVM;
import br.com.raldazo.taxifonedriver.message.GenerateJobResponseMessage;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.SpinnerOptionBinding;

import java.util.List;

/**
 * Works as both the view binding and the single OnItemSelected.Listener for all five spinner
 * callbacks, which are told apart by the source id each one was built with.
 */
public class GenerateJobOptionsActivityBindingImpl extends GenerateJobOptionsActivityBinding implements br.com.raldazo.taxifonedriver.generated.callback.OnItemSelected.Listener {

    /**
     * No included layouts are mapped, so mapBindings receives null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps ids of views that have an id but no bound expression to their slots in the bindings
     * array.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 19–24 come after slots 0–18, which the constructor casts as the root and the bound
        // views, giving the 25 slots passed to mapBindings.
        sViewsWithIds.put(R.id.level1NameTextView, 19);
        sViewsWithIds.put(R.id.level2NameTextView, 20);
        sViewsWithIds.put(R.id.level3NameTextView, 21);
        sViewsWithIds.put(R.id.level4NameTextView, 22);
        sViewsWithIds.put(R.id.level5NameTextView, 23);
        sViewsWithIds.put(R.id.okButton, 24);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Each callback field is created once in the constructor and attached to its spinner on the
     * first full bind; the digit in its name is the source id later passed to the view model.
     */
    @Nullable
    private final AdapterViewBindingAdapter.OnItemSelected mCallback2;
    @Nullable
    private final AdapterViewBindingAdapter.OnItemSelected mCallback5;
    @Nullable
    private final AdapterViewBindingAdapter.OnItemSelected mCallback1;
    @Nullable
    private final AdapterViewBindingAdapter.OnItemSelected mCallback4;
    @Nullable
    private final AdapterViewBindingAdapter.OnItemSelected mCallback3;

    public GenerateJobOptionsActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view and fills a 25-slot array: index 0 is the root
        // LinearLayout, 1–18 are the bound views, and 19–24 are the id-only views listed in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private GenerateJobOptionsActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 10 is the count of observable fields this binding can listen to, matching local field
        // ids 0–9 in onFieldChange. The casts must follow the superclass constructor's parameter
        // order; an index that points at a view of another type throws ClassCastException here.
        super(bindingComponent, root, 10
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.Spinner) bindings[10]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.Spinner) bindings[8]
            , (android.widget.EditText) bindings[13]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.Spinner) bindings[14]
            , (android.widget.TextView) bindings[12]
            , (android.widget.EditText) bindings[17]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.Spinner) bindings[18]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[19]
            , (android.widget.Spinner) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[20]
            , (android.widget.Spinner) bindings[4]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.Button) bindings[24]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.Spinner) bindings[6]
            );
        // mapBindings found these views by their tags, so each tag is cleared now that the view is
        // held in a field.
        this.costCenterLayout.setTag(null);
        this.costCenterSpinner.setTag(null);
        this.departmentLayout.setTag(null);
        this.departmentSpinner.setTag(null);
        this.extra1EditText.setTag(null);
        this.extra1Layout.setTag(null);
        this.extra1Spinner.setTag(null);
        this.extra1TextView.setTag(null);
        this.extra2EditText.setTag(null);
        this.extra2Layout.setTag(null);
        this.extra2Spinner.setTag(null);
        this.extra2TextView.setTag(null);
        this.level1Layout.setTag(null);
        this.level1Spinner.setTag(null);
        this.level2Layout.setTag(null);
        this.level2Spinner.setTag(null);
        // The root layout at slot 0 has no superclass field, so it is kept here and its tag is
        // cleared like the others.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.unitLayout.setTag(null);
        this.unitSpinner.setTag(null);
        // Links this binding to the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallback2 = new br.com.raldazo.taxifonedriver.generated.callback.OnItemSelected(this, 2);
        mCallback5 = new br.com.raldazo.taxifonedriver.generated.callback.OnItemSelected(this, 5);
        mCallback1 = new br.com.raldazo.taxifonedriver.generated.callback.OnItemSelected(this, 1);
        mCallback4 = new br.com.raldazo.taxifonedriver.generated.callback.OnItemSelected(this, 4);
        mCallback3 = new br.com.raldazo.taxifonedriver.generated.callback.OnItemSelected(this, 3);
        // Runs last so the callbacks already exist when the first pass attaches them. Field
        // initializers run before the constructor body, so this replaces the all-ones starting
        // value of mDirtyFlags with 0x1000.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1000 appears in every mask that executeBindings tests, so the next pass
                // re-reads every field, updates every view and attaches the item-selected
                // listeners.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a change has been recorded that executeBindings has not yet
            // applied.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than vm and companySpinnerAdapter, so a caller can tell
        // that this layout does not use the variable. A value of the wrong type fails the cast
        // with ClassCastException.
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((br.com.raldazo.taxifonedriver.feature.generatejob.GenerateJobOptionsVM) variable);
        }
        else if (BR.companySpinnerAdapter == variableId) {
            setCompanySpinnerAdapter((android.widget.ArrayAdapter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable br.com.raldazo.taxifonedriver.feature.generatejob.GenerateJobOptionsVM Vm) {
        // The model is stored before its bit is marked, so the pass triggered below reads the new
        // model.
        this.mVm = Vm;
        synchronized(this) {
            // 0x400 is in every read mask except the listener-only 0x1000 test. A new model
            // therefore re-reads and re-registers all ten fields and the message body, but
            // listeners are not reattached; the callbacks read mVm at the moment they fire.
            mDirtyFlags |= 0x400L;
        }
        // Lets observers of this binding know that its vm property changed, separately from the
        // rebind of its own views.
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }
    @Override
    public void setCompanySpinnerAdapter(@Nullable android.widget.ArrayAdapter CompanySpinnerAdapter) {
        this.mCompanySpinnerAdapter = CompanySpinnerAdapter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index that executeBindings gave to updateRegistration for that
        // observable. For example, updateRegistration(3, vm.unitObservable) makes a later change
        // to unitObservable arrive here as case 3, which sets bit 0x8.
        switch (localFieldId) {
            case 0 :
                return onChangeVmLevel1Observable((androidx.databinding.ObservableField<br.com.raldazo.taxifonedriver.dto.Level>) object, fieldId);
            case 1 :
                return onChangeVmLevel2Observable((androidx.databinding.ObservableField<br.com.raldazo.taxifonedriver.dto.Level>) object, fieldId);
            case 2 :
                return onChangeVmUnitListObservable((androidx.databinding.ObservableField<java.util.List<br.com.raldazo.taxifonedriver.dto.Level>>) object, fieldId);
            case 3 :
                return onChangeVmUnitObservable((androidx.databinding.ObservableField<br.com.raldazo.taxifonedriver.dto.Level>) object, fieldId);
            case 4 :
                return onChangeVmLevel1ListObservable((androidx.databinding.ObservableField<java.util.List<br.com.raldazo.taxifonedriver.dto.Level>>) object, fieldId);
            case 5 :
                return onChangeVmDepartmentObservable((androidx.databinding.ObservableField<br.com.raldazo.taxifonedriver.dto.Level>) object, fieldId);
            case 6 :
                return onChangeVmCostCenterListObservable((androidx.databinding.ObservableField<java.util.List<java.lang.String>>) object, fieldId);
            case 7 :
                return onChangeVmLevel2ListObservable((androidx.databinding.ObservableField<java.util.List<br.com.raldazo.taxifonedriver.dto.Level>>) object, fieldId);
            case 8 :
                return onChangeVmDepartmentListObservable((androidx.databinding.ObservableField<java.util.List<br.com.raldazo.taxifonedriver.dto.Level>>) object, fieldId);
            case 9 :
                return onChangeVmCostCenterObservable((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        // An unknown id marks nothing and returns false, so no rebind follows.
        return false;
    }
    private boolean onChangeVmLevel1Observable(androidx.databinding.ObservableField<br.com.raldazo.taxifonedriver.dto.Level> VmLevel1Observable, int fieldId) {
        // Only whole-value notifications (BR._all, which ObservableField.set sends) mark the bit.
        // Returning true makes the base class schedule a rebind. Bit 0x1 feeds the 0x1401 blocks,
        // which re-read level1Observable and reselect level1Spinner.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmLevel2Observable(androidx.databinding.ObservableField<br.com.raldazo.taxifonedriver.dto.Level> VmLevel2Observable, int fieldId) {
        // Bit 0x2 feeds the 0x1402 blocks, which re-read level2Observable and set the level 2
        // spinner's selection.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmUnitListObservable(androidx.databinding.ObservableField<java.util.List<br.com.raldazo.taxifonedriver.dto.Level>> VmUnitListObservable, int fieldId) {
        // Bit 0x4 feeds the 0x1404 blocks, which replace the unit spinner's entries and recompute
        // unitLayout's visibility.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmUnitObservable(androidx.databinding.ObservableField<br.com.raldazo.taxifonedriver.dto.Level> VmUnitObservable, int fieldId) {
        // Bit 0x8 feeds the 0x1408 blocks, which set the unit spinner's selected option.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmLevel1ListObservable(androidx.databinding.ObservableField<java.util.List<br.com.raldazo.taxifonedriver.dto.Level>> VmLevel1ListObservable, int fieldId) {
        // Bit 0x10 feeds the 0x1410 blocks, which refill level1Spinner and show or hide
        // level1Layout.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmDepartmentObservable(androidx.databinding.ObservableField<br.com.raldazo.taxifonedriver.dto.Level> VmDepartmentObservable, int fieldId) {
        // Bit 0x20 feeds the 0x1420 blocks, which set the department spinner's selection.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmCostCenterListObservable(androidx.databinding.ObservableField<java.util.List<java.lang.String>> VmCostCenterListObservable, int fieldId) {
        // Bit 0x40 feeds the 0x1440 blocks, which refill the cost center spinner from a list of
        // strings and recompute costCenterLayout's visibility.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmLevel2ListObservable(androidx.databinding.ObservableField<java.util.List<br.com.raldazo.taxifonedriver.dto.Level>> VmLevel2ListObservable, int fieldId) {
        // Bit 0x80 feeds the 0x1480 blocks for level2Spinner's entries and level2Layout's
        // visibility.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmDepartmentListObservable(androidx.databinding.ObservableField<java.util.List<br.com.raldazo.taxifonedriver.dto.Level>> VmDepartmentListObservable, int fieldId) {
        // Bit 0x100 feeds the 0x1500 blocks for the department entries and departmentLayout's
        // visibility.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmCostCenterObservable(androidx.databinding.ObservableField<java.lang.String> VmCostCenterObservable, int fieldId) {
        // Bit 0x200 feeds the 0x1600 blocks, which set the cost center spinner's selected string.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change that arrives during this pass sets a
        // fresh bit and is applied by the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // mVm is read once, so the whole pass works from one model even if setVm runs meanwhile.
        GenerateJobOptionsVM vm = mVm;
        // These defaults remain whenever vm or an observable is null. An int default of 0 equals
        // View.VISIBLE, so with no model the list layouts are made visible.
        Level vmLevel1ObservableGet = null;
        Level vmLevel2ObservableGet = null;
        List vmUnitListObservableGet = null;
        int vmUnitListVisibility = 0;
        java.lang.String messageBodyExtra1 = null;
        java.lang.String messageBodyExtra2 = null;
        List<java.lang.String> messageBodyExtra1List = null;
        List<java.lang.String> messageBodyExtra2List = null;
        int extra1LayoutVisibility = 0;
        int extra1EditTextVisibility = 0;
        int extra1SpinnerVisibility = 0;
        int extra2LayoutVisibility = 0;
        int extra2EditTextVisibility = 0;
        int extra2SpinnerVisibility = 0;
        Level vmUnitObservableGet = null;
        List vmLevel1ListObservableGet = null;
        int vmLevel1ListVisibility = 0;
        Level vmDepartmentObservableGet = null;
        List<java.lang.String> vmCostCenterListObservableGet = null;
        int vmCostCenterListVisibility = 0;
        List vmLevel2ListObservableGet = null;
        int vmLevel2ListVisibility = 0;
        List vmDepartmentListObservableGet = null;
        int vmDepartmentListVisibility = 0;
        java.lang.String vmCostCenterObservableGet = null;

        // 0x17ff covers bits 0–10 and bit 12. When none of them is set, no value is read, and the
        // view blocks below, whose masks all fall inside it, leave the views unchanged.
        if ((dirtyFlags & 0x17ffL) != 0) {

            // 0x1401 combines the level1Observable bit, the vm bit and the full-rebind bit. After
            // only level1Observable.set(x), dirtyFlags is 0x1, so this block and the 0x1401 view
            // block run and nothing else is touched.
            if ((dirtyFlags & 0x1401L) != 0) {
                ObservableField<Level> vmLevel1Observable = null;
                if (vm != null) {
                    // read vm.level1Observable
                    vmLevel1Observable = vm.level1Observable;
                }
                // Moves the index-0 listener from the previously registered observable to this
                // one, or drops it when null, so that later changes are heard from the model's
                // current field.
                updateRegistration(0, vmLevel1Observable);

                if (vmLevel1Observable != null) {
                    // read vm.level1Observable.get()
                    vmLevel1ObservableGet = vmLevel1Observable.get();
                }
            }
            if ((dirtyFlags & 0x1402L) != 0) {
                ObservableField<Level> vmLevel2Observable = null;
                if (vm != null) {
                    // read vm.level2Observable
                    vmLevel2Observable = vm.level2Observable;
                }
                // Index 1 tracks vm.level2Observable.
                updateRegistration(1, vmLevel2Observable);

                if (vmLevel2Observable != null) {
                    // read vm.level2Observable.get()
                    vmLevel2ObservableGet = vmLevel2Observable.get();
                }
            }
            if ((dirtyFlags & 0x1404L) != 0) {
                ObservableField vmUnitListObservable = null;
                if (vm != null) {
                    // read vm.unitListObservable
                    vmUnitListObservable = vm.unitListObservable;
                }
                // Index 2 tracks vm.unitListObservable.
                updateRegistration(2, vmUnitListObservable);

                if (vmUnitListObservable != null) {
                    // read vm.unitListObservable.get()
                    vmUnitListObservableGet = (List) vmUnitListObservable.get();
                }
                // The section's visibility comes from the view model's listSectionVisibility for
                // the current list. With a null vm the value stays 0.
                if (vm != null) {
                    // read vm.listSectionVisibility(vm.unitListObservable.get())
                    vmUnitListVisibility = vm.listSectionVisibility(vmUnitListObservableGet);
                }
            }
            // The message body is read through a getter and not through an observable, so edits
            // inside it show up only after setVm or invalidateAll.
            if ((dirtyFlags & 0x1400L) != 0) {
                GenerateJobResponseMessage.Body messageBody = null;
                if (vm != null) {
                    // read vm.messageBody
                    messageBody = vm.getMessageBody();
                }

                if (messageBody != null) {
                    messageBodyExtra1 = messageBody.extra1;
                    messageBodyExtra2List = messageBody.extra2List;
                    messageBodyExtra2 = messageBody.extra2;
                    messageBodyExtra1List = messageBody.extra1List;
                }

                // These four null-or-empty tests drive the six visibilities below. For example,
                // extra1 = "Ref" with an empty extra1List makes extra1Layout VISIBLE,
                // extra1EditText VISIBLE and extra1Spinner GONE.
                boolean extra1Empty = LangUtil.isNullOrEmpty(messageBodyExtra1);
                boolean extra2ListEmpty = LangUtil.isNullOrEmpty(messageBodyExtra2List);
                boolean extra2Empty = LangUtil.isNullOrEmpty(messageBodyExtra2);
                boolean extra1ListEmpty = LangUtil.isNullOrEmpty(messageBodyExtra1List);

                dirtyFlags |= extra2ListEmpty ? 0x40000L : 0x20000L;
                dirtyFlags |= extra1ListEmpty ? 0x100000L : 0x80000L;
                dirtyFlags |= !extra1Empty ? 0x1000000L : 0x800000L;
                dirtyFlags |= !extra2ListEmpty ? 0x400000L : 0x200000L;
                dirtyFlags |= !extra2Empty ? 0x4000L : 0x2000L;
                dirtyFlags |= !extra1ListEmpty ? 0x10000L : 0x8000L;

                // a label is shown when set; the spinner when its list has entries, otherwise the edit text
                extra1LayoutVisibility = !extra1Empty ? View.VISIBLE : View.GONE;
                extra1EditTextVisibility = extra1ListEmpty ? View.VISIBLE : View.GONE;
                extra1SpinnerVisibility = !extra1ListEmpty ? View.VISIBLE : View.GONE;
                extra2LayoutVisibility = !extra2Empty ? View.VISIBLE : View.GONE;
                extra2EditTextVisibility = extra2ListEmpty ? View.VISIBLE : View.GONE;
                extra2SpinnerVisibility = !extra2ListEmpty ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x1408L) != 0) {
                ObservableField<Level> vmUnitObservable = null;
                if (vm != null) {
                    // read vm.unitObservable
                    vmUnitObservable = vm.unitObservable;
                }
                // Index 3 tracks vm.unitObservable, the unit spinner's selected Level.
                updateRegistration(3, vmUnitObservable);

                if (vmUnitObservable != null) {
                    // read vm.unitObservable.get()
                    vmUnitObservableGet = vmUnitObservable.get();
                }
            }
            if ((dirtyFlags & 0x1410L) != 0) {
                ObservableField vmLevel1ListObservable = null;
                if (vm != null) {
                    // read vm.level1ListObservable
                    vmLevel1ListObservable = vm.level1ListObservable;
                }
                // Index 4 tracks vm.level1ListObservable.
                updateRegistration(4, vmLevel1ListObservable);

                if (vmLevel1ListObservable != null) {
                    // read vm.level1ListObservable.get()
                    vmLevel1ListObservableGet = (List) vmLevel1ListObservable.get();
                }
                if (vm != null) {
                    // read vm.listSectionVisibility(vm.level1ListObservable.get())
                    vmLevel1ListVisibility = vm.listSectionVisibility(vmLevel1ListObservableGet);
                }
            }
            if ((dirtyFlags & 0x1420L) != 0) {
                ObservableField<Level> vmDepartmentObservable = null;
                if (vm != null) {
                    // read vm.departmentObservable
                    vmDepartmentObservable = vm.departmentObservable;
                }
                // Index 5 tracks vm.departmentObservable.
                updateRegistration(5, vmDepartmentObservable);

                if (vmDepartmentObservable != null) {
                    // read vm.departmentObservable.get()
                    vmDepartmentObservableGet = vmDepartmentObservable.get();
                }
            }
            if ((dirtyFlags & 0x1440L) != 0) {
                ObservableField<List<java.lang.String>> vmCostCenterListObservable = null;
                if (vm != null) {
                    // read vm.costCenterListObservable
                    vmCostCenterListObservable = vm.costCenterListObservable;
                }
                // Index 6 tracks vm.costCenterListObservable, a list of strings, unlike the Level
                // lists.
                updateRegistration(6, vmCostCenterListObservable);

                if (vmCostCenterListObservable != null) {
                    // read vm.costCenterListObservable.get()
                    vmCostCenterListObservableGet = vmCostCenterListObservable.get();
                }
                if (vm != null) {
                    // read vm.listSectionVisibility(vm.costCenterListObservable.get())
                    vmCostCenterListVisibility = vm.listSectionVisibility(vmCostCenterListObservableGet);
                }
            }
            if ((dirtyFlags & 0x1480L) != 0) {
                ObservableField vmLevel2ListObservable = null;
                if (vm != null) {
                    // read vm.level2ListObservable
                    vmLevel2ListObservable = vm.level2ListObservable;
                }
                // Index 7 tracks vm.level2ListObservable.
                updateRegistration(7, vmLevel2ListObservable);

                if (vmLevel2ListObservable != null) {
                    // read vm.level2ListObservable.get()
                    vmLevel2ListObservableGet = (List) vmLevel2ListObservable.get();
                }
                if (vm != null) {
                    // read vm.listSectionVisibility(vm.level2ListObservable.get())
                    vmLevel2ListVisibility = vm.listSectionVisibility(vmLevel2ListObservableGet);
                }
            }
            if ((dirtyFlags & 0x1500L) != 0) {
                ObservableField vmDepartmentListObservable = null;
                if (vm != null) {
                    // read vm.departmentListObservable
                    vmDepartmentListObservable = vm.departmentListObservable;
                }
                // Index 8 tracks vm.departmentListObservable.
                updateRegistration(8, vmDepartmentListObservable);

                if (vmDepartmentListObservable != null) {
                    // read vm.departmentListObservable.get()
                    vmDepartmentListObservableGet = (List) vmDepartmentListObservable.get();
                }
                if (vm != null) {
                    // read vm.listSectionVisibility(vm.departmentListObservable.get())
                    vmDepartmentListVisibility = vm.listSectionVisibility(vmDepartmentListObservableGet);
                }
            }
            if ((dirtyFlags & 0x1600L) != 0) {
                ObservableField<java.lang.String> vmCostCenterObservable = null;
                if (vm != null) {
                    // read vm.costCenterObservable
                    vmCostCenterObservable = vm.costCenterObservable;
                }
                // Index 9 tracks vm.costCenterObservable.
                updateRegistration(9, vmCostCenterObservable);

                if (vmCostCenterObservable != null) {
                    // read vm.costCenterObservable.get()
                    vmCostCenterObservableGet = vmCostCenterObservable.get();
                }
            }
        }
        // Each view block tests the same mask as the read block that computed its values. A block
        // whose reads were skipped would otherwise push null or 0 defaults and clear its views, so
        // the two masks must change together.
        if ((dirtyFlags & 0x1440L) != 0) {

            this.costCenterLayout.setVisibility(vmCostCenterListVisibility);
            // Each spinner's entries block runs before its selection block in the same pass, so
            // the selection is applied after the current entries are set.
            SpinnerOptionBinding.setspinnerOptionList(this.costCenterSpinner, vmCostCenterListObservableGet);
        }
        if ((dirtyFlags & 0x1600L) != 0) {

            SpinnerOptionBinding.setspinnerOption(this.costCenterSpinner, vmCostCenterObservableGet);
        }
        // Only invalidateAll sets bit 0x1000, so listeners are attached on the first pass and
        // after later full invalidations. No OnNothingSelected or inverse listener is given, so
        // clearing a selection sends nothing to the model.
        if ((dirtyFlags & 0x1000L) != 0) {

            AdapterViewBindingAdapter.setOnItemSelectedListener(this.costCenterSpinner, mCallback5, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.departmentSpinner, mCallback4, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.level1Spinner, mCallback1, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.level2Spinner, mCallback2, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.unitSpinner, mCallback3, (AdapterViewBindingAdapter.OnNothingSelected) null, (InverseBindingListener) null);
        }
        if ((dirtyFlags & 0x1500L) != 0) {

            // departmentLayout's visibility and departmentSpinner's entries come from the same
            // department list read in the 0x1500 block.
            this.departmentLayout.setVisibility(vmDepartmentListVisibility);
            SpinnerOptionBinding.setspinnerOptionList(this.departmentSpinner, vmDepartmentListObservableGet);
        }
        if ((dirtyFlags & 0x1420L) != 0) {

            SpinnerOptionBinding.setspinnerOption(this.departmentSpinner, vmDepartmentObservableGet);
        }
        // The two extra rows are updated together from the message body values read in the 0x1400
        // block: visibilities first, then spinner entries and label text.
        if ((dirtyFlags & 0x1400L) != 0) {

            this.extra1EditText.setVisibility(extra1EditTextVisibility);
            this.extra1Layout.setVisibility(extra1LayoutVisibility);
            this.extra1Spinner.setVisibility(extra1SpinnerVisibility);
            SpinnerOptionBinding.setspinnerOptionList(this.extra1Spinner, messageBodyExtra1List);
            TextViewBindingAdapter.setText(this.extra1TextView, messageBodyExtra1);
            this.extra2EditText.setVisibility(extra2EditTextVisibility);
            this.extra2Layout.setVisibility(extra2LayoutVisibility);
            this.extra2Spinner.setVisibility(extra2SpinnerVisibility);
            SpinnerOptionBinding.setspinnerOptionList(this.extra2Spinner, messageBodyExtra2List);
            TextViewBindingAdapter.setText(this.extra2TextView, messageBodyExtra2);
        }
        if ((dirtyFlags & 0x1410L) != 0) {

            // level1Layout's visibility and level1Spinner's entries both come from
            // level1ListObservable as read in this pass.
            this.level1Layout.setVisibility(vmLevel1ListVisibility);
            SpinnerOptionBinding.setspinnerOptionList(this.level1Spinner, vmLevel1ListObservableGet);
        }
        if ((dirtyFlags & 0x1401L) != 0) {

            SpinnerOptionBinding.setspinnerOption(this.level1Spinner, vmLevel1ObservableGet);
        }
        if ((dirtyFlags & 0x1480L) != 0) {

            this.level2Layout.setVisibility(vmLevel2ListVisibility);
            SpinnerOptionBinding.setspinnerOptionList(this.level2Spinner, vmLevel2ListObservableGet);
        }
        if ((dirtyFlags & 0x1402L) != 0) {

            SpinnerOptionBinding.setspinnerOption(this.level2Spinner, vmLevel2ObservableGet);
        }
        if ((dirtyFlags & 0x1404L) != 0) {

            this.unitLayout.setVisibility(vmUnitListVisibility);
            SpinnerOptionBinding.setspinnerOptionList(this.unitSpinner, vmUnitListObservableGet);
        }
        if ((dirtyFlags & 0x1408L) != 0) {

            SpinnerOptionBinding.setspinnerOption(this.unitSpinner, vmUnitObservableGet);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnItemSelected(int sourceId , android.widget.AdapterView callbackArg_0, android.view.View callbackArg_1, int callbackArg_2, long callbackArg_3) {
        // localize variables for thread safety
        // vm != null
        boolean vmJavaLangObjectNull = false;
        // vm
        br.com.raldazo.taxifonedriver.feature.generatejob.GenerateJobOptionsVM vm = mVm;

        // sourceId is the number the callback was built with: 1 is level1Spinner, 2 is
        // level2Spinner, 3 is unitSpinner, 4 is departmentSpinner and 5 is costCenterSpinner. mVm
        // is read when the event fires, so a model set after the listeners were attached still
        // receives the events.
        switch(sourceId) {
            case 1: {
                // With no model set, the selection event is dropped.
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    // Passes on the adapter view, the selected view, the position and the row id,
                    // followed by the spinner's source id so the model can tell which spinner
                    // changed.
                    vm.levelOnItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3, 1);
                }
                break;
            }
            case 2: {
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    // Id 2 comes from level2Spinner.
                    vm.levelOnItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3, 2);
                }
                break;
            }
            case 3: {
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    // Id 3 comes from unitSpinner.
                    vm.levelOnItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3, 3);
                }
                break;
            }
            case 4: {
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    // Id 4 comes from departmentSpinner.
                    vm.levelOnItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3, 4);
                }
                break;
            }
            case 5: {
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {


                    // Id 5 comes from costCenterSpinner.
                    vm.levelOnItemSelected(callbackArg_0, callbackArg_1, callbackArg_2, callbackArg_3, 5);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): vm.level1Observable
        flag 1 (0x2L): vm.level2Observable
        flag 2 (0x4L): vm.unitListObservable
        flag 3 (0x8L): vm.unitObservable
        flag 4 (0x10L): vm.level1ListObservable
        flag 5 (0x20L): vm.departmentObservable
        flag 6 (0x40L): vm.costCenterListObservable
        flag 7 (0x80L): vm.level2ListObservable
        flag 8 (0x100L): vm.departmentListObservable
        flag 9 (0x200L): vm.costCenterObservable
        flag 10 (0x400L): vm
        flag 11 (0x800L): companySpinnerAdapter
        flag 12 (0x1000L): null
    flag mapping end*/
}
