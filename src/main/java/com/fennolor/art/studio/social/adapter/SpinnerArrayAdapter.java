package com.fennolor.art.studio.social.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** A spinner whose last item is a hint: it can be shown as the selection but is not offered in the list. */
public class SpinnerArrayAdapter extends ArrayAdapter<String> {
    public SpinnerArrayAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }

    @Override
    public int getCount() {
        // The hint row is hidden: 4 strings give 3 rows. An empty list gives 0, not -1.
        return Math.max(super.getCount() - 1, 0);
    }
}
