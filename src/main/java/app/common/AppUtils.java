/*
 * Static helpers shared across the app: permission, account, network and audio checks,
 * phone-number formatting, preference access, dialogs, browser launching and string cleanup. init
 * stores the context and creates the phone parser and the CallManager normalizer, and
 * formatPhoneNumber and getPrefs read those statics, so init must run before either is called.
 * getSelectedAccounts reads per-account flags from the call database, and isAccountSelected tests
 * a name/type pair against that list or a select-all preference. The log methods do nothing, so
 * failures caught in the dialog helpers leave no trace.
 */
package app.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import model.AccountEntry;
import app.calldb.AccountTable;
import app.calldb.DatabaseManager;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import res.StringRes;

public class AppUtils {

    private static String logTag = "AppUtils";
    private static SharedPreferences defaultPrefs;
    private static PhoneNumberUtil phoneHelper;
    /**
     * Set only in init, and formatPhoneNumber uses it without a null check, so calling that method
     * before init throws NullPointerException.
     */
    private static CallManager numberNormalizer;

    private static Context appContext;

    public static boolean hasPermission (Context context, String permission) {

        // Apps targeting M or later check the runtime grant through ContextCompat; older targets
        // go through PermissionChecker, which also takes the app-op state into account.
        if (context.getApplicationInfo()
                .targetSdkVersion >= Build.VERSION_CODES.M) {
            return androidx.core.content.ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return androidx.core.content.PermissionChecker.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static Account[] getAccounts(Context context) {
        AccountManager am = AccountManager.get(context);
        return am.getAccounts();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Drawable getDrawable(Context context, int resid) {
        return context.getDrawable(resid);
    }

    /**
     * Splits off a leading 184 or 186 code and the country-code prefix from resources, formats the
     * rest as a Japanese national number, then rejoins the parts with spaces. For a normalized
     * 1840312345678, callerIdCode is 184 and parseNumber is 0312345678. libphonenumber formats
     * that as 03-1234-5678, which is kept when normalizing it gives back 0312345678. Hyphens then
     * become spaces, so the result is "184 03 1234 5678".
     */
    public static String formatPhoneNumber(String no) {
        String countryCode = appContext.getString(StringRes.country_code_prefix);
        String parseNumber = no;

        try{
            if (phoneHelper == null) {
                phoneHelper = PhoneNumberUtil.getInstance();
            }
            // 表示ルール 03-1234-5678の場合 "03 1234 5678"とする
            no = numberNormalizer.normalizeNumber(no);
            boolean hasCallerIdCode = no.startsWith("184") || no.startsWith("186");
            String callerIdCode = hasCallerIdCode ? no.substring(0, 3): "";

            parseNumber = hasCallerIdCode ? no.substring(3) : no ;
            boolean hasCountryCode = parseNumber.startsWith(countryCode);

            if(hasCountryCode) {
                parseNumber = parseNumber.substring(countryCode.length());
            }

            // Empty and one-digit remainders skip parsing and are returned as they stand, behind
            // any prefixes.
            if (!TextUtils.isEmpty(parseNumber) && parseNumber.length() > 1) {
                PhoneNumber phoneNumber = phoneHelper.parse(parseNumber, "JP");
                String tmp = phoneHelper.format(phoneNumber , PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                // format済みと変換前の番号を正規化して比較する。
                if (numberNormalizer.normalizeNumber(tmp).equals(parseNumber)) {
                    parseNumber = tmp;
                }
                parseNumber = replaceHyphens(parseNumber);
            }

            no = hasCallerIdCode ? callerIdCode + " " : "";
            no = hasCountryCode ? no +  countryCode + " " : no;
            no = no + parseNumber;

            return no;
        } catch (NumberParseException e) {
            return parseNumber;
        }
    }

    public static SharedPreferences getPrefs() {

        // Cached on first use from appContext; called before init it passes a null context to
        // PreferenceManager.
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(AppUtils.getAppContext());
        }
        return defaultPrefs;
    }

    public static int getScreenWidth(Context context) {

        // The context must be an Activity or this cast throws ClassCastException; the result is
        // the display width in pixels.
        Display display=((Activity)context).getWindowManager().getDefaultDisplay();

        Point point=new Point();
        display.getSize(point);

        return point.x;
    }

    /**
     * Keeps each device account whose AccountTable select flag equals 1, building each entry with
     * flag 1; an empty list means no account is selected.
     */
    public static ArrayList<AccountEntry> getSelectedAccounts(Context context) {
        ArrayList<AccountEntry> arrayList = new ArrayList<AccountEntry>();

        Account accounts[] = AccountManager.get(context).getAccounts();
        DatabaseManager callDB = DatabaseManager.getInstance(context);
        SQLiteDatabase database = callDB.getDatabase();

        for (Account account : accounts) {
            if (AccountTable.getAccountSelect(database, account.name, account.type) == 1) {
                arrayList.add(new AccountEntry(account.name, account.type, 1));
            }
        }

        return arrayList;
    }

    public static void init(Context context) {
        appContext = context;
        phoneHelper = PhoneNumberUtil.getInstance();
        numberNormalizer = new CallManager(appContext);
    }

    public static boolean isAudioInCall(Context context) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getMode() == AudioManager.MODE_IN_CALL;
    }

    /**
     * account holds the name at index 0 and the type at index 1. A null array gives false, and
     * ACCOUNT_SELECT_ALL equal to 1 gives true without looking at the list. Otherwise both fields
     * must match an entry exactly. Any exception, such as from a null list or from an array
     * shorter than two (read before the select-all test), is printed and gives false.
     */
    public static boolean isAccountSelected(ArrayList<AccountEntry> arrayList, String[] account) {

        boolean isSelected = false;
        SharedPreferences prefs = getPrefs();
        int isSelectAll = prefs.getInt("ACCOUNT_SELECT_ALL", 0);
        try {
            if (null == account) {
                return isSelected;
            }
            String name = account[0];
            String type = account[1];

            if (isSelectAll == 1) {
                return true;
            }
            for (AccountEntry entry : arrayList) {
                if (entry.getName().equals(name) && entry.getType().equals(type)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSelected;
    }

    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, and a CONNECTING state also returns
        // false.
        return null != info && info.getState() == NetworkInfo.State.CONNECTED;
    }

    public static boolean isFlagOn(int flag) {
        // Only 1 counts as on; 0, 2 and -1 are all off.
        return flag == 1;
    }

    // Logging is disabled: these methods intentionally do nothing.
    public static void logDebug(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logWarning(String tag, String message) {
    }

    /**
     * Tries the browser component named by string resources, then a fallback component, then any
     * activity that handles the URL. NEW_TASK lets a non-Activity context start it. The last
     * startActivity is not caught, so ActivityNotFoundException reaches the caller when nothing
     * can open the URL.
     */
    public static void openInBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setClassName(context.getString(StringRes.browser_package), context.getString(StringRes.browser_activity));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setClassName(context.getString(StringRes.fallback_browser_package), context.getString(StringRes.fallback_browser_activity));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Blocks repeat taps for 1500 ms. new Handler() binds to the calling thread's looper, so this
     * must run on a looper thread such as the UI thread. The view is re-enabled after the delay
     * even if something else disabled it meanwhile.
     */
    public static void disableTemporarily (final View view) {
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1500);
    }

    private static String replaceHyphens(String number) {
        if(TextUtils.isEmpty(number)){
            return "";
        }
        return number.replace("-", " ");
    }

    /**
     * The dialog can't be cancelled, so OK is the only way out and it finishes the activity; the
     * context must be an Activity or the click throws ClassCastException. Returns null if building
     * or showing fails.
     */
    public static AlertDialog showAlertAndFinish(final Context activity, String message) {
        AlertDialog alert = null;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            alert = builder.create();
            alert.setCancelable(false);
            alert.setMessage(message);
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((Activity)activity).finish();
                }
            });
            alert.show();
            return alert;
        } catch (Exception e) {

            logError(logTag, e.getMessage());
            return null;
        }
    }

