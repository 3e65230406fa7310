/*
 * Shows a device's remotely taken photos in a pull-to-refresh list, grouped by day, and lets the
 * user take, share and delete them. When MediaCenterActivity.flag is "1" the list is paged from
 * the server through getFileList; when it is "2" it is rebuilt from local download records and
 * server replies are ignored. Replies to getFileList, sendCommand, getResult and deleteFiles all
 * arrive in onEventMainThread, which dispatches on the event flag and caller. Taking a photo sends
 * sendCommand; a successful reply stores a result id and starts a Handler loop that polls
 * getResult every 5 seconds until a final status or 60 seconds pass, and a finished photo reloads
 * the list from page 1. Choose mode, the selected beans and the URL-to-bean map live in static
 * fields, and the delete button's label records which step of the share/delete flow is active.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.DownloadItem;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MediaBean;
import com.fennovel.app.entitys.MsgInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.ResultBean;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.misc.download.DownLoadFTPImpl;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.WaitProgressDialog;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.map.AppUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 远程拍照
 */
public class RemotePhotographFragment extends BaseFragment implements View.OnClickListener, PageHelper.onPageHelperListener, LoadingView.onNetworkRetryListener {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    public static final int REQUESTCODE_PHOTO = 0x0B;    // 设置给宿主 Activity 的结果码
    private String mMcType;
    public static final int REQUESTCODE_2 = 0x02;        // 删除文件dialog 使用
    /**
     * The text of this button also acts as the flow state: onClick and onActivityResult compare it
     * to the "share_text", "common_text_OK" and "remote_video_delete_all" strings to decide what a
     * press or a dialog result means.
     */
    @ViewInject(R.id.delet_btn)
    public static Button mDeletBtn;
    /**
     * Beans chosen for sharing or deleting. Cleared by initDeletData and by a first-page reload,
     * and filled with every shown bean when the delete-all label is pressed.
     */
    public static List<MediaBean> mDeletMediaBeans = new ArrayList<>();
    /**
     * Replaced only when page 1 arrives with items; later pages and local mode do not update it.
     */
    public List<MediaBean> mMediaBeans = new ArrayList<>();  //全局保存当前第一页
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mListView;
    @ViewInject(R.id.choose_btn)
    Button mChooseBtn;
    public static boolean isChooseModel;    // 是否处于选择模式
    RemotePhotographListAdapter2 mAdapter;
    /**
     * Maps an image URL to its bean so mFileNameGenerator can rebuild the cache file name. sort
     * and getLastMediaBeens keep the first bean seen for a URL, and this class only adds entries;
     * being static, it outlives any one fragment.
     */
    public static Map<String, MediaBean> mMediasMap = new HashMap<>();
    OnPhotoClickListener mPhotoListener;
    /**
     * Passed to the PageHelper and sent as the page size of each getFileList request.
     */
    private final int PAGE_SIZE = 30;
    private PageHelper mPageHelper;
    private String mHasFJc400sFlag;
    protected ImageHelper mImageHelper;
    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;
    //照片 菜单
    private String[] mPhotoMenuItems;
    private String[] mDelMenuItems;
    private String hasCamera;
    //远程拍照 代码  *******************************

    private String mResultId;    //如果resultID不为空,表示还未获取到拍照图片
    private boolean isTranscribe = false;        //拍照转码中...
    /**
     * Set when sendCommand succeeds; the Handler measures TIMEOUT (60,000 ms) from this moment.
     */
    private long mStartTime = 0;
    private final long TIMEOUT = 60 * 1000;
    private final int RIGHT_VIEW_ID = 1001;
    /**
     * Chosen in sendCommand (key 1 gives 2, key 2 gives 1) and sent with every getResult poll. Any
     * other key leaves the previous value.
     */
    private int currentCamera;        // 当前摄像头

    /**
     * URL of the last finished photo. When page 1 reloads and its newest item has this URL, any
     * leftover mResultId is cleared.
     */
    private String mCurrentUrl;


