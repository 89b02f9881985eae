/*
 * Shows the call history for a number that is not among the contacts. The history item comes from
 * the activity's intent, the number is formatted and parsed through a CallManager created in
 * onCreate, and the item's history fills a list. Tapping a row logs an event and calls that row's
 * number.
 */
package contactgroups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrebex.ocndenwa.OCNApplication;
import com.garrebex.ocndenwa.R;

import app.common.AppUtils;
import app.common.CallManager;
import app.contacts.DetailHistoryAdapter;
import app.numbers.CallNumberInfo;
import enums.LookupResult;
import model.CallHistoryItem;

/**
 * 連絡先にない番号の発信履歴詳細。番号とその発信の一覧を表示し、発信をタップするとその番号に発信する。
 * 表示する履歴は画面のインテントの "KEY_INTENT_CALL_HISTORY_MODEL" から取る。
 */
public class UnknownNumberHistoryFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Created in onCreate, so it exists before onCreateView formats the number and before any row
     * can be tapped.
     */
    private CallManager callManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callManager = new CallManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_unknown_number, container, false);
        // The activity's intent must carry this extra; the item is used at once, with no null
        // check.
        CallHistoryItem callHistoryItem = (CallHistoryItem) getActivity().getIntent().getSerializableExtra("KEY_INTENT_CALL_HISTORY_MODEL");

        // 番号は履歴一覧の行と同じ表示（184/186 とプレフィックスを除いた番号）
        CallNumberInfo numberInfo = new CallNumberInfo(callManager.formatNumber(callHistoryItem.getNumber(), false));
        // Runs on numberInfo before the next line reads its display text.
        callManager.parseNumberInfo(numberInfo);
        ((TextView) view.findViewById(R.id.unknown_number_text)).setText(numberInfo.getDisplayText());

        ListView listView = (ListView) view.findViewById(R.id.unknown_number_history_list);
        listView.setAdapter(new DetailHistoryAdapter(getActivity(), callHistoryItem.getHistory()));
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        OCNApplication.logEvent("2-3 発信履歴詳細", "履歴詳細", "Tap", "Detail_Dial");
        AppUtils.disableTemporarily(view);
        // The row object comes from DetailHistoryAdapter, so the cast relies on that adapter
        // returning CallHistoryItem rows.
        CallHistoryItem call = (CallHistoryItem) adapterView.getAdapter().getItem(position);
        // 連絡先にない番号なので、自動登録の対象にならない RESULT_NOTHING で発信する
        callManager.placeCall(call.getNumber(), LookupResult.RESULT_NOTHING);
    }
}
