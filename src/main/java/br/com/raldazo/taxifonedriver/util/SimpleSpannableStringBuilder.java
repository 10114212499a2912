/*
 * Builds styled text in two steps. append collects the plain text and, for each styled piece,
 * records the piece with its start offset. build creates a SpannableStringBuilder from the text
 * and applies every recorded style over its range.
 */
package br.com.raldazo.taxifonedriver.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

import java.util.ArrayList;
import java.util.List;

public class SimpleSpannableStringBuilder {

	private StringBuilder stringBuilder;
	private List<SpanSection> spanSections;
	
	public SimpleSpannableStringBuilder() {
		stringBuilder = new StringBuilder();
		spanSections = new ArrayList<SpanSection>();
	}
	
	public SimpleSpannableStringBuilder append(String string) {
		stringBuilder.append(string);
		return this;
	}
	
	public SimpleSpannableStringBuilder append(String string, CharacterStyle ... styles) {
		if (styles != null && styles.length > 0) {
			// The offset is taken before the text is appended, so it points at the piece's first
			// character; after "Total: ", a styled "R$ 10" spans 7 to 12.
			SpanSection section = new SpanSection(string, stringBuilder.length(), styles);
			spanSections.add(section);
		}
		append(string);
		return this;
	}
	
	public SpannableStringBuilder build() {
		SpannableStringBuilder builder = new SpannableStringBuilder(stringBuilder.toString());
		for(SpanSection section : spanSections) {
			section.apply(builder);
		}
		return builder;
	}
	
	private class SpanSection {

		private final CharacterStyle[] styles;
		private final String text;
		private final int startIndex;
		
		private SpanSection(String text, int startIndex, CharacterStyle ... styles) {
			this.styles = styles;
			this.text = text;
			this.startIndex = startIndex;
		}
		
		private void apply(SpannableStringBuilder builder) {
			if (builder == null) {
				return;
			}
			for (CharacterStyle styleInternal : styles) {
				// setSpan moves a style object that is already attached, so a style instance
				// shared by two sections ends up only on the later one.
				builder.setSpan(styleInternal, startIndex, startIndex + text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