    /**
     * Poll loop for a pending capture, driven by what == 0 messages. Each tick first checks the 60
     * s timeout; if time is left and mResultId is still set, it polls getResult and schedules the
     * next tick in 5 s while the activity lives. Example: sendCommand succeeds at t=0, ticks run
     * at 1 s, 6 s, 11 s and so on, and the first tick after 60 s shows the timeout toast and stops
     * rescheduling.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Timing out only clears isTranscribe, so a new capture may be started; no further
                // tick is posted.
                if ((System.currentTimeMillis() - mStartTime) > TIMEOUT) {
                    isTranscribe = false;
                    ToastUtil.showToast(getContext(), mLanguageUtil.getString("remote_picture_time_out"));
                    return;
                }
                // mResultId becomes null when getResult reports status 0 or 2, or when a new
                // sendCommand starts, which ends the chain because no further message is posted.
                if (mResultId != null) {
                    getResult();
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        sendEmptyMessageDelayed(0, 5000);
                    }
                }
            }
        }
    };
    /**
     * Square size for one thumbnail, computed in init.
     */
    public RelativeLayout.LayoutParams mImgLayoutParams;
    public static final int REQUESTCODE_1 = 0x01;        // 照片dialog 使用
    private DownloadManager mDownloadManager;
    /**
     * Copied from MediaCenterActivity in onCreate and sent with every server request.
     */
    private String mImei = "";

    private String mParam1;
    private String mParam2;
    private String mParam3;

    private OnFragmentInteractionListener mListener;

    @Override
    public void initNavigationBar() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RemotePhotographFragment.
     */
    public static RemotePhotographFragment newInstance(String param1, String param2, String param3) {
        RemotePhotographFragment fragment = new RemotePhotographFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        // Arguments are read back into mParam1..mParam3 in onCreate, and the arguments bundle is
        // kept when the system recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    public RemotePhotographFragment() {
        // Required empty public constructor
    }

    /**
     * Reads shared state from MediaCenterActivity's static fields, so the activity must fill them
     * before this fragment is created. It also makes the activity's take-photo views report to
     * this fragment, which handles them in onClick.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mParam3 = getArguments().getString(ARG_PARAM3);
        }
        // Paired with unregister in onDestroy; without it, none of the server replies reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        mImei = MediaCenterActivity.mImei;
        hasCamera = MediaCenterActivity.hasCamera;
        mMcType = MediaCenterActivity.mMcType;
        mHasFJc400sFlag = MediaCenterActivity.mHasFJc400sFlag;
        if (MediaCenterActivity.remote_photo_layout != null)
            MediaCenterActivity.remote_photo_layout.setOnClickListener(this);
        if (MediaCenterActivity.remote_photo_tv != null)
            MediaCenterActivity.remote_photo_tv.setOnClickListener(this);
        mImageHelper = new ImageHelper(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs the injected views, so it runs here rather than in onCreate.
        init();
        // Whoever calls this static listener switches modes: "1" reloads page 1 from the server
        // with paging in both directions; any other flag switches to local mode, which only allows
        // pulling from the start, leaves choose mode and rebuilds from download records.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(String vFlag) {
                if (vFlag.equals("1")) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showLoadingView();
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    mPageHelper.reset();
                    mPageHelper.nextPage();
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    isChooseModel = false;
                    initDeletData();
                    // Each sort call rebuilds the groups from download records; the first only
                    // tests whether any local photo exists, and the second builds the data given
                    // to the adapter.
                    if (sort(new ArrayList<MediaBean>()).size() > 0) {
                        mAdapter.setData(sort(new ArrayList<MediaBean>()));
                        mLoadingView.setVisibility(View.GONE);
                        mChooseBtn.setEnabled(true);
                        mDeletBtn.setEnabled(true);
                    } else {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData(mLanguageUtil.getString("remote_picture_no_picture"));
                        mChooseBtn.setEnabled(false);
                        mDeletBtn.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_remote_photograph, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDestroy() {
        // Drops any pending poll tick so getResult is not sent after the fragment is gone.
        mHandler.removeMessages(0);
        mImageHelper.initImageLoader();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Sets up the download manager before sort can use it in local mode, labels the buttons in
     * their default Delete/Share state, builds the list, then asks for page 1.
     */
    private void init() {
        mDownloadManager = DownloadManager.getIntance();
        mDownloadManager.setDownloader(DownLoadFTPImpl.class);
        mChooseBtn.setText(mLanguageUtil.getString("common_delete"));
        mDeletBtn.setText(mLanguageUtil.getString("share_text"));
        mChooseBtn.setOnClickListener(this);
        mDeletBtn.setOnClickListener(this);
        mDelMenuItems = new String[1];
        mPhotoMenuItems = new String[]{mLanguageUtil.getString("remote_video_internal_camera"), mLanguageUtil.getString("remote_video_external_camera")};
        initView();
        // Tells the host activity which screen it returns from, using REQUESTCODE_PHOTO as its
        // result code.
        getActivity().setResult(REQUESTCODE_PHOTO);
        // 每行 4 张图片的边长
        int imgSize = (Functions.getScreenWidth(getContext()) - AppUtil.dip2px(getContext(), 2.0F) * 5) / 4;
        mImgLayoutParams = new RelativeLayout.LayoutParams(imgSize, imgSize);
        // nextPage asks for the first page through the listener set on the next line, which calls
        // onNextPage.
        mPageHelper = new PageHelper(1, PAGE_SIZE);
        mPageHelper.setOnPageHelperListener(this);
        mPageHelper.nextPage();
    }

