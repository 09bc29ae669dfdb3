/*
 * Holds the app's theme colors as mutable hex strings and builds tinted drawables from them for
 * views and activities, such as CustomTextView. Each getter loads a drawable resource, casts it to
 * the shape type it expects, and applies a stroke, fill or color filter parsed from those strings
 * with Color.parseColor. Every color field must therefore hold a valid color string, or the
 * getters throw IllegalArgumentException. Changing a field affects only drawables built
 * afterwards, and drawables already handed out keep their colors.
 */
package themecontroller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.t2s.main.R;

import utilities.Utility;

public class ThemeUtility {

    /**
     * Used for the status bar and for CASH_AND_CARRY wait-time text. Because these fields are
     * public and non-final, code can retheme the app by assigning new hex strings before views are
     * built.
     */
    public static String themeColor = "#D82927";
    public static String toolBarColor = "#D82927";
    /**
     * Tint for toolbar icons and toolbar text, and the fill of the edit-text background.
     */
    public static String textInToolBar = "#ffffff";
    public static String textInTheme = "#ffffff";

    /**
     * Drives the order screens, including strokes, fills and the next-button tint below.
     */
    public static String orderThemeColor = "#47A740";

    /**
     * Application Orders Theme Green
     */
    public static Drawable getRectangleWithLeftCorner(Context mContext) {
        // The resource must be an inset wrapping a gradient shape, or the casts throw
        // ClassCastException. Only the inner shape is returned, so the inset margins are not part
        // of the result.
        InsetDrawable mDrawable = (InsetDrawable) mContext.getResources().getDrawable(R.drawable.rectangle_with_left_corner_bg);
        GradientDrawable mShape = (GradientDrawable) mDrawable.getDrawable();
        // Stroke width is the size1 dimension converted to pixels, so it scales with screen
        // density.
        mShape.setStroke(mContext.getResources().getDimensionPixelSize(R.dimen.size1), Color.parseColor(orderThemeColor));
        return mShape;

    }


    public static Drawable getGreyBgRightCorner(Context mContext) {
        InsetDrawable mDrawable = (InsetDrawable) mContext.getResources().getDrawable(R.drawable.greay_bg_right_corner);
        // mutate gives this shape its own state, so the fill and stroke set below do not spread to
        // other drawables inflated from the same resource.
        GradientDrawable mShape = (GradientDrawable) mDrawable.getDrawable().mutate();
        // Fill comes from the strokecolor color resource, while the border uses orderThemeColor.
        mShape.setColor(ContextCompat.getColor(mContext, R.color.strokecolor));
        mShape.setStroke(mContext.getResources().getDimensionPixelSize(R.dimen.size1), Color.parseColor(orderThemeColor));

        return mShape;

    }

    public static Drawable getWhiteBgRightCorner(Context mContext) {
        InsetDrawable mDrawable = (InsetDrawable) mContext.getResources().getDrawable(R.drawable.greay_bg_right_corner);
        // Same resource as the grey variant, so mutate is needed here too, because the two methods
        // set different fills.
        GradientDrawable mShape = (GradientDrawable) mDrawable.getDrawable().mutate();
        // Fill and stroke both use orderThemeColor, which gives a solid shape.
        mShape.setColor(Color.parseColor(orderThemeColor));
        mShape.setStroke(mContext.getResources().getDimensionPixelSize(R.dimen.size1), Color.parseColor(orderThemeColor));
        return mShape;

    }


    public static Drawable getRectangleGreenBorder(Context mContext) {
        InsetDrawable mDrawable = (InsetDrawable) mContext.getResources().getDrawable(R.drawable.rectangle_green_border);
        GradientDrawable mShape = (GradientDrawable) mDrawable.getDrawable();
        mShape.setStroke(mContext.getResources().getDimensionPixelSize(R.dimen.size1), Color.parseColor(orderThemeColor));
        return mShape;

    }

    public static Drawable getGreenBgRightCorner(Context mContext) {
        // This resource is a bare gradient shape rather than an inset, so it is cast directly and
        // returned whole.
        GradientDrawable mDrawable = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.green_bg_right_corner);
        mDrawable.setStroke(mContext.getResources().getDimensionPixelSize(R.dimen.size1), Color.parseColor(orderThemeColor));
        mDrawable.setColor(Color.parseColor(orderThemeColor));

