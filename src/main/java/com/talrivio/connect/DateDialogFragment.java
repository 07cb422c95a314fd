/*
 * Wraps the platform DatePickerDialog in a support DialogFragment and reports the picked date
 * through a callback. Callers use newInstance to set the start date and title, then set the
 * listener and the future-date flag before showing the dialog. onCreateDialog reads all of these
 * when it builds the dialog.
 */
package com.talrivio.connect;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog whose date, listener and future-date flag are static. They are shared by
 * every instance, and the last value set wins. The dialog is built on the current host activity.
 */
public class DateDialogFragment extends DialogFragment {

        static Calendar sDate;

        static DateDialogFragmentListener sListener;

        static boolean allowFutureDates;



        public interface DateDialogFragmentListener {

                public void dateDialogFragmentDateSet(Calendar calendar);

        }



        public static DateDialogFragment newInstance(Context context, int title,

                        Calendar calendar) {

                DateDialogFragment fragment = new DateDialogFragment();

                // Kept in the shared static field rather than in the arguments. onCreateDialog
                // reads it, so it must not be null.
                sDate = calendar;

                Bundle args = new Bundle();

                args.putInt("title", title);

                fragment.setArguments(args);

                return fragment;

        }



        @Override

        public Dialog onCreateDialog(Bundle savedInstanceState) {
        	
        	DatePickerDialog alert = new DatePickerDialog(getActivity(), dateSetListener,

                        sDate.get(Calendar.YEAR), sDate.get(Calendar.MONTH),

                        sDate.get(Calendar.DAY_OF_MONTH));
        	// The title is a string resource id carried in the arguments.
        	alert.setTitle(getArguments().getInt("title"));
        	
        	if (!allowFutureDates) {
        		
        		// Caps the picker at the current moment, so days after today cannot be picked.
        		alert.getDatePicker().setMaxDate(System.currentTimeMillis());
        	}



            return alert;

        }



        private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {



                @Override

                public void onDateSet(DatePicker datePicker, int year, int month,

                                int day) {

                        Calendar calendar = Calendar.getInstance();

                        // The month is zero-based, as the picker reports it, and the time of day
                        // stays that of the current moment.
                        calendar.set(year, month, day);

                        // The listener must be set before the user confirms a date.
                        sListener.dateDialogFragmentDateSet(calendar);

                }

        };



        public void setDateDialogFragmentListener(DateDialogFragmentListener listener) {

                sListener = listener;

        }
        
        public void setAllowFutureDates(Boolean allowFutureDates) {
        	
        	DateDialogFragment.allowFutureDates = allowFutureDates;
        }

}
