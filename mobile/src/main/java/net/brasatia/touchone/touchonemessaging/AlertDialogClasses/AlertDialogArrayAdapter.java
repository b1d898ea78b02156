/*
 * Binds a list of AlertDialogArrayItem rows into the alertdialog_listitem layout, one watch name
 * and one checkbox per row, reusing a recycled row view when the list passes one in.
 */
package net.brasatia.touchone.touchonemessaging.AlertDialogClasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import net.brasatia.touchone.touchonemessaging.R;

public class AlertDialogArrayAdapter extends ArrayAdapter<AlertDialogArrayItem> {

    private static final int alertDialogListItemLayout = R.layout.alertdialog_listitem;

    public AlertDialogArrayAdapter(Context context, ArrayList<AlertDialogArrayItem> objects) {
        super(context, R.layout.alertdialog_listitem, objects);

    }


    @Override
    public View getView(int position, View alertDialogListItemView, ViewGroup parent) {
        // Inflates only when no recycled view is given; a reused view already holds both child
        // views looked up below.
        if (alertDialogListItemView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            alertDialogListItemView = inflater.inflate(R.layout.alertdialog_listitem, null);

        }

        TextView watchName = (TextView) alertDialogListItemView.findViewById(R.id.watchName);
        CheckBox availability = (CheckBox) alertDialogListItemView.findViewById(R.id.availability);

        watchName.setText(getItem(position).getWatchName());
        // The checkbox is enabled exactly when the item is available, so the isEnabled test below
        // reads back that availability.
        availability.setEnabled(getItem(position).getAvailability());

        if(availability.isEnabled()) {
            availability.setChecked(getItem(position).isChosen());
        } else {
            // Reset explicitly so a recycled row never keeps an earlier item's tick; an
            // unavailable but chosen item shows disabled and unchecked.
            availability.setChecked(false);
        }

        return alertDialogListItemView;
    }

}
