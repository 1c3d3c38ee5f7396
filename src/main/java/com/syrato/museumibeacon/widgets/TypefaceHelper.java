/*
 * Turns a typeface choice, given either as an enum constant or as an integer id read from the
 * TypefacedTextView XML attribute, into a font asset path taken from string resources. It then
 * loads that font with Typeface.createFromAsset and applies it to a TextView. Loaded fonts are
 * kept in a static table keyed by path, so each asset is loaded once per process and reused by
 * every caller.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syrato.museumibeacon.R;

import java.util.Hashtable;

public class TypefaceHelper {

    /**
     * Shared by all callers for the life of the process. Keys are asset paths, so two enum
     * constants that resolve to the same path share one Typeface.
     */
    private static Hashtable<String, Typeface> loadedTypefaces = new Hashtable<>();

    public enum TypefaceName {

        tf_thin,
        tf_italic,
        tf_ultra_light,
        tf_regular,
        tf_bold,
        fe_light,
        fe_regular,
        fe_bold,
        fc_light,
        fc_regular,
        fc_bold
    }

    public static String getTypeFacePath(Context context, TypefaceName typeface) {
        // Every enum constant has a case, so this empty default is not returned for a non-null
        // argument; a null argument throws when switched on.
        String font_name = "";
        switch (typeface) {
            case tf_regular:
                font_name = context.getResources().getString(R.string.font_name_regular);
                break;
            case tf_thin:
                font_name = context.getResources().getString(R.string.font_name_thin);
                break;
            case tf_italic:
                font_name = context.getResources().getString(R.string.font_name_italic);
                break;
            case tf_ultra_light:
                font_name = context.getResources().getString(R.string.font_name_ultra_light);
                break;
            case tf_bold:
                font_name = context.getResources().getString(R.string.font_name_bold);
                break;
            case fe_light:
                font_name = context.getResources().getString(R.string.font_ext_light);
                break;
            case fe_regular:
                font_name = context.getResources().getString(R.string.font_ext_regular);
                break;
            case fe_bold:
                font_name = context.getResources().getString(R.string.font_ext_bold);
                break;
            case fc_light:
                font_name = context.getResources().getString(R.string.font_cond_light);
                break;
            case fc_regular:
                font_name = context.getResources().getString(R.string.font_cond_regular);
                break;
            case fc_bold:
                font_name = context.getResources().getString(R.string.font_cond_bold);
                break;
        }
        return font_name;
    }

    public static void initTypeFace(TextView tv, AttributeSet atr) {
        Context context = tv.getContext();
        // With no attributes, for example when inflated from code, the view keeps its current
        // typeface.
        if (atr != null) {
            TypedArray ta = context.obtainStyledAttributes(atr,
                    R.styleable.TypefacedTextView);
            // first attribute of the TypefacedTextView styleable: the typeface id
            int typefaceId = ta.getInt(0,
                    -1);
            // Safe to recycle here, because the int has already been read out.
            ta.recycle();
            initTypeFace(tv, typefaceId);
        }
    }


    public static void initTypeFace(TextView tv, TypefaceHelper.TypefaceName typeface) {

        String typefaceName = getTypeFacePath(tv.getContext(), typeface);
        // getTypeFacePath never returns null, so this branch is always taken.
        if (typefaceName != null) {
            Typeface myTypeface = getTypeface(tv.getContext(), typefaceName);
            tv.setTypeface(myTypeface);
        }
    }

    public static void initTypeFace(TextView tv, int typefaceId) {

        String typefaceName = null;
        // Ids follow the enum's groups and order: 100-104 are the tf_ constants, 200-202 the fe_
        // ones and 300-302 the fc_ ones.
        switch (typefaceId) {
            case 100:
                typefaceName = tv.getResources().getString(R.string.font_name_thin);
                break;
            case 101:
                typefaceName = tv.getResources().getString(R.string.font_name_italic);
                break;
            case 102:
                typefaceName = tv.getResources().getString(R.string.font_name_ultra_light);
                break;
            case 103:
                typefaceName = tv.getResources().getString(R.string.font_name_regular);
                break;
            case 104:
                typefaceName = tv.getResources().getString(R.string.font_name_bold);
                break;
            case 200:
                typefaceName = tv.getResources().getString(R.string.font_ext_light);
                break;
            case 201:
                typefaceName = tv.getResources().getString(R.string.font_ext_regular);
                break;
            case 202:
                typefaceName = tv.getResources().getString(R.string.font_ext_bold);
                break;
            case 300:
                typefaceName = tv.getResources().getString(R.string.font_cond_light);
                break;
            case 301:
                typefaceName = tv.getResources().getString(R.string.font_cond_regular);
                break;
            case 302:
                typefaceName = tv.getResources().getString(R.string.font_cond_bold);
                break;
        }


        // Any other id leaves the TextView's typeface as it was.
        if (typefaceName != null) {
            Typeface myTypeface = getTypeface(tv.getContext(), typefaceName);
            tv.setTypeface(myTypeface);
        }
    }

    public static Typeface getTypeface(Context context, TypefaceName typeface) {
        return getTypeface(context, getTypeFacePath(context, typeface));
    }

    public static Typeface getTypeface(Context context, String typefaceName) {
        Typeface myTypeface;
        myTypeface = loadedTypefaces.get(typefaceName);
        // On a cache miss the font is loaded from assets and stored, so later calls with the same
        // path skip the asset load.
        if (myTypeface == null) {
            myTypeface = Typeface.createFromAsset(context.getAssets(), typefaceName);
            loadedTypefaces.put(typefaceName, myTypeface);
        }
        return myTypeface;
    }


}
