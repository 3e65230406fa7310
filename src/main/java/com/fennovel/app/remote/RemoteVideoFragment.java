/*
 * Shows a day-grouped list of recorded videos for one device, either fetched page by page from the
 * server or built from finished local downloads, and lets the user request a new remote recording,
 * share one video or delete several. Server calls go out through mSProxy.Method, and their replies
 * come back as EventBus events handled in onEventMainThread, which fills the adapter, starts
 * downloads and drives result polling. A recording request stores a result id; mHandler then calls
 * getResult every five seconds until a video URL arrives, the upload fails or two minutes pass,
 * and a ready URL goes to the shared DownloadManager. Many views and settings are borrowed from
 * static fields of MediaCenterActivity in onCreate, and MediaCenterActivity.flag ("1" or "2")
 * picks server or local mode in every list path.
 */
package com.fennovel.app.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ThumbnailSharePer;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.DownloadItem;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MediaBean;
import com.fennovel.app.entitys.MsgInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.ResultBean;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.misc.download.DownLoadXUtilImpl;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.WaitProgressDialog;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.app.views.seekbar.SignSeekBar;
import com.fennovel.map.AppUtil;
import com.fennovel.map.action.NetUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Use the {@link RemoteVideoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RemoteVideoFragment extends BaseFragment implements View.OnClickListener, PageHelper.onPageHelperListener,LoadingView.onNetworkRetryListener {
    /**
     * Labelled with the common_delete string while idle; a click toggles selection mode through
     * switchChooseModel.
     */
    @ViewInject(R.id.choose_btn)
    Button mChooseBtn;
    /**
     * Static, and its text doubles as a state: the share label when idle, the OK label while
     * picking a video to share, or the delete-all label in selection mode. onClick branches on
     * which of these it shows, so the labels must stay distinct strings.
     */
    @ViewInject(R.id.delet_btn)
    public static Button mDeletBtn;
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mListView;
    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;
    /**
     * Created in initView; holds the day groups that sort produces.
     */
    RemoteVideoListAdapter mAdapter;
    private AlertDialog mAlertDialog;
    /**
     * Request code for the share chooser; its result only resets selection mode, in
     * onActivityResult.
     */
    private static final int CODE_RESULT_REQUEST = 100;
    /**
     * Static selection-mode flag; true while picking videos to share or delete, and every caller
     * of initDeletData resets it next to that call.
     */
    public static boolean isChooseModel = false;
    /**
     * Static list of beans picked for sharing or deletion; emptied by initDeletData and by a
     * page-1 reload, and filled with every shown bean by the delete-all branch of onClick.
     */
    public static List<MediaBean> mDeletMediaBeans = new ArrayList<>();
    private String mResultId;
    private final int PAGE_SIZE = 30;
    /**
     * Shared DownloadManager singleton, set in init and again on each onResume; it is static so
     * the static download method can reach it.
     */
    public static DownloadManager mDownloadManager;
    protected static boolean mIsFirstLoad = true; // 是否第一次加载
    /**
     * Holds the last recording URL received in a getResult reply.
     */
    public static String mCurrentDownloadUrl = "";
    //下载文件状态，16为下载，0为停止下载
    public static int mGlobalDownLoadState=16;
    private OnFragmentInteractionListener mListener;
    protected ImageHelper mImageHelper;

    public RelativeLayout.LayoutParams mImgLayoutParams;


    Animation mAnimationIn;
    Animation mAnimationOut;
    @ViewInject(R.id.dialog)
    ViewGroup mDialog;
    @ViewInject(R.id.time_sb)
    SignSeekBar mTimeSb;

    @ViewInject(R.id.internal_camera)
    CheckBox mInteriorTv;
    /**
     * Bounds in seconds for the recording-length slider; the chosen value is sent with the command
     * and also sets the delay before the first result poll.
     */
    final int MIN = 3;
    final int MAX = 10;
    private boolean isSupportNoVedio=false;
    /**
     * True from a successful sendCommand reply until the result arrives or the poll times out;
     * while true, a new recording request is refused with a toast.
     */
    private boolean isTranscribe = false;
    /**
     * Time of the successful sendCommand reply; mHandler measures TIMEOUT (120000 ms, two minutes)
     * from it.
     */
    private long mStartTime=0;
    private final long TIMEOUT = 120000;

    /**
     * Passed through unchanged as the last argument of sendCommand.
     */
    private String mMcType;
    /**
     * Holds the items of the last first page received from the server.
     */
    public List<MediaBean> mMediaBeans = new ArrayList<>();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private final int RIGHT_VIEW_ID = 1001;

    private String mParam1;
    private String mParam2;
    private ArrayList<String> mFiles = new ArrayList<>();
    private ArrayList<String> mPaths = new ArrayList<>();
    private String mImei;
    /**
     * Static callback registered in onActivityCreated; it reloads the list in the mode named by
     * its flag argument.
     */
    static OnClickListener mMListener;
    /**
     * Told when the recording dialog is opened.
     */
    OnVideoClickListener mVideoListener;
    private String hasCamera;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RemoteVideoFragment.
     */
    public static RemoteVideoFragment newInstance(String param1, String param2) {
        RemoteVideoFragment fragment = new RemoteVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public RemoteVideoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Registered here and unregistered in onDestroy; every server reply reaches
        // onEventMainThread through this registration.
        EventBus.getDefault().register(this);

        // These views and values come from static fields of MediaCenterActivity and replace any
        // injected ones; several are used right below, so MediaCenterActivity has to set them
        // before this fragment is created.
        mImei = MediaCenterActivity.mImei;
        hasCamera = MediaCenterActivity.hasCamera;
        mMcType = MediaCenterActivity.mMcType;
        mDialog = MediaCenterActivity.mDialog;
        mTimeSb = MediaCenterActivity.mTimeSb;
        mInteriorTv = MediaCenterActivity.mInteriorTv;
        external = MediaCenterActivity.external;
        affirm = MediaCenterActivity.affirm;
        cancel = MediaCenterActivity.cancel;
        external_press = MediaCenterActivity.external_press;
        internal_press = MediaCenterActivity.internal_press;
        external_text = MediaCenterActivity.external_text;
        internal_text = MediaCenterActivity.internal_text;
        container = MediaCenterActivity.container;
        mHasFJc400sFlag = MediaCenterActivity.mHasFJc400sFlag;
        // The record controls live in the Activity but report their clicks to this fragment's
        // onClick.
        MediaCenterActivity.remote_video_layout.setOnClickListener(this);
        MediaCenterActivity.remote_video_tv.setOnClickListener(this);
        affirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
        mImageHelper = new ImageHelper(getContext());
        mInteriorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//mHasFJc400sFlag 0无设备 1不支持内向摄像头 2不支持外向摄像头
                // A flag of "2" keeps the internal camera from being selected; the toast explains
                // why and the selection stays as it was.
                if ("2".equals(mHasFJc400sFlag)) {
                    ToastUtil.showToast(getContext(), mLanguageUtil.getString("setting_camera_support_not_front"));
                    return;
                }
                setCameraBackground(true);
            }
        });
        external.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the same way, a flag of "1" keeps the external camera from being selected.
                if ("1".equals(mHasFJc400sFlag)) {
                    ToastUtil.showToast(getContext(), mLanguageUtil.getString("setting_camera_support_not_Inward"));
                    return;
                }
                setCameraBackground(false);
            }
        });

        // Eight sections from 3 to 10 seconds match the eight labels in timeLabels.
        mTimeSb.getConfigBuilder()
                .min(MIN)
                .max(MAX)
                .progress(MIN)
                .sectionCount(7)
                .thumbColor(ContextCompat.getColor(getActivity(),R.color.common_white))
                .sectionTextColor(ContextCompat.getColor(getActivity(), R.color.common_text_color))
                .sectionTextSize(16)
                .setUnit("")
                .bottomSidesLabels(timeLabels)
                .sectionTextPosition(2)
                .build();


        //默认展示摄像头
        if ("1".equals(mHasFJc400sFlag)) {//内向
            // Preselection mirrors the click guards: with flag "1" only the internal camera can be
            // chosen, so it starts selected; every other value starts on the external camera.
            setCameraBackground(true);
        } else {
            setCameraBackground(false);
        }
        // A touch-down whose y lies within the top (dialog height minus container height) pixels
        // closes the dialog; for a 1000 px dialog with a 400 px container, touches above y = 600
        // close it. Returning false lets the event reach the dialog's other handlers.
        mDialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == motionEvent.ACTION_DOWN) {
                    if (mDialog.getHeight() - container.getHeight() > motionEvent.getY()) {
                        closeDailog();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Saved in onActivityCreated; the static isDestroyed reads it, so polling follows the hosting
     * Activity's state.
     */
    static Activity activity;
    /**
     * 设置摄像头背景
     *
     * @param isInward 是否内向摄像头
     */
    private void setCameraBackground(boolean isInward) {
        // Keeps the two checkboxes mutually exclusive by hand and swaps their pressed and normal
        // backgrounds and press markers; sendCommand later reads only mInteriorTv.isChecked(), so
        // both must be kept in step here.
        if (isInward) {
            mInteriorTv.setChecked(true);
            external.setChecked(false);
            mInteriorTv.setBackgroundResource(R.drawable.inward_camera_press);
            internal_press.setVisibility(View.VISIBLE);
            external.setBackgroundResource(R.drawable.external_camera_normal);
            external_press.setVisibility(View.GONE);
        } else {
            mInteriorTv.setChecked(false);
            external.setChecked(true);
            external.setBackgroundResource(R.drawable.external_camera_press);
            external_press.setVisibility(View.VISIBLE);
            mInteriorTv.setBackgroundResource(R.drawable.inward_camera_normal);
            internal_press.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_video, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored before init so that isDestroyed has an Activity once polling starts.
        activity = getActivity();
       init();
        // In mode "1" the list reloads page 1 from the server with pulling from both ends allowed.
        // Otherwise paging is switched off (pull from start only), selection is reset and the list
        // is rebuilt from local downloads, with both buttons enabled only when it has entries.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(String flag) {
                if (flag.equals("1")) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showLoadingView();
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    mPageHelper.reset();
                    mPageHelper.nextPage();
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    isChooseModel=false;
                    initDeletData();
                    // Passing an empty list makes sort build the groups from local download
                    // records alone.
                    if (sort(new ArrayList<MediaBean>()).size() > 0) {
                        mAdapter.setData(sort(new ArrayList<MediaBean>()));
                        mLoadingView.setVisibility(View.GONE);
                        mChooseBtn.setEnabled(true);
                        mDeletBtn.setEnabled(true);
                    } else {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData(mLanguageUtil.getString("remote_video_no_video"));
                        mChooseBtn.setEnabled(false);
                        mDeletBtn.setEnabled(false);
                    }
                }
            }
        });
    }





    @Override
    public void onDestroy() {

        // Marks downloads as stopped and empties each task's mList before unregistering from
        // EventBus, so the loop needs the manager set in init or onResume.
        mGlobalDownLoadState=0;


        List<DownloadManager.DownloadListenerImpl> list = mDownloadManager.getDownloadInfoList();
        for(DownloadManager.DownloadListenerImpl item : list) {
            item.mList.clear();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, which sets the state back to 16.
        mGlobalDownLoadState=0;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The manager is fetched and configured again on each resume with the same folder and
        // downloader as init, so the static field points at a configured instance whenever this
        // fragment is visible.
        mDownloadManager = DownloadManager.getIntance();
        mDownloadManager.setSaveFolder(FileUtil.getExternalAppFilesPath() + C.VIDEO_DIR_PATH);
        mDownloadManager.setDownloader(DownLoadXUtilImpl.class);
        mGlobalDownLoadState=16;


    }

    /**
     * Sets the localized labels, builds the list and adapter, points the download manager at the
     * app video folder, then requests page 1 through PageHelper, whose onNextPage callback sends
     * getFileList.
     */
    private void init() {
        mChooseBtn.setText(mLanguageUtil.getString("common_delete"));
        mDeletBtn.setText(mLanguageUtil.getString("share_text"));
        mChooseBtn.setOnClickListener(this);
        mDeletBtn.setOnClickListener(this);
        internal_text.setText(mLanguageUtil.getString("remote_video_internal_camera"));
        external_text.setText(mLanguageUtil.getString("remote_video_external_camera"));
        affirm.setText(mLanguageUtil.getString("common_ok"));
        cancel.setText(mLanguageUtil.getString("common_cancel_text"));
        // A one-entry menu; the delete path of onClick writes the delete label with the selection
        // count into it before opening the bottom menu.
        mMenuItems = new String[1];
        initAnimation();
        initView();

        // Reports GlobalData.REQUESTCODE_VIDEO as the hosting Activity's result code.
        getActivity().setResult(GlobalData.REQUESTCODE_VIDEO);
        mDownloadManager = DownloadManager.getIntance();
        mDownloadManager.setSaveFolder(FileUtil.getExternalAppFilesPath() + C.VIDEO_DIR_PATH);
        mDownloadManager.setDownloader(DownLoadXUtilImpl.class);

            /* 设置分页工具 */
        mPageHelper = new PageHelper(1, PAGE_SIZE);
        mPageHelper.setOnPageHelperListener(this);
        mPageHelper.nextPage();
    }
    private void initView(){
        mListView.setAdapter(mAdapter);
        mAdapter = new RemoteVideoListAdapter(getContext(), mImageHelper);
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mLoadingView.setNetworkRetryListener(this);
        setBaseLoadingView(mLoadingView);
        // A header pull reloads: page 1 from the server in mode "1", or a local rebuild that ends
        // the refresh at once because no reply follows. A footer pull loads the next server page,
        // or shows a "no more" toast and ends the refresh when PageHelper reports no next page.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    if (MediaCenterActivity.flag.equals("1")) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showLoadingView();
                        mPageHelper.reset();
                        mPageHelper.nextPage();
                    } else {
                        if (sort(new ArrayList<MediaBean>()).size() > 0) {
                            mAdapter.setData(sort(new ArrayList<MediaBean>()));
                            mLoadingView.setVisibility(View.GONE);
                            mChooseBtn.setEnabled(true);
                            mDeletBtn.setEnabled(true);
                            isChooseModel = false;
                            initDeletData();
                        } else {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.showNoResultData(mLanguageUtil.getString("remote_video_no_video"));
                            mChooseBtn.setEnabled(false);
                            mDeletBtn.setEnabled(false);
                        }
                        mListView.onRefreshComplete();
                    }
                } else {
                    if (!mPageHelper.hasNextPage()) {
                        ToastUtil.showToast(getContext(), mLanguageUtil.getString("data_nomore"));
                        mListView.onRefreshComplete();
                    } else
                        mPageHelper.nextPage();
                }
            }
        });
    }
    @ViewInject(R.id.external_camera_press)
    public static ImageView external_press;
    @ViewInject(R.id.external_camera_text)
    public static TextView external_text;
    @ViewInject(R.id.internal_camera_press)
    public static ImageView internal_press;
    @ViewInject(R.id.internal_camera_text)
    public static TextView internal_text;
    @ViewInject(R.id.external_camera)
    CheckBox external;
    @ViewInject(R.id.affirm)
    public Button affirm;
    @ViewInject(R.id.cancel)
    public Button cancel;
    @ViewInject(R.id.container)
    public static LinearLayout container;
    private int currentCamera;
    private String mHasFJc400sFlag;

    /**
     * 初始化动画
     */
    private void initAnimation() {
        // Only the out animation has a listener; it hides the dialog at the end, so closeDailog
        // only has to start it.
        mAnimationIn = AnimationUtils.loadAnimation(getContext(), R.anim.in);
        mAnimationOut = AnimationUtils.loadAnimation(getContext(), R.anim.out);
        mAnimationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDialog.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Forwards to the Activity when it implements OnFragmentInteractionListener, as checked in
     * onAttach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void initNavigationBar() {
    }

    private String[] timeLabels = {"3s",
            "4s",
            "5s",
            "6s",
            "7s",
            "8s",
            "9s",
            "10s"};

    /**
     * 显示拍照对话框
     */
    private void showDailog() {
        // Ignores repeated opens; only child 1 of the dialog is animated, the rest simply becomes
        // visible.
        if (this.mDialog.getVisibility() == View.VISIBLE)
            return;
        this.mDialog.setVisibility(View.VISIBLE);
        this.mDialog.getChildAt(1).startAnimation(mAnimationIn);
    }

    /**
     * 关闭拍照对话框
     */
    private void closeDailog() {
        // Does nothing when already gone; otherwise the dialog is hidden by the listener from
        // initAnimation once the out animation ends.
        if (mDialog.getVisibility() == View.GONE)
            return;
        this.mDialog.getChildAt(1).startAnimation(mAnimationOut);
    }

    /**
     * currentCamera stores 2 for the internal camera and 1 for the external one, while the command
     * itself encodes internal as "1" and external as "2"; getResult later sends currentCamera. The
     * slider value goes as the recording length in seconds, for example "5". Clearing mResultId
     * keeps any pending poll idle until the reply supplies a new id.
     */
    private void sendCommand() {
        if (mInteriorTv.isChecked()) {
            currentCamera = 2;
        } else {
            currentCamera = 1;
        }
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(getActivity(), mLanguageUtil.getString("common_sending_request"), true);
        mResultId = null;
        mSProxy.Method("sendCommand", GlobalData.getUser().id, mImei, mInteriorTv.isChecked() ? "1" : "2",
               "2", "" + mTimeSb.getProgress(),mMcType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A recording is refused while one is in progress; otherwise the video listener is
            // told and the camera dialog opens.
            case R.id.remote_video_tv:
            case R.id.remote_video_layout:
                if (isTranscribe) {
                    ToastUtil.showToast(getContext(), mLanguageUtil.getString("remote_video_recording_a_video"));
                    return;
                }
                if(mVideoListener!=null){
                    mVideoListener.onClick(true);
                }

                showDailog();
                break;
            case R.id.dialog:
                closeDailog();
                break;
            case R.id.delet_btn:
                // Share label: enter selection mode for sharing, relabel the buttons to OK and
                // cancel, and drop their icons.
                if (mDeletBtn.getText().toString().equals(mLanguageUtil.getString("share_text"))) {
                    isChooseModel = true;
                    mDeletBtn.setCompoundDrawables(null, null, null, null);
                    mChooseBtn.setCompoundDrawables(null, null, null, null);
                    mDeletBtn.setText(mLanguageUtil.getString("common_text_OK"));
                    mChooseBtn.setText(mLanguageUtil.getString("common_cancel_text"));
                    mAdapter.notifyDataSetChanged();
                    break;
                } else if (mDeletBtn.getText().toString().equals(mLanguageUtil.getString("common_text_OK"))) {
                    // Sharing works on exactly one selected video: none or several only show a
                    // hint, and a missing local file stops it before the intent is built.
                    if (mDeletMediaBeans.size() == 0) {
                        ToastUtil.showToast(getContext(), mLanguageUtil.getString("remote_video_share_tip"));
                    } else if (mDeletMediaBeans.size() == 1) {
                        boolean isexist = FileUtil.isExist(mDeletMediaBeans.get(0).path);
                        if (isexist == false) {
                            ToastUtil.showToast(getContext(), mLanguageUtil.getString("remote_video_share_tip3"));
                            break;
                        }
                        Intent it = new Intent(Intent.ACTION_SEND);

                        it.setType("video/*");
                        // 附加信息
                        final File vFile = new File(mDeletMediaBeans.get(0).path);
                        Uri u = FileUtil.getUriForFile(vFile);
                        if (!mDeletMediaBeans.get(0).path.endsWith(".3gp")) { // 后台复制一份 .3gp 文件
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        copyFile(vFile, new File(mDeletMediaBeans.get(0).path + ".3gp"));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            u = Uri.parse(u.toString());
                        }
                        Log.e("print", "video: " + u.toString());
                        // The chooser's result comes back to onActivityResult with
                        // CODE_RESULT_REQUEST, which leaves selection mode.
                        it.putExtra(Intent.EXTRA_STREAM, u);

                        // 调用系统自带的分享
                        startActivityForResult(Intent.createChooser(it, mLanguageUtil.getString("share_text")), CODE_RESULT_REQUEST);
                    } else if (mDeletMediaBeans.size() > 1) {
                        ToastUtil.showToast(getContext(), mLanguageUtil.getString("remote_video_share_tip2"));

                    }
                    break;
                } else if (mDeletBtn.getText().toString().equals(mLanguageUtil.getString("remote_video_delete_all"))) {
                    // Delete-all label: the selection becomes every bean of every group currently
                    // in the adapter.
                    mDeletMediaBeans.clear();
                    for (int j = 0; j < mAdapter.getList().size(); j++) {
                        MsgInfo msgInfo = mAdapter.getList().get(j);
                        List<MediaBean> mediaBeanList = msgInfo.result;
                        mDeletMediaBeans.addAll(mediaBeanList);

                    }
                }
                // Reached after the delete-all branch, or when the label matches none of the
                // three. It opens the bottom menu with request code 2, and choosing its first
                // entry makes onActivityResult run deleteFiles. Example: 4 selected beans give the
                // entry delete label + "(4)".
                int count = mDeletMediaBeans.size();
                mMenuItems[0] = mLanguageUtil.getString("common_delete") + "(" + count + ")";
                Bundle bundle = new Bundle();
                bundle.putStringArray("menulist", mMenuItems);
                startActivity(ActivityDialogInBottom2.class, bundle, 2);
                break;
            case R.id.choose_btn:
                switchChooseModel();
                break;
            case R.id.affirm:
                // The dialog closes without waiting for the reply; the progress dialog shown by
                // sendCommand covers the wait.
                sendCommand();
                closeDailog();
                break;
            case R.id.cancel:
                closeDailog();

                break;
            default:
        }
    }

    /**
     * Entering selection mode relabels the buttons to cancel and delete-all and clears isChoose on
     * every shown bean, so no earlier picks survive. Leaving it restores the idle labels and
     * empties the selection through initDeletData.
     */
    protected void switchChooseModel() {
        isChooseModel = !isChooseModel;
        if (isChooseModel) {
            mDeletBtn.setCompoundDrawables(null, null, null, null);
            mChooseBtn.setCompoundDrawables(null, null, null, null);
            mChooseBtn.setText(mLanguageUtil.getString("common_cancel_text"));
            mDeletBtn.setText(mLanguageUtil.getString("remote_video_delete_all"));
            for (int j = 0; j < mAdapter.getList().size(); j++) {
                MsgInfo msgInfo = mAdapter.getList().get(j);
                List<MediaBean> mediaBeanList = msgInfo.result;
                int i = 0;
                while (i < mediaBeanList.size()) {
                    MediaBean mediaBean = mediaBeanList.get(i);
                    mediaBean.isChoose = false;

                    i++;
                }
            }
        } else {
            initDeletData();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A negative requestCode starts the Activity without expecting a result; 0 or more goes
     * through startActivityForResult, so the result reaches onActivityResult.
     */
    @Override
    public void startActivity(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Restores the idle labels (delete on mChooseBtn, share on mDeletBtn) with their icons and
     * empties the selection. Bounds are set to the intrinsic size because compound drawables are
     * drawn only within bounds set beforehand.
     */
    private void initDeletData() {
        mDeletMediaBeans.clear();
        mChooseBtn.setText(mLanguageUtil.getString("common_delete"));
        mDeletBtn.setText(mLanguageUtil.getString("share_text"));
        Drawable drawable = getResources().getDrawable(R.drawable.share);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDeletBtn.setCompoundDrawablesRelative(drawable, null, null, null);
        Drawable drawable1 = getResources().getDrawable(R.drawable.delete);
        drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
        mChooseBtn.setCompoundDrawablesRelative(drawable1, null, null, null);
    }

    /**
     * Called by PageHelper; the reply arrives in onEventMainThread under the getFileList flags.
     * Example: page 2 sends "2" and "30".
     */
    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        mSProxy.Method("getFileList", GlobalData.getUser().id, mImei, "2", "" + pageIdx, "" + pageSize, MediaCenterActivity.createTime);
    }

    /**
     * A retry always restarts from page 1.
     */
    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }


    /**
     * 轮询获取录制结果
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            //判断两分钟时间
            if ((System.currentTimeMillis() - mStartTime) > TIMEOUT) {
                isTranscribe = false;
                ToastUtil.showToast(getContext(), mLanguageUtil.getString("remote_picture_time_out"));
                return;
            }
            if (mResultId != null) {
                getResult();
                if (!isDestroyed()) {
                    sendEmptyMessageDelayed(0, 5000);
                }
            }
        }
    };

    public interface OnFragmentInteractionListener{
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Drops all pending polls once the Activity is destroyed; otherwise sends the pending id, the
     * device and the camera code chosen in sendCommand.
     */
    private void getResult() {
        if (isDestroyed()) {
            mHandler.removeMessages(0);
            return;
        }
        mSProxy.Method("getResult", mResultId, mImei,""+currentCamera);
    }

    private PageHelper mPageHelper;
    private String[] mMenuItems;

    private  boolean isOpenPlaybacked=false;
    /**
     * On message 1 it closes the progress dialog, sets isOpenPlaybacked, shows a no-result toast
     * and drops pending messages with code 0.
     */
    private  Handler  mRefreshFilesHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(msg.what==1){//无数据抛出提示信息
                closeProgressDialog();
                isOpenPlaybacked = true;
                ToastUtil.showToast(getContext(), mLanguageUtil.getString("common_not_result"));
                removeMessages(0);
            }
        }
    };

    /**
     * Every branch also requires a caller containing "RemoteVideoFragment", so replies for other
     * screens are ignored. The four flag checks are separate if statements, and each handles one
     * server method's success and failure.
     */
    public void onEventMainThread(EventBusModel event) {

        if (event.flag.equals(C.message.getSuccessFlag("getFileList"))&&event.caller.contains("RemoteVideoFragment")) {

            Log.e("test","222222222222");
            // In local mode, server list replies are dropped.
            if (MediaCenterActivity.flag.equals("2")) return;
            PackageModel info = event.getData();

            // A null result list shows the reply's message and leaves the adapter as it is.
            List<MediaBean> data = ((MsgInfo<MediaBean>) info.data).result;
            if (data != null) {
                // Page 1 replaces everything: selection and labels are reset, the buttons stay
                // disabled unless the page has items, and old download callbacks are unregistered
                // before the new data goes in.
                if (mPageHelper.getCurPageIdx() == 1) {
                    mChooseBtn.setEnabled(false);
                    mDeletBtn.setEnabled(false);
                    mDeletMediaBeans.clear();
                    mChooseBtn.setText(mLanguageUtil.getString("common_delete"));
                    mDeletBtn.setText(mLanguageUtil.getString("share_text"));
                    isChooseModel = false;
                    Drawable drawable = getResources().getDrawable(R.drawable.share);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    mDeletBtn.setCompoundDrawablesRelative(drawable, null, null, null);
                    Drawable drawable1 = getResources().getDrawable(R.drawable.delete);
                    drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
                    mChooseBtn.setCompoundDrawablesRelative(drawable1, null, null, null);

                    if (data.size() == 0) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData(mLanguageUtil.getString("remote_video_no_video"));
                    } else {
                        clearCallback();
                        mChooseBtn.setEnabled(true);
                        mDeletBtn.setEnabled(true);
                        mMediaBeans = data;
                        mAdapter.setData(sort(data));
                        mLoadingView.setVisibility(View.GONE);
                        mListView.setShowIndicator(true);
                    }
                } else {
                    // Later pages: items still on the day of the last shown group are appended to
                    // that group, so one day does not get two headers, and the rest form new
                    // groups. Example: last group on day D and a new page on days D, D, E give two
                    // items added to D and a new group for E.
                    if (data.size() > 0) {
                        List<MsgInfo<MediaBean>> allList = new ArrayList<MsgInfo<MediaBean>>();
                        allList.addAll(mAdapter.getList());
                        MsgInfo<MediaBean> lastInfo = allList.get(allList.size() - 1);
                        List<MediaBean> newList = new ArrayList<MediaBean>();
                        newList.addAll(data);
                        String date = DateToStringUtils.dateStr2StrYMD(newList.get(0).createAt);
                        String lastInfoGroupDate = DateToStringUtils.dateStr2StrYMD(lastInfo.result.get(0).createAt);
                        if (lastInfoGroupDate.equals(date)) {
                            List<MediaBean> mbs = getLastMediaBeens(newList, date);
                            lastInfo.result.addAll(mbs);
                            newList.removeAll(mbs);
                            allList.addAll(sort(newList));
                            mAdapter.setData(allList);
                        } else {
                            // When the first new item starts a new day, the whole page is grouped
                            // and appended as it is.
                            mAdapter.addData(sort(((MsgInfo<MediaBean>) info.data).result));
                        }

                    }
                }
                // pageDone receives the number of items returned; the refresh indicator is stopped
                // below on every success path.
                mPageHelper.pageDone(data.size());
                mAdapter.notifyDataSetChanged();
            } else {

                ToastUtil.showToast(getContext(), info.msg);
            }

            mListView.onRefreshComplete();

        } else if (event.flag.equals(C.message.getFailureFlag("getFileList"))&&event.caller.contains("RemoteVideoFragment")) {
            // A failed page load is reported to PageHelper; the full-screen network error replaces
            // the list only on page 1.
            mPageHelper.pageFail();
            mListView.onRefreshComplete();
            updateNetworkErrorText(event);
            if (mPageHelper.getCurPageIdx() == 1) {

                mLoadingView.showNetworkError();
            }
        }
        // After a successful deletion, the list reloads from page 1 and selection mode ends.
        if (event.flag.equals(C.message.getSuccessFlag("deleteFiles"))&&event.caller.contains("RemoteVideoFragment")) {
            if (mProgressDialog != null) mProgressDialog.dismiss();
            PackageModel info = event.getData();
            if (info.code == 0) {
                ToastUtil.showToast(getContext(), mLanguageUtil.getString("common_delete"));
                mListView.setRefreshing();
                mPageHelper.reset();
                mPageHelper.nextPage();
                isChooseModel = false;
                initDeletData();
            } else
                ToastUtil.showToast(getContext(), info.msg);
        } else if (event.flag.equals(C.message.getFailureFlag("deleteFiles"))&&event.caller.contains("RemoteVideoFragment")) {
            if (mProgressDialog != null) mProgressDialog.dismiss();
            handlerFailureFlag(event);
        }
        if (event.flag.equals(C.message.getSuccessFlag("sendCommand"))&&event.caller.contains("RemoteVideoFragment")) {
            if (mProgressDialog != null) mProgressDialog.dismiss();
            PackageModel info = event.getData();
            if (info.code == 0) {
                // info.data is the result id used by the polls; the first poll waits the recording
                // length, so a slider value of 5 gives 5000 ms.
                mResultId = (String) info.data;
                mHandler.sendEmptyMessageDelayed(0, mTimeSb.getProgress() * 1000);
                isTranscribe=true;
                mStartTime=System.currentTimeMillis();
            } else {
                // On failure, info.data holds a numeric code that RetCode turns into the message
                // shown.
                info.msg = RetCode.getCodeMsg(getContext(), Integer.parseInt(String.valueOf(info.data)));
                ToastUtil.showToast(getContext(), info.msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("sendCommand"))&&event.caller.contains("RemoteVideoFragment")) {
            if (mProgressDialog != null) mProgressDialog.dismiss();
            handlerFailureFlag(event);
        }
        if (event.flag.equals(C.message.getSuccessFlag("getResult"))&&event.caller.contains("RemoteVideoFragment")) {
            PackageModel info = event.getData();
            if (info.code == 0) {
                ResultBean data = (ResultBean) info.data;
                // Status 0 with a URL means the recording is ready: the URL is downloaded and the
                // list reloaded. Status 0 without a URL and status 2 end the poll as failures, and
                // any other status keeps mResultId so polling goes on.
                switch (data.status) {
                    case 0:
                        if (data.url != null && data.url.length() > 0) {
                            isTranscribe = false;
                             mCurrentDownloadUrl=data.url;
                            String fileName = FileUtil.getCacheFileName(data.createAt, data.url, ".mp4");
                            // An empty cache file name shows an error and returns without
                            // downloading.
                            if (fileName.length() <= 0) {
                                ToastUtil.showToast(getContext(), mLanguageUtil.getString("remote_video_wrap"));
                                return;
                            }
                            // Downloads only when NetUtil reports state 1 and
                            // AppUtil.getSDFreeSize() is above 5; either way the list then reloads
                            // from page 1.
                            if (NetUtil.getNetworkState(getContext()) == 1) {
                                if (AppUtil.getSDFreeSize() > 5) {
                                    download(fileName, data.url);
                                    ToastUtil.showToast(getContext(), mLanguageUtil.getString("remote_video_start_download"));
                                } else {
                                    ToastUtil.showToast(getContext(), mLanguageUtil.getString("remote_video_sdcard_not_enough_space"));
                                }
                            } else {
                                ToastUtil.showToast(getContext(), mLanguageUtil.getString("remote_video_wrap"));
                            }
                            mListView.setRefreshing();
                            mPageHelper.reset();
                            mPageHelper.nextPage();
                        } else {
                            ToastUtil.showToast(getContext(), mLanguageUtil.getString("remote_picture_upload_fail"));
                        }
                        mResultId = null;

                        break;
                    //上传失败
                    case 2:
                        mResultId = null;
                        isTranscribe = false;
                        ToastUtil.showToast(getContext(), mLanguageUtil.getString("remote_picture_upload_fail"));
                        break;
                    default:
                        break;
                }
            } else {
                ToastUtil.showToast(getContext(), info.msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("getResult"))&&event.caller.contains("RemoteVideoFragment")) {

        }
    }





    //根据时间判断刷新数据后的最晚的一天不更新的数据
    private List<MediaBean> getLastMediaBeens(List<MediaBean> newMediaBeens, String oldDate) {
        // Returns the leading run of items whose day equals oldDate and stops at the first other
        // day, so the input has to be in date order. Each item taken also gets its local path and,
        // when still valid, its download record, as sort does in mode "1".
        List<MediaBean> newList = new ArrayList<>();
        for (MediaBean item : newMediaBeens) {
            String date = DateToStringUtils.dateStr2StrYMD(item.createAt);
            if (date.equals(oldDate)) {
                if (item.url != null && item.url.length() > 0) {
                    String fileName = FileUtil.getCacheFileName(item.createAt, item.url, ".mp4");
                    item.path = mDownloadManager.getSaveFolder() + fileName;
                    DownloadManager.DownloadListenerImpl downloadInfo = mDownloadManager.getDownloadInfo(item.url);
                    if (isTaskExists(downloadInfo)) {
                        item.downloadInfo = downloadInfo;
                    }
                }
                newList.add(item);
            } else {
                break;
            }
        }
        return newList;
    }

    /**
     * Groups items into MsgInfo entries and starts a new group whenever an item's day differs from
     * the previous item's, so only adjacent items merge: days A, A, B, A give three groups. In
     * mode "2", local download records are first appended to items, which is changed in place.
     */
    private ArrayList<MsgInfo<MediaBean>> sort(List<MediaBean> items) {
        MsgInfo<MediaBean> tmp_item = null;
        List<MediaBean> mItems = null;
        if (MediaCenterActivity.flag.equals("2")) {
            mDownloadManager.getDownloadData();
            List<DownloadManager.DownloadListenerImpl> downloadList = mDownloadManager.getDownloadInfoList();
            List<DownloadItem> localdownloadList = new ArrayList();
            for (int i = 0; i < downloadList.size(); i++) {
                if (downloadList.get(i).mUserId.equals(GlobalData.getUser().id) && downloadList.get(i).mDownloadType == 1 && (!downloadList.get(i).mUrl.startsWith("http://") && downloadList.get(i).mFileName.endsWith(".mp4") && downloadList.get(i).mProgress == downloadList.get(i).mFileLength || downloadList.get(i).mFileName.endsWith(".avi"))) {
                    DownloadItem downloadItem=new DownloadItem();
                    downloadItem.mDownloadListenerImpl=downloadList.get(i);
                    localdownloadList.add(downloadItem);
                }
            }
            Log.e("test",items.size()+"***********");
            // Reversed so the records are listed in the opposite order to getDownloadInfoList.
            Collections.reverse(localdownloadList);
            for (int i = 0; i < localdownloadList.size(); i++) {
                MediaBean mediaBean = new MediaBean();
                try {
                    // The file name minus ".mp4" is read as yyyy_MM_dd_HH_mm_ss and rewritten as
                    // yyyy-MM-dd HH:mm:ss for createAt; names that fail to parse are left out. The
                    // local save path goes into url.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date sourceDate = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").parse(localdownloadList.get(i).mDownloadListenerImpl.mFileName.replace(".mp4", ""));

                    mediaBean.createAt = formatter.format(sourceDate);
                    mediaBean.url = localdownloadList.get(i).mDownloadListenerImpl.mFileSavePath;
                    mediaBean.downloadInfo=localdownloadList.get(i).mDownloadListenerImpl;
                    items.add(mediaBean);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            Log.e("test",items.size()+"#########");

        }

        ArrayList<MsgInfo<MediaBean>> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            MediaBean item = items.get(i);
            if (i == 0 || !DateToStringUtils.dateStr2StrYMD(item.createAt).equals(DateToStringUtils.dateStr2StrYMD(items.get(i - 1).createAt))) {
                tmp_item = new MsgInfo<>();
                mItems = new ArrayList<>();
                tmp_item.result = mItems;
                result.add(tmp_item);
            }
            // In mode "1", path is where the download would be saved; in mode "2", url already is
            // the local path.
            if (item.url != null && item.url.length() > 0) {
                if (MediaCenterActivity.flag.equals("1")) {
                    String fileName = FileUtil.getCacheFileName(item.createAt, item.url, ".mp4");
                    item.path = mDownloadManager.getSaveFolder() + fileName;
                } else {
                    item.path = item.url;
                }
                if (MediaCenterActivity.flag.equals("1")) {
                    DownloadManager.DownloadListenerImpl downloadInfo = mDownloadManager.getDownloadInfo(item.url);
                    if (isTaskExists(downloadInfo)) {
                        item.downloadInfo = downloadInfo;
                    }
                }
            }

            mItems.add(item);
        }

        return result;
    }

    /**
     * Returns false only for a finished task whose file is gone, after deleting that task record;
     * a null record or any unfinished task returns true, so callers may assign null.
     */
    private boolean isTaskExists(DownloadManager.DownloadListenerImpl downloadInfo) {
        if (downloadInfo != null) {
            if (downloadInfo.mState.intValue() == DownloadManager.STATE_FINISHED/*下载完成*/) {//之前下载数据，未删除，判断文件还存在吗
                File file = new File(downloadInfo.mFileSavePath);
                if(!file.exists()){
                    try {
                        mDownloadManager.delTask(downloadInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Unregisters the progress callback of every shown bean that has both a download record and a
     * callback, before the list is replaced.
     */
    private void clearCallback() {
        List<MsgInfo<MediaBean>> allList = mAdapter.getList();
        if (allList != null && allList.size() > 0) {
            for (MsgInfo<MediaBean> msgInfo : allList) {
                List<MediaBean> mediaBeanList = msgInfo.result;
                if (mediaBeanList != null && mediaBeanList.size() > 0) {
                    for (MediaBean mediaBean : mediaBeanList) {
                        if (mediaBean.downloadInfo != null && mediaBean.callBack != null) {
                            mDownloadManager.unRegisterNotify(mediaBean.downloadInfo, mediaBean.callBack);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the task with 0L and 0 as its last two arguments and returns the manager's record for
     * the URL, or null when addTask returns false.
     */
    public static DownloadManager.DownloadListenerImpl download(String fileName, String url) {
        boolean isOK = mDownloadManager.addTask(fileName, url, 0L, 0);
        if (isOK) {
            return mDownloadManager.getDownloadInfo(url);
        }
        return null;
    }

    /**
     * Share chooser results end selection mode whatever the result code; menu results (request 2)
     * delete on OK with dialogPosition 0. Any cancelled result while the delete-all label shows
     * empties the selection that branch filled, leaving selection mode with nothing picked.
     */
    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==CODE_RESULT_REQUEST){
            isChooseModel=false;
            initDeletData();
            mAdapter.notifyDataSetChanged();
        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            int position = data.getIntExtra("dialogPosition", -1);
            if (position == 0) {
                deleteFiles();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (mDeletBtn.getText().toString().equals(mLanguageUtil.getString("remote_video_delete_all"))) {
                mDeletMediaBeans.clear();
            }
        }
    }
    /**
     * Mode "1" sends the selected ids comma-joined with a trailing comma, so ids 7 and 9 give
     * "7,9,". Mode "2" deletes on the device: the download record, then the file and its cached
     * thumbnail, only when delTask returns true. The list is then rebuilt, and since no ids are
     * collected in that mode, the method returns before any request.
     */
    private void deleteFiles() {
        String deleteIds = "";
        if (mDeletMediaBeans.size() > 0) {

            for (MediaBean item : mDeletMediaBeans) {
                if (MediaCenterActivity.flag.equals("1")) {
                    deleteIds += item.id + ",";
                } else {
                    try {
                        boolean isExists = mDownloadManager.delTask(item.downloadInfo);
                        if (isExists) {
                            if (FileUtil.isExist(item.url)) {
                                FileUtil.deleteFile(new File(item.url));
                            }
                         // ThumbnailSharePer maps a video path to its thumbnail file; an empty
                         // result means none was stored for that path.
                         String thumb = ThumbnailSharePer.getInstance(getActivity()).getString(item.url,"");
                            Log.d("jimilog","jimilog remotevide thumb = "+thumb);
                            if(!"".equals(thumb)) {
                                FileUtil.deleteFile(new File(thumb));
                                ThumbnailSharePer.getInstance(getActivity()).deleteString(item.url);
                            }

                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
            log(deleteIds);

            if (MediaCenterActivity.flag.equals("2")) {
                if (sort(new ArrayList<MediaBean>()).size() > 0) {
                    mAdapter.setData(sort(new ArrayList<MediaBean>()));
                    mLoadingView.setVisibility(View.GONE);
                    mChooseBtn.setEnabled(true);
                    mDeletBtn.setEnabled(true);
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData(mLanguageUtil.getString("remote_video_no_video"));
                    mChooseBtn.setEnabled(false);
                    mDeletBtn.setEnabled(false);
                }
                isChooseModel = false;
                initDeletData();
                if (deleteIds.equals("")) return;
            }
        }

        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(getActivity(), mLanguageUtil.getString("common_sending_request"), true);
        mSProxy.Method("deleteFiles", GlobalData.getUser().id, mImei, deleteIds, "2", "");
    }

    /**
     * Copies through a 1 MiB buffer until read returns -1, overwriting dest, and closes both
     * streams in finally; IOException reaches the caller.
     */
    public static void copyFile(File source, File dest) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(source));
            out = new BufferedOutputStream(new FileOutputStream(dest));

            byte[] buf = new byte[1024 * 1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            out.flush();
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }


    public void showDialog(final Context context, final MediaBean bean, final String fileName, final String url) {

        // The dialog is built once; its click handler is set on each call, for this call's bean,
        // file name and URL.
        if (mAlertDialog == null) {
            // The cast means context has to be an Activity.
            mAlertDialog = new AlertDialog((Activity) context).createDialog();

            mAlertDialog.setMsg(mLanguageUtil.getString("firmwarelist_net_dialog"));
            mAlertDialog.setOkButtonText(mLanguageUtil.getString("public_download"));
        }
        mAlertDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ToastUtil.showToast(context, mLanguageUtil.getString("online_state"));

                // Confirming clears mIsFirstLoad and stores the new download record on the bean,
                // which is null if the task could not be added.
                mIsFirstLoad = false;

                bean.downloadInfo = download(fileName, url);


                mAlertDialog.dismiss();
            }
        });

        mAlertDialog.show();

    }

    /**
     * Reads the Activity saved in onActivityCreated.
     */
    public static boolean isDestroyed() {
        return activity.isDestroyed();
    }

    /**
     * Static, so the latest registration replaces any earlier one.
     */
    public static void setOnClickListener(OnClickListener listener) {
        mMListener = listener;
    }
    /**
     * Receives the mode string that the listener in onActivityCreated compares with "1".
     */
    interface OnClickListener {
        void onClick(String flag);
    }
    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.mVideoListener = listener;
    }
    /**
     * Called with true when the recording dialog opens.
     */
    interface OnVideoClickListener {
        void onClick(boolean hideFlag);
    }
}
