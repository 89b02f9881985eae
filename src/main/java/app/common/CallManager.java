/*
 * Decides how a dialed number is called and then starts the phone call, with dialogs for
 * confirmation, notices and clipboard paste along the way. placeCall is the entry point: it
 * rejects numbers with more than one plus sign, sends regulatory numbers to a confirm dialog,
 * checks the free-call table for entries and their time windows, and otherwise dials directly or
 * lets the user pick between candidate numbers. Every dialing path of placeCall ends in startCall,
 * which strips formatting and either shows an intro fragment holding this manager or calls
 * callNumber. callNumber needs the CALL_PHONE permission; it may add the number to a contact,
 * records the call in the history table and fires ACTION_CALL. The contact id, phone type and
 * lookup result kept in fields are read by autoRegisterContact, so setContactId must be called
 * before the call is placed for registration to happen.
 */
package app.common;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.calldb.CallHistoryTable;
import app.calldb.DatabaseManager;
import app.calldb.FreeCallRecord;
import app.calldb.FreeCallTable;
import app.contactgroups.CallIntroFragment;
import app.contactgroups.DialerFragment;

import contacts.lookup.ContactLookupTask;

import enums.LookupResult;

import app.numbers.CallNumberInfo;
import app.numbers.CallNumberPlan;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * All of the main calling stuff occurs here.
 * 
 * Checks validity of numbers, then places
 * the call.
 */
public class CallManager {
    /**
     * Used for resources, preferences, the content resolver, assets and dialogs; startCall casts
     * it to AppCompatActivity when the intro is shown.
     */
    private Context context;
    /**
     * Lookup result of the latest placeCall; autoRegisterContact only registers when it is
     * RESULT_RESOLUTION, and it stays null until placeCall runs.
     */
    private LookupResult resultType = null;
    /**
     * Phone type from setContactType, -1 until set; it is written into the inserted phone row
     * before the custom type overrides it.
     */
    private int phoneType = -1;
    /**
     * Contact id from setContactId; while it is -1 autoRegisterContact does nothing.
     */
    private int contactId = -1;
    private boolean suppressed = false;
 
    /**
     * Class constructor
     * @param context
     */
    public CallManager(Context context) {
        this.context = context;
    }

    /**
     * Parses with JP as the default region, so a number without a leading plus is read as a
     * Japanese number; a parse failure counts as invalid.
     */
    private boolean isValidJapanNumber(String number) {
        PhoneNumberUtil helper = PhoneNumberUtil.getInstance();

        try {
            return helper.isValidNumber(helper.parse(number, "JP"));
        }
        catch (NumberParseException e) {
            // just return false on number parser exception
        }

        return false;
    }

    /**
     * Determines whether to show the confirmation dialog prior to placing the call.
     * 
     * @return Always false
     */
    private boolean shouldShowCallDialog() {
        return false;
    }

    /**
     * Gets the call count.
     * 
     * @param increment Whether or not to increment the total number
     * @return Always 0
     */
    private int getCallCount(boolean increment) {
        return 0;
    }
    
    /**
     * Splits the number at its formatting characters.
     * 
     * @param number Formatted phone number
     * @return The parts between the formatting characters
     */
    public static String[] splitNumber(String number) {
        // Every separator (ASCII and full-width parentheses, ASCII, ideographic and no-break
        // spaces, dash) becomes a percent sign and the string is split there. Example: "(03)
        // 1234-5678" becomes "%03%%1234%5678", which splits to "", "03", "", "1234", "5678". With
        // limit 0 trailing empty strings are dropped but leading and inner ones stay, and a
        // percent sign already in the input also splits.
        String[] patterns = {
            "\\(",
            "\\)",
            " ",
            "（",
            "）",
            "　",
            "\u00a0",
            "-"
        };
        
        for(int i = 0; i < patterns.length; i++) {
            number = number.replaceAll(patterns[i], "%");
        }
        
        return number.split("%", 0);
    }
    
