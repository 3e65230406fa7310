/*
 * Binds each list row to one group of remote videos (MsgInfo.result), showing the first item's
 * creation date, the item count and a nested grid backed by a new RemoteVideoMediaAdapter. In
 * choose mode, taps on the group icon or on grid cells flip isChoose flags and keep
 * RemoteVideoFragment's static mDeletMediaBeans list and delete button text in step. Outside
 * choose mode, a cell tap plays the local file, starts a download, or pauses or resumes an
 * existing one through the fragment's static mDownloadManager. All state shared with the fragment
 * is static, so every row reads and writes the same selection list and mode flag.
 */
package com.fennovel.app.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.MediaBean;
import com.fennovel.app.entitys.MsgInfo;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.views.NoScrollGridView;
import com.fennovel.map.action.NetUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class RemoteVideoListAdapter extends BaseViewHolderAdapter<MsgInfo<MediaBean>, RemoteVideoListAdapter.ViewHolder> {
	private static final String TAG = "Remote";

	public RemoteVideoListAdapter(Context context, ImageHelper imageLoader) {
		super(context, imageLoader);
	}

	@Override
	public View createItemView(LayoutInflater inflater, int position) {
		return inflater.inflate(R.layout.remote_video_item, null);
	}

	@Override
	public ViewHolder createAndBindViewHolder(View view, int position) {
		ViewHolder holder = new ViewHolder();
		ViewUtils.inject(holder, view);
		return holder;
	}

	@Override
	public void bindDataToView(ViewHolder holder, MsgInfo<MediaBean> value, int position) {
		holder.update(value);
	}

	class ViewHolder {
		@ViewInject(R.id.remote_video_date)
		public TextView mDate;// 日期
		@ViewInject(R.id.remote_video_media)
		public NoScrollGridView mImgsGV;// 图片集合
		@ViewInject(R.id.choose_iv)
		public ImageView choose_iv;// 选择图片
		@ViewInject(R.id.choose_tv_account)
		public TextView choose_tv_account;// 数量

		MsgInfo<MediaBean> mMsgInfo;// 消息包装类

		public void update(MsgInfo<MediaBean> msg) {
			this.mMsgInfo = msg;
			refresh();
		}

		public void refresh() {
			final List<MediaBean> medias = mMsgInfo.result;

			// The date comes from medias.get(0), so each group's result list must hold at least
			// one item or this throws.
			mDate.setText(DateToStringUtils.dateStr2StrYMD(medias.get(0).createAt));
			choose_tv_account.setText("（" + medias.size() + "）");

			// 判断是否是选择模式
			if (RemoteVideoFragment.isChooseModel) {// 选择模式
				choose_tv_account.setVisibility(View.GONE);
				choose_iv.setVisibility(View.VISIBLE);
				choose_iv.setImageResource(R.drawable.no_select);
				// The group icon shows selected only when every item is chosen. The loop stops at
				// the first unchosen item and clears the first item's isCheck, which the group
				// click listener reads as the group state. For example, with three items and the
				// second one unchosen, the icon shows no_select and the first item's isCheck is
				// false.
				for (MediaBean mediaBean : medias) {
					if (mediaBean.isChoose) {
						choose_iv.setImageResource(R.drawable.selected);
						mediaBean.isCheck = true;
					} else {
						choose_iv.setImageResource(R.drawable.no_select);
						medias.get(0).isCheck = false;
						break;
					}
				}
			} else {
				choose_tv_account.setVisibility(View.VISIBLE);
				choose_iv.setVisibility(View.GONE);
			}

			// 资源列表
			final RemoteVideoMediaAdapter adapter = new RemoteVideoMediaAdapter(mCtx, mImageLoader);
			mImgsGV.setAdapter(adapter);
			choose_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first item's isCheck stands for the whole group, so one tap selects or
					// clears every item in the group.
					MediaBean mediaBean = medias.get(0);
					mediaBean.isCheck = !mediaBean.isCheck;

					if (mediaBean.isCheck) {
						choose_iv.setImageResource(R.drawable.selected);
						for (MediaBean remoteMediaBean : medias) {
							remoteMediaBean.isChoose = true;
						}
						// Removing before adding keeps a group that is selected again from
						// appearing twice in the delete list.
						RemoteVideoFragment.mDeletMediaBeans.removeAll(medias);
						RemoteVideoFragment.mDeletMediaBeans.addAll(medias);
					} else {
						choose_iv.setImageResource(R.drawable.no_select);
						for (MediaBean remoteMediaBean : medias) {
							remoteMediaBean.isChoose = false;
						}
						RemoteVideoFragment.mDeletMediaBeans.removeAll(medias);
					}

					// While the button shows the OK label its text is left alone; otherwise it
					// reads delete when anything is selected and delete-all when nothing is.
					if (!RemoteVideoFragment.mDeletBtn.getText().toString().equals(mLanguageUtil.getString("common_text_OK"))) {
						RemoteVideoFragment.mDeletBtn.setText(RemoteVideoFragment.mDeletMediaBeans.size() > 0 ? mLanguageUtil.getString("common_delete") : mLanguageUtil.getString("remote_video_delete_all"));
					}
					adapter.notifyDataSetChanged();
				}
			});
			mImgsGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MediaBean item = (MediaBean) parent.getItemAtPosition(position);
					RemoteVideoMediaAdapter adapter2 = (RemoteVideoMediaAdapter) parent.getAdapter();
					Log.d(TAG, "onItemClick: " + parent + "," + view + "," + position);
					// 判断是否是选择模式
					if (RemoteVideoFragment.isChooseModel) {// 选择模式
						item.isChoose = !item.isChoose;

						// 处理删除集合
						if (item.isChoose) {
							RemoteVideoFragment.mDeletMediaBeans.add(item);
						} else {
							RemoteVideoFragment.mDeletMediaBeans.remove(item);
						}

						if (!RemoteVideoFragment.mDeletBtn.getText().toString().equals(mLanguageUtil.getString("common_text_OK"))) {
							RemoteVideoFragment.mDeletBtn.setText(RemoteVideoFragment.mDeletMediaBeans.size() > 0 ? mLanguageUtil.getString("common_delete") : mLanguageUtil.getString("remote_video_delete_all"));
						}

						// After a single cell toggles, the group icon is recomputed by the same
						// every-item-chosen rule used in refresh.
						for (MediaBean mediaBean : medias) {
							if (mediaBean.isChoose) {
								choose_iv.setImageResource(R.drawable.selected);
								medias.get(0).isCheck = true;
							} else {
								choose_iv.setImageResource(R.drawable.no_select);
								medias.get(0).isCheck = false;
								break;
							}
						}
						adapter2.notifyDataSetChanged();
					} else {
						// Items with status 1 or 2 ignore taps outside choose mode.
						if (item.status == 1 || item.status == 2)
							return;

						if (null == item.url || item.url.length() == 0) {
							ToastUtil.showToast(mCtx, mLanguageUtil.getString("protocol_data_error"));
							return;
						}
						if (!FileUtil.isExist(item.path)) {
							DownloadManager.DownloadListenerImpl downloadInfo = item.downloadInfo;
							if (null == downloadInfo) {
								// The cache name is built from createAt and url with an .mp4
								// suffix; an empty name leads to the protocol_data_error toast
								// below.
								final String localPath = FileUtil.getCacheFileName(item.createAt, item.url,".mp4");
								if (localPath.length() > 0) {
									// Network state 0 shows the no-network toast; 1 downloads at
									// once; 2 shows a dialog on first load and otherwise toasts
									// and downloads. Any other value starts nothing and only
									// refreshes the grid.
									if (NetUtil.getNetworkState(mCtx) == 0) {
										ToastUtil.showToast(mCtx, mLanguageUtil.getString("check_no_network"));
										return;
									}
									if (NetUtil.getNetworkState(mCtx) == 1) {
										item.downloadInfo = RemoteVideoFragment.download(localPath, item.url);
									} else if (NetUtil.getNetworkState(mCtx) == 2) {
										if (RemoteVideoFragment.mIsFirstLoad) {
											RemoteVideoFragment fragment = new RemoteVideoFragment();
											fragment.showDialog(mCtx, item, localPath, item.url);
										} else {
											ToastUtil.showToast(mCtx, mLanguageUtil.getString("online_state"));
											item.downloadInfo = RemoteVideoFragment.download(localPath, item.url);
										}
									}
								} else {
									ToastUtil.showToast(mCtx, mLanguageUtil.getString("protocol_data_error"));
								}
								adapter2.notifyDataSetChanged();
							} else {
								// Paused or failed downloads resume, and waiting, started or
								// loading ones pause; any other state, such as finished, does
								// nothing.
								switch (downloadInfo.mState) {
								case DownloadManager.STATE_PAUSED:
								case DownloadManager.STATE_FAILED:
									startDownload(adapter2, downloadInfo);
									break;
								case DownloadManager.STATE_WAITING:
								case DownloadManager.STATE_STARTED:
								case DownloadManager.STATE_LOADING:
									try {
										RemoteVideoFragment.mDownloadManager.pause(downloadInfo);
									} catch (DbException e) {
										LogUtils.e(e.getMessage(), e);
									}
									break;
								}
							}
						} else {
							Intent mIntent = new Intent(mCtx, VideoPlayer.class);
							Bundle mBundle = new Bundle();
							mBundle.putString("path", item.path);
							mIntent.putExtras(mBundle);
							mCtx.startActivity(mIntent);
						}
					}
				}
			});

			// Each item keeps a reference to its grid adapter so download callbacks can redraw the
			// grid later.
			for (MediaBean mediaBean : medias) {
				mediaBean.adapter = adapter;
			}
			adapter.setData(medias);
		}

	}

	/**
	 * Resumes the download through the shared manager. The grid is notified afterwards even when
	 * play throws, so the progress view redraws either way.
	 */
	private void startDownload(RemoteVideoMediaAdapter adapter, DownloadManager.DownloadListenerImpl downloadInfo) {
		try {
			RemoteVideoFragment.mDownloadManager.play(downloadInfo);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		adapter.notifyDataSetChanged();
	}

}
