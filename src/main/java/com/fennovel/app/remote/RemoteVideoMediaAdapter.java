/*
 * Grid adapter for the videos of one group: it sizes each cell as a square a third of the screen
 * wide, loads a thumbnail, and draws either the selection mark or the download progress. A
 * thumbnail comes from item.thumbnail through the image loader, or else from a file path saved in
 * ThumbnailSharePer under the url, or else it is extracted from the video on a background thread
 * and posted back through the holder's Handler. Binding attaches a DownloadCallBack to an
 * unfinished download once per item. That callback refreshes the holder and the item's grid
 * adapter on each event and checks the downloaded file on finish.
 */
package com.fennovel.app.remote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.ThumbnailSharePer;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.MediaBean;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.modules.misc.download.IDownloadListener;
import com.fennovel.app.views.DownloadProgressView;
import com.fennovel.map.AppUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RemoteVideoMediaAdapter extends BaseViewHolderAdapter<MediaBean, RemoteVideoMediaAdapter.ViewHolder> {
	Bitmap defultBitmap;
	public RemoteVideoMediaAdapter(Context context, ImageHelper imageLoader) {
		super(context, imageLoader);
    	// Four 5dp gaps are taken from the screen width and the rest is split across three
    	// columns. For example, width 1080 with 5dp = 15px gives (1080 - 60) / 3 = 340.
    	vImgW = (Functions.getScreenWidth(context) - AppUtil.dip2px(context, 5.0F) * 4) / 3;
        mImgLayoutParams = new RelativeLayout.LayoutParams(vImgW, vImgW);
        // Shown whenever decoding or extraction yields no bitmap.
        BitmapDrawable defaultBitmapDrawable = (BitmapDrawable) mCtx.getResources().getDrawable(R.drawable.transparency_bg);
        defultBitmap = defaultBitmapDrawable.getBitmap();
	}

	@Override
	public View createItemView(LayoutInflater inflater, int position) {
		return inflater.inflate(R.layout.remote_video_gridview_item, null);
	}

	@Override
	public ViewHolder createAndBindViewHolder(View view, int position) {
		ViewHolder holder = new ViewHolder();
		ViewUtils.inject(holder, view);
		return holder;
	}

	@Override
	public void bindDataToView(ViewHolder holder, MediaBean value, int position) {
		holder.update(value);

		DownloadManager.DownloadListenerImpl downloadInfo = value.downloadInfo;
		// The callBack check means an item gets only one listener however often it is rebound;
		// finished downloads get none.
		if (downloadInfo != null && value.callBack == null) {
			if (downloadInfo.mState != DownloadManager.STATE_FINISHED) {
				DownloadCallBack callBack = new DownloadCallBack(holder);
				downloadInfo.mList.add(callBack);
				value.callBack = callBack;
			}
		}
	}

	class ViewHolder {
		@ViewInject(R.id.img)
		public ImageView mImg;// 图片
		@ViewInject(R.id.tv_time)
		public TextView tv_time;// 时间
		@ViewInject(R.id.progress_btn)
		public DownloadProgressView mProgresView;
		@ViewInject(R.id.cloose_iv)
		public ImageView mClooseIv;// 选中
		MediaBean mValue;

		/**
		 * The no-argument Handler posts to the looper of the thread that builds the holder, so
		 * bitmaps from the worker thread are set there.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap == null){
					mImg.setImageBitmap(defultBitmap);
				}else{
					mImg.setImageBitmap(bitmap);
				}

			}
		};

		public void update(MediaBean mediaBean) {
			this.mValue = mediaBean;

			if (mValue.thumbnail != null) {
				mImageLoader.loadImage(mValue.thumbnail, mImg);
			}else if(!"".equals(ThumbnailSharePer.getInstance(mCtx).getString(mValue.url, ""))){
				String str = ThumbnailSharePer.getInstance(mCtx).getString(mValue.url, "");
				FileInputStream fis = null;
				Bitmap bitmap = null;
				try {
					// If the stored path cannot be opened or decoded, bitmap stays null and the
					// frame is extracted again.
					if (str != null && str.trim().length() > 0) {
						fis = new FileInputStream(str);
						bitmap = BitmapFactory.decodeStream(fis);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fis != null) {
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bitmap == null) {
					getThumb();
				}else{
					Message message = Message.obtain();
					message.obj = bitmap;
					handler.sendMessage(message);
				}
			} else {
				getThumb();
			}

			refresh();
		}

		/**
		 * Extracts a frame off the UI thread and stores its saved path under the url of the item
		 * bound when it started; the frame is shown only if the holder still shows that item.
		 */
		public void getThumb() {
			final MediaBean value = mValue;
			new Thread() {
				@Override
				public void run() {
					super.run();
					Log.d("jimilog", "jimilog 1111111111111 mValue.url="+value.url);
					Bitmap bitmap = Functions.getVideoBitmap(value.url);
					// The thumbnail is saved beside the url minus its extension, e.g. a/b.mp4 is
					// saved as a/b_thumbnail.
					String str = value.url.substring(0,
							value.url.lastIndexOf("."));
					Log.d("jimilog", "jimilog 1111111111111 str="+str);

					if (!TextUtils.isEmpty(value.url.trim())
							&& !TextUtils.isEmpty(str.trim())) {
						if (bitmap != null) {
							String path = Functions.saveBitmap(bitmap, str
									+ "_thumbnail");
							ThumbnailSharePer.getInstance(mCtx).putString(
									value.url, path);
						}
					}
					// A null bitmap is still posted so the cell falls back to the default image.
					Message message = Message.obtain();
					message.obj = bitmap;
					if (value == mValue) {
						handler.sendMessage(message);
					}
				}
			}.start();
		}

		public void refresh() {
			// One LayoutParams instance is shared by every cell.
			mImg.setLayoutParams(mImgLayoutParams);
			if (RemoteVideoFragment.isChooseModel) {// 选择模式、
				mProgresView.setVisibility(View.GONE);// 不显示下载进度
				mClooseIv.setVisibility(View.VISIBLE);
				mClooseIv.setImageResource(mValue.isChoose ? R.drawable.selected : R.drawable.no_select);
			} else {
				mClooseIv.setVisibility(View.GONE);
				// Leaving choose mode clears each item's selection as it is rebound.
				mValue.isChoose = false;
				mProgresView.setVisibility(View.VISIBLE);

				DownloadManager.DownloadListenerImpl downloadInfo = mValue.downloadInfo;
				// Progress is shown only for status 0; statuses 1 and 2 hide it.
				switch (mValue.status) {
				case 0:
					if (!FileUtil.isExist(mValue.path)) {
						// With the file missing and no active download, progress is reset to state
						// 3. When MediaCenterActivity.flag is "1" the finished download record is
						// also dropped; otherwise the state is overwritten with 0.
						if (downloadInfo == null || downloadInfo.mState == DownloadManager.STATE_FINISHED) {
							mProgresView.setmProgress(0);
							mProgresView.setmState(3);
							if (MediaCenterActivity.flag.equals("1")) {
								mValue.downloadInfo = null;
							}else{
								mProgresView.setmProgress(0);
								mProgresView.setmState(0);
							}
						} else {
							// Multiplying by 100L before dividing keeps integer precision, e.g.
							// 2,500,000 of 10,000,000 bytes gives 25; a zero length shows 0
							// instead of dividing.
							if (downloadInfo.mFileLength > 0) {
								mProgresView
										.setmProgress((int) (downloadInfo.mProgress * 100L / downloadInfo.mFileLength));
							} else {
								mProgresView.setmProgress(0);
							}
							mProgresView.setmState(downloadInfo.mState);
						}
					} else {
						mProgresView.setmProgress(0);
						mProgresView.setmState(0);
					}
					break;
				case 1:
					mProgresView.setVisibility(View.GONE);
					break;
				case 2:
					mProgresView.setVisibility(View.GONE);
					break;
				}
			}
		}

	}

	int vImgW;
	public RelativeLayout.LayoutParams mImgLayoutParams;

	/**
	 * Download listener tied to both a holder and the item that was bound when it was created.
	 */
	public class DownloadCallBack implements IDownloadListener {
		ViewHolder mHolder;
		// The item whose download this is; the holder may be bound to another item since.
		MediaBean mValue;

		public DownloadCallBack(ViewHolder holder) {
			this.mHolder = holder;
			this.mValue = holder.mValue;
		}

		@Override
		public void onStateChange(int state) {
			refreshListItem();
		}

		@Override
		public void onFinish() {
			if (mHolder != null) {
				boolean md5 = false;
				// The file is checked by MD5 when qiliuIs is 0, and by fsize or a nonzero length
				// when it is 1. Any other value leaves md5 false, so the task is deleted.
				if(mValue.qiliuIs == 0 ){
					String fileMD5 = mValue.fileMd5;
					if (fileMD5 != null && fileMD5.equals(FileUtil.getFileMD5(mValue.path))) {
						md5 = true;
					}
				}else if(mValue.qiliuIs == 1){
					File file = new File(mValue.path);
					if (mValue.fsize != null && mValue.fsize.trim().length() > 0) {
						if (file.exists() && file.length() == Long.parseLong(mValue.fsize)) {
							md5 = true;
						}
					} else {
						if (file.exists() && file.length() > 0) {
							md5 = true;
						}
					}
				}
				if (!md5) {
					try {
						// Deleting the task and clearing both references lets the next bind attach
						// a fresh download and callback.
						RemoteVideoFragment.mDownloadManager.delTask(RemoteVideoFragment.mDownloadManager.getDownloadInfo(mValue.url));
						mValue.downloadInfo = null;
						mValue.callBack = null;
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
			refreshListItem();
		}

		@Override
		public void onError(int errorCode) {
			refreshListItem();
		}

		@Override
		public int getNotifyFlags() {
			// Which events get reported is decided by the fragment's shared mGlobalDownLoadState.
			return RemoteVideoFragment.mGlobalDownLoadState;
		}

		@Override
		public void onProgress(long value) {
			refreshListItem();
		}

		private void refreshListItem() {
			if (mHolder != null) {
				// The holder is redrawn only if it still shows this item; the item's own grid
				// adapter is notified regardless.
				if (mHolder.mValue == mValue) {
					mHolder.refresh();
				}
				if (mValue != null && mValue.adapter != null) {
					mValue.adapter.notifyDataSetChanged();
				}
				// When this finished download is the fragment's current url and the fragment is
				// alive, each event shows a toast and opens the player.
				if (mValue.downloadInfo != null && mValue.downloadInfo.mState == DownloadManager.STATE_FINISHED && mValue.downloadInfo.mUrl.equals(RemoteVideoFragment.mCurrentDownloadUrl) && !RemoteVideoFragment.isDestroyed()) {
					ToastUtil.showToast(mCtx, mLanguageUtil.getString("remote_video_wrap"));
					Intent mIntent = new Intent(mCtx, VideoPlayer.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("path", mValue.path);
					mIntent.putExtras(mBundle);
					mCtx.startActivity(mIntent);
				}
			}
		}
	}
}
