/*
 * Lists contacts stored as space-separated strings, showing each one as an info line and a name
 * line, and filters them by text. getView decides from the first token whether the row is
 * highlighted and which token is the info line. It then joins the remaining tokens, minus
 * phone-shaped ones, into the name. The filter searches a snapshot taken on its first run and
 * replaces nameArray with the matches; getCount reads nameArray, so the list shows only the
 * filtered entries.
 */
package com.jalvizo.percoadminbarrier.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvizo.percoadminbarrier.R;
import com.jalvizo.percoadminbarrier.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactListAdapter extends ArrayAdapter {

    private final Activity context;
    public List<String> nameArray;
    /**
     * Copy of nameArray taken the first time filtering runs; later filters always search this
     * copy, never the previously filtered list.
     */
    List<String> mOriginalValues; // Original Values
    /**
     * Read once in the constructor, so a night mode change only affects the highlight colour in a
     * newly built adapter.
     */
    boolean isNight;

    public ContactListAdapter(Activity context, String[] nameArrayParam){

        super(context,R.layout.user_list, nameArrayParam);

        this.context= context;
        this.nameArray = Arrays.asList(nameArrayParam);
        isNight = Utils.nightModeOn(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.user_list, null);
        }

        TextView nameTextField = view.findViewById(R.id.nameTextViewID);
        TextView phoneTextField = view.findViewById(R.id.infoTextViewID);

        // Example: "*x 42 Ann Lee" has a starred first token, so the row is highlighted, "42"
        // becomes the info line and "Ann Lee" the name; "42 Ann Lee" shows "42" as info with the
        // same name.
        String[] nameSplit = nameArray.get(position).split(" ");

        int firstName = 1;
        if (nameSplit[0].contains("*")){
            firstName = 2;
            if (isNight)
                view.findViewById(R.id.background).setBackgroundColor(Color.parseColor("#1b5b7d"));
            else
                view.findViewById(R.id.background).setBackgroundColor(Color.parseColor("#1565C0"));

            phoneTextField.setText(nameSplit[1]);
        }else {
            phoneTextField.setText(nameSplit[0]);
            view.findViewById(R.id.background).setBackgroundColor(Color.TRANSPARENT);
        }

        List<String> nameList = new ArrayList<>();
        for (String nameSplitExclude : nameSplit) {
            // Tokens that start with 01 and are 12 characters long, or start with 02 and are 10
            // long, are left out of the name; firstName counts down so the leading one or two
            // tokens are skipped as well.
            boolean mobile = (nameSplitExclude.startsWith("01") && nameSplitExclude.length() == 12) || (nameSplitExclude.startsWith("02") && nameSplitExclude.length() == 10);

            if (firstName <= 0 && !mobile) {
                nameList.add(nameSplitExclude);
            }
            firstName--;
        }
        nameTextField.setText(TextUtils.join(" ", nameList));


        return view;
    }

    @Override
    public int getCount() {
        return nameArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entry string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; the state it shares lives in mOriginalValues and
        // nameArray.
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                nameArray = (List<String>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                List<String> FilteredArrList = new ArrayList<>();

                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(nameArray); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                }
                else {
                    // Matching is case-insensitive, since both sides are lowercased. Every token
                    // except phone-shaped ones is checked, including the leading info tokens. The
                    // first flag adds a row only once even when several of its tokens match.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        boolean first = false;
                        String[] nameSplit = mOriginalValues.get(i).split(" ");
                        for (String nameSplitExclude : nameSplit) {
                            boolean mobile = (nameSplitExclude.startsWith("01") && nameSplitExclude.length() == 12) || (nameSplitExclude.startsWith("02") && nameSplitExclude.length() == 10);
                            if (nameSplitExclude.toLowerCase().contains(constraint.toString()) && !mobile) {
                                if (!first){
                                    FilteredArrList.add(mOriginalValues.get(i));
                                    first = true;
                                }
                            }
                        }
                    }

                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
    }
}
