/*
 * Copies drawable resource ids from R.drawable into static fields at class initialisation, and
 * some fields are named differently from their resources: gridIcon1 takes grid_icon_1, and
 * icon_normal and icon_time_setting take ic_free_call and ic_free_call_timed. Renaming a resource
 * therefore means searching for both names. Reassigning a field changes the id that every later
 * reader gets.
 */
package res;

import com.garrebex.ocndenwa.R;

/**
 * Drawables. Each field is named as the code uses it and holds the generated R id; none
 * is final, so readers see the current value.
 */
public final class DrawableRes {
    public static int default_photo = R.drawable.default_photo;

    /**
     * The fifteen grid icons are separate fields with no array, so choosing one by number is
     * written out by the caller.
     */
    public static int gridIcon1 = R.drawable.grid_icon_1;

    public static int gridIcon2 = R.drawable.grid_icon_2;

    public static int gridIcon3 = R.drawable.grid_icon_3;

    public static int gridIcon4 = R.drawable.grid_icon_4;

    public static int gridIcon5 = R.drawable.grid_icon_5;

    public static int gridIcon6 = R.drawable.grid_icon_6;

    public static int gridIcon7 = R.drawable.grid_icon_7;

    public static int gridIcon8 = R.drawable.grid_icon_8;

    public static int gridIcon9 = R.drawable.grid_icon_9;

    public static int gridIcon10 = R.drawable.grid_icon_10;

    public static int gridIcon11 = R.drawable.grid_icon_11;

    public static int gridIcon12 = R.drawable.grid_icon_12;

    public static int gridIcon13 = R.drawable.grid_icon_13;

    public static int gridIcon14 = R.drawable.grid_icon_14;

    public static int gridIcon15 = R.drawable.grid_icon_15;

    /** A listed number without a time window, as in the contact details. */
    public static int icon_normal = R.drawable.ic_free_call;

    /** A listed number with a time window, as in the contact details. */
    public static int icon_time_setting = R.drawable.ic_free_call_timed;

    /**
     * The four tab icons keep the same names as their resources.
     */
    public static int tab_contacts = R.drawable.tab_contacts;

    public static int tab_dialer = R.drawable.tab_dialer;

    public static int tab_favorite = R.drawable.tab_favorite;

    public static int tab_history = R.drawable.tab_history;

    /**
     * Two type icons, one named for type one and one for every other type, each with its own
     * drawable.
     */
    public static int typeOneIcon = R.drawable.type_one_icon;

    public static int typeOtherIcon = R.drawable.type_other_icon;
}
