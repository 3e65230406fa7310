/*
 * Builds and immediately shows a full-width bottom sheet containing a title, an optional QR image,
 * a three-column grid of six share targets and a cancel row. The constructor ends by calling
 * show(), so the setters below act on a dialog that is already visible. Item taps go to whatever
 * listener is passed to setOnItemClickListener, and the position follows the fixed order of the
 * names array.
 */
package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fennovel.app.common.LanguageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 底部分享对话框：分享平台网格（每项是 key 为 "ItemText" 的 HashMap）+ 取消。
 * 构造时即显示（调用方不调 show()）。二维码取 drawable "share_qrcode"，项目里没有这张图时不显示。
 */
public class ShareDialog extends Dialog {

    private final GridView mGridView;
    private final TextView mCancel;
    private final ImageView mQRcode;
    /**
     * Records whether the drawable lookup found an image. It is fixed at construction, so
     * setQRcodeGone can never reveal an empty ImageView.
     */
    private final boolean mHasQRcode;

    public ShareDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LanguageUtil lang = LanguageUtil.getInstance();
        float d = context.getResources().getDisplayMetrics().density;
        // 12 dp in pixels. It is used for the outer padding, the gaps above the QR image and the
        // grid, the grid spacing and the cancel row's vertical padding.
        int pad = (int) (12 * d);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, 0);

        TextView title = new TextView(context);
        title.setText(lang.getString("share_to"));
        title.setTextSize(16);
        title.setTextColor(Color.DKGRAY);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mQRcode = new ImageView(context);
        // getIdentifier returns 0 when the app's package has no drawable with that name, and that
        // is the value mHasQRcode tests.
        int qr = context.getResources().getIdentifier("share_qrcode", "drawable", context.getPackageName());
        mHasQRcode = qr != 0;
        if (mHasQRcode) {
            mQRcode.setImageResource(qr);
        }
        mQRcode.setVisibility(mHasQRcode ? View.VISIBLE : View.GONE);
        // A fixed 140 dp square, which at density 3.0 is 420 by 420 px.
        LinearLayout.LayoutParams qrLp = new LinearLayout.LayoutParams((int) (140 * d), (int) (140 * d));
        qrLp.gravity = Gravity.CENTER_HORIZONTAL;
        qrLp.topMargin = pad;
        root.addView(mQRcode, qrLp);

        List<HashMap<String, Object>> items = new ArrayList<>();
        // The grid order, and so the click position, is copy 0, wechat 1, friend 2, QQ 3, qzone 4,
        // weibo 5. QQ is a literal and is not looked up through LanguageUtil.
        String[] names = {lang.getString("copy"), lang.getString("wechat"), lang.getString("friend"), "QQ",
                lang.getString("qzone"), lang.getString("weibo")};
        for (String name : names) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("ItemText", name);
            items.add(item);
        }
        mGridView = new GridView(context);
        // Three columns lay the six targets out in two rows.
        mGridView.setNumColumns(3);
        mGridView.setVerticalSpacing(pad);
        mGridView.setHorizontalSpacing(pad);
        // Each map's ItemText value is bound into the built-in layout's text1 view, which the
        // getView override then centres and colours dark grey.
        mGridView.setAdapter(new SimpleAdapter(context, items, android.R.layout.simple_list_item_1,
                new String[]{"ItemText"}, new int[]{android.R.id.text1}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setGravity(Gravity.CENTER);
                v.setTextColor(Color.DKGRAY);
                return v;
            }
        });
        LinearLayout.LayoutParams gridLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridLp.topMargin = pad;
        root.addView(mGridView, gridLp);

        mCancel = new TextView(context);
        mCancel.setText(lang.getString("common_cancel_text"));
        mCancel.setTextSize(16);
        mCancel.setTextColor(Color.DKGRAY);
        mCancel.setGravity(Gravity.CENTER);
        mCancel.setPadding(0, pad, 0, pad);
        // This is the default cancel behaviour. setCancelButtonOnClickListener replaces it, so a
        // replacement listener must call dismiss itself if the dialog should close.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(mCancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the white root visible around the
            // content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        show();
    }

    /** 隐藏（true）或显示二维码 */
    public void setQRcodeGone(boolean gone) {
        // The image shows only when not asked to hide and an image was found at construction. With
        // no image, passing false still keeps it GONE.
        mQRcode.setVisibility(gone || !mHasQRcode ? View.GONE : View.VISIBLE);
    }

    public void setCancelButtonOnClickListener(View.OnClickListener listener) {
        mCancel.setOnClickListener(listener);
    }

    /**
     * Replaces the grid's click listener. None is set by default, so until this is called, taps on
     * share targets do nothing.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mGridView.setOnItemClickListener(listener);
    }
}
