/*
 * Arranges its visible children in a grid of columnCount equal-width columns, filling each row
 * left to right, with horizontalSpace between columns and verticalSpace between rows. onMeasure
 * rebuilds the list of non-GONE children and computes a cell width from the width spec. It then
 * measures each child at exactly that width and sums the tallest child of each row. onLayout
 * reuses that list and the children's measured sizes to place them, so it relies on onMeasure
 * having run first.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.app.R;

import java.util.ArrayList;

public class AutoFitGridLayout extends ViewGroup {

    private int columnCount, horizontalSpace, verticalSpace;
    int mainColor;
    Paint mPaint;
    /**
     * Holds the children that are not GONE, in child order. Gone children therefore take no grid
     * cell, and later children move up to fill the gap.
     */
    private ArrayList<View> notGoneViewList;
    /**
     * This is the cell width in pixels. It is computed only while it is zero or less, so once set
     * it stays fixed even if the available width, columnCount or horizontalSpace change later.
     */
    private int childWidth;

    public AutoFitGridLayout(Context context) {
        super(context);
        init(context, null);
    }

    public AutoFitGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoFitGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoFitGridLayout);
        // columnCount must be at least 1, since measure and layout divide by it.
        columnCount = typedArray.getInt(R.styleable.AutoFitGridLayout_columnCount, 1);
        horizontalSpace = typedArray.getDimensionPixelSize(R.styleable.AutoFitGridLayout_horizontalSpace, 0);
        verticalSpace = typedArray.getDimensionPixelSize(R.styleable.AutoFitGridLayout_verticalSpace, 0);
        mainColor = typedArray.getColor(R.styleable.AutoFitGridLayout_mainColor, getResources().getColor(R.color.common_background));
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(mainColor);
    }

    private void refreshNotGoneChildList() {
        // The list is created on first use, then cleared and refilled on every measure pass.
        if (notGoneViewList == null)
            notGoneViewList = new ArrayList<>();
        notGoneViewList.clear();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE)
                notGoneViewList.add(child);
        }
    }

    public int getVerticalSpace() {
        return verticalSpace;
    }

    public void setVerticalSpace(int verticalSpace) {
        this.verticalSpace = verticalSpace;
        requestLayout();
    }

    public int getHorizontalSpace() {
        return horizontalSpace;
    }

    public void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
        requestLayout();
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * The cached cell width is kept, so a new count regroups children into rows without resizing
     * the cells.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        refreshNotGoneChildList();
        if (childWidth <= 0) {
            float size = MeasureSpec.getSize(widthMeasureSpec);
            // The gaps are subtracted, the remainder is shared between the columns, and the result
            // is rounded to the nearest pixel. For example, width 1000, 3 columns and a 10px gap
            // give (1000 - 20) / 3 = 326.67, plus 0.5, truncated to 327.
            childWidth = (int) ((size - (columnCount - 1) * horizontalSpace * 1.0f) / columnCount + 0.5f);
        }
        int childCount = notGoneViewList.size();
        int mod = childCount % columnCount;
        int quotient = childCount / columnCount;
        // This is a ceiling division. For example, 7 children in 3 columns gives quotient 2 and
        // remainder 1, so there are 3 rows.
        int rowCount = mod == 0 ? quotient : quotient + 1;

        View child;
        int rowHeight;
        int childHeight;
        int height = 0;
        for (int r = 0; r < rowCount; r++) {
            rowHeight = 0;// 行高
            int childWidth;
            for (int c = 0; c < columnCount; c++) {
                int childViewPosition = r * columnCount + c;
                if (childViewPosition < childCount) {
                    child = notGoneViewList.get(childViewPosition);
                    childWidth = this.childWidth;
                    // The first column is widened by the end padding and the last column by the
                    // start padding. With a single column, only the first branch applies.
                    if (c == 0) { // 第一列
                        childWidth += getPaddingEnd();
                    } else if (c == columnCount - 1) { // 最后一列
                        childWidth += getPaddingStart();
                    }

                    // The height is left unspecified, so each child picks its own height, and the
                    // row takes the tallest one.
                    measureChild(child, MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                    childHeight = child.getMeasuredHeight();
                    if (childHeight > rowHeight) {
                        rowHeight = childHeight;
                    }
                } else {
                    // This only happens in the last, partly filled row.
                    break;
                }
            }
            height += rowHeight + verticalSpace;
        }
        // A gap was added after every row, including the last, so one is removed here. With no
        // visible children, rowCount is 0 and the height becomes the vertical padding minus
        // verticalSpace.
        height -= verticalSpace;
        height += getPaddingTop() + getPaddingBottom();
        // This takes the spec size under EXACTLY or AT_MOST and the suggested minimum width under
        // UNSPECIFIED, regardless of the children's widths.
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(w, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int right, int b) {
        int childCount = notGoneViewList.size();
        int mod = childCount % columnCount;
        int quotient = childCount / columnCount;
        int rowCount = mod == 0 ? quotient : quotient + 1;
        int left = getPaddingStart();
        int top = getPaddingTop();

        int rowHeight;
        for (int r = 0; r < rowCount; r++) {
            rowHeight = 0;
            int childViewPosition;
            for (int c = 0; c < columnCount; c++) {
                childViewPosition = r * columnCount + c;
                if (childViewPosition < childCount) {
                    View child = notGoneViewList.get(childViewPosition);
                    // The measured width includes the padding added to the first and last columns
                    // in onMeasure, so the x offset stays in step with those widths.
                    int childWidth = child.getMeasuredWidth();
                    int childHeight = child.getMeasuredHeight();
                    child.layout(left, top, left + childWidth, top + childHeight);
                    left += childWidth + horizontalSpace;
                    if (childHeight > rowHeight) {
                        rowHeight = childHeight;
                    }
                } else {
                    break;
                }
            }
            // The next row starts below the tallest child of this row, plus the row gap.
            top += rowHeight + verticalSpace;
            left = getPaddingStart();
        }
    }

    /**
     * 判断是否是自身支持的LayoutParams
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // LayoutParams here resolves to the nested class, so params of any other type are
        // converted through generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof LayoutParams;
    }

    /**
     * 这里生成默认的LayoutParams，宽为MATCH_PARENT，高为WRAP_CONTENT
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * 这里返回自定义的LayoutParams
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(this.getContext(), attrs);
    }

    /**
     * 通过一个LayoutParams生成一个自定义的LayoutParams
     */
    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Adds nothing to MarginLayoutParams. It exists so that checkLayoutParams can tell which
     * params this layout produced.
     */
    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

    }
}
