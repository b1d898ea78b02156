/*
 * Row view for the number picker that reacts to WearableListView centering. The centered row's
 * text goes to full size and opacity in a blue tone, while other rows shrink to 80% at 60% alpha
 * in gray. Both colors are resolved once in the constructor, with the theme-aware getColor on API
 * 23 and later and the older overload below it.
 */
package net.brasatia.touchone.touchonemessaging;

import android.content.Context;
import android.os.Build;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContactNumberSelectItemView extends LinearLayout
        implements WearableListView.OnCenterProximityListener{

    final TextView txtView;
    private final int mFadedCircleColor;
    private final int mChosenCircleColor;

    public ContactNumberSelectItemView(Context context) {
        super(context);
        inflate(context, R.layout.contactnumberselectitem, this);

        txtView = (TextView) findViewById(R.id.contact_numbers);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFadedCircleColor = getResources().getColor(android.R.color.darker_gray, context.getTheme());
            mChosenCircleColor = getResources().getColor(android.R.color.holo_blue_dark, context.getTheme());
        } else {
            mFadedCircleColor = getResources().getColor(android.R.color.darker_gray);
            mChosenCircleColor = getResources().getColor(android.R.color.holo_blue_dark);
        }
    }

    /**
     * The animate flag is not consulted, so the property animation runs either way, while the
     * color change applies at once.
     */
    @Override
    public void onCenterPosition(boolean animate) {

        // Scale up and draw at full alpha
        txtView.animate().scaleX(1f).scaleY(1f).alpha(1);

        txtView.setTextColor(mChosenCircleColor);
    }

    @Override
    public void onNonCenterPosition(boolean animate) {

        // Scale down and draw with faded alpha
        txtView.animate().scaleX(0.8f).scaleY(0.8f).alpha(0.6f);

        txtView.setTextColor(mFadedCircleColor);
    }
}
