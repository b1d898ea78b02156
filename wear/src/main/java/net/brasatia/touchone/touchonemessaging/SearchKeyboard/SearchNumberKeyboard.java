/*
 * Draws a ten-digit keypad laid out as wedges around the edge of the view and appends the touched
 * digit to the shared search text in SearchActivity. The constructor adds a highlight layer and a
 * label layer. It then loads a background and ten highlight drawables chosen by
 * WearSmsConstants.SCREEN_SHAPE and builds a Key for each digit. On each layout change the touch
 * wedges are rebuilt for the current size, with a shape-specific centre cut out. A touch-down
 * selects and highlights the key under the finger, and the lift-up that follows types that key's
 * digit, refreshes the search results and clears the highlight.
 */
package net.brasatia.touchone.touchonemessaging.SearchKeyboard;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.brasatia.touchone.touchonemessaging.R;
import net.brasatia.touchone.touchonemessaging.SearchActivity;
import net.brasatia.touchone.touchonemessaging.SupportClasses.WearSmsConstants;

/**
 * Acts as its own GestureDetector listener, so the detector created in the constructor calls back
 * into onDown and the other gesture methods of this same object.
 */
public class SearchNumberKeyboard extends ViewGroup implements GestureDetector.OnGestureListener {

    /**
     * One Key per digit, with the list index equal to the digit; the three touchable builders and
     * retrieveTouchedKey rely on index i holding the key for digit i.
     */
    private List<Key> mNumberKeyList = new ArrayList<Key>();
    /**
     * Highlight drawables filled by LoadButtonImage in digit order 0 to 9; createKeys reads them
     * by index, so the order of the adds decides which image lights up for which digit.
     */
    private List<Drawable> mHighlightList = new ArrayList<Drawable>();
    /**
     * Key found under the finger at touch-down and read again at lift-up, so the digit typed is
     * the one first touched even if the finger slides onto another wedge.
     */
    private Key mTouchedKey = null;
    /**
     * Full-size layer that shows the pressed key's highlight; resetKeyboard empties it again after
     * each key is typed.
     */
    private ImageView mHighlightView = null;
    /**
     * Full-size layer for the digit labels, added after the highlight view so it is drawn over it;
     * it stays empty until loadSearchNumberKeyboard sets an image.
     */
    private ImageView mLetterView = null;
    private final GestureDetector mGestureDetector;