    public static AlertDialog showDialog(Context context, String message, boolean cancelable, boolean cancelTouchOutside) {
        AlertDialog alert = null;

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            alert = builder.create();
            alert.setCancelable(cancelable);
            alert.setCanceledOnTouchOutside(cancelTouchOutside);
            alert.setMessage(message);
            alert.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(StringRes.dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
            return alert;
        } catch (Exception e) {

            logError(logTag, e.getMessage());
            return null;
        }
    }

    /**
     * The caller's listener handles the positive button, and the negative one only dismisses.
     * Outside touches are ignored, but back still cancels because setCancelable keeps its default.
     */
    public static void showConfirmDialog(Context context, String message, String posiButton, String negaButton,
                                         DialogInterface.OnClickListener posiListener) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            alert.setMessage(message);
            alert.setButton(DialogInterface.BUTTON_POSITIVE, posiButton, posiListener);
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, negaButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        } catch (Exception e) {

            logError(logTag, e.getMessage());
        }
    }

    /**
     * Strips hyphens and every whitespace run, so "03-1234 5678" becomes "0312345678"; null input
     * throws NullPointerException.
     */
    public static String normalizeNumber(String number) {
        number = number.replace("-", "");
        number = number.replaceAll("\\s+", "");
        return number;
    }

    public static String trimWhitespace(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        int len = s.length();
        char[] val = s.toCharArray();
        int st = 0;

        for (; (st < len) && ((val[st] <= 32) || (val[st] == 12288)); st++) {
        }
        for (; (st < len)
                && ((val[(len - 1)] <= 32) || (val[(len - 1)] == 12288)); len--) {
        }
        if ((st > 0) || (len < s.length())) {
            s = s.substring(st, len);
        }
        return s;
    }
}
