/*
 * Holds the observable selections and option lists that the layout binds to the cascading level
 * spinners and the cost center spinner. Level numbers 1 to 4 map to level1, level2, unit and
 * department, and 5 means cost center. levelOnItemSelected stores the chosen entry and replaces
 * the next level's list with that entry's children, or with the department's cost centers at level
 * 4. The activity preselects the first entries through the same numbered accessors.
 */
package br.com.raldazo.taxifonedriver.feature.generatejob;

import android.view.View;
import android.widget.AdapterView;

import androidx.databinding.ObservableField;

import br.com.raldazo.taxifonedriver.dto.Department;
import br.com.raldazo.taxifonedriver.dto.Level;
import br.com.raldazo.taxifonedriver.message.GenerateJobResponseMessage;
import br.com.raldazo.taxifonedriver.util.LangUtil;

import java.util.List;

public class GenerateJobOptionsVM {
	
	// Constants

	private static String TAG = "GenerateJobOptionsVM";

	// Internal state attributes

	private GenerateJobResponseMessage.Body messageBody;

	// Observable attributes

	public final ObservableField<List<? extends Level>> level1ListObservable = new ObservableField<>();

	public final ObservableField<Level> level1Observable = new ObservableField<>();

	public final ObservableField<List<? extends Level>> level2ListObservable = new ObservableField<>();

	public final ObservableField<Level> level2Observable = new ObservableField<>();

	public final ObservableField<List<? extends Level>> unitListObservable = new ObservableField<>();

	public final ObservableField<Level> unitObservable = new ObservableField<>();

	public final ObservableField<List<? extends Level>> departmentListObservable = new ObservableField<>();

	public final ObservableField<Level> departmentObservable = new ObservableField<>();

	public final ObservableField<List<String>> costCenterListObservable = new ObservableField<>();

	public final ObservableField<String> costCenterObservable = new ObservableField<>();
	
	// Public methods

	public ObservableField<Level> getLevelObservable(int levelNumber) {
		// Any number outside 1 to 4, including 5, returns null, so callers must handle the cost
		// center level separately.
		if (levelNumber == 1)
			return level1Observable;
		else if (levelNumber == 2)
			return level2Observable;
		else if (levelNumber == 3)
			return unitObservable;
		else if (levelNumber == 4)
			return departmentObservable;

		return null;
	}

	public ObservableField<List<? extends Level>> getLevelListObservable(int levelNumber) {
		if (levelNumber == 1)
			return level1ListObservable;
		else if (levelNumber == 2)
			return level2ListObservable;
		else if (levelNumber == 3)
			return unitListObservable;
		else if (levelNumber == 4)
			return departmentListObservable;

		return null;
	}

	/**
	 * Returns GONE for a null or empty list, so sections with no options collapse.
	 */
	public int listSectionVisibility(List list) {
		return LangUtil.isNullOrEmpty(list) ? View.GONE : View.VISIBLE;
	}

	/**
	 * position indexes the list currently published for that level. Only the next level's list is
	 * replaced here; that level's selected value and any deeper lists keep their previous
	 * contents.
	 */
	public void levelOnItemSelected(AdapterView<?> adapterView, View view, int position, long id, int levelNumber) {
		// Level 5 is the cost center list
		if (levelNumber == 5) {
			String costCenter = costCenterListObservable.get().get(position);
			costCenterObservable.set(costCenter);

			return;
		}

		Level level = getLevelListObservable(levelNumber).get().get(position);
		getLevelObservable(levelNumber).set(level);

		if (levelNumber == 4) {
			Department department = (Department) level;
			// At level 4 the next list is the department's cost centers rather than its children.
			costCenterListObservable.set(department.costCenters);
		} else
			getLevelListObservable(levelNumber + 1).set(level.getChildren());
	}

	/**
	 * True only when the response offered extra1 choices; setMessageBody must run before the
	 * binding evaluates this, or messageBody is null.
	 */
	public boolean showExtra1() {
		return !LangUtil.isNullOrEmpty(messageBody.extra1List);
	}

	public GenerateJobResponseMessage.Body getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(GenerateJobResponseMessage.Body messageBody) {
		this.messageBody = messageBody;
	}

}