    /**
     * Removes formatting from a phone number
     * 
     * Removes parenthesis, dashes, etc. to get it into a callable format.
     * 
     * @param number Formatted phone number
     * @return The formatting-free number, which should be callable as is
     */
    public static String stripFormatting(String number) {
        // Deletes the same separators that splitNumber replaces, so "(03) 1234-5678" becomes
        // "0312345678"; plus, star, hash and any other characters are kept.
        String[] removes =  {
            "\\(",
            "\\)",
            " ",
            "（",
            "）",
            "　",
            "\u00A0",
            "-"
        };
        String res = number;
        for(int i = 0; i < removes.length; i++) {
            res = res.replaceAll(removes[i], "");
        }
        
        return res;
    }

    /**
     * Save the preference for whether or not to
     * show the call alert in the current month.
     * 
     * @param doShow
     */
    private void saveAlertPreference(boolean doShow) {
        PrefsStore prefsStore = new PrefsStore(context);
        // The key ends in the year and month formatted as yyyy/MM, so each month has its own key
        // and a choice saved in one month is not stored under the next month's key.
        String key = "DISPLAY_ALERT_DIALOG_OVER_OUTGOING_CALLS" + new SimpleDateFormat("yyyy/MM").format(new Date());
        prefsStore.putBoolean(key, doShow);
    }

