/*
 * Shows a menu of four video categories (forward camera, inward camera, event, other) and opens a
 * file-sync screen for the one tapped. Labels come from the language utility, and the row arrows
 * are flipped for right-to-left languages. A tap picks a camera-type code, a title and a list of
 * candidate folders, packs them into arguments and pushes a new FileSyncFragment through the host
 * activity. The host reference is captured in onAttach, so both the click handler and popFragment
 * rely on the fragment being attached to a MediaSyncPhotoAndVideoActivity.
 */
package com.fennovel.app.remote;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.fennovel.app.R;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.modules.BaseFragment;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class VideoCategoryFragment extends BaseFragment {

    @ViewInject(R.id.arrow1)
    private ImageView arrow1;
    @ViewInject(R.id.arrow2)
    private ImageView arrow2;
    @ViewInject(R.id.arrow3)
    private ImageView arrow3;
    @ViewInject(R.id.arrow4)
    private ImageView arrow4;
    @ViewInject(R.id.ForwardCam_tv)
    private TextView ForwardCam_tv;
    @ViewInject(R.id.Inward_tv)
    private TextView Inward_tv;
    @ViewInject(R.id.event_tv)
    private TextView event_tv;
    @ViewInject(R.id.other_tv)
    private TextView other_tv;
    /**
     * Host activity used to push and pop fragments; it is set only when the attaching activity or
     * context is of this type.
     */
    MediaSyncPhotoAndVideoActivity mMainActivity;
    /**
     * Folder list handed to the sync screen; each category click replaces it with that category's
     * own list before it is put into the arguments.
     */
    String[] VIDEO_PATHS = {
            "/DVRMEDIA/CarRecorder/GENERAL",
            "/DVRMEDIA/Remote/GENERAL",
            "/HDIT/Remote/VIDEO",
            "/Remote/VIDEO",
            "/CarRecorder/GENERAL",
            "/DVRMEDIA/Remote/VIDEO",
            "/DVRMEDIA/CarRecorder/EVENT",
            "/DVRMEDIA/CarRecorder/USB",
            "/DVRMEDIA/Remote/USB",
            "/CarRecorder/USB"};
    /**
     * Title and camera-type code of the last tapped category, both copied into the sync screen's
     * arguments.
     */
    String title;
    String camera_type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("test", "devuserdevuserdevuserdevuserdevuserdevuserdevuserdevuserdevuserdevuser");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_video_category, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Labels are filled in here rather than in the layout so they follow the language chosen
        // through mLanguageUtil.
        ForwardCam_tv.setText(mLanguageUtil.getString("remote_syn_video_forward_cam"));
        Inward_tv.setText(mLanguageUtil.getString("remote_syn_video_Inward_cam"));
        event_tv.setText(mLanguageUtil.getString("remote_syn_video_event"));
        other_tv.setText(mLanguageUtil.getString("remote_syn_video_other"));
        // The stored FLAG is compared against the ar, fa and iw language codes, and with no stored
        // flag the default empty string matches none of them; for a right-to-left language each
        // arrow is rotated 180 degrees so it points the other way.
        if (new SPUtil(getActivity()).getString("FLAG", "").equals("ar") || new SPUtil(getActivity()).getString("FLAG", "").equals("fa") || new SPUtil(getActivity()).getString("FLAG", "").equals("iw")) {
            arrow1.setRotation(180);
            arrow2.setRotation(180);
            arrow3.setRotation(180);
            arrow4.setRotation(180);
        }
    }


    /**
     * The OnClick binding covers only these four rows, so every click reaches one of the cases
     * below and sets the type, title and paths.
     */
    @OnClick({R.id.ForwardCam_layout, R.id.Inward_layout, R.id.event_layout, R.id.other_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ForwardCam_layout:
                // Camera-type codes run from "1" for forward to "4" for other, and the title is
                // taken from the label already shown on screen.
                camera_type = "1";
                title = ForwardCam_tv.getText().toString();
                VIDEO_PATHS = new String[]{"/CarRecorder/GENERAL", "/DVRMEDIA/Remote/GENERAL", "/DVRMEDIA/CarRecorder/GENERAL", "/DVRMEDIA/CarRecorder/Forward", "/storage/sdcard0/DVRMEDIA/CarRecorder/GENERAL/ForwardCam", "/storage/sdcard0/DVRTimeLine/SubForwardCam"};
                break;
            case R.id.Inward_layout:
                camera_type = "2";
                title = Inward_tv.getText().toString();
                VIDEO_PATHS = new String[]{"/CarRecorder/USB", "/DVRMEDIA/Remote/USB", "/DVRMEDIA/CarRecorder/USB", "/DVRMEDIA/CarRecorder/Inward", "/storage/sdcard0//DVRMEDIA/CarRecorder/GENERAL/InwardCam", "/storage/sdcard0/DVRTimeLine/SubInwardCam"};

                break;
            case R.id.event_layout:
                camera_type = "3";
                title = event_tv.getText().toString();
                VIDEO_PATHS = new String[]{"/DVRMEDIA/CarRecorder/EVENT", "/storage/sdcard0/DVRMEDIA/CarRecorder/EVENT"};
                break;
            case R.id.other_layout:
                camera_type = "4";
                title = other_tv.getText().toString();
                VIDEO_PATHS = new String[]{"/Remote/VIDEO", "/DVRMEDIA/Remote/VIDEO"};
                break;
        }
        // Arguments always carry type 2 alongside the chosen paths, title and camera-type code,
        // and the new fragment is then placed through the host's pushFragment.
        FileSyncFragment fragment = new FileSyncFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        bundle.putStringArray("videoPath", VIDEO_PATHS);
        bundle.putString("title", title);
        bundle.putString("camera_type", camera_type);
        fragment.setArguments(bundle);
        mMainActivity.pushFragment(fragment);
    }

    @Override
    public void initNavigationBar() {
        // The back button is hidden, yet a listener is attached that would pop this fragment off
        // the host's back stack.
        getNavigation().setShowBackButton(false);
        getNavigation().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragment();
            }
        });
        getNavigation().setNavTitle(mLanguageUtil.getString("remote_sync_sync_vedio"));
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText(mLanguageUtil.getString("remote_sync_transmit_list"));
        // The right button opens the transfer list in its own DownloadList activity rather than as
        // a fragment.
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DownloadList.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Two onAttach overloads exist because the Activity form is what older platforms call, while
     * the Context form annotated for API 23 covers newer ones; both store the host the same way.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MediaSyncPhotoAndVideoActivity) {
            Log.e("test", "****************");
            mMainActivity = (MediaSyncPhotoAndVideoActivity) activity;
        }
    }

    @TargetApi(23)
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MediaSyncPhotoAndVideoActivity) {
            Log.e("test", "################");
            mMainActivity = (MediaSyncPhotoAndVideoActivity) context;
        }
    }

    /**
     * Pops the host's back stack only when it holds an entry and reports whether it did;
     * popBackStack is asynchronous, so the fragment leaves on a later frame.
     */
    public synchronized boolean popFragment() {
        FragmentManager fragmentManager = mMainActivity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }
}
