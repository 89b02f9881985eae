/*
 * Shows a confirm dialog for one number before it is dialled. The number travels in the arguments
 * bundle and is read back in onCreateDialog. The CallManager is handed over directly by
 * newInstance, and the positive button calls it.
 */
package app.contactgroups;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garrebex.ocndenwa.R;

import app.common.CallManager;

/**
 * 発信直前メッセージ。設定 IS_SHOW_CALL_INTRO_MSG がオンの間、CallManager.startCall が発信の前に
 * 表示する。「発信」で CallManager.callNumber を呼び、「キャンセル」では何もしない。
 */
public class CallIntroFragment extends DialogFragment {
    public static final String TAG = "CallIntroFragment";

    private static final String KEY_NUMBER = "KEY_NUMBER";

    private CallManager callManager;

    public static CallIntroFragment newInstance(CallManager callManager, String number) {
        CallIntroFragment fragment = new CallIntroFragment();
        fragment.callManager = callManager;
        Bundle args = new Bundle();
        args.putString(KEY_NUMBER, number);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The number is final so the click listener can capture it; it is the same text the
        // message shows.
        final String number = getArguments().getString(KEY_NUMBER);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.call_intro_title)
                .setMessage(getString(R.string.call_intro_message, number))
                .setPositiveButton(R.string.call_intro_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dialling happens only here; the negative button has no listener, so
                        // cancelling the dialog never reaches callManager.
                        callManager.callNumber(number);
                    }
                })
                .setNegativeButton(R.string.call_intro_cancel, null)
                .create();
    }
}
