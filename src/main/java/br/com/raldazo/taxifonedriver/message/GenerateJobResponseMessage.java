/*
 * Response message whose body carries a status code, a text message, optional lists of levels and
 * cost centers, their display names, and two extra lists and values. Both the message and its body
 * implement Serializable, so the whole response can be passed in serialized form. Java
 * serialization then also needs every non-null element in these lists to be Serializable. The
 * constructor always creates an empty body, so every field starts null.
 */
package br.com.raldazo.taxifonedriver.message;

import br.com.raldazo.taxifonedriver.dto.Department;
import br.com.raldazo.taxifonedriver.dto.Level1;
import br.com.raldazo.taxifonedriver.dto.Level2;
import br.com.raldazo.taxifonedriver.dto.Unit;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GenerateJobResponseMessage extends Message<GenerateJobResponseMessage.Body> implements Serializable{

	public static final String TYPE = "GenerateJobResponseMessage";

	private Body body;

	public GenerateJobResponseMessage() {
		this.body = new Body();
	}

	@Override
	public Body getBody() {
		return body;
	}

	@Override
	public void setBody(Body body) {
		this.body = body;
	}

	public static class Body extends ResponseMessageBody implements Serializable{
		/**
		 * status is meant to hold one of these three codes. This class neither checks it nor
		 * enforces it, so an unknown code or null passes through to the caller.
		 */
		public static final String STATUS_SUCCESS = "S";
		public static final String STATUS_ASK_OPTIONS = "O";
		public static final String STATUS_FAIL = "F";

		public String status;
		public String message;

		/**
		 * Gson reads these lists from JSON keys that differ from the field names; fields without
		 * the annotation are read under their own names.
		 */
		@SerializedName("centrosDeCusto")
		public List<String> costCenters;

		@SerializedName("niveis1")
		public List<Level1> level1List;
		@SerializedName("niveis2")
		public List<Level2> level2List;
		/**
		 * The level numbering follows the field names: level3List comes from the units key and
		 * level4List from the departments key, so renaming a field does not change the key it is
		 * read from.
		 */
		@SerializedName("unidades")
		public List<Unit> level3List;
		@SerializedName("departamentos")
		public List<Department> level4List;

		/**
		 * Plain strings with no annotation, so their JSON keys are the field names themselves. No
		 * list is declared for level5, only its name.
		 */
		public String level1Name;
		public String level2Name;
		public String level3Name;
		public String level4Name;
		public String level5Name;
		public List<String> extra1List;
		public List<String> extra2List;
		public String extra1 ;
		public String extra2;

	}

}
