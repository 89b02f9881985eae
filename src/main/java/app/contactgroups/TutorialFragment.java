/*
 * Shows one tutorial page, loading that page's image from TutorialPage into an ImageView with
 * Glide. Only the last page wires the complete button and the overlay frame to onClick. A tap
 * finishes the activity at once if ConfigurationActivity started it for a result. Otherwise it
 * marks the tutorial as read and opens MainActivity, passing along whether it had been read
 * before.
 */
package app.contactgroups;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.garrebex.ocndenwa.activity.ConfigurationActivity;
import com.garrebex.ocndenwa.activity.MainActivity;

import app.common.AppUtils;
import app.common.PrefsStore;
import model.TutorialPage;
import res.IdRes;
import res.LayoutRes;

public class TutorialFragment extends Fragment implements View.OnClickListener {

    private androidx.appcompat.app.AlertDialog dialog;
    private ImageView imageView;

    public static TutorialFragment newInstance(final int page) {
        final TutorialFragment instance = new TutorialFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("page", page);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(final View view) {
        // Passed to disableTemporarily first so a quick second tap is not handled again.
        AppUtils.disableTemporarily(view);
        // getCallingActivity is non-null only when this activity was started for a result.
        final ComponentName callingActivity = getActivity().getCallingActivity();
        if (callingActivity != null) {
            final String className = callingActivity.getClassName();
            if (ConfigurationActivity.class.getName().equals(className)) {
                getActivity().finish();
                return;
            }
        }
        final PrefsStore prefsStore = new PrefsStore(getActivity());
        // フラグの初期値を取得
        final boolean wasRead = prefsStore.getBoolean("IS_READ_TUTORIAL", false);
        // Stored as true before MainActivity starts. The extra carries the value from before this
        // tap: false on the first completion, true on later ones.
        prefsStore.putBoolean("IS_READ_TUTORIAL", true);
        final Intent intent = new Intent();
        intent.setClass(getActivity(), MainActivity.class);
        // フラグの初期値を渡す
        intent.putExtra("IS_VIEWED_TUTORIAL", wasRead);
        // CLEAR_TOP removes any activities above an existing MainActivity, and NEW_TASK lets it
        // start as a task root.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup,
            final Bundle bundle) {
        final View view = layoutInflater.inflate(LayoutRes.fragment_tutorial, viewGroup, false);
        final int page = getArguments().getInt("page", 0);
        final Integer imageRes = TutorialPage.getImageRes(page);
        // A page with no image gets no view at all.
        if (imageRes == null) {
            return null;
        }

        this.imageView = (ImageView) view.findViewById(IdRes.ftuto_guide_image);
        Glide.with(this.getContext()).load(imageRes).into(this.imageView);
        final View completeButton = view.findViewById(IdRes.ftuto_btnComplete);
        final FrameLayout frameLayout = (FrameLayout) view.findViewById(IdRes.ftuto_overlayButton);
        // The complete button is only shown on the last page
        if (page == TutorialPage.values().length) {
            completeButton.setVisibility(View.VISIBLE);
            completeButton.setOnClickListener(this);
            frameLayout.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and released so it is not kept past onDestroy.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (imageView != null) {
            // Clears the drawable so the view stops holding the loaded image after onDetach.
            imageView.setImageDrawable(null);
        }

    }

}
