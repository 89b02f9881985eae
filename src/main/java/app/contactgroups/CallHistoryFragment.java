/*
 * Builds the outgoing-call history tab from the app's own call history table. On every resume it
 * reads all records and groups them by the stored number in first-seen order. It looks each new
 * number up once in the contacts provider and then hands the rows to CallHistoryAdapter, which
 * shares the callHistories list. Each row holds the list of its calls, and each call copies the
 * row's contact fields so it can also be shown on its own.
 */
package app.contactgroups;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garrebex.ocndenwa.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import app.calldb.CallHistoryRecord;
import app.calldb.DatabaseManager;
import app.common.CallManager;
import app.contacts.CallHistoryAdapter;
import model.CallHistoryItem;

/**
 * 「発信履歴」タブに表示するフラグメント。
 * 発信した番号ごとに1行、最新の発信が新しい順に並ぶ。行は発信回数と個々の発信（新しい順）を持ち、
 * 番号が連絡先にあれば、その連絡先の名前と電話番号の種別・ラベルを持つ。
 */
public class CallHistoryFragment extends Fragment {

  /** アダプターと共有するリスト。表示を更新すると中身が入れ替わる */
  private final ArrayList<CallHistoryItem> callHistories = new ArrayList<>();
  private CallHistoryAdapter adapter;

  public static CallHistoryFragment newInstance() {
    return new CallHistoryFragment();
  }

  /**
   * @return 表示中の履歴（編集画面に渡すための複製）
   */
  public ArrayList<CallHistoryItem> getCallHistories() {
    return new ArrayList<>(callHistories);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_call_history_tab, container, false);
    ListView listView = (ListView) view.findViewById(R.id.history_tab_list);
    listView.setEmptyView(view.findViewById(R.id.history_tab_empty));
    // 行のボタンは context の Activity から詳細画面を開くため、Activity を渡す
    adapter = new CallHistoryAdapter(getActivity(), callHistories, false);
    listView.setAdapter(adapter);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // 発信や編集・詳細画面から戻るたびに読み直す
    adapter.replaceAll(loadCallHistories());
  }

  /**
   * 履歴テーブル（新しい順）を番号ごとにまとめる。行の位置と日付はその番号の最新の発信。
   */
  private ArrayList<CallHistoryItem> loadCallHistories() {
    CallManager callManager = new CallManager(getActivity());
    // Insertion order is kept, so a number's row sits where that number's first record appears.
    LinkedHashMap<String, CallHistoryItem> rows = new LinkedHashMap<>();
    for (CallHistoryRecord record : DatabaseManager.getCallHistoryTable(getActivity()).getCallHistory()) {
      // Each record gets its own item; the row made below is a second object with the same first
      // values, so a row and its first call share no state.
      CallHistoryItem call = new CallHistoryItem(record.getId(), record.getTellNumber(), new Date(record.getCallTime()));
      CallHistoryItem row = rows.get(record.getTellNumber());
      if (row == null) {
        row = new CallHistoryItem(record.getId(), record.getTellNumber(), new Date(record.getCallTime()));
        // The lookup uses the number with 184/186 and the prefix stripped, but the map key stays
        // the raw stored number. So the same contact dialled with and without a prefix gives two
        // rows.
        setContact(row, callManager.stripPrefixAndCode(record.getTellNumber()));
        rows.put(record.getTellNumber(), row);
      }
      // This runs for every record, the first one included, after the row's contact fields are
      // set, so each call carries the same name and type as its row.
      copyContact(row, call);
      row.getHistory().add(call);
    }
    return new ArrayList<>(rows.values());
  }

  /**
   * 番号（184/186 とプレフィックスを除いたもの）に一致する連絡先の情報を設定する。
   * どの履歴もこのアプリからの発信なので、種別は発信。
   */
  private void setContact(CallHistoryItem item, String number) {
    item.setCallType(String.valueOf(CallLog.Calls.OUTGOING_TYPE));
    // An empty stripped number skips the lookup, and the row then keeps only the call type.
    if (number.isEmpty()) {
      return;
    }
    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
    String[] projection = new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
        ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.LABEL};
    Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
    if (cursor == null) {
      return;
    }
    if (cursor.moveToFirst()) {
      item.setContactId(cursor.getInt(0));
      item.setName(cursor.getString(1));
      // TYPE may be null in the provider; it stays null here rather than becoming "0".
      item.setNumberType(cursor.isNull(2) ? null : String.valueOf(cursor.getInt(2)));
      item.setNumberLabel(cursor.getString(3));
    }
    cursor.close();
  }

  private static void copyContact(CallHistoryItem from, CallHistoryItem to) {
    to.setCallType(from.getCallType());
    to.setContactId(from.getContactId());
    to.setName(from.getName());
    to.setNumberType(from.getNumberType());
    to.setNumberLabel(from.getNumberLabel());
  }
}
