package net.brasatia.touchone.touchonemessaging.SearchKeyboard;

import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

/**
 * One key of a search keyboard: the code it types, the highlight shown while it is pressed, and
 * the region of the keyboard that it answers to.
 */
public class Key {

    /**
     * Shared by every Key, so ids keep rising across keyboards and are never reused.
     */
    private static int sKeyCount = 0;

    private int mID;
    /**
     * executeKeyCode ignores this default, so a key with no code set does nothing.
     */
    private int mClickCode = IKeyCode.KEYCODE_NULL;
    private Drawable mHighlightDrawable;
    private final Region mTouchableRegion = new Region();

    public Key setClickCode(int clickCode) {
        mClickCode = clickCode;
        return this;
    }

    public Key setHighlightDrawable(Drawable highlightDrawable) {
        mHighlightDrawable = highlightDrawable;
        return this;
    }

    // each key gets its own number, in the order the keys are made
    public void setID() {
        // Pre-increment makes the first id 1, so 0 means setID was never called.
        mID = ++sKeyCount;
    }

    /**
     * The key answers to the area of its path that lies inside clip.
     */
    public void setTouchableRegion(Path path, Region clip) {
        mTouchableRegion.setPath(path, clip);
    }

    public boolean isInTouchableRegion(float x, float y) {
        // Coordinates are truncated before the test, so 10.9 tests pixel 10. The region is empty
        // until setTouchableRegion runs, and then nothing is inside it.
        return mTouchableRegion.contains((int) x, (int) y);
    }

    public int getClickCode() {
        return mClickCode;
    }

    public Drawable getHighlightDrawable() {
        return mHighlightDrawable;
    }
}
