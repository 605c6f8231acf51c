package com.braretix.mobile.assistant.lisenter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.braretix.mobile.assistant.R;

/**
 * Click listener of the early repayment screen's two date buttons: a click opens the date
 * dialog, and the date chosen there is written as "year-month" into the field of that button.
 */
public class DateTimePickerListener implements View.OnClickListener {

	private Activity activity;
	private int year;
	private int month;
	private int day;
	/** Field that the next chosen date is written into. */
	private int displayId;

	/**
	 * One listener serves both dialogs. It writes into whichever field displayId names when the
	 * date is set.
	 */
	public DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			DateTimePickerListener.this.year = year;
			month = monthOfYear;
			day = dayOfMonth;
			// Months are zero-based here; the field shows them from 1.
			((EditText) activity.findViewById(displayId)).setText(year + "-" + (monthOfYear + 1));
		}
	};

	public DateTimePickerListener(Activity activity, int year, int month, int day) {
		this.activity = activity;
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	public void onClick(View v) {
		// Any button other than first_time_payment targets the expected date field. displayId must
		// be set here, before the dialog can return a date.
		displayId = v.getId() == R.id.first_time_payment ? R.id.first_date_display : R.id.expected_date_display;
		// The screen's onCreateDialog builds the dialog around mDateSetListener.
		activity.showDialog(v.getId());
	}

}
