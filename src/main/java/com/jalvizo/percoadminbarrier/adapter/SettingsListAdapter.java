/*
 * Shows settings entries, each a label with an icon, from two arrays indexed by position; images
 * needs at least as many entries as nameArray.
 */
package com.jalvizo.percoadminbarrier.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvizo.percoadminbarrier.R;

public class SettingsListAdapter extends ArrayAdapter {

    private final Activity context;
    private final String[] nameArray;
    private final int[] images;

    public SettingsListAdapter(Activity context, String[] nameArrayParam, int[] namesImages){

        super(context,R.layout.settings_list_view, nameArrayParam);

        this.context= context;
        this.nameArray = nameArrayParam;
        this.images = namesImages;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        // A new row is inflated on every call and the passed-in view is not used, so no row is
        // reused. With a null root the true attach flag has no effect, and the row is simply
        // returned.
        View rowView=inflater.inflate(R.layout.settings_list_view, null,true);

        TextView nameTextField = rowView.findViewById(R.id.nameTextViewID);
        ImageView imageView = rowView.findViewById(R.id.imageView);
        nameTextField.setText(nameArray[position]);
        imageView.setImageResource(images[position]);
        return rowView;
    }
}