    /**
     * Order matters here: both child views exist before LoadButtonImage runs, and LoadButtonImage
     * ends in createKeys, so all ten keys exist before the first layout pass gives them touch
     * regions.
     */
    public SearchNumberKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHighlightView = new ImageView(context);
        addView(mHighlightView);
        mGestureDetector = new GestureDetector(context, this);
        mLetterView = new ImageView(context);
        addView(mLetterView);
        LoadButtonImage();
    }

    /**
     * Chooses one background and ten highlight drawables for the current screen shape: the round
     * and SCREEN_SHAPE_MOTO360 shapes share the round highlights except for digits 6 and 7, and
     * any other shape uses the square set. API 21 and later load through Context.getDrawable, and
     * older releases go through Resources.getDrawable.
     */
    private void LoadButtonImage() {
        if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_ROUND) {
            if (Build.VERSION.SDK_INT >= 21) {
                setBackground(getContext().getDrawable(R.drawable.keyboard_search_number_background_round));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_zero_highlight_round));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_one_highlight_round));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_two_highlight_round));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_three_highlight_round));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_four_highlight_round));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_five_highlight_round));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_six_highlight_round));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_seven_highlight_round));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_eight_highlight_round));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_nine_highlight_round));
            } else {
                // Same drawables as the branch above, loaded through Resources because
                // Context.getDrawable needs API 21.
                setBackground(getContext().getResources().getDrawable(R.drawable.keyboard_search_number_background_round));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_zero_highlight_round));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_one_highlight_round));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_two_highlight_round));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_three_highlight_round));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_four_highlight_round));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_five_highlight_round));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_six_highlight_round));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_seven_highlight_round));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_eight_highlight_round));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_nine_highlight_round));
            }
        } else if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_MOTO360) {
            if (Build.VERSION.SDK_INT >= 21) {
                setBackground(getContext().getDrawable(R.drawable.keyboard_search_number_background_360));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_zero_highlight_round));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_one_highlight_round));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_two_highlight_round));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_three_highlight_round));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_four_highlight_round));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_five_highlight_round));
                // Digits 6 and 7 are the only keys with 360-specific highlight art; the other
                // eight reuse the round images.
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_six_highlight_360));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_seven_highlight_360));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_eight_highlight_round));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_nine_highlight_round));
            } else {
                setBackground(getContext().getResources().getDrawable(R.drawable.keyboard_search_number_background_360));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_zero_highlight_round));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_one_highlight_round));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_two_highlight_round));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_three_highlight_round));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_four_highlight_round));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_five_highlight_round));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_six_highlight_360));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_seven_highlight_360));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_eight_highlight_round));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_nine_highlight_round));
            }
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                setBackground(getContext().getDrawable(R.drawable.keyboard_search_number_background_square));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_zero_highlight_square));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_one_highlight_square));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_two_highlight_square));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_three_highlight_square));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_four_highlight_square));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_five_highlight_square));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_six_highlight_square));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_seven_highlight_square));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_eight_highlight_square));
                mHighlightList.add(getContext().getDrawable(R.drawable.key_search_nine_highlight_square));
            } else {
                setBackground(getContext().getResources().getDrawable(R.drawable.keyboard_search_number_background_square));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_zero_highlight_square));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_one_highlight_square));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_two_highlight_square));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_three_highlight_square));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_four_highlight_square));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_five_highlight_square));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_six_highlight_square));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_seven_highlight_square));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_eight_highlight_square));
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_search_nine_highlight_square));
            }
        }

        // Must run after the list above holds all ten entries, since createKeys fetches indexes 0
        // to 9 and would throw with fewer.
        createKeys();
    }

    /**
     * Runs its work only when the size or position changed, because the touch wedges are fractions
     * of the current width and height and must be recomputed for each new size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            // A ViewGroup has to place its own children; without these two calls both layers would
            // keep zero size and draw nothing.
            mHighlightView.layout(0, 0, getWidth(), getHeight());
            mLetterView.layout(0, 0, getWidth(), getHeight());
            if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_ROUND) {
                createRoundTouchable();
            } else if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_MOTO360) {
                createMoto360Touchable();
            } else {
                createSquareTouchable();
            }
        }
    }

    /**
     * Click codes are the character codes of the digits, e.g. '7' gives 55, which executeKeyCode
     * turns back into the text "7" through Character.toChars. Touch regions are attached later by
     * the touchable builders.
     */
    private void createKeys() {
        Key key0 = new Key();
        key0.setClickCode((int) '0').setHighlightDrawable(mHighlightList.get(0));
        mNumberKeyList.add(key0);

        Key key1 = new Key();
        key1.setClickCode((int) '1').setHighlightDrawable(mHighlightList.get(1));
        mNumberKeyList.add(key1);

        Key key2 = new Key();
        key2.setClickCode((int) '2').setHighlightDrawable(mHighlightList.get(2));
        mNumberKeyList.add(key2);

        Key key3 = new Key();
        key3.setClickCode((int) '3').setHighlightDrawable(mHighlightList.get(3));
        mNumberKeyList.add(key3);

        Key key4 = new Key();
        key4.setClickCode((int) '4').setHighlightDrawable(mHighlightList.get(4));
        mNumberKeyList.add(key4);

        Key key5 = new Key();
        key5.setClickCode((int) '5').setHighlightDrawable(mHighlightList.get(5));
        mNumberKeyList.add(key5);

        Key key6 = new Key();
        key6.setClickCode((int) '6').setHighlightDrawable(mHighlightList.get(6));
        mNumberKeyList.add(key6);

        Key key7 = new Key();
        key7.setClickCode((int) '7').setHighlightDrawable(mHighlightList.get(7));
        mNumberKeyList.add(key7);

        Key key8 = new Key();
        key8.setClickCode((int) '8').setHighlightDrawable(mHighlightList.get(8));
        mNumberKeyList.add(key8);

        Key key9 = new Key();
        key9.setClickCode((int) '9').setHighlightDrawable(mHighlightList.get(9));
        mNumberKeyList.add(key9);
    }

    /**
     * Splits the view into ten wedges that meet at the centre, walking clockwise from the top-left
     * corner, with edge points at 0.137, 0.5 and 0.863 of the width on the top and bottom and at
     * 0.3375 and 0.6625 of the height on the sides. A rounded rectangle inset by 14 percent of the
     * width is cut from each wedge. For a 320-pixel width the inset is 44.8, the corner radius 32
     * and the hole spans 44.8 to 275.2.
     */
    private void createSquareTouchable() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // Every wedge has its tip at this point, so all ten meet in the middle of the view.
        PointF centerPoint = new PointF(viewWidth / 2, viewHeight / 2);
        // Bounds passed with each path to setTouchableRegion; it covers the whole view.
        Region clip = new Region(0, 0, getWidth(), getHeight());

        Path centerRectPath = new Path();
        float margin = viewWidth * 0.14f;
        float radius = viewWidth / 10;
        // The float overload of addRoundRect needs API 21; below that the path stays empty, the
        // DIFFERENCE removes nothing and each wedge reaches all the way to the centre.
        if (Build.VERSION.SDK_INT >= 21) {
            centerRectPath.addRoundRect(margin, margin, viewWidth - margin, viewHeight - margin, radius, radius, Path.Direction.CCW);
        }

        // Key 0 takes the top-left corner: a four-point shape covering the first 0.137 of the top
        // edge and the upper 0.3375 of the left edge.
        Path key0Path = new Path();
        key0Path.moveTo(0, 0);
        key0Path.lineTo((float) (0.137f * viewWidth), 0);
        key0Path.lineTo(centerPoint.x, centerPoint.y);
        key0Path.lineTo(0, (float) (0.3375f * viewHeight));
        key0Path.close();
        // Subtracting the centre shape leaves only the outer band of the wedge touchable, so a
        // touch in the middle matches no key.
        key0Path.op(centerRectPath, Path.Op.DIFFERENCE);
        mNumberKeyList.get(0).setTouchableRegion(key0Path, clip);

        Path key1Path = new Path();
        key1Path.moveTo((float) (0.137f * viewWidth), 0);
        key1Path.lineTo((float) (0.5f * viewWidth), 0);
        key1Path.lineTo(centerPoint.x, centerPoint.y);
        key1Path.close();
        key1Path.op(centerRectPath, Path.Op.DIFFERENCE);
        mNumberKeyList.get(1).setTouchableRegion(key1Path, clip);

        Path key2Path = new Path();
        key2Path.moveTo((float) (0.5f * viewWidth), 0);
        key2Path.lineTo((float) (0.863f * viewWidth), 0);
        key2Path.lineTo(centerPoint.x, centerPoint.y);
        key2Path.close();
        key2Path.op(centerRectPath, Path.Op.DIFFERENCE);
        mNumberKeyList.get(2).setTouchableRegion(key2Path, clip);

        Path key3Path = new Path();
        key3Path.moveTo((float) (0.863f * viewWidth), 0);
        key3Path.lineTo(viewWidth, 0);
        key3Path.lineTo(viewWidth, (float) (0.3375f * viewHeight));
        key3Path.lineTo(centerPoint.x, centerPoint.y);
        key3Path.close();
        key3Path.op(centerRectPath, Path.Op.DIFFERENCE);
        mNumberKeyList.get(3).setTouchableRegion(key3Path, clip);

        // Key 4 is the right-side wedge between 0.3375 and 0.6625 of the height; key 9 mirrors it
        // on the left side.
        Path key4Path = new Path();
        key4Path.moveTo(viewWidth, (float) (0.3375f * viewHeight));
        key4Path.lineTo(viewWidth, (float) (0.6625f * viewHeight));
        key4Path.lineTo(centerPoint.x, centerPoint.y);
        key4Path.close();
        key4Path.op(centerRectPath, Path.Op.DIFFERENCE);
        mNumberKeyList.get(4).setTouchableRegion(key4Path, clip);

        Path key5Path = new Path();
        // Key 5 takes the bottom-right corner, the mirror of key 3 above it, and key 8 does the
        // same at the bottom-left.
        key5Path.moveTo(viewWidth, (float) (0.6625f * viewHeight));
        key5Path.lineTo(viewWidth, viewHeight);
        key5Path.lineTo((float) (0.863f * viewWidth), viewHeight);
        key5Path.lineTo(centerPoint.x, centerPoint.y);
        key5Path.close();
        key5Path.op(centerRectPath, Path.Op.DIFFERENCE);
        mNumberKeyList.get(5).setTouchableRegion(key5Path, clip);

        Path key6Path = new Path();
        key6Path.moveTo((float) (0.863f * viewWidth), viewHeight);
        key6Path.lineTo((float) (0.5f * viewWidth), viewHeight);
        key6Path.lineTo(centerPoint.x, centerPoint.y);
        key6Path.close();
        key6Path.op(centerRectPath, Path.Op.DIFFERENCE);
        mNumberKeyList.get(6).setTouchableRegion(key6Path, clip);

        Path key7Path = new Path();
        key7Path.moveTo((float) (0.5f * viewWidth), viewHeight);
        key7Path.lineTo((float) (0.137f * viewWidth), viewHeight);
        key7Path.lineTo(centerPoint.x, centerPoint.y);
        key7Path.close();
        key7Path.op(centerRectPath, Path.Op.DIFFERENCE);
        mNumberKeyList.get(7).setTouchableRegion(key7Path, clip);

        Path key8Path = new Path();
        key8Path.moveTo((float) (0.137f * viewWidth), viewHeight);
        key8Path.lineTo(0, viewHeight);
        key8Path.lineTo(0, (float) (0.6625f * viewHeight));
        key8Path.lineTo(centerPoint.x, centerPoint.y);
        key8Path.close();
        key8Path.op(centerRectPath, Path.Op.DIFFERENCE);
        mNumberKeyList.get(8).setTouchableRegion(key8Path, clip);

        Path key9Path = new Path();
        key9Path.moveTo(0, (float) (0.6625f * viewHeight));
        key9Path.lineTo(0, (float) (0.3375f * viewHeight));
        key9Path.lineTo(centerPoint.x, centerPoint.y);
        key9Path.close();
        key9Path.op(centerRectPath, Path.Op.DIFFERENCE);
        mNumberKeyList.get(9).setTouchableRegion(key9Path, clip);
    }

    /**
     * Same ten wedges as the square layout, but with a circle cut out instead of a rounded
     * rectangle. The radius is half the width minus 14 percent of it, i.e. 0.36 of the width:
     * 115.2 for a 320-pixel view. No API check guards this hole, so it is removed on every
     * release.
     */
    private void createRoundTouchable() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        PointF centerPoint = new PointF(viewWidth / 2, viewHeight / 2);
        Region clip = new Region(0, 0, getWidth(), getHeight());

        float margin = viewWidth * 0.14f;
        float radius = viewWidth / 2 - margin;
        Path innerCircle = new Path();
        innerCircle.addCircle(centerPoint.x, centerPoint.y, radius, Path.Direction.CCW);

        Path key0Path = new Path();
        key0Path.moveTo(0, 0);
        key0Path.lineTo((float) (0.137f * viewWidth), 0);
        key0Path.lineTo(centerPoint.x, centerPoint.y);
        key0Path.lineTo(0, (float) (0.3375f * viewHeight));
        key0Path.close();
        key0Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(0).setTouchableRegion(key0Path, clip);

        Path key1Path = new Path();
        key1Path.moveTo((float) (0.137f * viewWidth), 0);
        key1Path.lineTo((float) (0.5f * viewWidth), 0);
        key1Path.lineTo(centerPoint.x, centerPoint.y);
        key1Path.close();
        key1Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(1).setTouchableRegion(key1Path, clip);

        Path key2Path = new Path();
        key2Path.moveTo((float) (0.5f * viewWidth), 0);
        key2Path.lineTo((float) (0.863f * viewWidth), 0);
        key2Path.lineTo(centerPoint.x, centerPoint.y);
        key2Path.close();
        key2Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(2).setTouchableRegion(key2Path, clip);

        Path key3Path = new Path();
        key3Path.moveTo((float) (0.863f * viewWidth), 0);
        key3Path.lineTo(viewWidth, 0);
        key3Path.lineTo(viewWidth, (float) (0.3375f * viewHeight));
        key3Path.lineTo(centerPoint.x, centerPoint.y);
        key3Path.close();
        key3Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(3).setTouchableRegion(key3Path, clip);

        Path key4Path = new Path();
        key4Path.moveTo(viewWidth, (float) (0.3375f * viewHeight));
        key4Path.lineTo(viewWidth, (float) (0.6625f * viewHeight));
        key4Path.lineTo(centerPoint.x, centerPoint.y);
        key4Path.close();
        key4Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(4).setTouchableRegion(key4Path, clip);

        Path key5Path = new Path();
        key5Path.moveTo(viewWidth, (float) (0.6625f * viewHeight));
        key5Path.lineTo(viewWidth, viewHeight);
        key5Path.lineTo((float) (0.863f * viewWidth), viewHeight);
        key5Path.lineTo(centerPoint.x, centerPoint.y);
        key5Path.close();
        key5Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(5).setTouchableRegion(key5Path, clip);

        Path key6Path = new Path();
        key6Path.moveTo((float) (0.863f * viewWidth), viewHeight);
        key6Path.lineTo((float) (0.5f * viewWidth), viewHeight);
        key6Path.lineTo(centerPoint.x, centerPoint.y);
        key6Path.close();
        key6Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(6).setTouchableRegion(key6Path, clip);

        Path key7Path = new Path();
        key7Path.moveTo((float) (0.5f * viewWidth), viewHeight);
        key7Path.lineTo((float) (0.137f * viewWidth), viewHeight);
        key7Path.lineTo(centerPoint.x, centerPoint.y);
        key7Path.close();
        key7Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(7).setTouchableRegion(key7Path, clip);

        Path key8Path = new Path();
        key8Path.moveTo((float) (0.137f * viewWidth), viewHeight);
        key8Path.lineTo(0, viewHeight);
        key8Path.lineTo(0, (float) (0.6625f * viewHeight));
        key8Path.lineTo(centerPoint.x, centerPoint.y);
        key8Path.close();
        key8Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(8).setTouchableRegion(key8Path, clip);

        Path key9Path = new Path();
        key9Path.moveTo(0, (float) (0.6625f * viewHeight));
        key9Path.lineTo(0, (float) (0.3375f * viewHeight));
        key9Path.lineTo(centerPoint.x, centerPoint.y);
        key9Path.close();
        key9Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(9).setTouchableRegion(key9Path, clip);
    }

    /**
     * Same wedges again with two centre circles: keys 0 to 5, 8 and 9 lose a circle of radius 0.32
     * of the width, while the lower-middle keys 6 and 7 lose a smaller one of 0.30, so they stay
     * touchable closer to the centre. For a 320-pixel width these radii are 102.4 and 96.
     */
    private void createMoto360Touchable() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        PointF centerPoint = new PointF(viewWidth / 2, viewHeight / 2);
        Region clip = new Region(0, 0, getWidth(), getHeight());

        float margin = viewWidth * 0.18f;
        float radius = viewWidth / 2 - margin;
        Path innerCircle = new Path();
        innerCircle.addCircle(centerPoint.x, centerPoint.y, radius, Path.Direction.CCW);

        float marginSpecial = viewWidth * 0.20f;
        float radiusSpecial = viewWidth / 2 - marginSpecial;
        Path innerCircleSpecial = new Path();
        innerCircleSpecial.addCircle(centerPoint.x, centerPoint.y, radiusSpecial, Path.Direction.CCW);

        Path key0Path = new Path();
        key0Path.moveTo(0, 0);
        key0Path.lineTo((float) (0.137f * viewWidth), 0);
        key0Path.lineTo(centerPoint.x, centerPoint.y);
        key0Path.lineTo(0, (float) (0.3375f * viewHeight));
        key0Path.close();
        key0Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(0).setTouchableRegion(key0Path, clip);

        Path key1Path = new Path();
        key1Path.moveTo((float) (0.137f * viewWidth), 0);
        key1Path.lineTo((float) (0.5f * viewWidth), 0);
        key1Path.lineTo(centerPoint.x, centerPoint.y);
        key1Path.close();
        key1Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(1).setTouchableRegion(key1Path, clip);

        Path key2Path = new Path();
        key2Path.moveTo((float) (0.5f * viewWidth), 0);
        key2Path.lineTo((float) (0.863f * viewWidth), 0);
        key2Path.lineTo(centerPoint.x, centerPoint.y);
        key2Path.close();
        key2Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(2).setTouchableRegion(key2Path, clip);

        Path key3Path = new Path();
        key3Path.moveTo((float) (0.863f * viewWidth), 0);
        key3Path.lineTo(viewWidth, 0);
        key3Path.lineTo(viewWidth, (float) (0.3375f * viewHeight));
        key3Path.lineTo(centerPoint.x, centerPoint.y);
        key3Path.close();
        key3Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(3).setTouchableRegion(key3Path, clip);

        Path key4Path = new Path();
        key4Path.moveTo(viewWidth, (float) (0.3375f * viewHeight));
        key4Path.lineTo(viewWidth, (float) (0.6625f * viewHeight));
        key4Path.lineTo(centerPoint.x, centerPoint.y);
        key4Path.close();
        key4Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(4).setTouchableRegion(key4Path, clip);

        Path key5Path = new Path();
        key5Path.moveTo(viewWidth, (float) (0.6625f * viewHeight));
        key5Path.lineTo(viewWidth, viewHeight);
        key5Path.lineTo((float) (0.863f * viewWidth), viewHeight);
        key5Path.lineTo(centerPoint.x, centerPoint.y);
        key5Path.close();
        key5Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(5).setTouchableRegion(key5Path, clip);

        Path key6Path = new Path();
        key6Path.moveTo((float) (0.863f * viewWidth), viewHeight);
        key6Path.lineTo((float) (0.5f * viewWidth), viewHeight);
        key6Path.lineTo(centerPoint.x, centerPoint.y);
        key6Path.close();
        // Keys 6 and 7 use the smaller hole, matching the separate 360 highlight art that
        // LoadButtonImage loads for these two digits.
        key6Path.op(innerCircleSpecial, Path.Op.DIFFERENCE);
        mNumberKeyList.get(6).setTouchableRegion(key6Path, clip);

        Path key7Path = new Path();
        key7Path.moveTo((float) (0.5f * viewWidth), viewHeight);
        key7Path.lineTo((float) (0.137f * viewWidth), viewHeight);
        key7Path.lineTo(centerPoint.x, centerPoint.y);
        key7Path.close();
        key7Path.op(innerCircleSpecial, Path.Op.DIFFERENCE);
        mNumberKeyList.get(7).setTouchableRegion(key7Path, clip);

        Path key8Path = new Path();
        key8Path.moveTo((float) (0.137f * viewWidth), viewHeight);
        key8Path.lineTo(0, viewHeight);
        key8Path.lineTo(0, (float) (0.6625f * viewHeight));
        key8Path.lineTo(centerPoint.x, centerPoint.y);
        key8Path.close();
        key8Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(8).setTouchableRegion(key8Path, clip);

        Path key9Path = new Path();
        key9Path.moveTo(0, (float) (0.6625f * viewHeight));
        key9Path.lineTo(0, (float) (0.3375f * viewHeight));
        key9Path.lineTo(centerPoint.x, centerPoint.y);
        key9Path.close();
        key9Path.op(innerCircle, Path.Op.DIFFERENCE);
        mNumberKeyList.get(9).setTouchableRegion(key9Path, clip);
    }

    /**
     * The lift is handled before the event reaches the gesture detector. A lift only arrives here
     * if the matching down returned true, which needs onDown to have found a key while the centre
     * area was not in front, so mTouchedKey is set by then.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If finger is released from screen surface, execute key
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int keyCode = mTouchedKey.getClickCode();
            executeKeyCode(keyCode);
            resetKeyboard();
        }

        // The detector's result becomes this view's answer; on a down event it is the value onDown
        // returned, which decides whether the rest of the gesture is delivered here.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Raw coordinates are relative to the screen while the regions are built in view
        // coordinates, so the two line up only when the view's top-left sits at the screen's
        // top-left, e.g. a full-screen keypad.
        mTouchedKey = retrieveTouchedKey(e.getRawX(), e.getRawY());

        // While SearchActivity reports its centre area container in front, every touch is refused,
        // even one on a key, and no highlight is shown.
        if(mTouchedKey != null && !SearchActivity.isCenterAreaContainerInFront) {
            mHighlightView.setImageDrawable(mTouchedKey.getHighlightDrawable());
            return true;
        }

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    /**
     * The tap, scroll and fling callbacks only claim the event; typing happens in onTouchEvent on
     * lift-up, and scrolling never changes mTouchedKey.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {}

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    /**
     * Every field used by layout, touch handling and loadSearchNumberKeyboard is set to null here
     * without being rebuilt, so this call has to come after all other use of the view.
     */
    public void clearKeyboard() {
        mNumberKeyList = null;
        mHighlightList = null;
        mHighlightView = null;
        mLetterView = null;
        mTouchedKey = null;
    }

    /**
     * Sets the digit-label image on the top layer for the current screen shape, with the same API
     * 21 split as LoadButtonImage; until it is called only the background and highlights show.
     */
    public void loadSearchNumberKeyboard() {
        if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_ROUND) {
            if (Build.VERSION.SDK_INT >= 21) {
                mLetterView.setImageDrawable(getContext().getDrawable(R.drawable.keyboard_search_number_only_round));
            } else {
                mLetterView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.keyboard_search_number_only_round));
            }
        } else if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_MOTO360) {
            if (Build.VERSION.SDK_INT >= 21) {
                mLetterView.setImageDrawable(getContext().getDrawable(R.drawable.keyboard_search_number_only_360));
            } else {
                mLetterView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.keyboard_search_number_only_360));
            }
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                mLetterView.setImageDrawable(getContext().getDrawable(R.drawable.keyboard_search_number_only_square));
            } else {
                mLetterView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.keyboard_search_number_only_square));
            }
        }
    }

    /**
     * Leaves the highlight layer empty until the next accepted touch-down sets a new image.
     */
    private void resetKeyboard() {
        mHighlightView.setImageDrawable(null);
    }

    /**
     * Linear search in digit order that returns the first key whose region contains the point, or
     * null when none does, e.g. a touch inside the centre hole.
     */
    private Key retrieveTouchedKey(float x, float y) {
        List<Key> currentKeyList = mNumberKeyList;
        for (int i = 0, keyCount = currentKeyList.size(); i < keyCount; ++i)
            if (currentKeyList.get(i).isInTouchableRegion(x, y))
                return currentKeyList.get(i);
        return null;
    }

    private void executeKeyCode(int keyCode) {
        // A null code is skipped. Backspace and space are also ignored. Keys on this pad only
        // produce '0' to '9', so in practice every key takes the default branch.
        if (keyCode != IKeyCode.KEYCODE_NULL) {
            switch (keyCode) {
                case IKeyCode.KEYCODE_BACKSPACE:
                case IKeyCode.KEYCODE_SPACE:
                    // Backspace and space are ignored
                    break;
                default:
                    // Appends the digit to the shared text, e.g. "12" plus key '3' becomes "123",
                    // and shows it in the title area. The number lookup then runs on the whole
                    // accumulated string rather than the new digit alone, before UpdateItems
                    // refreshes the list.
                    SearchActivity.typingResult = SearchActivity.typingResult + String.valueOf(Character.toChars(keyCode));
                    SearchActivity.mShowTitleArea.setText(SearchActivity.typingResult);
                    SearchActivity.mSearchData.clearData();
                    SearchActivity.mSearchData.findCandidatesViaNumber(SearchActivity.typingResult);
                    SearchActivity.UpdateItems();
                    break;
            }
        }
    }
}
