/*
 * Edits and saves a device's installation record (date, address, company, position, person and up
 * to nine photos) for the IMEI passed in the intent. onCreate reads the intent extras, fills the
 * fields, seeds the photo grid from the stored comma-separated image names, builds the upload
 * manager and asks the server for an upload token. Save shows the progress dialog, then either
 * fetches the token and continues from the EventBus reply, or runs uploadimgs on a background
 * thread. uploadimgs keeps already-hosted photos by name, compresses and uploads new ones, and
 * sends UpdateDeviceInfo once the shared counter n has counted every photo. Server replies arrive
 * in onEventMainThread, which closes the dialog and either finishes with a result or shows a
 * message.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.GlideImageLoader;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EditBean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.ImagePickerAdapter;
import com.fennovel.app.views.DateSelectDialog2;
import com.fennovel.app.views.SelectDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.UrlSafeBase64;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类文件描述： 编辑设备安装信息
 */

@ContentView(R.layout.activity_device_edit_installation)
public class DeviceEditInstallationActivity extends BaseActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    /**
     * onItemClick compares the clicked grid position with this value to choose between opening the
     * pick dialog and previewing an existing photo.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * Install date shown as yyyy-MM-dd text; it is set from the date dialog, not typed, and its
     * trimmed text is read back when UpdateDeviceInfo is sent.
     */
    @ViewInject(R.id.device_detail_id_tv)
    TextView device_detail_id_tv;
    @ViewInject(R.id.device_detail_ia_tv)
    EditText device_detail_ia_tv;
    @ViewInject(R.id.device_detail_ic_tv)
    EditText device_detail_ic_tv;
    @ViewInject(R.id.device_detail_ip_tv)
    EditText device_detail_ip_tv;
    @ViewInject(R.id.device_detail_iperson_tv)
    EditText device_detail_iperson_tv;
    @ViewInject(R.id.pb)
    private ProgressBar progressbar;
    /**
     * Request codes for the picker and preview screens; onActivityResult accepts each one only
     * when paired with its matching ImagePicker result code.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;


    @ViewInject(R.id.device_edit_layout_save)
    Button mButtonSave;
    @ViewInject(R.id.tv_id)
    TextView tv_id;
    @ViewInject(R.id.tv_car_ia)
    TextView tv_car_ia;
    @ViewInject(R.id.tv_ic_name)
    TextView tv_ic_name;
    @ViewInject(R.id.tv_ip_name)
    TextView tv_ip_name;
    @ViewInject(R.id.tv_iperson_name)
    TextView tv_iperson_name;
    @ViewInject(R.id.tv_img_name)
    TextView tv_img_name;
    /**
     * Last date chosen in the dialog, already zero-padded by addZero.
     */
    private String mSelectDate;
    /**
     * 最大支持的图片数量
     */
    private int maxImgCount = 9;               //允许选择图片最大数

    /**
     * Device key from the "imei" extra; it selects this device's token in the token reply,
     * prefixes new photo names and is the first UpdateDeviceInfo argument.
     */
    private String mImei = "";
    /**
     * Stays "bus" unless the EditBean carries a non-empty icon.
     */
    private String mIcon = "bus";

    /**
     * Comes from the "editbean" extra; initViews reads its fields without a null check, so the
     * intent must carry it.
     */
    public EditBean mEditBean;


    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    private ImagePickerAdapter adapter;
    /**
     * Holds both hosted photos (path = image-host prefix + stored name) and newly picked local
     * files; its order fixes the order of names in imgFileName.
     */
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片


    /**
     * Null until a token reply is parsed; the Save button uses null to decide whether a token must
     * be fetched before uploading.
     */
    String token;
    UploadManager uploadManager;
    /**
     * Volatile because the SDK's cancellation callback reads it from an upload thread; uploadimgs
     * resets it to false at the start of each run.
     */
    private volatile boolean isCancelled = false;
    /**
     * Comma-terminated list of stored names built by uploadimgs, e.g. two photos give
     * "a.jpg,8612_2_<millis>,".
     */
    String imgFileName;
    /**
     * Blocks on Glide's download future until the file is in Glide's disk cache, then returns its
     * absolute path; on interruption or a failed load it prints the error and returns null.
     * Because it waits, it is only reached from the upload thread.
     */
    private String getImgPathFromcache(String imgurl){
        // 传一个URL进去
        // 返回一个文件

        FutureTarget<File> future = Glide.with(DeviceEditInstallationActivity.this)
                .load(imgurl)
                .downloadOnly(100, 100);
        try {
            File cacheFile = future.get();

            String path = cacheFile.getAbsolutePath();// 这里就是获取到的图片
            // 此时这里的 path就是 url在本地的位置。
            return path;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;

    }
    /**
     * Runs off the main thread. It builds imgFileName in list order and counts each photo in n,
     * either at once (already hosted) or in its upload callback (new). Whichever increment makes n
     * equal the list size sends UpdateDeviceInfo, and only while the progress dialog is still
     * showing.
     */
    public void uploadimgs() {
        // Reset on every run so a retried save neither appends to the previous name list nor
        // starts the count above zero.
        imgFileName="";
        n.set(0);
        Map<String, String> params = new HashMap<>();

        Log.d("qiniu","click upload");

        isCancelled = false;

        // With no photos the loop never runs and nothing would be counted, so the else branch
        // sends the update directly with an empty name list.
        if (selImageList.size()>0) {
            for (int i = 0; i < selImageList.size(); i++) {
                // The lookup only feeds this log line, but it still waits for Glide to fetch or
                // read each photo before the loop moves on.
                Log.e("test",i+"###"+getImgPathFromcache(selImageList.get(i).path));
                // 已上传过的图片沿用原名，新图片生成新名
                String keyname = "";
                // Hosted photos keep their stored name by stripping the host prefix. New ones get
                // IMEI, 1-based position and current millis, e.g. the second photo of device 8612
                // becomes "8612_2_" followed by the millis.
                if (selImageList.get(i).path.startsWith("http://images.example/")){
                    keyname = selImageList.get(i).path.replace("http://images.example/","");
                }else {
                    keyname = mImei + "_" + (i + 1) + "_" + System.currentTimeMillis();
                }
                // Names are appended here in the loop rather than in the callbacks, so their order
                // always follows selImageList, whatever order the uploads finish in.
                imgFileName = imgFileName+keyname+",";
                if (selImageList.get(i).path.startsWith("http://images.example/")){
                    // A hosted photo needs no upload and counts at once. If every photo is hosted,
                    // e.g. three of three, the third increment here sends the update from this
                    // thread.
                    if (n.incrementAndGet()==selImageList.size()&&mProgressDialog.isShow()){
                        mSProxy.Method("UpdateDeviceInfo",mImei,   mEditBean.getDeviceName(),mEditBean.getVehicleNumber(),mEditBean.getDriverName(),mEditBean.getDriverPhone(),mIcon,mEditBean.getSim(),mEditBean.vin,mEditBean.vehicleBrand,mEditBean.vehicleModel,device_detail_id_tv.getText().toString().trim(),device_detail_ia_tv.getText().toString().trim(),device_detail_ic_tv.getText().toString().trim(),device_detail_ip_tv.getText().toString().trim(),device_detail_iperson_tv.getText().toString().trim()  ,imgFileName);
                    }
                }else {

                    // Uploads a half-size JPEG copy made by compressBitmap under the chosen name;
                    // the handler below runs later, once the SDK finishes.
                    uploadManager.put(compressBitmap(selImageList.get(i).path), keyname, token, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                Log.e("qiniu", key + "***,\r\n " + info + ",###\r\n " + res);
                                // Either a successful ResponseInfo or an HTTP 200 status counts as
                                // a finished upload.
                                if (info.isOK() || info.statusCode == 200) {
                                    // Each photo increments n only after its name was appended in
                                    // the loop. So the increment that reaches the list size means
                                    // imgFileName is complete. Example: [hosted, new, new] counts
                                    // 1 in the loop, then 2 and 3 in the callbacks, and the
                                    // callback that reaches 3 sends the update.
                                    int counted = n.incrementAndGet();
                                    Log.e("test",counted+"****"+info.isOK());
                                    if (counted == selImageList.size()) {
                                        Log.e("test",imgFileName+"www"+n);
                                        if (mProgressDialog.isShow()){
                                            mSProxy.Method("UpdateDeviceInfo",mImei,   mEditBean.getDeviceName(),mEditBean.getVehicleNumber(),mEditBean.getDriverName(),mEditBean.getDriverPhone(),mIcon,mEditBean.getSim(),mEditBean.vin,mEditBean.vehicleBrand,mEditBean.vehicleModel,device_detail_id_tv.getText().toString().trim(),device_detail_ia_tv.getText().toString().trim(),device_detail_ic_tv.getText().toString().trim(),device_detail_ip_tv.getText().toString().trim(),device_detail_iperson_tv.getText().toString().trim()  ,imgFileName);
                                        }
                                    }
                                } else {
                                    // the SDK reports a network failure on its own thread
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A failed upload never increments n, so this run
                                            // cannot reach the list size and sends no update.
                                            // Closing the dialog also makes any later isShow check
                                            // skip the send.
                                            closeProgressDialog();
                                            showToast(mLanguageUtil.getString("device_detail_install_upload_fail"));
                                        }
                                    });
                                }


                            }
                        }, new UploadOptions(params, null, false,
                                new UpProgressHandler() {
                                    // Progress is only logged; nothing on screen tracks it.
                                    @Override
                                    public void progress(String key, double percent) {
                                        Log.e("qiniu", key + ": " + percent);

                                    }
                                }, new UpCancellationSignal() {
                            @Override
                            public boolean isCancelled() {
                                // The SDK polls this to decide whether to abort an upload in
                                // progress.
                                return isCancelled;
                            }
                        }));

                }
            }
        }else {
            // Sends only while the dialog shown by Save is still up. imgFileName is "" here, so
            // the stored photo list is sent empty.
            if (mProgressDialog.isShow()){
                mSProxy.Method("UpdateDeviceInfo",mImei,   mEditBean.getDeviceName(),mEditBean.getVehicleNumber(),mEditBean.getDriverName(),mEditBean.getDriverPhone(),mIcon,mEditBean.getSim(),mEditBean.vin,mEditBean.vehicleBrand,mEditBean.vehicleModel,device_detail_id_tv.getText().toString().trim(),device_detail_ia_tv.getText().toString().trim(),device_detail_ic_tv.getText().toString().trim(),device_detail_ip_tv.getText().toString().trim(),device_detail_iperson_tv.getText().toString().trim()   ,imgFileName);
            }
        }
    }

    // Counted from the loop's thread and the upload callbacks' threads at once.
    final AtomicInteger n = new AtomicInteger();
    /**
     * Order matters. EventBus is registered before the token request so its reply is received, and
     * getIntentDatas runs before initViews and initWidget, which both read mEditBean.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        getIntentDatas();
        initViews();
        initImagePicker();
        initWidget();
        // This early fetch only stores the token. Its reply's caller is not
        // saveGetQiLiuMultipleToken, so no upload starts from it.
        getQiLiuMultipleToken();

        // Directory for the SDK's resumable-upload records. A temp file is created only to learn
        // the temp directory; if that fails the recorder is null and the fallback path is kept for
        // the key generator.
        String dirPath = "/storage/emulated/0/Download";
        FileRecorder recorder;
        try {
            File tmpfile = File.createTempFile("qiniu_xxxx", ".tmp");
            Log.d("qiniu",tmpfile.getAbsolutePath());
            dirPath = tmpfile.getParent();
            recorder = new FileRecorder(dirPath);
        } catch (Exception e) {
            e.printStackTrace();
            recorder = null;
        }
        final String finalDirPath = dirPath;
        // Record key = upload key + "_._" + reversed absolute file path, e.g. key "k" and file
        // "/a/b.png" give "k_._gnp.b/a/". The existing record file under that Base64 name is read
        // only to log its lines, and the key is returned either way.
        KeyGenerator keyGenerator = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                String path = key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                Log.d("qiniu",path);
                File test = new File(finalDirPath,
                        UrlSafeBase64.encodeToString(path));
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(test));
                    int index = 1;
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        Log.d("qiniu","line " + index + ": " + line);
                        index++;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return path;
            }
        };

        // Files above 1 MiB are sent in 512 KiB chunks whose progress is recorded. The
        // two-argument recorder call also gives the SDK the key generator above.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时，秒
                .responseTimeout(60)          // 服务器响应超时，秒
                .recorder(recorder)           // 分片上传时，已上传片记录器
                .recorder(recorder, keyGenerator)   // keyGen 分片上传时，生成标识符，用于片记录器区分是那个文件的上传记录

                .build();

        uploadManager = new UploadManager(config);
        // The date field opens a picker instead of taking typed text.
        device_detail_id_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DateSelectDialog2 vdialog = new DateSelectDialog2(DeviceEditInstallationActivity.this);
                vdialog.setBirthdayListener(new DateSelectDialog2.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day, String hour, String minute) {
                        // Month and day are zero-padded, e.g. month "3" and day "7" become "03"
                        // and "07".
                        mSelectDate = String.format("%s-%s-%s", year, addZero(month),
                                addZero(day), Locale.ENGLISH);
                        device_detail_id_tv.setText(mSelectDate);
                        vdialog.dismiss();
                    }
                });
                vdialog.show();
            }
        });


    }
    /**
     * Pads one-digit numbers that lack a leading zero: "3" gives "03", while "07" and "12" are
     * returned unchanged. Non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    public String addZero(String str) {
        int number = Integer.parseInt(str);
        if (number < 10) {
            if (!str.startsWith("0"))
                return "0" + str;
            else
                return str;
        } else {
            return str;
        }
    }
    /**
     * Requires the intent to carry extras; getExtras is dereferenced directly.
     */
    private void getIntentDatas() {
        Bundle bundle = getIntent().getExtras();
        mImei = bundle.getString("imei");
        mEditBean = (EditBean) bundle.getSerializable("editbean");
        if(mEditBean!=null&&null!=mEditBean.getIcon()&&!mEditBean.getIcon().isEmpty()){
            mIcon = mEditBean.getIcon();
        }
    }

    /**
     * ImagePicker is a shared singleton, so these settings apply to every later picker screen.
     * onItemClick lowers the select limit to the slots left before each pick.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                           //允许裁剪
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度
        imagePicker.setFocusHeight(800);                      //裁剪框的高度
        imagePicker.setOutPutX(1000);                         //保存文件的宽度
        imagePicker.setOutPutY(1000);                         //保存文件的高度
    }

    /**
     * Stored names are split on commas and given the host prefix so uploadimgs treats them as
     * already hosted. String.split drops trailing empty parts, so a saved "a.jpg,b.jpg," yields
     * two items.
     */
    private void initWidget() {
        selImageList = new ArrayList<>();
        if (mEditBean!=null&&mEditBean.installImage!=null&&!mEditBean.installImage.equals("")){
            String[] imageNames = mEditBean.installImage.split(",");
            selImageList = new ArrayList<>();
            for (int i = 0; i <imageNames.length ; i++) {
                ImageItem imageItem = new ImageItem();
                imageItem.path="http://images.example/"+imageNames[i];
                selImageList.add(imageItem);
            }

        }
        // The adapter is given this same list instance and the nine-photo cap.
        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);
        // Photos are shown in a four-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Labels come from mLanguageUtil strings, and the editable fields start from the EditBean's
     * stored install values.
     */
    private void initViews() {
        tv_id.setText(mLanguageUtil.getString("device_detail_install_date"));
        tv_car_ia.setText(mLanguageUtil.getString("device_detail_install_address"));
        tv_ic_name.setText(mLanguageUtil.getString("device_detail_install_company"));
        tv_ip_name.setText(mLanguageUtil.getString("device_detail_install_position"));
        tv_iperson_name.setText(mLanguageUtil.getString("device_detail_install_person"));
        tv_img_name.setText(mLanguageUtil.getString("device_detail_install_upload"));
        mButtonSave.setText(mLanguageUtil.getString("common_save_text"));
        device_detail_id_tv.setText(mEditBean.installTime);
        device_detail_ia_tv.setText(mEditBean.installAddress);
        device_detail_ic_tv.setText(mEditBean.installCompany);
        device_detail_ip_tv.setText(mEditBean.installPosition);
        device_detail_iperson_tv.setText(mEditBean.installPersonnel);
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog must be showing before uploading starts, because uploadimgs sends the
                // update only while it is shown.
                DeviceEditInstallationActivity.this.showProgressDialog(mLanguageUtil.getString("common_sending_request"));
                // Without a token, the save-specific request is made and the upload is started
                // from its reply in onEventMainThread. Otherwise uploading runs on a new thread
                // because uploadimgs blocks while fetching images.
                if (null==token){
                    saveGetQiLiuMultipleToken();
                }else {

                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            uploadimgs();
                        }
                    }.start();
                }


            }
        });

    }

    /**
     * Same request as getQiLiuMultipleToken; onEventMainThread starts an upload only when the
     * reply's caller names this method.
     */
    public void saveGetQiLiuMultipleToken() {

        Map<String, String> paramsmap = new HashMap<>();
        paramsmap.put("keys", mImei);

        mSProxy.connectMethod("getQiLiuMultipleToken",paramsmap);
    }
    public void getQiLiuMultipleToken() {

        Map<String, String> paramsmap = new HashMap<>();
        paramsmap.put("keys",mImei);

        mSProxy.connectMethod("getQiLiuMultipleToken",paramsmap);
    }


    /**
     * Hides the back button and sets the localized title.
     */
    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("device_detail_install_edit"));
    }

    /**
     * Unregisters from EventBus so no further replies reach this finished screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the chooser only if the activity is not finishing, but returns the dialog either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!isFinishing()) {
            dialog.show();
        }
        return dialog;
    }


    /**
     * Last list returned by the picker or preview screen; onActivityResult copies it into
     * selImageList.
     */
    ArrayList<ImageItem> images = null;

    /**
     * The add cell opens a camera-or-album chooser; any other cell opens the delete-capable
     * preview of the current photos.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (position == IMAGE_ITEM_ADD) {
            //打开选择,本次允许选择的数量
            List<String> names = new ArrayList<>();
            names.add(mLanguageUtil.getString("device_detail_install_photograph"));
            names.add(mLanguageUtil.getString("device_detail_install_photo_album_select"));
            showDialog(new SelectDialog.SelectDialogListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0: //拍照
                            ImagePicker picker = ImagePicker.getInstance();
                            // Only the free slots may be picked, e.g. with 3 photos already chosen
                            // and a cap of 9, the limit becomes 6.
                            picker.setSelectLimit(maxImgCount - selImageList.size());
                            Intent intent = new Intent(DeviceEditInstallationActivity.this, ImageGridActivity.class);
                            intent.putExtra("photo", mLanguageUtil.getString("album_picture_title"));
                            intent.putExtra("completed", mLanguageUtil.getString("public_completed"));
                            intent.putExtra("TAKE", true);
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                            break;
                        case 1: //打开相册
                            ImagePicker ip = ImagePicker.getInstance();
                            ip.setSelectLimit(maxImgCount - selImageList.size());
                            Intent intent1 = new Intent(DeviceEditInstallationActivity.this, ImageGridActivity.class);
                            intent1.putExtra("photo", mLanguageUtil.getString("album_picture_title"));
                            intent1.putExtra("photos", mLanguageUtil.getString("album_all_picture"));
                            intent1.putExtra("preview", mLanguageUtil.getString("medium_preview"));
                            intent1.putExtra("completed", mLanguageUtil.getString("public_completed"));
                            intent1.putExtra("photograph", mLanguageUtil.getString("device_detail_install_photograph"));
                            intent1.putExtra("ip_select_limit", mLanguageUtil.getString("ip_select_limit"));
                            startActivityForResult(intent1, REQUEST_CODE_SELECT);
                            break;
                        default:
                            break;
                    }
                }
            }, names);
        } else {
            //打开预览
            Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
            // The preview receives the adapter's current photos and returns the edited list under
            // the same extra key.
            intentPreview.putExtra("extra_image_items", (ArrayList<ImageItem>) adapter.getImages());
            intentPreview.putExtra("selected_image_position", position);
            intentPreview.putExtra("extra_from_items", true);
            intentPreview.putExtra("warning", mLanguageUtil.getString("warning"));
            intentPreview.putExtra("delete_comfir", mLanguageUtil.getString("delete_comfir"));
            intentPreview.putExtra("cancel", mLanguageUtil.getString("common_cancel_text"));
            intentPreview.putExtra("comfir", mLanguageUtil.getString("common_text_OK"));
            startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
        }
    }

    /**
     * A pick result appends the new photos; a preview result replaces the whole list so deletions
     * take effect. The adapter is then given the same list instance again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (images != null) {
                    selImageList.clear();
                    selImageList.addAll(images);
                    adapter.setImages(selImageList);
                }
            }
        }
    }

    /**
     * EventBus calls this on the main thread. The UpdateDeviceInfo and token checks are separate
     * chains, so one message is tested against both.
     */
    public void onEventMainThread(EventBusModel message) {
        if (message.flag.equals(C.message.getSuccessFlag("UpdateDeviceInfo"))) {
            closeProgressDialog();
            // Code 0 reports RESULTCODE back to the caller and closes the screen; any other code
            // shows its mapped message and leaves the screen open.
            if (message.getCode() == 0) {
                setResult(DeviceDetailActivity.RESULTCODE);
                finish();
            } else {
                showToast(RetCode.getCodeMsg(this.getApplication(), message.getCode()));
            }
        } else if (message.flag.equals(C.message.getFailureFlag("UpdateDeviceInfo"))) {
            closeProgressDialog();
            handlerFailureFlag(message);
        }


        if (message.flag.equals(C.message.getSuccessFlag("getQiLiuMultipleToken"))) {
            PackageModel model = message.getData();
            if (model != null && model.code == 0) {
                try {
                    // The "token" value is read as a string and parsed again, so it is accepted
                    // either as a nested object or as JSON text. The device's token is then taken
                    // by IMEI.
                    JSONObject jsonObject=new JSONObject(message.json);
                    JSONObject tokens=new JSONObject(jsonObject.getString("token"));
                    token = tokens.getString(mImei);

                    // Only a fetch started from Save continues into an upload, and on a new thread
                    // for the same reason as the Save button.
                    if (message.caller.equalsIgnoreCase("DeviceEditInstallationActivity.saveGetQiLiuMultipleToken")){
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                uploadimgs();
                            }
                        }.start();

                    }

                } catch (JSONException e) {
                    // A reply without the expected token fields ends the save attempt with a
                    // token-failure message.
                    e.printStackTrace();
                    closeProgressDialog();
                    showToast( mLanguageUtil.getString("device_detail_install_get_token_fail"));
                }
            } else {
                closeProgressDialog();
                showToast( mLanguageUtil.getString("device_detail_install_get_token_fail"));
            }

        } else if (message.flag.equals(C.message.getFailureFlag("getQiLiuMultipleToken"))) {
            closeProgressDialog();
            handlerFailureFlag(message);

        }
    }

    /**
     * Decodes the photo at half resolution (inSampleSize 2, so a 1000×1000 pick becomes 500×500),
     * compresses it to JPEG quality 80 in memory and writes it to a new millis-named file in the
     * public DCIM folder. It returns that file's path, which uploadimgs passes to the upload.
     */
    public String compressBitmap(String path) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String format = simpleDateFormat.format(new Date());
        /**
         *   获取相册目录
         */
        File picFileDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);

        // mkdir creates only the last directory level, which is enough when DCIM's parent exists.
        if (!picFileDir.exists()) {
            picFileDir.mkdir();
        }

        /**
         *  图片文件
         *
         *  文件后缀为.png，内容按JPEG格式写入
         */
        File compressBitmapFile = new File(picFileDir, System.currentTimeMillis() + ".png");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;//压缩2倍
        /**
         * 把图片转成Bitmap 再转成字节流
         */
        Bitmap compressBitmap = BitmapFactory.decodeFile(path, options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        /**
         *  以JPEG格式、质量80写入字节流
         */
        compressBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        try {
            compressBitmapFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(compressBitmapFile);
            try {
                /**
                 *  将bitmap 放入字节数组中
                 */
                byte[] datas = baos.toByteArray();
                /**
                 * 将字节数组写入到刚创建的图片文件中
                 */
                fos.write(datas);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is returned even if writing failed, because the exception is only printed.
        return compressBitmapFile.toString();
    }


}