    /**
     * Creates the adapter and handles both pull directions. In server mode a pull from the top
     * reloads page 1 and a pull from the bottom fetches the next page; completion comes later in
     * onEventMainThread. In local mode the pull from the top rebuilds synchronously.
     */
    private void initView() {
        mAdapter = new RemotePhotographListAdapter2(getContext(), mImageHelper);
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mLoadingView.setNetworkRetryListener(this);
        setBaseLoadingView(mLoadingView);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> vRefreshView) {
                if (vRefreshView.isHeaderShown()) {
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
                            mLoadingView.showNoResultData(mLanguageUtil.getString("remote_picture_no_picture"));
                            mChooseBtn.setEnabled(false);
                            mDeletBtn.setEnabled(false);
                        }
                        // No network reply follows a local rebuild, so the refresh indicator must
                        // be closed here.
                        mListView.onRefreshComplete();
                    }
                } else {
                    // Without this check the footer would stay spinning, because no request is
                    // sent and no event would call onRefreshComplete.
                    if (!mPageHelper.hasNextPage()) {
                        ToastUtil.showToast(getContext(), mLanguageUtil.getString("data_nomore"));
                        mListView.onRefreshComplete();
                        return;
                    }
                    mPageHelper.nextPage();
                }
            }
        });
    }

    /**
     * The photo views start a capture, the choose button toggles delete mode, and the delete
     * button acts according to its current label: Share enters choose mode with OK/Cancel labels,
     * OK shares the selection, and any other label opens the delete confirmation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_btn:    // 删除功能
                switchChooseModel();
                break;
            case R.id.delet_btn : // 分享功能
                if (mDeletBtn.getText().toString().equals("" + mLanguageUtil.getString("share_text"))) {
                    isChooseModel = true;
                    mDeletBtn.setCompoundDrawables(null, null, null, null);
                    mChooseBtn.setCompoundDrawables(null, null, null, null);
                    mDeletBtn.setText(mLanguageUtil.getString("common_text_OK"));
                    mChooseBtn.setText(mLanguageUtil.getString("common_cancel_text"));
                    mAdapter.notifyDataSetChanged();
                } else if (mDeletBtn.getText().toString().equals("" + mLanguageUtil.getString("common_text_OK"))) {
                    // One chosen file uses ACTION_SEND with a single stream Uri; two or more use
                    // ACTION_SEND_MULTIPLE with a Uri list. Example: three selected beans give a
                    // multiple send with three Uris.
                    boolean isMore = mDeletMediaBeans.size() > 1;
                    if (mDeletMediaBeans.size() == 0) {
                        ToastUtil.showToast(getContext(), mLanguageUtil.getString("remote_video_share_tip"));
                        return;
                    }
                    Intent intent = new Intent(isMore ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
                    intent.setType("image/*");
                    ArrayList<Uri> imageUris = new ArrayList<>();
                    for (MediaBean bean : mDeletMediaBeans) {    // 添加图片Uri
                        File imageFile = new File(bean.path);
                        // In local mode sort stores the saved file path in url, so that is the
                        // file to share; in server mode path holds the computed cache file.
                        if (MediaCenterActivity.flag.equals("2"))
                            imageFile = new File(bean.url);
                        Uri image = FileUtil.getUriForPhotoFile(imageFile);
                        Log.e("print", "image: " + image.toString());
                        imageUris.add(image);
                    }
                    if (isMore) {
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    } else {
                        intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
                    }
                    // Request code 100 is matched in onActivityResult, which leaves choose mode
                    // whatever the share result was.
                    startActivityForResult(Intent.createChooser(intent, mLanguageUtil.getString("share_text")), 100);
                } else {
                    // Delete-all replaces the selection with every bean currently shown, across
                    // all day groups.
                    if (mDeletBtn.getText().toString().equals("" + mLanguageUtil.getString("remote_video_delete_all"))) {
                        mDeletMediaBeans.clear();
                        for (int j = 0; j < mAdapter.getList().size(); j++) {
                            MsgInfo msgInfo = mAdapter.getList().get(j);
                            List<MediaBean> mediaBeanList = msgInfo.result;
                            mDeletMediaBeans.addAll(mediaBeanList);
                        }
                    }
                    int count = mDeletMediaBeans.size();
                    // Shows the count in the menu item, for example three selected beans give the
                    // delete label followed by "(3)".
                    mDelMenuItems[0] = mLanguageUtil.getString("common_delete") + "(" + count + ")";

                    Bundle vBundle = new Bundle();
                    vBundle.putStringArray("menulist", mDelMenuItems);
                    // The dialog answers in onActivityResult under REQUESTCODE_2, where position 0
                    // calls deleteFiles.
                    startActivity(ActivityDialogInBottom2.class, vBundle, REQUESTCODE_2);
                }
                break;
            case R.id.remote_photo_layout:    // 拍照功能
            case R.id.remote_photo_tv: {
                // Only one capture runs at a time; isTranscribe turns on when sendCommand succeeds
                // and off on a final result or a timeout.
                if (isTranscribe) {
                    ToastUtil.showToast(getContext(), mLanguageUtil.getString("remote_picture_recording_a_picture"));
                    return;
                }
                // For this device type the camera picker is skipped and key 2 is sent, which
                // selects camera 1 for polling.
                if (mMcType.equals("JM11")) {
                    sendCommand(2);
                    return;
                }
                if (mPhotoListener != null)
                    mPhotoListener.onClick(true);
                Bundle bundle = new Bundle();
                bundle.putString("hasFJc400sFlag", mHasFJc400sFlag);
                // The picker's chosen position comes back in onActivityResult under REQUESTCODE_1
                // and is passed directly to sendCommand as the key.
                startActivity(RemotePhotoDialogActivity.class, bundle, REQUESTCODE_1);
            }
            break;
        }
    }

    /**
     * 导航栏的删除、取消 点击事件 及状态切换
     */
    protected void switchChooseModel() {
        // Entering choose mode unmarks every shown bean and relabels the buttons Cancel / Delete
        // all; leaving restores the default labels and selection through initDeletData.
        isChooseModel = !isChooseModel;
        Log.d("Test", "this" + " is test " + "choose_btn" + " isChooseModel = " + isChooseModel);
        if (isChooseModel) {
            mDeletBtn.setCompoundDrawables(null, null, null, null);
            mChooseBtn.setCompoundDrawables(null, null, null, null);
            mChooseBtn.setText(mLanguageUtil.getString("common_cancel_text"));
            mDeletBtn.setText(mLanguageUtil.getString("remote_video_delete_all"));

            for (int i = 0; i < mAdapter.getList().size(); i++) {
                for (MediaBean mediaBean : mAdapter.getList().get(i).result) {
                    mediaBean.isChoose = false;
                }
            }

        } else {
            initDeletData();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void startActivity(Class<?> vClz, Bundle vBundle, int vRequest) {
        Intent intent = new Intent(getContext(), vClz);
        if (vBundle != null) {
            intent.putExtras(vBundle);
        }
        if (vRequest >= 0) {
            startActivityForResult(intent, vRequest);
        } else {
            startActivity(intent);
        }
    }

    /**
     * 重置删除/分享状态
     */
    private void initDeletData() {
        mDeletMediaBeans.clear();
        mChooseBtn.setText(mLanguageUtil.getString("common_delete"));
        mDeletBtn.setText(mLanguageUtil.getString("share_text"));
        Drawable shareIcon = getResources().getDrawable(R.drawable.share);
        // setCompoundDrawablesRelative draws using the drawable's bounds, so they are set to the
        // intrinsic size first.
        shareIcon.setBounds(0, 0, shareIcon.getIntrinsicWidth(), shareIcon.getIntrinsicHeight());
        mDeletBtn.setCompoundDrawablesRelative(shareIcon, null, null, null);
        Drawable deleteIcon = getResources().getDrawable(R.drawable.delete);
        deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
        mChooseBtn.setCompoundDrawablesRelative(deleteIcon, null, null, null);
    }

    @Override
    public void onNextPage(int pageIndex, int pageSize) {
        mSProxy.Method("getFileList", GlobalData.getUser().id, mImei, "1", "" + pageIndex, "" + pageSize,
                MediaCenterActivity.createTime);
    }

    /**
     * Each block checks the event flag and that the caller contains this class name, so replies
     * meant for other screens are ignored. The four request types are tested separately, and at
     * most one of the success or failure branches applies per request type.
     */
    public void onEventMainThread(EventBusModel event) {
        PackageModel dataM;
        if (event.flag.equals(C.message.getSuccessFlag("getFileList")) && (event.caller.contains("RemotePhotographFragment"))) {
            Log.e("test", "1111111111111");
            if (MediaCenterActivity.flag.equals("2"))    // 从本地加载 即不再加载服务器上的数据
                return;
            dataM = event.getData();
            List<MediaBean> list = ((MsgInfo<MediaBean>) dataM.data).result;
            if (list != null) {
                // A first page resets choose mode and the button labels, and replaces all adapter
                // data rather than appending.
                if (mPageHelper.getCurPageIdx() == 1) {
                    mChooseBtn.setEnabled(false);
                    mDeletBtn.setEnabled(false);
                    mDeletMediaBeans.clear();
                    mChooseBtn.setText(mLanguageUtil.getString("common_delete"));
                    mDeletBtn.setText(mLanguageUtil.getString("share_text"));
                    isChooseModel = false;
                    Drawable shareIcon = getResources().getDrawable(R.drawable.share);
                    shareIcon.setBounds(0, 0, shareIcon.getIntrinsicWidth(), shareIcon.getIntrinsicHeight());
                    mDeletBtn.setCompoundDrawablesRelative(shareIcon, null, null, null);
                    Drawable deleteIcon = getResources().getDrawable(R.drawable.delete);
                    deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
                    mChooseBtn.setCompoundDrawablesRelative(deleteIcon, null, null, null);
                    // An empty first page shows the no-photo view and leaves both buttons
                    // disabled.
                    if (list.size() == 0) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData(mLanguageUtil.getString("remote_picture_no_picture"));
                    } else {
                        mChooseBtn.setEnabled(true);
                        mDeletBtn.setEnabled(true);
                        mMediaBeans = list;
                        mAdapter.setData(sort(list));
                        mLoadingView.setVisibility(View.GONE);
                        MsgInfo<MediaBean> iMsgInfo = mAdapter.getList().get(0);
                        List<MediaBean> iMediaBeans = iMsgInfo.result;
                        // If the newest photo on the reloaded page is the one just captured, there
                        // is nothing left to wait for, so the pending id is dropped.
                        if (mResultId != null && mCurrentUrl != null && mCurrentUrl.equals(iMediaBeans.get(0).url)) {
                            mResultId = null;
                        }
                    }
                } else {

                    // Later pages may continue the last day group. If the new page's first item
                    // has the same day as the last group's first item, the leading same-day items
                    // are appended to that group and the rest are grouped by sort. Example: the
                    // last group is day D and the page holds 5 items of D, then 25 of an earlier
                    // day, so 5 join the group and 25 form new groups.
                    if (list.size() > 0) {
                        List<MsgInfo<MediaBean>> mMsgInfo = new ArrayList<>();
                        mMsgInfo.addAll(mAdapter.getList());
                        MsgInfo<MediaBean> curMsgInfo = mMsgInfo.get(mMsgInfo.size() - 1);
                        List<MediaBean> mediaBeans = new ArrayList<>();
                        mediaBeans.addAll(list);
                        String firstTime = DateToStringUtils.dateStr2StrYMD(mediaBeans.get(0).createAt);
                        String secondTime = DateToStringUtils.dateStr2StrYMD(curMsgInfo.result.get(0).createAt);
                        if (secondTime.equals(firstTime)) {    // 判断是否拥有相同日期
                            // Takes only the run of items at the start of the page that share the
                            // day, stopping at the first other day.
                            List<MediaBean> currentBeans = getLastMediaBeens(mediaBeans, firstTime);
                            curMsgInfo.result.addAll(currentBeans);
                            mediaBeans.removeAll(currentBeans);
                            List<MsgInfo<MediaBean>> mNewMsgInfo = sort(mediaBeans);
                            mMsgInfo.addAll(mNewMsgInfo);
                            mAdapter.setData(mMsgInfo);
                        } else {
                            // No shared day, so the whole page is grouped and appended after the
                            // existing groups.
                            List<MsgInfo<MediaBean>> mNewMsgInfo = sort(((MsgInfo<MediaBean>) dataM.data).result);
                            mAdapter.addData(mNewMsgInfo);
                        }
                    }
                }
                // Passes the number of items received to the PageHelper for its paging state.
                mPageHelper.pageDone(list.size());
                mAdapter.notifyDataSetChanged();
            } else {
                // A null list means the reply carried no data, so the server message is shown
                // instead.
                ToastUtil.showToast(getContext(), dataM.msg);
            }
            mListView.onRefreshComplete();
        } else if (event.flag.equals(C.message.getFailureFlag("getFileList"))
                && (event.caller.contains("RemotePhotographFragment"))
                ) {
            // Paging failure: the network error view covers the list only when the first page
            // failed; later failures keep the loaded items.
            mPageHelper.pageFail();
            mListView.onRefreshComplete();
            updateNetworkErrorText(event);
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.showNetworkError();
            }
        }
        if (event.flag.equals(C.message.getSuccessFlag("sendCommand")) && (event.caller.contains("RemotePhotographFragment"))) {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            dataM = event.getData();
            // On success, data is the result id. Polling starts after 1 s, the capture is marked
            // as running, the stale URL is forgotten and the 60 s timeout starts now. On failure,
            // data holds a numeric code that RetCode turns into a message.
            if (dataM.code == 0) {
                mResultId = (String) dataM.data;
                mHandler.sendEmptyMessageDelayed(0, 1 * 1000);
                isTranscribe = true;
                mCurrentUrl = null;
                mStartTime = System.currentTimeMillis();
            } else {
                dataM.msg = RetCode.getCodeMsg(getContext(), Integer.parseInt(String.valueOf(dataM.data)));
                ToastUtil.showToast(getContext(), dataM.msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("sendCommand")) && (event.caller.contains("RemotePhotographFragment"))) {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            handlerFailureFlag(event);
        }
        // Status 0 with a URL means the photo is ready: the list reloads from page 1 with the
        // refresh indicator shown. Status 0 without a URL and status 2 report an upload failure.
        // Status 1 and any other status change nothing, so polling continues. A getResult failure
        // event is also ignored, and the next tick retries while mResultId is set.
        if (event.flag.equals(C.message.getSuccessFlag("getResult")) && (event.caller.contains("RemotePhotographFragment"))) {
            dataM = event.getData();
            if (dataM.code == 0) {
                ResultBean resultBean = (ResultBean) dataM.data;
                switch (resultBean.status) {
                    case 0:
                        if (resultBean.url != null && resultBean.url.length() > 0) {
                            ToastUtil.showToast(getContext(), mLanguageUtil.getString("remote_picture_refresh_hint_pictrue"));
                            isTranscribe = false;
                            mCurrentUrl = resultBean.url;
                            mListView.setRefreshing();
                            mPageHelper.reset();
                            mPageHelper.nextPage();
                        } else {
                            ToastUtil.showToast(getContext(), mLanguageUtil.getString("remote_picture_upload_fail"));
                        }
                        mResultId = null;
                        break;
                    case 1:
                        break;
                    case 2:
                        mResultId = null;
                        isTranscribe = false;
                        ToastUtil.showToast(getContext(), mLanguageUtil.getString("remote_picture_upload_fail"));
                        break;
                }
            } else {
                ToastUtil.showToast(getContext(), dataM.msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("getResult")) && (event.caller.contains("RemotePhotographFragment"))) {

        }
        // A successful delete reloads page 1 and leaves choose mode. A failure keeps the selection
        // so the user can retry.
        if (event.flag.equals(C.message.getSuccessFlag("deleteFiles")) && (event.caller.contains("RemotePhotographFragment"))) {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            dataM = event.getData();
            if (dataM.code == 0) {
                ToastUtil.showToast(getContext(), mLanguageUtil.getString("common_delete"));
                mListView.setRefreshing();
                mPageHelper.reset();
                mPageHelper.nextPage();
                isChooseModel = false;
                initDeletData();
            } else {
                ToastUtil.showToast(getContext(), dataM.msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("deleteFiles")) && (event.caller.contains("RemotePhotographFragment"))) {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            handlerFailureFlag(event);
        }
    }

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    /**
     * Returns the leading beans of vMediaBeans whose day equals vFirstTime and stops at the first
     * other day. Each returned bean is registered and given a cache path the same way sort does.
     * Example: days D, D, E, D with vFirstTime D return the first two.
     */
    private List<MediaBean> getLastMediaBeens(List<MediaBean> vMediaBeans, String vFirstTime) {
        List<MediaBean> result = new ArrayList<>();
        for (MediaBean bean : vMediaBeans) {
            if (!DateToStringUtils.dateStr2StrYMD(bean.createAt).equals(vFirstTime))
                break;
            if (!mMediasMap.containsKey(bean.url))
                mMediasMap.put(bean.url, bean);
            if (bean.url != null && bean.url.length() > 0) {
                bean.path = FileUtil.getExternalAppFilesPath() + C.CACHE_PATH + FileUtil.getCacheFileName(bean.createAt, bean.url, ".jpg");
            }
            result.add(bean);
        }
        return result;
    }

    /**
     * 按照日期分组
     *
     * @param vMediaBeans 图片信息
     * @return
     */
    private ArrayList<MsgInfo<MediaBean>> sort(List<MediaBean> vMediaBeans) {
        if (MediaCenterActivity.flag.equals("2")) {
            mDownloadManager.getDownloadData2();
            List<DownloadManager.DownloadListenerImpl> mDownloadBeanList = mDownloadManager.getDownloadInfoList2();
            List<DownloadItem> mDownloadItemList = new ArrayList<>();
            for (DownloadManager.DownloadListenerImpl mDownloadListenerImpl : mDownloadBeanList) {
                if ((!mDownloadListenerImpl.mUserId.equals(GlobalData.getUser().id))) {
                    continue;
                }
                if ((mDownloadListenerImpl.mDownloadType == 1) && (!mDownloadListenerImpl.mUrl.startsWith("http://")) && (mDownloadListenerImpl.mFileName.endsWith(".png") || mDownloadListenerImpl.mFileName.endsWith(".jpg"))) {
                    DownloadItem item = new DownloadItem();
                    item.mDownloadListenerImpl = mDownloadListenerImpl;
                    mDownloadItemList.add(item);
                    continue;
                }
            }
            Log.e("test", vMediaBeans.size() + "***********");
            // Reverses the filtered records so their order in the list is the reverse of the
            // download manager's order.
            Collections.reverse(mDownloadItemList);
            for (int i = 0; i < mDownloadItemList.size(); i++) {
                MediaBean mTempBean = new MediaBean();
                try {
                    String time = mDownloadItemList.get(i).mDownloadListenerImpl.mFileName;
                    time = time.replace(".png", "");
                    // The time is taken from the file name in yyyy_MM_dd_HH_mm_ss form and
                    // rewritten as yyyy-MM-dd HH:mm:ss for createAt. A name that cannot be parsed
                    // throws ParseException and that record is skipped.
                    SimpleDateFormat sdf_parse = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    mTempBean.createAt = sdf.format(sdf_parse.parse(time));
                    // The saved file path is stored in url, which sharing, deleting and photo
                    // browsing read in local mode.
                    mTempBean.url = mDownloadItemList.get(i).mDownloadListenerImpl.mFileSavePath;
                    mTempBean.downloadInfo = mDownloadItemList.get(i).mDownloadListenerImpl;
                    vMediaBeans.add(mTempBean);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            Log.e("test", vMediaBeans.size() + "#########");
        }
        String fistTime = "";
        ArrayList<MsgInfo<MediaBean>> result = new ArrayList<>();
        MsgInfo<MediaBean> msgInfo = null;
        List<MediaBean> mResult = null;
        for (int i = 0; i < vMediaBeans.size(); i++) {
            MediaBean mediaBean = vMediaBeans.get(i);
            String time = DateToStringUtils.dateStr2StrYMD(mediaBean.createAt);
            // fistTime starts empty, so the first bean must open a group on its own; afterwards a
            // change of day starts a new group.
            if ((i == 0) || !fistTime.equals(time)) {
                fistTime = time;
                msgInfo = new MsgInfo<MediaBean>();
                mResult = new ArrayList<>();
                msgInfo.result = mResult;
                result.add(msgInfo);
            }
            // Beans with a URL get the cache file path that the image loader's file name generator
            // also produces for that URL.
            if (mediaBean.url != null && mediaBean.url.length() > 0) {
                String name = FileUtil.getCacheFileName(mediaBean.createAt, mediaBean.url, ".jpg");
                mediaBean.path = FileUtil.getExternalAppFilesPath() + C.CACHE_PATH + name;
            }
            if (!mMediasMap.containsKey(mediaBean.url))
                mMediasMap.put(mediaBean.url, mediaBean);
            mResult.add(mediaBean);
        }
        return result;
    }

    /**
     * Cache file naming for the image loader: it finds the bean registered for the image URI in
     * mMediasMap and builds the same name sort uses for path, so loaded images and shared files
     * point to the same cache file.
     */
    public static Md5FileNameGenerator mFileNameGenerator = new Md5FileNameGenerator() {
        @Override
        public String generate(String imageUri) {
            MediaBean mediaBean = mMediasMap.get(imageUri);
            if (mediaBean == null)
                return "";
            return FileUtil.getCacheFileName(mediaBean.createAt, mediaBean.url,
                    ".jpg");
        }
    };

    /**
     * 发送命令
     *
     * @param key 拍照命令参数
     */
    private void sendCommand(int key) {
        if (key == 1) {
            currentCamera = 2;
        } else if (key == 2) {
            currentCamera = 1;
        }
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(getActivity(), mLanguageUtil.getString("common_sending_request"), true);
        // Clearing the id here makes any poll loop still running stop at its next tick.
        mResultId = null;
        mSProxy.Method("sendCommand", GlobalData.getUser().id, mImei, "" + key, "1", "", mMcType);
    }

    /**
     * 获取拍照结果
     */
    private void getResult() {
        // Stops polling once the host activity is gone, because there is no screen left to show
        // the result on.
        if (getActivity() == null || getActivity().isDestroyed()) {
            mHandler.removeMessages(0);
            return;
        }
        mSProxy.Method("getResult", mResultId, mImei, "" + currentCamera);
    }

    /**
     * Code 100 is the share chooser and always ends choose mode. Other codes act only on RESULT_OK
     * and read dialogPosition, which is -1 if the dialog did not set it. A cancelled dialog while
     * the label is Delete all drops the full selection built when that button was pressed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) { // 分享获取回执
            isChooseModel = false;
            initDeletData();
            mAdapter.notifyDataSetChanged();
        }

        if (resultCode == Activity.RESULT_OK && requestCode != 100) {
            int dialogPosition = data.getIntExtra("dialogPosition", -1);
            switch (requestCode) {
                case REQUESTCODE_1:    // 摄像头
                    Log.d("Test", "this is Test REQUESTCODE_1 vItem=" + dialogPosition);
                    sendCommand(dialogPosition);
                    break;
                case REQUESTCODE_2:
                    if (dialogPosition == 0)    // 删除
                        deleteFiles();
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED && mDeletBtn.getText().toString().equals("" + mLanguageUtil.getString("remote_video_delete_all"))){
            mDeletMediaBeans.clear();
        }

    }


    /**
     * 删除
     */
    private void deleteFiles() {
        String temp = "";
        if (mDeletMediaBeans.size() > 0) {
            for (int i = 0; i < mDeletMediaBeans.size(); i++) {
                if (MediaCenterActivity.flag.equals("1")) {
                    temp += mDeletMediaBeans.get(i).id + ",";
                    continue;
                }

                try {
                    MediaBean mediaBean = mDeletMediaBeans.get(i);
                    if (mDownloadManager.delTask2(mediaBean.downloadInfo)) {
                        if (FileUtil.isExist(mediaBean.url)) {
                            File f = new File(mediaBean.url);
                            FileUtil.deleteFile(f);
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            log(temp);
            if (MediaCenterActivity.flag.equals("2")) {
                if (sort(new ArrayList<MediaBean>()).size() > 0) {
                    mAdapter.setData(sort(new ArrayList<MediaBean>()));
                    mLoadingView.setVisibility(View.GONE);
                    mChooseBtn.setEnabled(true);
                    mDeletBtn.setEnabled(true);
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData(mLanguageUtil.getString("remote_picture_no_picture"));
                    mChooseBtn.setEnabled(false);
                    mDeletBtn.setEnabled(false);
                }
                isChooseModel = false;
                initDeletData();
                // temp is only filled when flag is "1", so in local mode this always returns
                // before any server request.
                if (temp.equals(""))
                    return;
            }
        }
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(getActivity(), mLanguageUtil.getString("common_sending_request"), true);
        mSProxy.Method("deleteFiles", GlobalData.getUser().id, mImei, temp, "1", "");
    }


    /**
     * Passes every URL of the tapped day group plus the tapped index to the photo browser; in
     * local mode these URLs are saved file paths. The ArrayList built here is Serializable, which
     * the cast relies on.
     */
    public void toPhotoBrowse(int position, List<MediaBean> vBeans) {
        List<String> mList = new ArrayList<>();
        for (MediaBean bean : vBeans) {
            mList.add(bean.url);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("list", (Serializable) mList);    // 图片路径列表
        startActivity(PhotoBrowse2.class, bundle);
    }


    /**
     * The listener is static, so the one set by the most recently created fragment replaces any
     * earlier one.
     */
    public static void setOnClickListener(OnClickListener listener) {
        mMListener = listener;
    }

    static OnClickListener mMListener;

    /**
     * The implementation in onActivityCreated treats "1" as server mode and any other value as
     * local mode.
     */
    interface OnClickListener {
        public void onClick(String flag);
    }

    /**
     * The listener is told onClick(true) just before the camera picker opens.
     */
    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        mPhotoListener = listener;
    }
    interface OnPhotoClickListener {
        public void onClick(boolean ok);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
