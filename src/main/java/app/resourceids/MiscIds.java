/*
 * Exposes the misc_result view id from the generated R class.
 */
package app.resourceids;

import com.garrebex.ocndenwa.R;

public final class MiscIds {
    public static int miscResId = R.id.misc_result;
}
