// Stand-in for the date picker dialog library (net.simonvt.datepicker): hands on to Android's own
// DatePickerDialog with the given title and button texts; the positive button reports the picked
// date (month zero-based, as Android gives it).
package net.simonvt.datepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickDialog extends android.app.DatePickerDialog {

	public interface OnDateSetListener {
		void onDateSet(int year, int monthOfYear, int dayOfMonth);
	}

	public DatePickDialog(Context context, final OnDateSetListener listener, String title, String positive, String negative) {
		super(context, null, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		setTitle(title);
		setButton(BUTTON_POSITIVE, positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePicker picker = getDatePicker();
				listener.onDateSet(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
			}
		});
		setButton(BUTTON_NEGATIVE, negative, (DialogInterface.OnClickListener) null);
	}
}