    /**
     * If the user has elected to auto register contacts, add the number to the
     * contact
     * 
     * @param number
     */
    private void autoRegisterContact(String number) {
        PrefsStore prefsStore = new PrefsStore(context);
        boolean autoRegister = prefsStore.getBoolean("IS_CONTACT_AUTO_REGISTRATION", false);
        // Registration needs all four: the auto-registration preference on, the international
        // prefix at the start (directly or after 184/186), a RESULT_RESOLUTION lookup and a
        // contact id set.
        if (autoRegister && isPrefixed(number) && resultType == LookupResult.RESULT_RESOLUTION && contactId != -1) {

            // The insert happens only when the callback gets a non-null result whose KEY_COUNT is
            // zero.
            ContactLookupTask.LookupCallback callback = new ContactLookupTask.LookupCallback() {

                @Override
                public void onLookupComplete(HashMap<String, String> result) {
                    if (result != null) {
                        // Integer.valueOf throws NumberFormatException if KEY_COUNT is missing or
                        // not numeric.
                        int count = Integer.valueOf(result.get("KEY_COUNT")).intValue();
                        if (count == 0) {
                            String[] projection = {
                                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            };

                            Cursor cursor = null;
                            int rawContactId = -1;
                            try {

                                // The target is the contact's first raw contact in ascending raw
                                // contact id order; contactId is an int, so the selection is a
                                // plain numeric clause.
                                cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        projection,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);

                                // With no matching phone row, rawContactId stays -1 and that value
                                // is what the insert below uses.
                                if (cursor != null && cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    rawContactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                                }
                            }
                            finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                            // add phone number to the raw contact
                            Uri uri = ContactsContract.RawContacts.CONTENT_URI;
                            // Appending the id to the RawContacts URI and reading it back with
                            // parseId gives the same id that was appended.
                            uri = ContentUris.withAppendedId(uri, rawContactId);
                            ContentValues phone = new ContentValues();
                            phone.put(ContactsContract.Data.RAW_CONTACT_ID, ContentUris.parseId(uri));
                            phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                            // normalizeNumber removes any separators still present, so the stored
                            // number matches the form that was dialed.
                            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, normalizeNumber(number));
                            phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType);
                            // the type is then replaced by the custom type, labelled below
                            phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                            String label = context.getResources().getString(StringRes.phoneLabel);

                            // DATA3 is the label column of Phone rows; together with TYPE_CUSTOM
                            // it shows the app's phone label string.
                            phone.put(ContactsContract.Data.DATA3, label);
                            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
                        }
                    }
                }
            };
            // The insert depends on the task calling back; nothing here waits for it.
            ContactLookupTask task = new ContactLookupTask(context, number, contactId, callback);
            task.execute();
        }
    }

    /**
     * Converts the hours and minutes to one integer
     */
    private int parseTime(String time) {
        // Joins the hour and minute digits as text and parses the result, so "09:30" gives 930 and
        // "22:05" gives 2205. This keeps times ordered as integers as long as minutes have two
        // digits, as the HH:mm of currentTime does. Input without a colon throws
        // ArrayIndexOutOfBoundsException.
        String[] timeParts = time.split(":", 0);

        return Integer.valueOf(timeParts[0] + timeParts[1]).intValue();
    }

    /**
     * Local time as 24-hour HH:mm, for example "07:05", which isInRange passes to parseTime.
     */
    public static String currentTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date now = new Date(System.currentTimeMillis());

        return simpleDateFormat.format(now);
    }

    /**
     * Gets the call count and formats it as a string, colored by the count.
     * 
     * @return Spannable which can be used to set a TextView
     */
    private Spannable buildCountSpan() {
        // Colour bands: over 300 uses the high colour, 251 to 300 the medium one and 250 or fewer
        // the low one; 300 matches the limit shown in showCallWithCheckboxDialog.
        int countOfCalls = getCallCount(false);
        int color = 0;

        if (countOfCalls > 300) {
            color = ContextCompat.getColor(context, ColorRes.colorHigh);
        }
        else if (countOfCalls > 250) {
            color = ContextCompat.getColor(context, ColorRes.colorMedium);
        }
        else {
            color = ContextCompat.getColor(context, ColorRes.colorLow);
        }

        String countStr = String.valueOf(countOfCalls);
        String cnt = context.getString(StringRes.callCountFormat, countStr);
        // The span covers the first place the count digits appear in the formatted text; count 12
        // in "Calls: 12" gives begin 7 and end 9. If the format does not contain the count,
        // indexOf gives -1 and setSpan throws.
        int begin = cnt.indexOf(countStr);
        int end = countStr.length() + begin;
        Spannable countSpan = new SpannableString(cnt);
        countSpan.setSpan(new ForegroundColorSpan(color), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return countSpan;
    }

    /*
     * Does the number contain a space or a dash?
     */
    public boolean hasSeparator(String number) {
        // Only an ASCII space or dash counts; full-width spaces, parentheses and the no-break
        // space do not.
        if (number.matches(".* .*") || number.matches(".*-.*")) {
            return true;
        }
        return false;

    }

    public void callNumber(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        // Without CALL_PHONE nothing further happens: no registration, no history row, no call and
        // no message to the user.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) { return; }

        // Started before the call so it reads the contact id and lookup result set for this call.
        autoRegisterContact(number);

        CallHistoryTable callHistoryTable = DatabaseManager.getCallHistoryTable(context);
        // The history time is stored in whole seconds since the epoch.
        callHistoryTable.insertCall(number, System.currentTimeMillis() / 1000);
        
        context.startActivity(intent);
    }
    
    public void startCall(String number) {
        // Stripping here means every number reaches the intro fragment or callNumber without
        // separators.
        String sendNumber = normalizeNumber(number);
       
        PrefsStore prefsStore = new PrefsStore(context);
        // The preference defaults to true, so the intro is shown until false has been stored.
        boolean showCallIntroMsg = prefsStore.getBoolean("IS_SHOW_CALL_INTRO_MSG", true);
        if (showCallIntroMsg) {
            // The intro is shown through the support fragment manager, so the context has to be an
            // AppCompatActivity on this path.
            FragmentActivity activity = (AppCompatActivity) context;
            if (activity == null) { 
                return;
            }
            // The fragment gets this manager and the stripped number instead of the call being
            // placed here.
            CallIntroFragment introFragment = CallIntroFragment.newInstance(this, sendNumber);
            introFragment.show(activity.getSupportFragmentManager(), CallIntroFragment.TAG);
        }
        else {
            callNumber(sendNumber);
        }
    }
    
    /**
     * Places a call to the number, showing a dialog first where needed.
     * 
     * Numbers with more than one plus sign, regulatory numbers, etc. will be verified here.
     * 
     * @param number
     */
    public void placeCall(String number, LookupResult type) {
        // Returns silently while AppUtils.isAudioInCall reports true.
        if(AppUtils.isAudioInCall(context)) {
            return;
        }

        // Stored before any check so auto registration in callNumber sees this call's result, even
        // when the call starts later from a dialog.
        resultType = type;

        /*
         * Does this number have more than one plus sign? If so, show the notice and
         * exit.
         */
        if (!isInternationalFormat(number)) {
            showNoticeDialog();
            return;
        }

        // The branches below read the plan's plain, lookup and dial forms and its 184/186 and
        // multiple-number flags.
        CallNumberPlan numberPlan = new CallNumberPlan(number, context.getString(StringRes.internationalPrefix));

        boolean showDialog = shouldShowCallDialog();

        /*
         * Is this a regulatory number? If so, display the confirm dialog,
         * keeping any 184/186 prefix.
         */
        if (isRegulatoryNumber(numberPlan.getPlainNumber())) {

            // The confirmed call dials the plain number with any 184 or 186 code put back in
            // front, so plain number P with a 184 code dials "184" + P; 184 is checked first.
            String finalPlan = numberPlan.getPlainNumber();
            if (numberPlan.has184Prefix()) {
                finalPlan = "184" + finalPlan;
            }
            else if (numberPlan.has186Prefix()) {
                finalPlan = "186" + finalPlan;
            }

            showConfirmCallDialog(finalPlan);
            return;
        }
        
        String sendNumber = numberPlan.getLookupNumber();
        
        // A free-call entry whose time setting flag is off, or whose window holds the current
        // time, is dialed in its lookup form.
        if(isResolvedNumber(numberPlan.getLookupNumber())) {
            startCall(sendNumber);
        }
        else if(isOtherNumber(numberPlan.getLookupNumber())) {
            // Reached only for an entry with the time setting on and the current time outside its
            // window; it is dialed in its dial form instead.
            sendNumber = numberPlan.getDialNumber();
            startCall(sendNumber);
        }
        else {
            // Not in the free-call table: a 184/186 number or a single number is dialed at once,
            // with getCallCount(true) first, or after the count dialog when showDialog is set.
            if(numberPlan.has184Prefix() || numberPlan.has186Prefix()) {
                if(showDialog) {
                    showCallWithCheckboxDialog(numberPlan);
                }
                else {
                    getCallCount(true);
                    startCall(numberPlan.getDialNumber());
                }
            }
            else if(!numberPlan.hasMultipleNumbers()) {
                if(showDialog) {
                    showCallWithCheckboxDialog(numberPlan);
                }
                else {
                    getCallCount(true);
                    startCall(numberPlan.getDialNumber());
                }
            }
            else {
                // More than one candidate number: the user picks the dial form or the plain form,
                // or cancels.
                showMultiNumberDialog(numberPlan);
            }
        }
    }

    /**
     * Gives the same result as stripFormatting; startCall, isRegulatoryNumber, isNotCallable and
     * the contact insert use this one.
     */
    public String normalizeNumber(String number) {
        String[] removes =  {
            "\\(",
            "\\)",
            " ",
            "（",
            "）",
            "　",
            "\u00A0",
            "-"
        };
        String res = number;
        for(int i = 0; i < removes.length; i++) {
            res = res.replaceAll(removes[i], "");
        }
        
        return res;
    }

    /**
     * Stays set for later calls on this manager until replaced.
     */
    public void setContactId(int id) {
        contactId = id;
    }

    public void setContactType(int type) {
        phoneType = type;
    }

    /**
     * Cancellable message with one button that only dismisses; any exception while building or
     * showing is swallowed and null is returned instead of the dialog.
     */
    public AlertDialog showErrorDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setMessage(context.getResources().getString(StringRes.errorMessage));

            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                          context.getResources().getString(StringRes.errorOk),
                          new DialogInterface.OnClickListener() {

                              public void onClick(DialogInterface dialog, int which) {
                                  dialog.dismiss();
                              }
                          });
            dialog.show();
            return dialog;
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * The positive button goes through startCall, so the number is stripped again and the intro
     * may still appear; the negative button or cancelling drops the call.
     */
    public AlertDialog showConfirmCallDialog(final String number) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setMessage(context.getResources().getString(StringRes.confirmCallMessage));

            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                   context.getResources().getString(StringRes.confirmCallPositive),
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           startCall(number);
                           dialog.dismiss();
                       }
                   });

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                   context.getResources().getString(StringRes.confirmCallNegative),
                   new DialogInterface.OnClickListener() {

                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                       }
                   });
            dialog.show();

            return dialog;

        }
        catch (Exception e) {
        }
        return null;
    }

    public AlertDialog showClipboardEmptyDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialog dialog = builder.create();
            // Not cancellable, so back presses and outside taps do not close it; only the button
            // does.
            dialog.setCancelable(false);
            dialog.setMessage(context.getResources().getString(StringRes.clipboardEmptyTitle));

            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                          context.getResources().getString(StringRes.clipboardEmptyOk),
                          new DialogInterface.OnClickListener() {

                              public void onClick(DialogInterface dialog, int which) {
                                  TextUtils.isEmpty(getClipboardText());
                                  dialog.dismiss();
                              }
                          });
            dialog.show();
            return dialog;
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * The positive button dials the plan's dial form and the neutral button its plain form, both
     * through startCall; returns null if building or showing throws.
     */
    public AlertDialog showMultiNumberDialog(final CallNumberPlan plan) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setMessage(context.getResources().getString(StringRes.multiNumberTitle));

            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                   context.getResources().getString(StringRes.multiNumberPrimary),
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           startCall(plan.getDialNumber());
                       }
                   });

            dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                          context.getResources().getString(StringRes.multiNumberAlternate),
                          new DialogInterface.OnClickListener() {

                              public void onClick(DialogInterface dialog, int which) {
                                  startCall(plan.getPlainNumber());
                                  dialog.dismiss();
                              }
                          });

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                   context.getResources().getString(StringRes.multiNumberCancel),
                   new DialogInterface.OnClickListener() {

                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                       }
                   });
            dialog.show();

            return dialog;
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Uses a custom view with its own call and cancel views instead of AlertDialog buttons, so
     * each listener dismisses the dialog itself. The view shows the coloured count and a limit of
     * 300. Unlike the other dialogs here it has no try block, so an exception while inflating or
     * showing reaches the caller.
     */
    public AlertDialog showCallWithCheckboxDialog(final CallNumberPlan plan) {
        View view = View.inflate(context, LayoutRes.callConfirmDialog, null);
        TextView countText = (TextView) view.findViewById(IdRes.callCountText);
        TextView limitText = (TextView) view.findViewById(IdRes.callLimitText);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        countText.setText(buildCountSpan());
        limitText.setText(context.getString(StringRes.callLimitFormat, Integer.valueOf(300)));
        dialog.setCancelable(true);
        CheckBox hideAlertBox = (CheckBox) view.findViewById(IdRes.hideAlertCheckBox);
        View callButton = view.findViewById(IdRes.callButton);
        View cancelButton = view.findViewById(IdRes.cancelButton);

        // a checked box stops the alert from being shown
        hideAlertBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Saves the inverse of the box, so a checked box stores false under this month's
                // key.
                saveAlertPreference(!isChecked);
            }
        });
        // Set after the listener is attached; if the inflated box starts unchecked, this fires the
        // listener and saves false for the month as soon as the dialog opens.
        hideAlertBox.setChecked(true);
        hideAlertBox.setText(context.getString(StringRes.hideAlertText));

        callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clicked) {
                // Increments the count before dialing, as the direct-call branches of placeCall
                // do.
                getCallCount(true);
                startCall(plan.getDialNumber());
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clicked) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Cancellable one-button notice; returns null if building or showing throws.
     */
    public AlertDialog showRetryDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setMessage(context.getResources().getString(StringRes.retryTitle));

            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                          context.getResources().getString(StringRes.retryOk),
                          new DialogInterface.OnClickListener() {

                              public void onClick(DialogInterface dialog, int which) {
                                  dialog.dismiss();
                              }
                          });
            dialog.show();
            return dialog;
        }
        catch (Exception e) {
        }
        
        return null;
    }

    /**
     * The positive button copies the given number to the clipboard. The negative button pastes: an
     * empty clipboard shows the empty notice, a non-empty dial field opens the
     * paste-from-clipboard dialog, and an empty field takes the clipboard text and refreshes the
     * name lookup at once.
     */
    public AlertDialog showPasteDialog(final String number, final DialerFragment fragment) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setMessage(context.getResources().getString(StringRes.pasteTitle));

            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                   context.getResources().getString(StringRes.pasteCopy),
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           copyToClipboard(number);
                           dialog.dismiss();
                       }
                   });

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                          context.getResources().getString(StringRes.pasteOtherNumber),
                          new DialogInterface.OnClickListener() {

                              public void onClick(DialogInterface dialog, int which) {
                                  if (TextUtils.isEmpty(getClipboardText())) {
                                      showClipboardEmptyDialog();
                                  }
                                  else if (!TextUtils.isEmpty(fragment.numberText.getText())) {
                                      showPasteFromClipboardDialog(fragment);
                                  }
                                  else {
                                      fragment.applyExternalNumber(getClipboardText());
                                      fragment.refreshNameLookup();
                                  }
                                  dialog.dismiss();
                              }
                             
                          });
            dialog.show();
            return dialog;
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Not cancellable; OK reads the clipboard again when pressed and applies the text only if it
     * is still non-empty.
     */
    public AlertDialog showPasteFromClipboardDialog(final DialerFragment fragment) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setMessage(context.getResources().getString(StringRes.pasteFromClipTitle));

            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                          context.getResources().getString(StringRes.pasteFromClipOk),
                          new DialogInterface.OnClickListener() {

                              public void onClick(DialogInterface dialog, int which) {
                                  String text = getClipboardText();
                                  if(!TextUtils.isEmpty(text)) {
                                      fragment.applyExternalNumber(text);
                                      fragment.refreshNameLookup();
                                  }
                                  dialog.dismiss();
                              }
                          });

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                   context.getResources().getString(StringRes.pasteFromClipCancel),
                   new DialogInterface.OnClickListener() {

                       public void onClick(DialogInterface dialog, int which) {

                           dialog.dismiss();
                       }
                   });
            dialog.show();
            return dialog;
        }
        catch (Exception e) {
        }
        return null;

    }

    /**
     * Shown by placeCall for numbers with more than one plus sign.
     */
    public AlertDialog showNoticeDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setMessage(context.getResources().getString(StringRes.noticeTitle));

            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                          context.getResources().getString(StringRes.noticeOk),
                          new DialogInterface.OnClickListener() {

                              public void onClick(DialogInterface dialog, int which) {
                                  dialog.dismiss();
                              }
                          });
            dialog.show();
            return dialog;
        }
        catch (Exception e) {
        }
        
        return null;
    }
    
    /**
     * Counts plus characters anywhere in the number; true for zero or one, so "+1234" and
     * "0312345678" pass while "++12" and "+1+2" fail.
     */
    public boolean isInternationalFormat(String number) {
        String plusSign = "+";

        char[] charSet = plusSign.toCharArray();
        for (char character : charSet) {
            System.out.println(character);
        }

        int count = 0;
        for (char character : number.toCharArray()) {
            if (character == charSet[0]) {
                count++;
            }
        }
        return count <= 1;
    }

    /**
     * Replaces the primary clip with one plain-text item labelled "data".
     */
    public void copyToClipboard(String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData.Item item = new android.content.ClipData.Item(text);

        clipboard.setPrimaryClip(new android.content.ClipData("data", new String[] { "text/plain" }, item));
    }

    /**
     * Parses with JP as the default region and formats in national form. That form is kept only if
     * it reparses as a valid Japanese number; otherwise, or on a parse failure, the input is
     * returned unchanged.
     */
    public String toNationalNumber(String parsedNum) {
        PhoneNumberUtil phoneHelper = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phonenumProto = null;
        try {
            phonenumProto = phoneHelper.parse(parsedNum, "JP");
        }
        catch (NumberParseException e) {
        }

        if (phonenumProto != null) {
            String national = phoneHelper.format(phonenumProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            parsedNum = isValidJapanNumber(national) ? national : parsedNum;
        }

        return parsedNum;
    }
    
    public String getClipboardText() {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null when there is no primary clip; only the first item is read.
        android.content.ClipData data = clipboard.getPrimaryClip();
        // A first item without text (a URI, say) counts as no text.
        CharSequence text = data != null ? data.getItemAt(0).getText() : null;
        return text != null ? text.toString() : null;
    }

    /**
     * Removes the international prefix only when something follows it, so a number equal to the
     * prefix comes back unchanged.
     */
    public String stripPrefix(String number) {
        String prefix = context.getString(StringRes.internationalPrefix);

        return number.startsWith(prefix) && (number.length() > prefix.length()) ? number.substring(prefix.length()) : number;
    }

    /**
     * Drops a leading 184 or 186, then the international prefix. Unlike stripPrefix it removes the
     * prefix even when nothing follows, which leaves an empty string.
     */
    public String stripPrefixAndCode(String number) {

        if (number.startsWith("184") || number.startsWith("186")) {
            number = number.substring(3);
        }

        return number.startsWith(context.getString(StringRes.internationalPrefix)) ? number.substring(context.getString(StringRes.internationalPrefix).length()) : number;
    }

    /**
     * Fills the info object in place: at most one of the 184/186 flags is set, 184 checked first,
     * then hasPrefix if the international prefix follows, and nationalNumber gets what remains.
     * With prefix P, "186" + P + "123" sets has186Prefix and hasPrefix and leaves "123". Flags are
     * only ever set to true here, never cleared.
     */
    public void parseNumberInfo(CallNumberInfo numberInfo) {
        String parse = numberInfo.rawNumber;
        if (parse.startsWith("184")) {
            parse = numberInfo.rawNumber.substring(3);
            numberInfo.has184Prefix = true;
        }
        else if (numberInfo.rawNumber.startsWith("186")) {
            parse = numberInfo.rawNumber.substring(3);
            numberInfo.has186Prefix = true;
        }
        if (parse.startsWith(context.getString(StringRes.internationalPrefix))) {
            parse = parse.substring(context.getString(StringRes.internationalPrefix).length());
            numberInfo.hasPrefix = true;
        }

        numberInfo.nationalNumber = parse;
    }

    /**
     * Checks in order: more than one plus sign; no prefix and on the regulatory list; a
     * prefix-stripped form that isDomesticNumber accepts; otherwise the national form of the
     * stripped number. A plain "0312345678" that is not on the list stays the same after stripping
     * and starts with 0, so it falls through to toNationalNumber. Even with dontShorten set, the
     * last branch returns toNationalNumber of the full number.
     */
    public String formatNumber(String number, boolean dontShorten) {

        if (!isInternationalFormat(number)) {
            return dontShorten ? number : toNationalNumber(number);
        }

        if (!isPrefixed(number) && isRegulatoryNumber(number)) {
            return dontShorten ? number : toNationalNumber(number);
        }

        if (isDomesticNumber(stripPrefix(number))) {
            return dontShorten ? number : stripPrefix(number);
        }
        return dontShorten ? toNationalNumber(number) : toNationalNumber(stripPrefix(number));
    }

    public boolean startsWithPrefix(String number) {
        String prefix = context.getString(StringRes.internationalPrefix);
        if (number.startsWith(prefix)) { return true; }
        return false;
    }

    /**
     * True when the international prefix starts the number, either directly or right after a 184
     * or 186 code.
     */
    public boolean isPrefixed(String number) {

        if (number.startsWith(context.getString(StringRes.internationalPrefix))) { return true; }

        if (number.startsWith("184") && number.substring(3).startsWith(context.getString(StringRes.internationalPrefix))) { return true; }

        if (number.startsWith("186") && number.substring(3).startsWith(context.getString(StringRes.internationalPrefix))) { return true; }

        return false;
    }

    public boolean isRegulatoryNumber(String number) {
        number = normalizeNumber(number);
        InputStream in = null;
        BufferedReader buffRead = null;

        try {
            String currRegLine = null;
            in = context.getAssets().open("RegulatoryPhoneNumber.txt");
            buffRead = new BufferedReader(new InputStreamReader(in));

            while ((currRegLine = buffRead.readLine()) != null) {
                // three digit numbers starting with 1 must match exactly
                if (currRegLine.startsWith("1") && currRegLine.length() == 3) {
                    if (number.length() == 3) {
                        if (number.equals(currRegLine)) { return true; }
                    }
                    continue;
                }
                if (number.startsWith(currRegLine)) { return true; }
            }
        }
        catch (Exception e) {
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (buffRead != null) {
                    buffRead.close();
                }
            }
            catch (Exception e) {
            }
        }

        return false;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /**
     * False when the free-call table has no entry; otherwise true if the entry's time setting flag
     * is off or the current time is inside its window.
     */
    public boolean isResolvedNumber(String number) {
        FreeCallTable freecallTable = new FreeCallTable(context);
        FreeCallRecord record = freecallTable.findByPhoneNumber(number);
        
        if(record == null) {
            return false;
        }
        
        return (!AppUtils.isFlagOn(record.getIsTimeSetting()) || isInRange(record)) ? true : false;
    }
    
    /**
     * True for an entry whose window does not hold the current time, whatever its flag; placeCall
     * only asks after isResolvedNumber returned false.
     */
    public boolean isOtherNumber(String number) {
        FreeCallTable freecallTable = new FreeCallTable(context);
        FreeCallRecord record = freecallTable.findByPhoneNumber(number);
        
        if(record == null) {
            return false;
        }

        return !isInRange(record);
    }

    /**
     * True for numbers not starting with 0 and for those starting with + or 010; "123" and "0101"
     * give true, "0312" gives false.
     */
    public boolean isDomesticNumber(String number) {
        return !number.startsWith("0") || number.startsWith("+") || number.startsWith("010");
    }
    
    /**
     * Invalid when two or more plus signs appear anywhere, or when any character falls outside the
     * allowed set of digits and listed symbols. "+0312*#" passes, "(03)1234" fails and an empty
     * string passes.
     */
    public boolean looksInvalid(String number) {
        String excessPlusSign = ".*[\\+].*.*[\\+].*";
        if (Pattern.compile(excessPlusSign).matcher(number).matches()) { return true; }

        String illegalChar = "^.*[^0-9-#\\*\\+].*";
        return Pattern.compile(illegalChar).matcher(number).matches();
    }

    /**
     * Formatting is stripped first. A number with two or more plus signs gives false; otherwise
     * the result is true unless the number, without any 184/186 code and international prefix, is
     * on the regulatory list.
     */
    public boolean isNotCallable(String number) {
        number = normalizeNumber(number);

        if (!isInternationalFormat(number)) { return false; }
        return !isRegulatoryNumber(stripPrefixAndCode(number));
    }

    public boolean isInRange(FreeCallRecord record) {
        // Both ends are inclusive, and equal start and stop count as the whole day, because the
        // second clause then holds for any time.
        int start = parseTime(record.getTimeSettingStart());
        int stop = parseTime(record.getTimeSettingEnd());
        int now = parseTime(CallManager.currentTime());

        // Times are compared as HHmm integers. For example, a window of 900 to 1800 holds 1230 but
        // not 1830. A start at or after the stop crosses midnight: 2200 to 600 holds 2300 and 200
        // but not 1200.
        return ((start <= now && stop >= now) || (start >= stop && (start <= now || stop >= now))) ? true : false;
    }
}