        return mDrawable;

    }

    public static Drawable getGreenBgLeftCorner(Context mContext) {
        // Same steps as getGreenBgRightCorner, applied to the left-corner resource. CustomTextView
        // uses it for the AddonRemove background.
        GradientDrawable mDrawable = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.green_bg_left_corner);
        mDrawable.setStroke(mContext.getResources().getDimensionPixelSize(R.dimen.size1), Color.parseColor(orderThemeColor));
        mDrawable.setColor(Color.parseColor(orderThemeColor));
        return mDrawable;

    }


    public static Drawable getGreyBgLeftCorner(Context mContext) {
        InsetDrawable mDrawable = (InsetDrawable) mContext.getResources().getDrawable(R.drawable.greay_bg_left_corner);
        GradientDrawable mShape = (GradientDrawable) mDrawable.getDrawable();
        mShape.setStroke(mContext.getResources().getDimensionPixelSize(R.dimen.size1), Color.parseColor(orderThemeColor));
        return mShape;

    }

    public static Drawable getGreenButton(Context mContext) {
        // Only the border is recolored, and the fill stays as defined in the resource.
        GradientDrawable mDrawable = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.green_btn);
        mDrawable.setStroke(mContext.getResources().getDimensionPixelSize(R.dimen.size1), Color.parseColor(orderThemeColor));
        return mDrawable;

    }

    public static Drawable getIconSearchBlack(Context mContext) {
        Drawable search = ContextCompat.getDrawable(mContext, R.drawable.ic_search_black);
        // SRC_ATOP keeps the icon's alpha outline and paints it in the toolbar text color.
        search.setColorFilter(Color.parseColor(textInToolBar), PorterDuff.Mode.SRC_ATOP);
        return search;

    }

    public static Drawable getIconSearchBlack24dp(Context mContext) {
        // mutate keeps this tint off other uses of the same 24dp icon, such as the gray tint
        // applied in getSearchIcon.
        Drawable search = ContextCompat.getDrawable(mContext, R.drawable.ic_search_black_24dp).mutate();
        search.setColorFilter(Color.parseColor(textInToolBar), PorterDuff.Mode.SRC_ATOP);
        return search;

    }

    public static Drawable getIconCloseBlack(Context mContext) {
        Drawable icon = ContextCompat.getDrawable(mContext, R.drawable.ic_close_black);
        icon.setColorFilter(Color.parseColor(textInToolBar), PorterDuff.Mode.SRC_ATOP);
        return icon;

    }

    public static Drawable getBackArrowWhite(Context mContext) {
        Drawable icon = ContextCompat.getDrawable(mContext, R.drawable.back_icon);
        icon.setColorFilter(Color.parseColor(textInToolBar), PorterDuff.Mode.SRC_ATOP);
        return icon;

    }

    public static Drawable getEditTextBg(Context mContext) {
        GradientDrawable mDrawable = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.edittext_bg);
        // The fill takes the toolbar text color, so the field contrasts with a toolbar-colored
        // backdrop.
        mDrawable.setColor(Color.parseColor(textInToolBar));
        return mDrawable;

    }

    public static Drawable getBackArrowWhiteBitmap(Context mContext) {
        // The cast requires back_arrow to be a bitmap resource, not a vector or shape.
        Bitmap img=((BitmapDrawable)ContextCompat.getDrawable(mContext,R.drawable.back_arrow)).getBitmap();

        Bitmap shadow=Utility.createShadowBitmap(img);

        // Passing the app resources gives the new BitmapDrawable the screen density, and the color
        // filter applies to this new instance only.
        Drawable icon = new BitmapDrawable(mContext.getResources(), shadow);
        icon.setColorFilter(Color.parseColor(textInToolBar), PorterDuff.Mode.SRC_ATOP);
        return icon;

    }


    public static Drawable getSearchIcon(Context mContext) {
        Drawable search = ContextCompat.getDrawable(mContext, R.drawable.ic_search_black_24dp).mutate();
        // Fixed gray tint that does not depend on any theme field.
        search.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        return search;

    }

    public static Drawable getCloseIcon(Context mContext) {
        Drawable icon = ContextCompat.getDrawable(mContext, R.drawable.ic_close_black_24dp);
        icon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        return icon;

    }

    public static Drawable getNextBtnGreen(Context mContext){
        Drawable icon = ContextCompat.getDrawable(mContext, R.drawable.nextbtn_green);
        // The next-button icon is tinted with the order color, whatever its own pixels hold.
        icon.setColorFilter(Color.parseColor(orderThemeColor), PorterDuff.Mode.SRC_ATOP);
        return icon;
    }

    public static void changeStatusBar(Activity mActivity) {

        // change statusBar Theme
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from Lollipop (API 21), so on older devices the call
            // is skipped and the status bar keeps its default color.
            mActivity.getWindow().setStatusBarColor(Color.parseColor(themeColor));
        }
    }


}
