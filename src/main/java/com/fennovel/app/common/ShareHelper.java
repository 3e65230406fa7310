/*
 * Builds a full-screen bottom popup where the user picks how many hours a location share stays
 * valid, then routes the confirmed share. The hours can come from a slider, a five-entry preset
 * menu or direct typing, and every path writes the number into the `time` text field. The confirm
 * button validates that field, copies it into `mValidhour` and calls
 * `ShareConfirmListener.onConfirmShare`. `contorlShareStyle` then closes the popup and either
 * hands off to the system share chooser or opens a `ShareDialog` whose items share through
 * ShareSDK platforms or copy to the clipboard. `showShareWindow` creates the popup, checkbox, text
 * field and menu list, so it must run before `contorlShareStyle`, `setSelectTiem` or the click
 * handlers use them.
 */
package com.fennovel.app.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fennovel.app.R;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.misc.ui.ActivityDialogInBottom;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.SeekBarRelativeLayout;
import com.fennovel.app.views.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareHelper {

    /**
     * Receives the ShareSDK platform callbacks that `openShareWindow` forwards one-to-one, with
     * the same platform, action code and result or error.
     */
    public interface SharePlatformActionListener {
       void onComplete(Platform platform, int action, HashMap<String,Object> result);
       void onError(Platform platform, int action, Throwable throwable);
       void onCancel(Platform platform, int action);
    }

    /**
     * `onConfirmShare` fires after the typed hour count passes validation. `onSystemShare` fires
     * from `contorlShareStyle` when the context's class is named MainActivity.
     */
    public interface ShareConfirmListener {
       void onConfirmShare();
       void onSystemShare();

    }
    /**
     * Used as a plain `Context` and also cast to `Activity` when its class is not named
     * MainActivity, so in that case it must be an `Activity`.
     */
    protected Context mContext;
    private PopupWindow mPopupWindow;
    private LinearLayout mCancleShare;
    private TextView mShareConfirm;
    /**
     * Supplies every visible string by key, so labels and the share-dialog item names depend on
     * its current language.
     */
    protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
    private TextView vAgreement;
    private SeekBar seekBar;
    private EditText time;
    private TextView start_time,end_time;
    private TextView mSpener;
    /**
     * Five preset labels: one, three, six and twelve hours, then one day. Their order matches the
     * hour table in `setSelectTiem`.
     */
    private ArrayList<String> meunList;
    private TextView text;
    private CheckBox mCheckBox;
    /**
     * These package names are compared with the context's package. A match sends
     * `contorlShareStyle` to the system share path. The tracksolid name also decides whether the
     * agreement checkbox is shown.
     */
    private final String QQT_PACKAGENAME ="com.fennovel.tuqiang.qtt";
    private final String BJX_PACKAGENAME ="com.fennovel.tuqiang.beijixing";
    private final String WUKONG_PACKAGENAME ="com.fennovel.tuqiang.wukong";
    private final String PACKAGENAME_TIANYAN ="com.fennovel.tuqiang.tianyan";
    private final String PACKAGENAME_QIULONG ="com.fennovel.tuqiang.qiulong";
    private final String PACKAGENAME_ZHAOCHEBANG ="com.fennovel.tuqiang.zhaochebang";
    private final String PACKAGENAME_CHELIUZAIXIAN ="com.fennovel.tuqiang.cheliuzaixian";
    private final String PACKAGENAME_TRACKSOLID="com.fennovel.tuqiang.tracksolid";
    private SeekBarRelativeLayout textMoveLayout;
    private float moveStep = 0;
    private int screenWidth;
    private ViewGroup.LayoutParams layoutParams;
    private ShareDialog shareDialog ;

    protected SharePlatformActionListener mPlatformActionListener;
    protected ShareConfirmListener mShareListener;

    /**
     * Stores only the context. No views exist until `showShareWindow` runs.
     */
    public ShareHelper(Context _context) {
        mContext = _context;


    }

    /**
     * Shuts down the ShareSDK session opened by `init`.
     */
    public void stopSDK(){
         ShareSDK.stopSDK(mContext);
    }
    public void init(){
        ShareSDK.initSDK(mContext);
    }

    /**
     * Inflates the popup, wires its controls and shows it at the bottom of `view`'s window. Each
     * call replaces the previous popup and view fields. `homeFragment` is only used to start the
     * preset menu when the context is MainActivity.
     */
    public void showShareWindow(final HomeFragment homeFragment,View view) {
        try {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View layout = inflater.inflate(R.layout.popupwindow_confirm, null);
            TextView shareTime = layout.findViewById(R.id.tv_share_time);
            shareTime.setText(mLanguageUtil.getString("common_share_time_text"));
            // `MATCH_PARENT` in both directions makes the popup cover the window. Focusable is
            // needed so the `time` field can receive typing, and `ADJUST_RESIZE` keeps the content
            // above the soft keyboard.
            mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mCheckBox = layout.findViewById(R.id.checkbox);
            mCheckBox.setText(mLanguageUtil.getString("device_share_protocol_text_left"));
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mPopupWindow.setFocusable(true);
            vAgreement = (TextView) layout.findViewById(R.id.id_xieyi);
            mShareConfirm = (TextView) layout.findViewById(R.id.share_confirm);
            seekBar = layout.findViewById(R.id.seekbar);
            start_time = layout.findViewById(R.id.start_time);
            end_time = layout.findViewById(R.id.end_time);
            mShareConfirm.setText(mLanguageUtil.getString("share_share_location"));
            mCancleShare = (LinearLayout) layout.findViewById(R.id.ll_share);
            mSpener = (TextView) layout.findViewById(R.id.sp_time);
            text = layout.findViewById(R.id.seek_bar_relative_layout_text_view);
            time = layout.findViewById(R.id.time);
            // Puts the cursor after any existing text in the hours field.
            time.setSelection(time.getText().length());
             mSpener.setText(mLanguageUtil.getString("one_hour"));
             start_time.setText(mLanguageUtil.getString("one_hour"));
             end_time.setText(mLanguageUtil.getString("common_one_day"));
             end_time.setText(mLanguageUtil.getString("share_hours_text"));
            meunList = new ArrayList<String>();
            meunList.add(mLanguageUtil.getString("one_hour"));
            meunList.add(mLanguageUtil.getString("three_hour"));
            meunList.add(mLanguageUtil.getString("six_hour"));
            meunList.add(mLanguageUtil.getString("twelve_hour"));
            meunList.add(mLanguageUtil.getString("common_one_day"));
            // For the saved language flags "ar", "fa" and "iw", the layout is mirrored with a 180°
            // Y rotation. The text views inside are rotated again so that, combined with the
            // parent's rotation, their glyphs read normally rather than reversed.
            if (new SPUtil(mContext).getString("FLAG", "").equals("ar") || new SPUtil(mContext).getString("FLAG", "").equals("fa")||new SPUtil(mContext).getString("FLAG", "").equals("iw")) {
                layout.setRotationY(180);
                text.setRotationY(180);
                shareTime.setRotationY(180);
                start_time.setRotationY(180);
                end_time.setRotationY(180);
                mShareConfirm.setRotationY(180);
                layout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }else {
                layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            textMoveLayout=layout.findViewById(R.id.seekbarr);
            textMoveLayout.initSeekBar();
            // Reset to 1 to match the one-hour labels set above, since an earlier popup may have
            // left another value.
            mValidhour=1;
            textMoveLayout.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Slider progress i maps to i + 1 hours. For example, progress 5 gives
                    // `mValidhour` 6 and the "six_hour" label. Hours 1, 3, 6 and 12 use their own
                    // keys; other hours are the number followed by "command_hour". Progress
                    // outside 0..23 leaves `mValidhour` unchanged.
                    switch (i){
                        case 0:
                            mValidhour=1;
                            text.setText(mLanguageUtil.getString("one_hour"));
                            break;
                        case 1:
                            mValidhour=2;
                            text.setText("2"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 2:
                            mValidhour=3;
                            text.setText(mLanguageUtil.getString("three_hour"));
                            break;
                        case 3:
                            mValidhour=4;
                            text.setText("4"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 4:
                            mValidhour=5;
                            text.setText("5"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 5:
                            mValidhour=6;
                            text.setText(mLanguageUtil.getString("six_hour"));
                            break;
                        case 6:
                            mValidhour=7;
                            text.setText("7"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 7:
                            mValidhour=8;
                            text.setText("8"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 8:
                            mValidhour=9;
                            text.setText("9"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 9:
                            mValidhour=10;
                            text.setText("10"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 10:
                            mValidhour=11;
                            text.setText("11"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 11:
                            mValidhour=12;
                            text.setText(mLanguageUtil.getString("twelve_hour"));
                            break;
                        case 12:
                            mValidhour=13;
                            text.setText("13"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 13:
                            mValidhour=14;
                            text.setText("14"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 14:
                            mValidhour=15;
                            text.setText("15"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 15:
                            mValidhour=16;
                            text.setText("16"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 16:
                            mValidhour=17;
                            text.setText("17"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 17:
                            mValidhour=18;
                            text.setText("18"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 18:
                            mValidhour=19;
                            text.setText("19"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 19:
                            mValidhour=20;
                            text.setText("20"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 20:
                            mValidhour=21;
                            text.setText("21"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 21:
                            mValidhour=22;
                            text.setText("22"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 22:
                            mValidhour=23;
                            text.setText("23"+mLanguageUtil.getString("command_hour"));
                            break;
                        case 23:
                            mValidhour=24;
                            text.setText(mLanguageUtil.getString("common_one_day"));
                            text.setText("24"+mLanguageUtil.getString("command_hour"));
                            break;
                    }
                    // Copying the hours into the text field is what the confirm button later
                    // reads, so slider moves become the submitted value.
                    time.setText(String.valueOf(mValidhour));
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
              // The arrow and the label both open `ActivityDialogInBottom` with the preset list
              // under request code 2. When the context is MainActivity, the fragment starts it so
              // the result returns to the fragment's `onActivityResult`; otherwise the context's
              // `onActivityResult` receives it. The chosen index is applied through
              // `setSelectTiem`.
              layout.findViewById(R.id.spinner_right).setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      Intent intent =new Intent(mContext, ActivityDialogInBottom.class);
                      intent.putStringArrayListExtra("menulist",meunList);
                      if(mContext.getClass().getSimpleName().equals("MainActivity")) {
                          homeFragment.startActivityForResult(intent, 2);
                      }else {
                          ((Activity)mContext).startActivityForResult(intent, 2);
                      }
                  }
              });
            mSpener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent =new Intent(mContext, ActivityDialogInBottom.class);
                    intent.putStringArrayListExtra("menulist",meunList);
                    if(mContext.getClass().getSimpleName().equals("MainActivity")) {
                        homeFragment.startActivityForResult(intent, 2);
                    }else {
                        ((Activity)mContext).startActivityForResult(intent, 2);
                    }
                }
            });
            // The checked state only restyles the confirm button; the button stays clickable. The
            // agreement is enforced later in `contorlShareStyle`.
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Drawable drawable = null;
                    if (b) {
                        drawable = mContext.getResources().getDrawable(R.drawable.device_share_agree_shape_clickble);
                        mShareConfirm.setTextColor(mContext.getApplicationContext().getResources().getColor(R.color.common_white));
                    } else {
                        drawable = mContext.getResources().getDrawable(R.drawable.device_share_agree_shape_unclicke);
                        mShareConfirm.setTextColor(mContext.getApplicationContext().getResources().getColor(R.color.common_item_gray_text));
                    }
                    mShareConfirm.setBackground(drawable);
                }
            });
            mCancleShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPopupWindow.dismiss();
                }
            });
            // Checks run in order: empty text, below 1, above 1000. Each failure shows a toast and
            // stops before `mValidhour` or the listener is touched. Text that is not an integer
            // makes `parseInt` throw `NumberFormatException`, and this handler runs on click,
            // outside the setup `try` block.
            mShareConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (time.getText().toString().equals("")) {
                        ToastUtil.showToast(mContext, mLanguageUtil.getString("ret_code_12002"));
                        return;
                    }
                    if (Integer.parseInt(time.getText().toString()) < 1) {
                        ToastUtil.showToast(mContext, mLanguageUtil.getString("command_least"));
                        return;
                    }
                    if (Integer.parseInt(time.getText().toString()) > 1000) {
                        ToastUtil.showToast(mContext, mLanguageUtil.getString("command_max"));
                        return;
                    }
                    // The slider and the time choice write their hours into the text field, so the
                    // value read by onConfirmShare is the text field's number, from 1 to 1000.
                    mValidhour=Integer.parseInt(time.getText().toString());
                    // `setShareConfirmListener` must have been called first, or this throws
                    // `NullPointerException`.
                    mShareListener.onConfirmShare();
                }
            });
            // The whole agreement string becomes one link. The Chinese agreement address is used
            // when either the saved FLAG or the `SharedPre` language is "zh", and the other
            // address otherwise.
            String content =mLanguageUtil.getString("agreement_and_private_policy");
            SpannableString spannableString = new SpannableString(content);

            if (new SPUtil(mContext).getString("FLAG", "").equals("zh")|| SharedPre.getInstance(mContext).getLanguage().equals("zh"))
                spannableString.setSpan(new URLSpanNoUnderline("http://app.agreement-cn.example/api/share?ver=2&method=traceAgreement"), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            else spannableString.setSpan(new URLSpanNoUnderline("http://share.agreement-intl.example/api/share?ver=2&method=traceAgreement_abr"), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The colour is ARGB with full alpha, applied over the full text length.
            spannableString.setSpan(new ForegroundColorSpan(0xFF3E99FF), 0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            vAgreement.setText(spannableString);
            // Without `LinkMovementMethod`, the URL span would be drawn but taps would not open
            // it.
            vAgreement.setMovementMethod(LinkMovementMethod.getInstance());
            mPopupWindow.setOutsideTouchable(true);
            // A transparent background drawable together with outside-touchable lets taps outside
            // the content dismiss the popup.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00888888));
            mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            // The checkbox and agreement link are shown only when the running package is the
            // tracksolid name; for every other package they are gone.
            if (PACKAGENAME_TRACKSOLID.equals(mContext.getPackageName())) {
                mCheckBox.setVisibility(View.VISIBLE);
                vAgreement.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.GONE);
                vAgreement.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requires `showShareWindow` to have run, because it reads `mCheckBox` and `mPopupWindow`. An
     * unchecked box shows a toast and keeps the popup open. Otherwise the popup closes and the
     * share goes the system way when the map type is "google" or the package is one of the listed
     * names. When the map type is "baidu", `position` is passed to `openShareWindow` as the URL.
     * Any other map type does nothing after dismissing.
     */
    public void contorlShareStyle(final String position) {
        if(mCheckBox.isChecked()){
            mPopupWindow.dismiss();
        } else {
            ToastUtil.showToast(mContext, mLanguageUtil.getString("agree_agreement"));
            return;
        }
         if (Constant.MAP_TYPE.equalsIgnoreCase("google") ||  PACKAGENAME_QIULONG.equals(mContext.getPackageName())
                || PACKAGENAME_TIANYAN.equals(mContext.getPackageName())
                || QQT_PACKAGENAME.equals(mContext.getPackageName())
                || BJX_PACKAGENAME.equals(mContext.getPackageName())
                || WUKONG_PACKAGENAME.equals(mContext.getPackageName())
                ||PACKAGENAME_CHELIUZAIXIAN.equals(mContext.getPackageName())
                ||PACKAGENAME_ZHAOCHEBANG.equals(mContext.getPackageName())
                ||PACKAGENAME_TRACKSOLID.equals(mContext.getPackageName())
        ) {
             // MainActivity handles the system share itself through the listener. Any other
             // context gets a plain-text `ACTION_SEND` chooser built here, whose text is the
             // localized label with `position` appended.
             if(mContext.getClass().getSimpleName().equals("MainActivity")){
                 mShareListener.onSystemShare();
             }else {
                 Intent intent = new Intent(Intent.ACTION_SEND);
                 intent.setType("text/plain");
                 intent.putExtra(Intent.EXTRA_SUBJECT, mLanguageUtil.getString("my_position"));
                 intent.putExtra(Intent.EXTRA_TEXT, mLanguageUtil.getString("point_me_my_position") + position);
                 // `NEW_TASK` on the inner intent allows starting it from a context that is not an
                 // activity task.
                 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 mContext.startActivity(Intent.createChooser(intent, mLanguageUtil.getString("my_share")));
             }
        } else if(Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {
            openShareWindow(position);
        }
    }

    /**
     * 显示第三方分享对话框，分享给定链接
     */
    public void openShareWindow(final String shareurl){
         // A new `ShareDialog` is created on every call and replaces the previous one in the field
         // that the item and cancel handlers dismiss. The QR code area is hidden.
         shareDialog  = new ShareDialog(mContext);
        shareDialog.setQRcodeGone(true);
        shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.dismiss();
            }
        });
        shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each item is a map whose "ItemText" label is compared with localized strings to
                // choose the action. The shared `ShareParams` describe a webpage with `shareurl`
                // as both the link and the title link.
                HashMap item=(HashMap) adapterView.getItemAtPosition(i);
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(mLanguageUtil.getString("my_position"));
                sp.setText(mLanguageUtil.getString("point_me_my_position"));
                sp.setUrl(shareurl);
                sp.setTitleUrl(shareurl);
                sp.setImagePath(Functions.getIconPath(mContext,"shareIcon.png"));
                sp.setShareType(Platform.SHARE_WEBPAGE);
                // The copy item puts the label followed by the URL on the clipboard and confirms
                // with a toast; no platform is involved.
                if (item.get("ItemText").equals(mLanguageUtil.getString("copy"))) {
                    String shareText = mLanguageUtil.getString("my_position") + shareurl;
                    ClipboardManager cmb = (ClipboardManager) mContext.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("text", shareText));
                    ToastUtil.showToast(mContext, mLanguageUtil.getString("copy_succ"));
                } else {
                    // If the label matches none of the branches, platform stays null and the next
                    // call throws.
                    Platform platform = null;
                    if (item.get("ItemText").equals(mLanguageUtil.getString("wechat"))) {
                        platform = ShareSDK.getPlatform(Wechat.NAME);
                    } else if (item.get("ItemText").equals(mLanguageUtil.getString("friend"))) {
                        platform = ShareSDK.getPlatform(WechatMoments.NAME);
                    } else if (item.get("ItemText").equals("QQ")) {
                        platform = ShareSDK.getPlatform(QQ.NAME);
                    } else if (item.get("ItemText").equals(mLanguageUtil.getString("qzone"))) {
                        platform = ShareSDK.getPlatform(QZone.NAME);
                    } else if (item.get("ItemText").equals(mLanguageUtil.getString("weibo"))) {
                        platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                        // For the item labelled with the "weibo" string, the URL is also appended
                        // to the text body.
                        sp.setText(mLanguageUtil.getString("my_position") + shareurl);
                    }
                    // Callbacks are forwarded to `mPlatformActionListener`, so
                    // `setSharePlatformActionListener` must be called before a share completes, or
                    // the forwarding throws `NullPointerException`.
                    platform.setPlatformActionListener(new PlatformActionListener() {

                        @Override
                        public void onError(Platform platform, int action, Throwable error) {
                            mPlatformActionListener.onError(platform, action, error);
                        }

                        @Override
                        public void onComplete(Platform platform, int action,
                                               HashMap<String, Object> result) {
                            mPlatformActionListener.onComplete(platform, action, result);
                        }

                        @Override
                        public void onCancel(Platform platform, int action) {
                            mPlatformActionListener.onCancel(platform, action);

                        }
                    });
                    platform.share(sp);
                }
                // After any item, copy or share, both the share dialog and the hours popup are
                // closed.
                shareDialog.dismiss();
                dismiss();
            }
        });
    }

    /**
     * Does nothing when no popup has been built or it is already hidden.
     */
    public  void  dismiss(){
        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
    }
    /**
     * Returns false before the first `showShareWindow` call.
     */
    public  boolean isShow(){
       return mPopupWindow!=null &&mPopupWindow.isShowing();
    }
    /**
     * `position` must be 0..4, since it indexes both the menu list and the hour table. For
     * example, 3 shows the "twelve_hour" label and writes "12". An index out of range throws at
     * `meunList.get` before anything changes. Only the label and text field change; the slider and
     * `mValidhour` keep their values until confirm reads the field.
     */
    public void setSelectTiem(int position){
         mSpener.setText(meunList.get(position));
         time.setText(String.valueOf(new int[]{1, 3, 6, 12, 24}[position]));
    }
   /**
    * Holds the hours from the latest slider move or successful confirm, and is public so the
    * confirm listener's owner can read it inside `onConfirmShare`.
    */
   public   int mValidhour=1;

    /**
     * Stores the receiver for platform success, error and cancel callbacks forwarded from
     * `openShareWindow`.
     */
    public void setSharePlatformActionListener(SharePlatformActionListener _listener) {
        mPlatformActionListener = _listener;
    }

    /**
     * Stores the receiver for confirm and system-share events; the confirm button and
     * `contorlShareStyle` call it without a null check.
     */
    public void setShareConfirmListener(ShareConfirmListener _listener) {
        mShareListener = _listener;
    }

}
