/*
 * Shows an alert dialog with three pickers for hours (0–10), minutes (0–59) and seconds (0–59).
 * The layout may hold either the app's own NumberPicker or the platform picker. The class of the
 * hours view decides which API is used for all three. OK reports the picked values to the
 * listener. Cancel only closes the dialog. An optional third button calls onDurationRemove.
 */
package com.training.custom.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.training.picker.NumberPicker;
import com.training.programs.R;

public class DurationDialog extends AlertDialog {
	/**
	 * The callback that receives the dialog's outcome; onDurationSet gets the three picker values
	 * as read when OK is pressed.
	 */
	public interface OnDurationSetListener {
		void onDurationSet(int hours, int minutes, int seconds);
		void onDurationRemove();
	}
	
	/**
	 * When true, a neutral button is added that asks the listener to remove the duration.
	 */
	private boolean allowNil;
	
	private OnDurationSetListener listener;
	/**
	 * Initial picker values in the order hours, minutes, seconds at indices 0, 1 and 2; null
	 * leaves the pickers at their start values.
	 */
	private Integer[] values;
	private View hoursP, minutesP, secondsP;
	
	public DurationDialog(Context ctx, 
						  OnDurationSetListener _listener,
						  Integer[] _values, 
						  boolean _allowNil) {
		super(ctx);
		// The listener is required, since every button except Cancel calls it, so a null one fails
		// here at construction.
		if (_listener == null) {
			throw new NullPointerException();
		}
		listener = _listener;
		values = _values;
		allowNil = _allowNil;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view and buttons are set up before super.onCreate at the end, because AlertDialog
		// builds its layout from them during onCreate.
		View v = getLayoutInflater().inflate(R.layout.duration_picker, 
											 null);
		setView(v);
		hoursP = v.findViewById(R.id.hours);
		minutesP = v.findViewById(R.id.minutes);
		secondsP = v.findViewById(R.id.seconds);
		
		if (hoursP instanceof NumberPicker) { 
    		((NumberPicker) hoursP).setRange(0, 10);
    		((NumberPicker) minutesP).setRange(0, 59);
    		((NumberPicker) secondsP).setRange(0, 59);
    	} else {
    		((android.widget.NumberPicker) hoursP).setMaxValue(10);
    		((android.widget.NumberPicker) minutesP).setMaxValue(59);
    		((android.widget.NumberPicker) secondsP).setMaxValue(59);
    	}
		if (values != null) {
			// A bad initial value, such as an array with fewer than three entries or a null
			// element, is logged, and the dialog still opens with the values set so far.
			try {
				if (hoursP instanceof NumberPicker) { 
		    		((NumberPicker) hoursP).setCurrent(values[0]);
		    		((NumberPicker) minutesP).setCurrent(values[1]);
		    		((NumberPicker) secondsP).setCurrent(values[2]);
		    	} else {
		    		((android.widget.NumberPicker) hoursP).setValue(values[0]);
		    		((android.widget.NumberPicker) minutesP).setValue(values[1]);
		    		((android.widget.NumberPicker) secondsP).setValue(values[2]);
		    	}
			} catch (Exception e) {
				Log.w("Invalid value for DurationDialog", 
					  values.toString(),
					  e);
			}
		}
		setButton(DialogInterface.BUTTON_POSITIVE, 
				  getContext().getResources().getString(R.string.ok),
				  new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The same class check as above picks the getter, so values are read from
						// whichever picker type was inflated.
						if (hoursP instanceof NumberPicker) { 
				    		listener.onDurationSet(((NumberPicker) hoursP).getCurrent(), 
								   ((NumberPicker) minutesP).getCurrent(), 
								   ((NumberPicker) secondsP).getCurrent());
				    	} else {
				    		listener.onDurationSet(((android.widget.NumberPicker) hoursP).getValue(), 
								   ((android.widget.NumberPicker) minutesP).getValue(), 
								   ((android.widget.NumberPicker) secondsP).getValue());
				    	}
						dismiss();
					}
				  });
		setButton(DialogInterface.BUTTON_NEGATIVE, 
				  getContext().getResources().getString(R.string.cancel),
				  new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
					}
				});
		// Without allowNil the dialog offers only OK and Cancel.
		if (allowNil) {
			setButton(DialogInterface.BUTTON_NEUTRAL, 
					  getContext().getResources().getString(R.string.delete_exercise),
					  new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							listener.onDurationRemove();
							dismiss();
						}
					});
		}
		
		super.onCreate(savedInstanceState);
	}

}
