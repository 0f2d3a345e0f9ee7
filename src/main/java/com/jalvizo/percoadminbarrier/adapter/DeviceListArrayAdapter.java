/*
 * Shows one device per row from three parallel arrays indexed by position. The first line is the
 * name. The second is the description, or the info string when the description is empty. Row views
 * are reused when the list passes one back.
 */
package com.jalvizo.percoadminbarrier.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvizo.percoadminbarrier.R;

public class DeviceListArrayAdapter extends ArrayAdapter {

    private final Activity context;
    private final String[] nameArray;
    private final String[] infoArray;
    private final String[] descriptions;

    public DeviceListArrayAdapter(Activity context, String[] nameArrayParam, String[] infoArrayParam, String[] descriptionParam){

        super(context,R.layout.device_list, nameArrayParam);

        this.context= context;
        this.nameArray = nameArrayParam;
        this.infoArray = infoArrayParam;
        this.descriptions = descriptionParam;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.device_list, null);
        }

        TextView nameTextField = view.findViewById(R.id.nameTextViewID);
        TextView infoTextField = view.findViewById(R.id.infoTextViewID);
        nameTextField.setText(nameArray[position]);
        // Each description must be non-null because equals is called on it; an empty string falls
        // back to infoArray.
        if (descriptions[position].equals("")) {
            infoTextField.setText(infoArray[position]);
        }
        else {
            infoTextField.setText(descriptions[position]);
        }
        return view;
    }
}
