/*
 * Works out the watch screen shape in two separate ways. updateScreenShape fills the int code
 * WearSmsConstants.SCREEN_SHAPE from a saved preference or, failing that, from a per-model lookup
 * in an asset XML file. initShapeWear measures the display into static size fields, then attaches
 * a window-insets callback that sets the static ScreenShape and reports it to the single shape
 * listener. All state is static, so it is shared process-wide and the last registered listener
 * wins.
 */
package net.brasatia.touchone.touchonemessaging.SupportClasses;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ScreenShapeDetector
{

    /**
     * MOTO_ROUND is picked only for round insets on one of the three width/height pairs checked in
     * the insets callback; UNDETECTED stays until that callback runs.
     */
    public enum ScreenShape {ROUND, MOTO_ROUND, RECTANGLE, UNDETECTED}

    public interface OnShapeChangeListener
    {
        void shapeDetected(ScreenShape shape);
    }

    public interface OnSizeChangeListener
    {
        void sizeDetected(int widthPx, int heightPx);
    }

    private static OnShapeChangeListener onShapeChangeListener;
    private static OnSizeChangeListener onSizeChangeListener;

    /**
     * Size stays 0 until getScreenSize runs, and at 0 the round-screen size check can never pick
     * MOTO_ROUND.
     */
    private static int screenWidthPX = 0;
    private static int screenHeightPX = 0;
    private static ScreenShape shape = ScreenShape.UNDETECTED;

    /**
     * A stored -1, which is also the getInt default, means no saved shape; only then is the model
     * lookup run, and its result is not saved, so later calls repeat it.
     */
    public static void updateScreenShape(Context applicationContext)
    {
        WearSmsConstants.SCREEN_SHAPE = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .getInt("screen_shape", -1);
        if (WearSmsConstants.SCREEN_SHAPE == -1)
        {
            WearSmsConstants.SCREEN_SHAPE = retrieveScreenShape(applicationContext, Build.MODEL);
        }
    }

    /**
     * Returns the square or Moto360 code when the first Item whose Model attribute matches
     * modelNumber, ignoring case, has that text; no match, other text, or an I/O or parse failure
     * gives the round default.
     */
    public static int retrieveScreenShape(Context context, String modelNumber)
    {
        int screenShape = WearSmsConstants.SCREEN_SHAPE_ROUND; //default
        try (InputStream shapeInfo = context.getAssets().open("screen_shape_info.xml"))
        {
            SAXReader saxReader = new SAXReader();
            Document document = saxReader.read(shapeInfo);
            Element root = document.getRootElement();
            List<Element> dataTags = root.elements("Item");

            for (Element item : dataTags)
            {
                if (item.attributeValue("Model").equalsIgnoreCase(modelNumber))
                {
                    String ShapeValue = item.getText();
                    if (ShapeValue.equalsIgnoreCase("Square"))
                        return WearSmsConstants.SCREEN_SHAPE_SQUARE;

                    if (ShapeValue.equalsIgnoreCase("Moto360"))
                        return WearSmsConstants.SCREEN_SHAPE_MOTO360;
                    // Stops at the first matching model even when its text is unrecognised, so
                    // later entries for that model are ignored.
                    break;
                }
            }

        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (DocumentException e)
        {
            e.printStackTrace();
        }
        return screenShape;
    }

    /**
     * Below KITKAT_WATCH no callback is installed, so the shape stays UNDETECTED and no listener
     * is told.
     */
    private static void initShapeDetection(final View root)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
        {
            root.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener()
            {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
                    {
                        if (insets.isRound())
                        {
                            shape = ScreenShape.ROUND;
                            // For example round insets on a 320 by 290 display give MOTO_ROUND,
                            // while 320 by 320 stays ROUND.
                            if ((screenWidthPX == 320 && screenHeightPX == 290)
                                    || (screenWidthPX == 360 && screenHeightPX == 325)
                                    || (screenWidthPX == 360 && screenHeightPX == 330))
                            {
                                shape = ScreenShape.MOTO_ROUND;
                            }
                        } else
                        {

                            shape = ScreenShape.RECTANGLE;
                        }
                    }

                    // Runs on every insets pass, so the listener may hear the same shape
                    // repeatedly.
                    if (onShapeChangeListener != null)
                    {
                        onShapeChangeListener.shapeDetected(getShape());
                    }
                    return insets;
                }
            });
        }
    }

    /**
     * Size must be read before the callback is attached, because the callback compares the stored
     * width and height.
     */
    public static void initShapeWear(Activity context)
    {
        WindowManager manager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ScreenShapeDetector.getScreenSize(manager);

        initShapeDetection(context.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void getScreenSize(WindowManager manager)
    {
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidthPX = point.x;
        screenHeightPX = point.y;


        if (onSizeChangeListener != null)
        {
            onSizeChangeListener.sizeDetected(screenWidthPX, screenHeightPX);
        } else
        {
            onSizeChangeListener = new OnSizeChangeListener()
            {
                @Override
                public void sizeDetected(int widthPx, int heightPx)
                {

                }
            };
            onSizeChangeListener.sizeDetected(screenWidthPX, screenHeightPX);
        }
    }

    public static ScreenShape getShape()
    {
        return shape;
    }

    /**
     * Replaces the single listener and, if a shape is already known, reports it at once so a late
     * caller still gets it; passing null just clears the listener.
     */
    public static void setOnShapeChangeListener(OnShapeChangeListener onShapeChangeListener)
    {
        ScreenShapeDetector.onShapeChangeListener = onShapeChangeListener;

        if (!getShape().equals(ScreenShape.UNDETECTED))
        {
            if (ScreenShapeDetector.onShapeChangeListener != null)
            {
                ScreenShapeDetector.onShapeChangeListener.shapeDetected(getShape());
            }
        }
    }
}
