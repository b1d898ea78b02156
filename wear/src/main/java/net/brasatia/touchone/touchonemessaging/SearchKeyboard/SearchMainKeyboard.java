/*
 * Implements an eight-key round-or-square search keyboard view for a watch, where each key is a
 * wedge of the screen edge that feeds digits into a search over contacts. Construction loads one
 * background and eight highlight drawables for the current screen shape, then builds the eight Key
 * objects in a fixed clockwise order. Each layout pass with a changed size rebuilds every key's
 * touch area from the view size. A touch goes through onDown, which picks and highlights the key,
 * then through onTouchEvent on release, which runs the key's code. The key's code writes the
 * shared static search state held on SearchActivity.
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
import net.brasatia.touchone.touchonemessaging.SearchDataItem;
import net.brasatia.touchone.touchonemessaging.SupportClasses.WearSmsConstants;

/**
 * This class represents a keyboard view.
 */
public class SearchMainKeyboard extends ViewGroup
        implements GestureDetector.OnGestureListener {

    /**
     * Keys in clockwise order from the top-left corner: ABC, DEF, GHI, MNO, WXYZ, TUV, PQRS, JKL
     * at indices 0 to 7. The touch-area builders address keys by these indices, and
     * retrieveTouchedKey scans them in this order.
     */
    private List<Key> mMainKeyList = new ArrayList<Key>();

    /**
     * Highlight drawables filled in the same clockwise order as the keys, so index i here is the
     * highlight for key i; createKeys reads it by index, so reordering the adds changes which key
     * lights which image.
     */
    private List<Drawable> mHighlightList = new ArrayList<Drawable>();
    /**
     * Child added first, so it is drawn beneath mLetterView; it shows the touched key's highlight,
     * or nothing between touches.
     */
    private ImageView mHighlightView = null;
    /**
     * Top child overlay that shows the letter artwork set by loadSearchMainKeyboard; it stays
     * empty until that method is called.
     */
    private ImageView mLetterView = null;

    /**
     * Touched Key
     */
    private Key mTouchedKey = null;

    /**
     * Receives every event passed on from onTouchEvent; its return value on ACTION_DOWN comes from
     * onDown and decides whether this view keeps getting the rest of the gesture.
     */
    private final GestureDetector mGestureDetector;

    /**
     * Builds the two full-size overlays, then loads the artwork and keys. Touch areas cannot be
     * built here because the view has no size yet; onLayout builds them.
     */
    public SearchMainKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);

        // highlight overlay
        mHighlightView = new ImageView(context);
        // Adding this child before mLetterView puts the highlight under the letters, since a
        // ViewGroup draws its children in index order.
        addView(mHighlightView);


        // This view is its own listener, so onDown and the other callbacks below are called from
        // inside mGestureDetector.onTouchEvent.
        mGestureDetector = new GestureDetector(context, this);

        // letter overlay
        mLetterView = new ImageView(context);
        addView(mLetterView);
        // Must run after both overlays exist; it also fills mHighlightList before createKeys reads
        // it by index.
        LoadButtonImage();
    }

    /**
     * Drops every key, drawable and overlay reference. After this call the view must not be laid
     * out or touched again, because onLayout, onDown and resetKeyboard all read these fields
     * without a null check.
     */
    public void clearKeyboard() {
        mMainKeyList = null;
        mHighlightList = null;
        mHighlightView = null;
        mLetterView = null;

        mTouchedKey = null;
    }

    /**
     * Picks the background and the eight highlights for the screen shape in
     * WearSmsConstants.SCREEN_SHAPE: round, the MOTO360 shape, or any other value, which falls
     * back to the rectangular set. The adds in each branch follow the clockwise key order.
     * createKeys then runs at the end of every branch path.
     */
    private void LoadButtonImage() {
        // load keyboard background
        if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_ROUND) {
            // Context.getDrawable(int) exists only from API 21 (Lollipop), so older versions load
            // the same resource through Resources.getDrawable instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setBackground(getContext().getDrawable(R.drawable.keyboard_main_bg_round));
                // highlight  ABC
                mHighlightList.add(getContext().getDrawable(R.drawable.key_abc_highlight_round));
                // highlight  DEF
                mHighlightList.add(getContext().getDrawable(R.drawable.key_def_highlight_round));
                // highlight  GHI
                mHighlightList.add(getContext().getDrawable(R.drawable.key_ghi_highlight_round));
                // highlight  MNO
                mHighlightList.add(getContext().getDrawable(R.drawable.key_mno_highlight_round));
                // highlight  WXYZ
                mHighlightList.add(getContext().getDrawable(R.drawable.key_wxyz_highlight_round));
                // highlight  TUV
                mHighlightList.add(getContext().getDrawable(R.drawable.key_tuv_highlight_round));
                // highlight  PQRS
                mHighlightList.add(getContext().getDrawable(R.drawable.key_pqrs_highlight_round));
                // highlight  JKL
                mHighlightList.add(getContext().getDrawable(R.drawable.key_jkl_highlight_round));

            }
            else {
                setBackground(getContext().getResources().getDrawable(R.drawable.keyboard_main_bg_round));
                // highlight  ABC
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_abc_highlight_round));
                // highlight  DEF
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_def_highlight_round));
                // highlight  GHI
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_ghi_highlight_round));
                // highlight  MNO
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_mno_highlight_round));
                // highlight  WXYZ
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_wxyz_highlight_round));
                // highlight  TUV
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_tuv_highlight_round));
                // highlight  PQRS
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_pqrs_highlight_round));
                // highlight  JKL
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_jkl_highlight_round));
            }

        }
        else if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_MOTO360) {
            // The MOTO360 set mixes artwork: WXYZ, TUV and PQRS (indices 4 to 6, the bottom three)
            // use the _360 highlights. The other five keys reuse the round ones, matching the
            // smaller inner circle that createMOTO360Touchable gives those same three keys.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setBackground(getContext().getDrawable(R.drawable.keyboard_main_bg_360));

                // highlight  ABC
                mHighlightList.add(getContext().getDrawable(R.drawable.key_abc_highlight_round));
                // highlight  DEF
                mHighlightList.add(getContext().getDrawable(R.drawable.key_def_highlight_round));
                // highlight  GHI
                mHighlightList.add(getContext().getDrawable(R.drawable.key_ghi_highlight_round));
                // highlight  MNO
                mHighlightList.add(getContext().getDrawable(R.drawable.key_mno_highlight_round));
                // highlight  WXYZ
                mHighlightList.add(getContext().getDrawable(R.drawable.key_wxyz_highlight_360));
                // highlight  TUV
                mHighlightList.add(getContext().getDrawable(R.drawable.key_tuv_highlight_360));
                // highlight  PQRS
                mHighlightList.add(getContext().getDrawable(R.drawable.key_pqrs_highlight_360));
                // highlight  JKL
                mHighlightList.add(getContext().getDrawable(R.drawable.key_jkl_highlight_round));


            }
            else {
                setBackground(getContext().getResources().getDrawable(R.drawable.keyboard_main_bg_360));

                // highlight  ABC
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_abc_highlight_round));
                // highlight  DEF
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_def_highlight_round));
                // highlight  GHI
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_ghi_highlight_round));
                // highlight  MNO
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_mno_highlight_round));
                // highlight  WXYZ
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_wxyz_highlight_360));
                // highlight  TUV
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_tuv_highlight_360));
                // highlight  PQRS
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_pqrs_highlight_360));
                // highlight  JKL
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_jkl_highlight_round));


            }

        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setBackground(getContext().getDrawable(R.drawable.keyboard_main_bg_rect));

                // highlight  ABC
                mHighlightList.add(getContext().getDrawable(R.drawable.key_abc_highlight));
                // highlight  DEF
                mHighlightList.add(getContext().getDrawable(R.drawable.key_def_highlight));
                // highlight  GHI
                mHighlightList.add(getContext().getDrawable(R.drawable.key_ghi_highlight));
                // highlight  MNO
                mHighlightList.add(getContext().getDrawable(R.drawable.key_mno_highlight));
                // highlight  WXYZ
                mHighlightList.add(getContext().getDrawable(R.drawable.key_wxyz_highlight));
                // highlight  TUV
                mHighlightList.add(getContext().getDrawable(R.drawable.key_tuv_highlight));
                // highlight  PQRS
                mHighlightList.add(getContext().getDrawable(R.drawable.key_pqrs_highlight));
                // highlight  JKL
                mHighlightList.add(getContext().getDrawable(R.drawable.key_jkl_highlight));

            }
            else {
                setBackground(getContext().getResources().getDrawable(R.drawable.keyboard_main_bg_rect));

                // highlight  ABC
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_abc_highlight));
                // highlight  DEF
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_def_highlight));
                // highlight  GHI
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_ghi_highlight));
                // highlight  MNO
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_mno_highlight));
                // highlight  WXYZ
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_wxyz_highlight));
                // highlight  TUV
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_tuv_highlight));
                // highlight  PQRS
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_pqrs_highlight));
                // highlight  JKL
                mHighlightList.add(getContext().getResources().getDrawable(R.drawable.key_jkl_highlight));

            }

        }

        // Needs all eight highlights in place, since createKeys reads indices 0 to 7 from
        // mHighlightList.
        createKeys();
    }

    /**
     * Touch areas are rebuilt only when the size or position changed, so they always match the
     * current getWidth and getHeight.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            // Both overlays cover the whole view, so each highlight and letter image must be drawn
            // at full keyboard size to line up with its wedge.
            mHighlightView.layout(0, 0, getWidth(), getHeight());
            mLetterView.layout(0, 0, getWidth(), getHeight());

            // The same shape constant that chose the artwork chooses the geometry, so highlights
            // and touch areas stay matched.
            if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_ROUND) {
                createRoundTouchable();
            }
            else if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_MOTO360) {
                createMOTO360Touchable();
            }
            else {
                createSquareTouchable();
            }
        }
    }

    /**
     * Creates the eight keys in clockwise order, each with a click code and the highlight at the
     * same index. executeKeyCode later reads the click code, and getKeyTransformedValue turns it
     * into a digit.
     */
    private void createKeys() {
        // key ABC
        Key keyABC = new Key();
        // Key's setters return the key itself, which lets the code, highlight and ID be set in one
        // chain.
        keyABC.setClickCode((int) 'a').setHighlightDrawable(mHighlightList.get(0)).setID();
        mMainKeyList.add(keyABC);

        // key DEF
        Key keyDEF = new Key();
        keyDEF.setClickCode((int) 'd').setHighlightDrawable(mHighlightList.get(1)).setID();
        mMainKeyList.add(keyDEF);

        // key GHI
        Key keyGHI = new Key();
        // The GHI key's click code is 'i', not 'g'.
        keyGHI.setClickCode((int) 'i').setHighlightDrawable(mHighlightList.get(2)).setID();
        mMainKeyList.add(keyGHI);

        // key MNO
        Key keyMNO = new Key();
        keyMNO.setClickCode((int) 'm').setHighlightDrawable(mHighlightList.get(3)).setID();
        mMainKeyList.add(keyMNO);

        // key WXYZ
        Key keyWXYZ = new Key();
        keyWXYZ.setClickCode((int) 'w').setHighlightDrawable(mHighlightList.get(4)).setID();
        mMainKeyList.add(keyWXYZ);

        // key TUV
        Key keyTUV = new Key();
        keyTUV.setClickCode((int) 't').setHighlightDrawable(mHighlightList.get(5)).setID();
        mMainKeyList.add(keyTUV);

        // key PQRS
        Key keyPQRS = new Key();
        // The PQRS key's click code is 'r', not 'p'.
        keyPQRS.setClickCode((int) 'r').setHighlightDrawable(mHighlightList.get(6)).setID();
        mMainKeyList.add(keyPQRS);

        // key JKL
        Key keyJKL = new Key();
        keyJKL.setClickCode((int) 'j').setHighlightDrawable(mHighlightList.get(7)).setID();
        mMainKeyList.add(keyJKL);

    }


    /**
     * This function is used to determine the MainKeys' Touchable Path.
     */
    private void createSquareTouchable() {

        // Builds the rectangular-screen touch areas. The view is cut into eight wedges that meet
        // at the centre, with split points at 30% and 70% along each edge, and a rounded rectangle
        // is removed from the middle so only an outer ring responds.
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        // Set Central Point
        PointF centralPoint = new PointF(viewWidth / 2, viewHeight / 2);

        // Set Wearable Key Boundary
        Region maxRegion = new Region(0, 0, getWidth(), getHeight());

        // Set the inner rounded rectangle's Path
        Path innerCircle = new Path();
        // For a 320-pixel-wide view the inset is 44.8 and the corner radius 32, so the removed
        // rounded rectangle spans 44.8 to 275.2 on each axis.
        float paddingRound = viewWidth * 0.14f;
        float radius = viewWidth / 10;
        // Path.addRoundRect with float bounds needs API 21. On older versions innerCircle stays
        // empty, so each DIFFERENCE below removes nothing and every wedge reaches all the way to
        // the centre.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            innerCircle.addRoundRect(paddingRound, paddingRound, viewWidth - paddingRound, viewHeight - paddingRound, radius, radius, Path.Direction.CCW);
        }
        // TOP LEFT ABC -> 0 KEEP non-inner region
        Path AbcArea = new Path();
        // Corner wedges are four-sided. At 320x320 ABC runs (0,0), (96,0), (160,160), (0,96), and
        // its edges meet those of DEF and JKL, so the eight wedges tile the whole view.
        AbcArea.moveTo(0, 0);
        AbcArea.lineTo(0.3f * viewWidth, 0);
        AbcArea.lineTo(centralPoint.x, centralPoint.y);
        AbcArea.lineTo(0, 0.3f * viewHeight);
        AbcArea.close();
        // Remove inner area
        AbcArea.op(innerCircle, Path.Op.DIFFERENCE);
        // maxRegion is the full view rectangle, used as the clip when the path becomes the key's
        // touchable region.
        mMainKeyList.get(0).setTouchableRegion(AbcArea, maxRegion);

        // TOP MIDDLE DEF -> 1 KEEP non-inner region
        Path DefArea = new Path();
        // Edge-middle wedges are triangles; at 320 wide DEF runs from (96,0) to (224,0) and meets
        // at the centre (160,160).
        DefArea.moveTo(0.3f * viewWidth, 0);
        DefArea.lineTo(0.7f * viewWidth, 0);
        DefArea.lineTo(centralPoint.x, centralPoint.y);
        DefArea.close();
        // Remove inner area
        DefArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(1).setTouchableRegion(DefArea, maxRegion);

        // TOP RIGHT GHI -> 2 KEEP non-inner region
        Path GhiArea = new Path();
        GhiArea.moveTo(0.7f * viewWidth, 0);
        GhiArea.lineTo(viewWidth, 0);
        GhiArea.lineTo(viewWidth, 0.3f * viewHeight);
        GhiArea.lineTo(centralPoint.x, centralPoint.y);
        GhiArea.close();
        // Remove inner area
        GhiArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(2).setTouchableRegion(GhiArea, maxRegion);

        // MIDDLE RIGHT MNO -> 3 KEEP non-inner region
        Path MnoArea = new Path();
        MnoArea.moveTo(viewWidth, 0.3f * viewHeight);
        MnoArea.lineTo(viewWidth, 0.7f * viewHeight);
        MnoArea.lineTo(centralPoint.x, centralPoint.y);
        MnoArea.close();
        // Remove inner area
        MnoArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(3).setTouchableRegion(MnoArea, maxRegion);

        // BOTTOM RIGHT WXYZ -> 4 KEEP non-inner region
        Path WxyzArea = new Path();
        WxyzArea.moveTo(viewWidth, 0.7f * viewHeight);
        WxyzArea.lineTo(viewWidth, viewHeight);
        WxyzArea.lineTo(0.7f * viewWidth, viewHeight);
        WxyzArea.lineTo(centralPoint.x, centralPoint.y);
        WxyzArea.close();
        // Remove inner area
        WxyzArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(4).setTouchableRegion(WxyzArea, maxRegion);

        // BOTTOM MIDDLE TUV -> 5 KEEP non-inner region
        Path TuvArea = new Path();
        TuvArea.moveTo(0.7f * viewWidth, viewHeight);
        TuvArea.lineTo(0.3f * viewWidth, viewHeight);
        TuvArea.lineTo(centralPoint.x, centralPoint.y);
        TuvArea.close();
        // Remove inner area
        TuvArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(5).setTouchableRegion(TuvArea, maxRegion);

        // BOTTOM LEFT PQRS -> 6 KEEP non-inner region
        Path PqrsArea = new Path();
        PqrsArea.moveTo(0.3f * viewWidth, viewHeight);
        PqrsArea.lineTo(0, viewHeight);
        PqrsArea.lineTo(0, 0.7f * viewHeight);
        PqrsArea.lineTo(centralPoint.x, centralPoint.y);
        PqrsArea.close();
        // Remove inner area
        PqrsArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(6).setTouchableRegion(PqrsArea, maxRegion);

        // MIDDLE LEFT JKL -> 7 KEEP non-inner region
        Path JklArea = new Path();
        JklArea.moveTo(0, 0.3f * viewHeight);
        JklArea.lineTo(0, 0.7f * viewHeight);
        JklArea.lineTo(centralPoint.x, centralPoint.y);
        JklArea.close();
        // Remove inner area
        JklArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(7).setTouchableRegion(JklArea, maxRegion);

    }

    private void createRoundTouchable() {

        // Builds the round-screen touch areas. The wedges are the same as in the rectangular
        // layout, but a centred circle is removed instead of a rounded rectangle.
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        // Set Central Point
        PointF centralPoint = new PointF(viewWidth / 2, viewHeight / 2);

        // Set Wearable Key Boundary
        Region maxRegion = new Region(0, 0, getWidth(), getHeight());

        // Set the inner circle's Path
        float paddingCircle = viewWidth * 0.14f;
        // Inner radius is half the width minus 14%, which is 0.36 of the width; a 320-pixel view
        // gives 115.2, so only touches farther than that from the centre can hit a key.
        float radius = viewWidth / 2 - paddingCircle;

        Path innerCircle = new Path();
        // Path.addCircle needs no version guard, so on round screens the centre is cut out on
        // every API level.
        innerCircle.addCircle(centralPoint.x, centralPoint.y, radius, Path.Direction.CCW);

        // TOP LEFT ABC -> 0 KEEP non-inner circle region
        Path AbcArea = new Path();
        AbcArea.moveTo(0, 0);
        AbcArea.lineTo(0.3f * viewWidth, 0);
        AbcArea.lineTo(centralPoint.x, centralPoint.y);
        AbcArea.lineTo(0, 0.3f * viewHeight);
        AbcArea.close();
        // Reverse Circle Area
        AbcArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(0).setTouchableRegion(AbcArea, maxRegion);

        // TOP MIDDLE DEF -> 1 KEEP non-inner circle region
        Path DefArea = new Path();
        DefArea.moveTo(0.3f * viewWidth, 0);
        DefArea.lineTo(0.7f * viewWidth, 0);
        DefArea.lineTo(centralPoint.x, centralPoint.y);
        DefArea.close();
        // Reverse Circle Area
        DefArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(1).setTouchableRegion(DefArea, maxRegion);

        // TOP RIGHT GHI -> 2 KEEP non-inner circle region
        Path GhiArea = new Path();
        GhiArea.moveTo(0.7f * viewWidth, 0);
        GhiArea.lineTo(viewWidth, 0);
        GhiArea.lineTo(viewWidth, 0.3f * viewHeight);
        GhiArea.lineTo(centralPoint.x, centralPoint.y);
        GhiArea.close();
        // Reverse Circle Area
        GhiArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(2).setTouchableRegion(GhiArea, maxRegion);

        // MIDDLE RIGHT MNO -> 3 KEEP non-inner circle region
        Path MnoArea = new Path();
        MnoArea.moveTo(viewWidth, 0.3f * viewHeight);
        MnoArea.lineTo(viewWidth, 0.7f * viewHeight);
        MnoArea.lineTo(centralPoint.x, centralPoint.y);
        MnoArea.close();
        // Reverse Circle Area
        MnoArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(3).setTouchableRegion(MnoArea, maxRegion);

        // BOTTOM RIGHT WXYZ -> 4 KEEP non-inner circle region
        Path WxyzArea = new Path();
        WxyzArea.moveTo(viewWidth, 0.7f * viewHeight);
        WxyzArea.lineTo(viewWidth, viewHeight);
        WxyzArea.lineTo(0.7f * viewWidth, viewHeight);
        WxyzArea.lineTo(centralPoint.x, centralPoint.y);
        WxyzArea.close();
        // Reverse Circle Area
        WxyzArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(4).setTouchableRegion(WxyzArea, maxRegion);

        // BOTTOM MIDDLE TUV -> 5 KEEP non-inner circle region
        Path TuvArea = new Path();
        TuvArea.moveTo(0.7f * viewWidth, viewHeight);
        TuvArea.lineTo(0.3f * viewWidth, viewHeight);
        TuvArea.lineTo(centralPoint.x, centralPoint.y);
        TuvArea.close();
        // Reverse Circle Area
        TuvArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(5).setTouchableRegion(TuvArea, maxRegion);

        // BOTTOM LEFT PQRS -> 6 KEEP non-inner circle region
        Path PqrsArea = new Path();
        PqrsArea.moveTo(0.3f * viewWidth, viewHeight);
        PqrsArea.lineTo(0, viewHeight);
        PqrsArea.lineTo(0, 0.7f * viewHeight);
        PqrsArea.lineTo(centralPoint.x, centralPoint.y);
        PqrsArea.close();
        // Reverse Circle Area
        PqrsArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(6).setTouchableRegion(PqrsArea, maxRegion);

        // MIDDLE LEFT JKL -> 7 KEEP non-inner circle region
        Path JklArea = new Path();
        JklArea.moveTo(0, 0.3f * viewHeight);
        JklArea.lineTo(0, 0.7f * viewHeight);
        JklArea.lineTo(centralPoint.x, centralPoint.y);
        JklArea.close();
        // Reverse Circle Area
        JklArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(7).setTouchableRegion(JklArea, maxRegion);
    }

    private void createMOTO360Touchable() {

        // Builds the MOTO360 touch areas. The wedge geometry is the same as the other shapes, but
        // two centred circles are used so the bottom keys can reach further inward.
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        // Set Central Point
        PointF centralPoint = new PointF(viewWidth / 2, viewHeight / 2);

        // Set Wearable Key Boundary
        Region maxRegion = new Region(0, 0, getWidth(), getHeight());

        // Set the inner circle's Path
        float paddingCircle = viewWidth * 0.16f;
        // Main radius is 0.5 minus 0.16 of the width; at 320 wide that is 108.8, used for ABC,
        // DEF, GHI, MNO and JKL.
        float radius = viewWidth / 2 - paddingCircle;

        Path innerCircle = new Path();
        innerCircle.addCircle(centralPoint.x, centralPoint.y, radius, Path.Direction.CCW);

        // Set the special inner circle's Path
        float paddingCircleSpecial = viewWidth * 0.18f;
        // Smaller radius, 0.32 of the width (102.4 at 320 wide), used only for WXYZ, TUV and PQRS,
        // so those three keys respond 6.4 pixels closer to the centre.
        float radiusSpecial = viewWidth / 2 - paddingCircleSpecial;

        Path specialInnerCircle = new Path();
        specialInnerCircle.addCircle(centralPoint.x, centralPoint.y, radiusSpecial, Path.Direction.CCW);

        // TOP LEFT ABC -> 0 KEEP non-inner circle region
        Path AbcArea = new Path();
        AbcArea.moveTo(0, 0);
        AbcArea.lineTo(0.3f * viewWidth, 0);
        AbcArea.lineTo(centralPoint.x, centralPoint.y);
        AbcArea.lineTo(0, 0.3f * viewHeight);
        AbcArea.close();
        // Reverse Circle Area
        AbcArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(0).setTouchableRegion(AbcArea, maxRegion);

        // TOP MIDDLE DEF -> 1 KEEP non-inner circle region
        Path DefArea = new Path();
        DefArea.moveTo(0.3f * viewWidth, 0);
        DefArea.lineTo(0.7f * viewWidth, 0);
        DefArea.lineTo(centralPoint.x, centralPoint.y);
        DefArea.close();
        // Reverse Circle Area
        DefArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(1).setTouchableRegion(DefArea, maxRegion);

        // TOP RIGHT GHI -> 2 KEEP non-inner circle region
        Path GhiArea = new Path();
        GhiArea.moveTo(0.7f * viewWidth, 0);
        GhiArea.lineTo(viewWidth, 0);
        GhiArea.lineTo(viewWidth, 0.3f * viewHeight);
        GhiArea.lineTo(centralPoint.x, centralPoint.y);
        GhiArea.close();
        // Reverse Circle Area
        GhiArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(2).setTouchableRegion(GhiArea, maxRegion);

        // MIDDLE RIGHT MNO -> 3 KEEP non-inner circle region
        Path MnoArea = new Path();
        MnoArea.moveTo(viewWidth, 0.3f * viewHeight);
        MnoArea.lineTo(viewWidth, 0.7f * viewHeight);
        MnoArea.lineTo(centralPoint.x, centralPoint.y);
        MnoArea.close();
        // Reverse Circle Area
        MnoArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(3).setTouchableRegion(MnoArea, maxRegion);

        // BOTTOM RIGHT WXYZ -> 4 KEEP non-inner circle region
        Path WxyzArea = new Path();
        WxyzArea.moveTo(viewWidth, 0.7f * viewHeight);
        WxyzArea.lineTo(viewWidth, viewHeight);
        WxyzArea.lineTo(0.7f * viewWidth, viewHeight);
        WxyzArea.lineTo(centralPoint.x, centralPoint.y);
        WxyzArea.close();
        // Reverse Circle Area
        WxyzArea.op(specialInnerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(4).setTouchableRegion(WxyzArea, maxRegion);

        // BOTTOM MIDDLE TUV -> 5 KEEP non-inner circle region
        Path TuvArea = new Path();
        TuvArea.moveTo(0.7f * viewWidth, viewHeight);
        TuvArea.lineTo(0.3f * viewWidth, viewHeight);
        TuvArea.lineTo(centralPoint.x, centralPoint.y);
        TuvArea.close();
        // Reverse Circle Area
        TuvArea.op(specialInnerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(5).setTouchableRegion(TuvArea, maxRegion);

        // BOTTOM LEFT PQRS -> 6 KEEP non-inner circle region
        Path PqrsArea = new Path();
        PqrsArea.moveTo(0.3f * viewWidth, viewHeight);
        PqrsArea.lineTo(0, viewHeight);
        PqrsArea.lineTo(0, 0.7f * viewHeight);
        PqrsArea.lineTo(centralPoint.x, centralPoint.y);
        PqrsArea.close();
        // Reverse Circle Area
        PqrsArea.op(specialInnerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(6).setTouchableRegion(PqrsArea, maxRegion);

        // MIDDLE LEFT JKL -> 7 KEEP non-inner circle region
        Path JklArea = new Path();
        JklArea.moveTo(0, 0.3f * viewHeight);
        JklArea.lineTo(0, 0.7f * viewHeight);
        JklArea.lineTo(centralPoint.x, centralPoint.y);
        JklArea.close();
        // Reverse Circle Area
        JklArea.op(innerCircle, Path.Op.DIFFERENCE);
        mMainKeyList.get(7).setTouchableRegion(JklArea, maxRegion);
    }


    /**
     * Runs the key picked in onDown when the finger lifts, clears the highlight, and then always
     * passes the event to the gesture detector. ACTION_UP arrives only if the same gesture's
     * ACTION_DOWN returned true, and that happens only when onDown found a key, so mTouchedKey is
     * set here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getAction() is compared without masking, so this matches a plain single-finger release.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Retrieve KEY CODE
            int keyCode = mTouchedKey.getClickCode();
            // Touch UP
            executeKeyCode(keyCode);
            // reset Keyboard
            resetKeyboard();
        }
        // On ACTION_DOWN this returns onDown's result; a false stops the framework from sending
        // the rest of the gesture to this view.
        return mGestureDetector.onTouchEvent(ev);
    }

    /**
     * Highlights the touched key unless the center area is in front.
     */
    @Override
    public boolean onDown(MotionEvent e) {

        // Picks and highlights the key under the finger. Returning false, when no key is hit or
        // when SearchActivity reports its centre area in front, makes the view drop the gesture,
        // so no key code runs on release.
        boolean retVal = false;

        // Raw screen coordinates are passed, while the key regions are built in the view's own
        // 0-to-width and 0-to-height space.
        mTouchedKey = retrieveTouchedKey(e.getRawX(), e.getRawY());

        if (mTouchedKey != null) {
            // mTouchedKey is still stored when the centre area is in front, but with no highlight
            // and a false return the release never reaches onTouchEvent.
            if (SearchActivity.isCenterAreaContainerInFront==false) {
                mHighlightView.setImageDrawable(mTouchedKey.getHighlightDrawable());
                retVal = true;
            }
        }

        return retVal;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * These callbacks claim the event but take no action; key selection and execution happen only
     * in onDown and onTouchEvent.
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
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    /**
     * Sets the letter overlay for the current screen shape. The constructor does not call this, so
     * the owner must call it for the key letters to appear; the version split mirrors
     * LoadButtonImage.
     */
    public void loadSearchMainKeyboard() {
        if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_ROUND) {
            // 中央覆盖符号
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mLetterView.setImageDrawable(getContext().getDrawable(R.drawable.keyboard_main_lowercase_round));
            }
            else {
                mLetterView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.keyboard_main_lowercase_round));
            }
        }
        else if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_MOTO360) {
            // 中央覆盖符号
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mLetterView.setImageDrawable(getContext().getDrawable(R.drawable.keyboard_main_lowercase_360));
            }
            else {
                mLetterView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.keyboard_main_lowercase_360));
            }
        }
        else {
            // 中央覆盖符号
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mLetterView.setImageDrawable(getContext().getDrawable(R.drawable.keyboard_main_lowercase));
            }
            else {
                mLetterView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.keyboard_main_lowercase));
            }
        }
    }

    /**
     * Returns the first key in mMainKeyList order whose touchable region contains the point, or
     * null when none does, such as in the cut-out centre. Where two regions both claim a point,
     * the lower index wins.
     */
    private Key retrieveTouchedKey(float x, float y) {
        Key retVal = null;
        List<Key> currentKeyList = mMainKeyList;
        int keyCount = currentKeyList.size();

        // Reads mMainKeyList, which holds keys only after createKeys has run, and the regions are
        // valid only after the first onLayout.
        for (int scanIndex = 0; scanIndex < keyCount; scanIndex++) {
            if (currentKeyList.get(scanIndex).isInTouchableRegion(x, y)) {
                retVal = currentKeyList.get(scanIndex);
                break;
            }
        }
        return retVal;
    }

    /**
     * Only the highlight is cleared; mTouchedKey keeps the last key until the next onDown replaces
     * it.
     */
    private void resetKeyboard() {
        mHighlightView.setImageDrawable(null);
    }

    /**
     * execute key code event
     */
    private void executeKeyCode(int keyCode) {
        // A null code does nothing. Space and backspace are also accepted without any effect, so
        // only the eight letter keys change search state.
        if (keyCode != IKeyCode.KEYCODE_NULL) {
            // KEYCODE_SPACE and KEYCODE_BACKSPACE fall through to break; every other code reaches
            // the default branch.
            switch (keyCode) {
                case IKeyCode.KEYCODE_SPACE:
                case IKeyCode.KEYCODE_BACKSPACE:
                    break;
                default:
                    // Appends the key's digit from getKeyTransformedValue to the shared record, so
                    // a record of "1" followed by the MNO key (digit "4") becomes "14". The whole
                    // digit string is searched again on each key press.
                    SearchActivity.mainKeyBoardTypingRecord = SearchActivity.mainKeyBoardTypingRecord +getKeyTransformedValue(keyCode);
                    // Old candidates are cleared before the new search, so the list reflects only
                    // the latest record.
                    SearchActivity.mSearchData.clearData();
                    SearchActivity.mSearchData.findCandidatesViaLetterNumberCode(SearchActivity.mainKeyBoardTypingRecord);
                    // 通讯录匹配 存在
                    if (SearchActivity.mSearchData.getSearchDataList() != null) {
                        // When candidates exist, the title is rebuilt from the record and the
                        // first candidate's transcode and display names through getMatchedLetter.
                        // Position 0 of the search list is read directly at this step.
                        SearchActivity.typingResult=SearchActivity.getMatchedLetter(SearchActivity.mainKeyBoardTypingRecord, ((SearchDataItem) SearchActivity.mSearchData.getSearchDataList().get(0)).getUser().getTranscodeName(), ((SearchDataItem) SearchActivity.mSearchData.getSearchDataList().get(0)).getUser().getDisplayName());
                        SearchActivity.mShowTitleArea.setText(SearchActivity.typingResult);
                        SearchActivity.UpdateItems();
                    } else{
                        // With no candidate list, the key's own character is appended to the shown
                        // text instead. Character.toChars turns the click code, such as 'm', back
                        // into a one-character string.
                        SearchActivity.typingResult = SearchActivity.typingResult + String.valueOf(Character.toChars(keyCode));
                        SearchActivity.mShowTitleArea.setText(SearchActivity.typingResult);
                        SearchActivity.UpdateItems();
                    }
            }

        }
    }

    /**
     * Maps each letter-key constant to its clockwise position as a digit: ABC "1", DEF "2", GHI
     * "3", MNO "4", WXYZ "5", TUV "6", PQRS "7", JKL "8". This digit string is what
     * findCandidatesViaLetterNumberCode searches with.
     */
    private String getKeyTransformedValue(int inputKeyCode)
    {
        String keyCodeNumber=null;
        switch(inputKeyCode)
        {
            case IKeyCode.KEYCODE_a:
                keyCodeNumber="1";
                break;
            case IKeyCode.KEYCODE_d:
                keyCodeNumber="2";
                break;
            case IKeyCode.KEYCODE_i:
                keyCodeNumber="3";
                break;
            case IKeyCode.KEYCODE_m:
                keyCodeNumber="4";
                break;
            case IKeyCode.KEYCODE_w:
                keyCodeNumber="5";
                break;
            case IKeyCode.KEYCODE_t:
                keyCodeNumber="6";
                break;
            case IKeyCode.KEYCODE_r:
                keyCodeNumber="7";
                break;
            case IKeyCode.KEYCODE_j:
                keyCodeNumber="8";
                break;
        }
        // Any code not matched by a case leaves the result null.
        return keyCodeNumber;
    }


}
