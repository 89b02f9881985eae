/*
 * Holds three dimension ids copied from R.dimen at class initialisation; a reader still resolves
 * each id to a size through the app's resources.
 */
package res;

import com.garrebex.ocndenwa.R;

/**
 * Dimensions. Each field is named as the code uses it and holds the generated R id; none
 * is final, so readers see the current value.
 */
public final class DimenRes {
    public static int gridSpacing = R.dimen.gridSpacing;

    public static int group_list_width = R.dimen.group_list_width;

    public static int group_selected_margin = R.dimen.group_selected_margin;
}
