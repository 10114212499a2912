package androidx.databinding;

import android.view.View;

import br.com.raldazo.taxifonedriver.BR;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.databinding.GenerateJobOptionsActivityBindingImpl;

/**
 * Maps the app's data-binding layouts to their binding classes, as the data-binding compiler
 * generates it; DataBindingUtil loads it by this name.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private static final String GENERATE_JOB_OPTIONS_ACTIVITY_TAG = "layout/generate_job_options_activity_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.generate_job_options_activity) {
            if (GENERATE_JOB_OPTIONS_ACTIVITY_TAG.equals(view.getTag())) {
                return new GenerateJobOptionsActivityBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for generate_job_options_activity is invalid. Received: " + view.getTag());
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return GENERATE_JOB_OPTIONS_ACTIVITY_TAG.equals(tag) ? R.layout.generate_job_options_activity : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return id == BR.vm ? "vm" : id == BR.companySpinnerAdapter ? "companySpinnerAdapter" : id == BR._all ? "_all" : null;
    }
}
