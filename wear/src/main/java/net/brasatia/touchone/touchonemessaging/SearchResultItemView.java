/*
 * Row view for search results in a WearableListView, showing a number text and a name text. The
 * list calls onCenterPosition for the centred row and onNonCenterPosition for the others. The
 * centred row animates to full size, full opacity and blue text; the others shrink and fade to
 * gray.
 */
package net.brasatia.touchone.touchonemessaging;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Search result item view used in a WearableListView
 */
public class SearchResultItemView extends LinearLayout implements WearableListView.OnCenterProximityListener  {

    final TextView mNumberTxtView;
    final TextView mNameTxtView;
    private final int mFadedCircleColor;
    private final int mChosenCircleColor;

    public SearchResultItemView(Context context) {
        super(context);
        View.inflate(context, R.layout.searchpage_list_item, this);
        mNumberTxtView = (TextView) findViewById(R.id.searched_result_number);
        mNameTxtView = (TextView) findViewById(R.id.searched_result_letter);
        // Both colors are resolved once in the constructor and reused on every centre change.
        mFadedCircleColor = getResources().getColor(android.R.color.darker_gray);
        mChosenCircleColor = getResources().getColor(android.R.color.holo_blue_dark);
    }

    @Override
    public void onCenterPosition(boolean b) {
        // Animates back to full scale and opacity, undoing the shrink applied when the row left
        // the centre.
        mNumberTxtView.animate().scaleX(1f).scaleY(1f).alpha(1);
        mNumberTxtView.setTextColor(mChosenCircleColor);

        mNameTxtView.animate().scaleX(1f).scaleY(1f).alpha(1);
        mNameTxtView.setTextColor(mChosenCircleColor);
    }

    @Override
    public void onNonCenterPosition(boolean b) {
        // Any background is cleared whenever a row leaves the centre.
        setBackground(null);

        // Shrinks to 80% size at 60% opacity, so the centred row stands out.
        mNumberTxtView.animate().scaleX(0.8f).scaleY(0.8f).alpha(0.6f);
        mNumberTxtView.setTextColor(mFadedCircleColor);

        mNameTxtView.animate().scaleX(0.8f).scaleY(0.8f).alpha(0.6f);
        mNameTxtView.setTextColor(mFadedCircleColor);
    }
}
