/*
 * Shows log entries one per row. Each stored string goes through Utils.LogToString, and the first
 * two elements of the result fill the row's two text fields. Row views are reused when the list
 * passes one back.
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
import com.jalvizo.percoadminbarrier.Utils;

public class LogListAdapter extends ArrayAdapter {

    private final Activity context;
    private final String[] nameArray;

    public LogListAdapter(Activity context, String[] nameArrayParam){

        super(context,R.layout.log_list, nameArrayParam);

        this.context= context;
        this.nameArray = nameArrayParam;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.log_list, null);
        }

        // The returned array needs at least two elements, or reading element 1 throws.
        String[] valueArray = Utils.LogToString(nameArray[position]);

        TextView nameTextField = view.findViewById(R.id.nameTextViewID);
        TextView infoTextField = view.findViewById(R.id.infoTextViewID);
        nameTextField.setText(valueArray[0]);
        infoTextField.setText(valueArray[1]);
        return view;
    }
}
