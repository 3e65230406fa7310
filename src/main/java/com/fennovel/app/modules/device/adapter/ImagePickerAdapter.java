/*
 * Shows picked photos in a RecyclerView and, in editable mode, adds a trailing add cell while
 * fewer than mMaxImgCount photos are held. getItemCount and onBindViewHolder share one rule:
 * positions below the photo count are photos, and any position at or past it is the add cell. Each
 * cell is built in code as a square FrameLayout holding an image and a "+" label, and each bind
 * shows one of the two. Clicks go to the single registered listener.
 */
package com.fennovel.app.modules.device.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennovel.app.common.Functions;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 安装照片（可编辑）：已选的照片，未满 maxImgCount 张时末尾多一格“添加”。
 * 点照片回调其下标，点“添加”回调 -1。
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ViewHolder> {

    /** “添加”格回调的 position */
    public static final int ITEM_ADD = -1;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Activity mActivity;
    private final int mMaxImgCount;
    private final boolean mShowAdd;
    /**
     * Always a private copy and never null. setImages copies its input and getImages hands out
     * another copy, so outside edits can't change what is shown without a new setImages.
     */
    private ArrayList<ImageItem> mImages;
    private OnRecyclerViewItemClickListener mListener;

    public ImagePickerAdapter(Activity activity, ArrayList<ImageItem> images, int maxImgCount) {
        this(activity, images, maxImgCount, true);
    }

    /**
     * Package-private, so only classes in this package, such as the view-only subclass, can turn
     * the add cell off.
     */
    ImagePickerAdapter(Activity activity, ArrayList<ImageItem> images, int maxImgCount, boolean showAdd) {
        mActivity = activity;
        mMaxImgCount = maxImgCount;
        mShowAdd = showAdd;
        setImages(images);
    }

    public void setImages(List<ImageItem> images) {
        mImages = images == null ? new ArrayList<ImageItem>() : new ArrayList<>(images);
        notifyDataSetChanged();
    }

    /** 当前的照片（不含“添加”格） */
    public List<ImageItem> getImages() {
        return new ArrayList<>(mImages);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    private boolean hasAddItem() {
        // Example with a maximum of 3: two photos with showAdd give true, and three photos give
        // false, so the add cell disappears once the limit is reached.
        return mShowAdd && mImages.size() < mMaxImgCount;
    }

    @Override
    public int getItemCount() {
        // Without the add cell the count is capped at the limit, so five photos with a maximum of
        // 3 show three cells. With it, two photos show three cells, the last being the add cell.
        return hasAddItem() ? mImages.size() + 1 : Math.min(mImages.size(), mMaxImgCount);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int margin = Functions.dip2px(mActivity, 4);
        // Sizes each cell so that four cells plus their margins fill the parent. For a width of
        // 1080 px and a 12 px margin, 1080/4 − 24 gives 246, and 4 × (246 + 24) = 1080. Math.max
        // keeps the side at least 1 px.
        int side = Math.max(1, parent.getMeasuredWidth() / 4 - 2 * margin);
        // Before the parent is measured its width is 0, so a fixed 72 dp square is used instead.
        if (parent.getMeasuredWidth() == 0) {
            side = Functions.dip2px(mActivity, 72);
        }
        FrameLayout cell = new FrameLayout(mActivity);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(side, side);
        params.setMargins(margin, margin, margin, margin);
        cell.setLayoutParams(params);
        cell.setBackgroundColor(0xFFE0E0E0);
        ImageView image = new ImageView(mActivity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView add = new TextView(mActivity);
        add.setText("+");
        add.setTextSize(32);
        add.setTextColor(Color.GRAY);
        add.setGravity(Gravity.CENTER);
        cell.addView(add, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(cell, image, add);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Decided from the photo count at bind time. With the add cell disabled, getItemCount
        // never exceeds that count, so this can only be true for the add cell.
        final boolean isAdd = position >= mImages.size();
        if (isAdd) {
            holder.image.setImageDrawable(null);
            holder.add.setVisibility(View.VISIBLE);
        } else {
            holder.add.setVisibility(View.GONE);
            ImageLoader loader = ImagePicker.getInstance().getImageLoader();
            if (loader != null) {
                // Asks the picker library's shared loader for the image at the cell's own square
                // size in pixels. If no loader is set, nothing is loaded.
                int side = holder.itemView.getLayoutParams().width;
                loader.displayImage(mActivity, mImages.get(position).path, holder.image, side, side);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // isAdd is fixed at bind time. For a photo, the position is read when the cell
                    // is clicked, so it follows the current adapter order.
                    mListener.onItemClick(v, isAdd ? ITEM_ADD : holder.getAdapterPosition());
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView add;

        ViewHolder(View itemView, ImageView image, TextView add) {
            super(itemView);
            this.image = image;
            this.add = add;
        }
    }
}
