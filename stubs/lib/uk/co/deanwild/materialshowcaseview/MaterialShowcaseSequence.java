package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (no registry serves it): shows the
 * text of each step in a dialog placed just below its target view, and the next step once that
 * dialog is dismissed. The sequence id makes it single use: the number of steps already dismissed
 * is kept in SharedPreferences, so a later start() goes on from there and shows nothing once all
 * were seen.
 */
public class MaterialShowcaseSequence {

    private static final String PREFS_NAME = "material_showcase_sequences";

    private final Activity activity;
    private final String sequenceId;
    private final List<Step> steps = new ArrayList<>();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public MaterialShowcaseSequence addSequenceItem(View targetView, String content, String dismissText) {
        steps.add(new Step(targetView, content, dismissText));
        return this;
    }

    public void start() {
        show(prefs().getInt(sequenceId, 0));
    }

    private void show(final int position) {
        if (position >= steps.size() || activity.isFinishing()) {
            return;
        }
        Step step = steps.get(position);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(step.content)
                .setPositiveButton(step.dismissText, null)
                .create();
        dialog.setOnDismissListener(d -> {
            prefs().edit().putInt(sequenceId, position + 1).apply();
            show(position + 1);
        });

        int[] targetLocation = new int[2];
        step.target.getLocationOnScreen(targetLocation);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = targetLocation[1] + step.target.getHeight();
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static class Step {
        final View target;
        final String content;
        final String dismissText;

        Step(View target, String content, String dismissText) {
            this.target = target;
            this.content = content;
            this.dismissText = dismissText;
        }
    }
}
