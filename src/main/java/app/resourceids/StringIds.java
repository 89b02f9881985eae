/*
 * Static fields holding string resource ids from the generated R class, so other packages can
 * reach the dialog, notice, retry, error, paste, confirm, intro and alert texts through one
 * holder.
 */
package app.resourceids;

import com.garrebex.ocndenwa.R;

public final class StringIds {
    /**
     * These four ids cover a dialog's title, message and positive and negative button texts.
     */
    public static int dialogTitleId = R.string.dialog_title;

    public static int dialogMessageId = R.string.dialog_message;

    public static int dialogPositiveId = R.string.dialog_positive;

    public static int dialogNegativeId = R.string.dialog_negative;

    public static int noticeTextId = R.string.noticeText;

    public static int retryTextId = R.string.retryText;

    public static int errorTextId = R.string.errorText;

    public static int cancelTextId = R.string.cancelText;

    public static int pasteTextId = R.string.pasteText;

    public static int pasteTitleId = R.string.pasteTitle;

    public static int confirmTitleId = R.string.confirmTitle;

    public static int confirmTextId = R.string.confirmText;

    public static int introTextId = R.string.introText;

    public static int alertTextId = R.string.alertText;

    public static int alertTitleId = R.string.alertTitle;
}
