package com.andreabaccega.formedittextvalidator;

import android.widget.EditText;

/**
 * {@link Validator} to check that a text is
 * between two bound.
 */
public class FloatNumericRangeValidator extends Validator {
	private int min;
	private int max;

	public FloatNumericRangeValidator(String errorMessage, int min, int max) {
		super(errorMessage);
		this.min = min;
		this.max = max;
	}

	@Override
	public boolean isValid(EditText et) {
		try {
			double value = Double.parseDouble(et.getText().toString());
			// Bounds are inclusive, so a value equal to min or max passes; fractions like 2.5 are
			// accepted between whole-number bounds.
			return value >= min && value <= max;
		} catch (NumberFormatException e) {
			// This means i a empty field or an input which is only made up by a dot;
			return false;
		}
	}
}
