/*
 * Binds AlertDialogArrayRadioItem rows into the alertdialog_listitem_radio layout, showing each
 * item's prepared option text beside a radio button whose state mirrors the item's chosen flag.
 */
package net.brasatia.touchone.touchonemessaging.AlertDialogClasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import net.brasatia.touchone.touchonemessaging.R;

public class AlertDialogArrayRadioAdapter extends ArrayAdapter<AlertDialogArrayRadioItem> {

    private static final int alertDialogListItemLayout = R.layout.alertdialog_listitem_radio;

    public AlertDialogArrayRadioAdapter(Context context, ArrayList<AlertDialogArrayRadioItem> objects) {
        super(context, R.layout.alertdialog_listitem_radio, objects);

    }


    @Override
    public View getView(int position, View alertDialogListItemView, ViewGroup parent) {
        // Inflates only when the list gives no recycled view to reuse.
        if (alertDialogListItemView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            alertDialogListItemView = inflater.inflate(R.layout.alertdialog_listitem_radio, null);

        }

        TextView option = (TextView) alertDialogListItemView.findViewById(R.id.option);
        RadioButton chosen = (RadioButton) alertDialogListItemView.findViewById(R.id.optionRadio);

        option.setText(getItem(position).getOptionText());

        // Set on every call, true or false, so a recycled row never shows the previous item's
        // selection; unlike the checkbox adapter, no enabled state is involved.
        chosen.setChecked(getItem(position).isChosen());

        return alertDialogListItemView;
    }

}
