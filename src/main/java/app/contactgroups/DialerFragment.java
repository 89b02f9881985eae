/*
 * Runs a phone dialpad. Each key tap passes one character through a libphonenumber as-you-type
 * formatter set to region "JP", and the formatted text is shown in numberText. After every change
 * the clear and call buttons are updated, and a ContactLookupTask looks up the current text and
 * shows the matching name. onCreateView must run first: it binds the views and then creates the
 * formatter and the CallManager that every other method relies on. A number stored in preferences,
 * or one handed to applyExternalNumber, replaces the whole display through setDigits.
 */
package app.contactgroups;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garrebex.ocndenwa.OCNApplication;
import com.garrebex.ocndenwa.widget.AutoResizeTextView;

import java.util.HashMap;

import app.common.AppUtils;
import app.common.CallManager;
import app.common.ContactIntents;
import app.common.PrefsStore;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import enums.LookupResult;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import contacts.lookup.ContactLookupTask;

public class DialerFragment extends Fragment implements View.OnClickListener,
    View.OnLongClickListener {
  /**
   * Handed to numberText.setMaxLength in bindViews.
   */
  public final int maxLength = 21;

  private ImageView callButton;
  private ImageView clearButton;
  public AutoResizeTextView numberText;
  private TextView nameText;

  private CallManager callManager;
  private AsYouTypeFormatter formatter;
  /**
   * Only one lookup is kept in flight. It is cancelled and nulled when a new lookup starts, when
   * its callback finishes, and in onDetach.
   */
  private ContactLookupTask lookupTask;
  /**
   * Outcome of the last completed lookup, passed to placeCall. It stays null until a lookup has
   * finished.
   */
  private LookupResult lookupResult;

  // A null key deletes the last character (or the last two if they form a separator)
  private void applyKey(final String key) {
    // The text read before any change. Only the deletion branch uses it.
    String str = numberText.getText().toString();
    if (key != null) {
      // Only the first character of key is fed to the formatter, so an empty key would throw here.
      numberText.setText(formatter.inputDigit(key.toCharArray()[0]));
    } else {
      // The formatter is reset and fed every remaining non-separator character, so the formatting is
      // rebuilt from scratch after a deletion.
      formatter.clear();
      // A trailing pair that hasSeparator accepts is removed as one step. Otherwise one
      // character goes, e.g. length 5 becomes substring(0, 4).
      str = str.length() == 0
          ? ""
          : str.substring(
              0,
              str.length() > 1 && callManager.hasSeparator(str.substring(str.length() - 2))
                  ? str.length() - 2
                  : str.length() - 1);
      for (final char c : str.toCharArray()) {
        if (!callManager.hasSeparator(String.valueOf(c))) {
          numberText.setText(formatter.inputDigit(c));
        }
      }
      // When the last character is removed, the loop feeds nothing and never sets the text. The
      // display is therefore cleared here; for example, "5" becomes "".
      if (str.isEmpty()) {
        numberText.setText("");
      }
    }
  }

  public static DialerFragment newInstance() {
    return new DialerFragment();
  }

  /**
   * Replaces the whole display. Separators in str are skipped so the formatter inserts its own, and
   * an empty str leaves the display empty.
   */
  private void setDigits(String str) {
    // Clearing first stops earlier digits from leaking into the new formatted output.
    formatter.clear();
    numberText.setText("");
    for (char c : str.toCharArray()) {
      if (!callManager.hasSeparator(String.valueOf(c))) {
        numberText.setText(formatter.inputDigit(c));
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // 外部アプリからの発信番号処理
    final PrefsStore prefsStore = new PrefsStore(getActivity());
    // The key is set back to null at the end of this block, so a stored number fills the display
    // only on the first resume after it was written.
    final String number = prefsStore.getString("PHONE_NUMBER_FROM_SCHEME", null);
    if (number != null) {
      setDigits(number);
      updateClearButton();
      updateCallButton();
      prefsStore.putString("PHONE_NUMBER_FROM_SCHEME", null);
    }
    // Runs on every resume, so the shown name is refreshed even when no stored number arrived.
    refreshNameLookup();
  }

  /**
   * Does not start a lookup itself. The long-press handler calls refreshNameLookup straight after.
   */
  public void clearNumber() {
    formatter.clear();
    numberText.setText("");
    updateClearButton();
    updateCallButton();
  }

  /**
   * Must run before any method that touches the views. Every listener is this fragment, and
   * onClick and onLongClick tell the views apart by id.
   */
  public void bindViews(View view) {
    final ImageView key0 = (ImageView) view.findViewById(IdRes.dialpad0);
    final ImageView key1 = (ImageView) view.findViewById(IdRes.dialpad1);
    final ImageView key2 = (ImageView) view.findViewById(IdRes.dialpad2);
    final ImageView key3 = (ImageView) view.findViewById(IdRes.dialpad3);
    final ImageView key4 = (ImageView) view.findViewById(IdRes.dialpad4);
    final ImageView key5 = (ImageView) view.findViewById(IdRes.dialpad5);
    final ImageView key6 = (ImageView) view.findViewById(IdRes.dialpad6);
    final ImageView key7 = (ImageView) view.findViewById(IdRes.dialpad7);
    final ImageView key8 = (ImageView) view.findViewById(IdRes.dialpad8);
    final ImageView key9 = (ImageView) view.findViewById(IdRes.dialpad9);
    final ImageView keyStar = (ImageView) view.findViewById(IdRes.dialpadStar);
    final ImageView keyHash = (ImageView) view.findViewById(IdRes.dialpadHash);

    numberText = (AutoResizeTextView) view.findViewById(IdRes.digits);
    numberText.setMaxLength(maxLength);
    nameText = (TextView) view.findViewById(IdRes.matchingContact);

    callButton = (ImageView) view.findViewById(IdRes.dialpadExecButton);
    clearButton = (ImageView) view.findViewById(IdRes.dialpadClearButton);

    key0.setOnClickListener(this);
    key1.setOnClickListener(this);
    key2.setOnClickListener(this);
    key3.setOnClickListener(this);
    key4.setOnClickListener(this);
    key5.setOnClickListener(this);
    key6.setOnClickListener(this);
    key7.setOnClickListener(this);
    key8.setOnClickListener(this);
    key9.setOnClickListener(this);
    keyStar.setOnClickListener(this);
    keyHash.setOnClickListener(this);
    callButton.setOnClickListener(this);
    clearButton.setOnClickListener(this);
    numberText.setOnClickListener(this);
    nameText.setOnClickListener(this);

    numberText.setOnLongClickListener(this);
    key0.setOnLongClickListener(this);
    clearButton.setOnLongClickListener(this);

    // The display starts empty, so the call button starts disabled until updateCallButton enables
    // it.
    callButton.setEnabled(false);
  }

  public void addAccess() {
    OCNApplication.logEvent("4-1 ダイヤル", "キーパッド", "Tap", "AddAccess");
    // With no digits there is nothing to save. A toast is shown and nameText is passed to
    // disableTemporarily instead of opening the insert intent.
    if (numberText.getText().toString().isEmpty()) {
      AppUtils.disableTemporarily(nameText);
      Toast
          .makeText(
              getContext(),
              StringRes.activDialpad_errMsg_noInput,
              Toast.LENGTH_LONG)
          .show();
      return;
    }
    startActivity(ContactIntents.createInsertContactIntentWithPhone(numberText.getText().toString()));
  }

  /**
   * A null number is ignored without any dialog. The order matters: an empty normalized result
   * shows the clipboard dialog, an invalid one shows the error dialog, and only a valid one
   * replaces the display. No name lookup is started here.
   */
  public void applyExternalNumber(final String number) {
    if (number == null) {
      return;
    }
    final String normalized = callManager.normalizeNumber(number);
    if (normalized.isEmpty()) {
      callManager.showClipboardEmptyDialog();
      return;
    }
    if (callManager.looksInvalid(normalized)) {
      callManager.showErrorDialog();
      return;
    }
    setDigits(normalized);
    updateClearButton();
    updateCallButton();
  }

  public void updateCallButton() {
    callButton.setEnabled(!numberText.getText().toString().isEmpty());
  }

  /**
   * Cancelling the previous task first stops an older result from overwriting the name for newer
   * digits. An empty number clears the name and starts no task.
   */
  public void refreshNameLookup() {
    if (lookupTask != null) {
      lookupTask.cancel(true);
      lookupTask = null;
    }
    final String number = numberText.getText().toString();
    if (number.isEmpty()) {
      nameText.setText("");
      return;
    }
    final ContactLookupTask.LookupCallback callback = new ContactLookupTask.LookupCallback() {
      @Override
      public void onLookupComplete(HashMap<String, String> map) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        String displayName = "";
        // The callback expects KEY_COUNT as a decimal string. For a count of 3 and the name "A",
        // the text becomes "A(他2件)"; a count of 1 shows the name alone.
        if (Integer.valueOf(map.get("KEY_COUNT")) > 0) {
          displayName = map.get("KEY_DISPLAY_NAME");
          // An empty contact name falls back to a fixed resource string, which still gets the
          // count suffix.
          if (TextUtils.isEmpty(displayName)) {
            displayName = getContext().getResources().getString(StringRes.activDialpad_contactsMatched_noName);
          }
          int count = Integer.valueOf(map.get("KEY_COUNT"));
          displayName = displayName + (count > 1 ? "(他" + (count - 1) + "件)" : "");
        } else {
          displayName = getContext().getResources().getString(StringRes.activDialpad_noMatchingContacts);
        }
        hashMap.put("KEY_DISPLAY_NAME", displayName);
        hashMap.put("KEY_COUNT", map.get("KEY_COUNT"));

        // Any positive count is a resolved match; zero gives RESULT_NOTHING.
        if (Integer.valueOf(hashMap.get("KEY_COUNT")) > 0) {
          lookupResult = LookupResult.RESULT_RESOLUTION;
        } else {
          lookupResult = LookupResult.RESULT_NOTHING;
        }

        nameText.setText(hashMap.get("KEY_DISPLAY_NAME"));
        // タスクを破棄する
        if (lookupTask != null) {
          lookupTask.cancel(true);
          lookupTask = null;
        }
      }
    };
    lookupTask = new ContactLookupTask(getContext(), number, null, callback);
    lookupTask.execute(new Void[0]);
  }

  public void updateClearButton() {
    // INVISIBLE rather than GONE keeps the button's layout space, so nothing shifts when it
    // appears.
    clearButton.setVisibility(numberText.getText().toString().isEmpty() ? View.INVISIBLE : View.VISIBLE);
  }

  @Override
  public void onActivityCreated(Bundle bundle) {
    super.onActivityCreated(bundle);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onClick(View view) {
    String k = null;
    // A plain tap on the display does nothing. Its long press is handled in onLongClick.
    if (view.getId() == IdRes.digits) {
      return;
    } else if (view.getId() == IdRes.dialpadExecButton) {
      OCNApplication.logEvent("4-1 ダイヤル", "キーパッド", "Tap", "Call");
      // The number is sent together with the last lookup outcome, which may still be null.
      AppUtils.disableTemporarily(callButton);
      callManager.placeCall(numberText.getText().toString(), lookupResult);
      return;
    } else if (view.getId() == IdRes.dialpad0) {
      k = "0";
    } else if (view.getId() == IdRes.dialpad1) {
      k = "1";
    } else if (view.getId() == IdRes.dialpad2) {
      k = "2";
    } else if (view.getId() == IdRes.dialpad3) {
      k = "3";
    } else if (view.getId() == IdRes.dialpad4) {
      k = "4";
    } else if (view.getId() == IdRes.dialpad5) {
      k = "5";
    } else if (view.getId() == IdRes.dialpad6) {
      k = "6";
    } else if (view.getId() == IdRes.dialpad7) {
      k = "7";
    } else if (view.getId() == IdRes.dialpad8) {
      k = "8";
    } else if (view.getId() == IdRes.dialpad9) {
      k = "9";
    } else if (view.getId() == IdRes.dialpadStar) {
      k = "*";
    } else if (view.getId() == IdRes.dialpadHash) {
      k = "#";
    } else if (view.getId() == IdRes.dialpadClearButton) {

    } else if (view.getId() == IdRes.matchingContact) {
      // The shown name is compared with the no-match resource text. Only that case offers adding a
      // contact, so tapping a real name does nothing.
      final String shownName = nameText.getText().toString();
      if (!shownName.isEmpty()
          && shownName.equals(
              getContext().getResources().getString(StringRes.activDialpad_noMatchingContacts))) {
        addAccess();
      }
      return;
    }

    // k is still null for the clear button, so applyKey deletes the last character. Any other
    // unmatched id also reaches here with null.
    applyKey(k);
    updateClearButton();
    updateCallButton();
    refreshNameLookup();
  }

  @Override
  public boolean onLongClick(View view) {
    // Returning true consumes the long press, so onClick does not also enter a "0" after the "+".
    if (view.getId() == IdRes.dialpad0) {
      applyKey("+");
      updateClearButton();
      updateCallButton();
      refreshNameLookup();
      return true;
    } else if (view.getId() == IdRes.digits) {
      // Passes this fragment along with the current text to the paste dialog.
      callManager.showPasteDialog(numberText.getText().toString(), this);
      return true;
    } else if (view.getId() == IdRes.dialpadClearButton) {
      clearNumber();
      refreshNameLookup();
      return true;
    }
    // Other views return false, so normal click handling goes on.
    return false;
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View view = layoutInflater.inflate(LayoutRes.fragment_dialpad, viewGroup, false);
    bindViews(view);
    // formatter and callManager are set after bindViews. This works because the listeners
    // registered there use them only once a view is tapped.
    formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter("JP");
    callManager = new CallManager(getActivity());
    callManager.setSuppressed(true);
    return view;
  }

  @Override
  public void onDetach() {
    // The pending task is cancelled and dropped, so its callback, which reads getContext() and
    // nameText, is not left waiting after detach.
    super.onDetach();
    if (lookupTask != null) {
      lookupTask.cancel(true);
      lookupTask = null;
    }
  }
}
