// Stand-in for the Wear support library's WatchViewStub (not served by any registry): once it is
// attached it inflates its roundLayout on a round screen, else its rectLayout, then tells its
// listener.
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private final int rectLayout;
    private final int roundLayout;
    private OnLayoutInflatedListener listener;
    private boolean inflated = false;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        rectLayout = layoutAttribute(context, attrs, "rectLayout");
        roundLayout = layoutAttribute(context, attrs, "roundLayout");
    }

    // The attributes belong to the app that uses the stub, so they are looked up by name.
    private static int layoutAttribute(Context context, AttributeSet attrs, String name) {
        int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{attr});
        int layout = values.getResourceId(0, 0);
        values.recycle();
        return layout;
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!inflated) {
            inflated = true;
            boolean round = getResources().getConfiguration().isScreenRound();
            LayoutInflater.from(getContext()).inflate(round ? roundLayout : rectLayout, this, true);
            if (listener != null) {
                listener.onLayoutInflated(this);
            }
        }
    }
}
