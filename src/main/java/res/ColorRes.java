/*
 * Copies colour resource ids from R.color into static fields when the class is first initialised.
 * Code reads these fields, so reassigning one changes the id that every later reader gets. The
 * values are ids, not colours; a reader still resolves them through the app's resources.
 */
package res;

import com.garrebex.ocndenwa.R;

/**
 * Colours. Each field is named as the code uses it and holds the generated R id; none
 * is final, so readers see the current value.
 */
public final class ColorRes {
    public static int colorHigh = R.color.colorHigh;

    public static int colorLow = R.color.colorLow;

    public static int colorMedium = R.color.colorMedium;

    /**
     * gridColor1 to gridColor15 are fifteen separate fields with no array, so a caller that picks
     * one by number has to map each number to its field itself.
     */
    public static int gridColor1 = R.color.gridColor1;

    public static int gridColor2 = R.color.gridColor2;

    public static int gridColor3 = R.color.gridColor3;

    public static int gridColor4 = R.color.gridColor4;

    public static int gridColor5 = R.color.gridColor5;

    public static int gridColor6 = R.color.gridColor6;

    public static int gridColor7 = R.color.gridColor7;

    public static int gridColor8 = R.color.gridColor8;

    public static int gridColor9 = R.color.gridColor9;

    public static int gridColor10 = R.color.gridColor10;

    public static int gridColor11 = R.color.gridColor11;

    public static int gridColor12 = R.color.gridColor12;

    public static int gridColor13 = R.color.gridColor13;

    public static int gridColor14 = R.color.gridColor14;

    public static int gridColor15 = R.color.gridColor15;

    /**
     * The three group colours are separate ids from the background and text pairs further down.
     */
    public static int group_default = R.color.group_default;

    public static int group_selected = R.color.group_selected;

    public static int group_unselected = R.color.group_unselected;

    public static int readOnlyText = R.color.readOnlyText;

    /**
     * Background and text colours come in selected and unselected pairs, each field with its own
     * id.
     */
    public static int selectedBackground = R.color.selectedBackground;

    public static int selectedText = R.color.selectedText;

    public static int unselectedBackground = R.color.unselectedBackground;

    public static int unselectedText = R.color.unselectedText;
}
