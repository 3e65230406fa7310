/*
 * Custom view that draws a track between min and max with sectionCount+1 evenly spaced mark dots.
 * It can draw text under the marks and draws a round thumb at the current progress. While a finger
 * drags, a rounded bubble above the thumb shows the rounded value and the unit. Settings live in
 * package-private fields: getConfigBuilder copies them into one reused ConfigBuilder, and build()
 * passes the edited values back through config, which normalises them and requests a new layout.
 * Touches map the finger's x onto the value range, and lifting the finger snaps progress to a
 * whole number.
 */
package com.fennovel.app.views.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 分段拖动条：轨道 + 分段刻度 + 刻度下方文字，拖动时滑块上方显示当前值（sign）。
 * 用 getConfigBuilder() 链式设置后 build() 生效。
 */
public class SignSeekBar extends View {

    /** sectionTextPosition：文字只在两端 */
    public static final int TEXT_POSITION_SIDES = 0;
    /** sectionTextPosition：文字在两端下方 */
    public static final int TEXT_POSITION_BOTTOM_SIDES = 1;
    /** sectionTextPosition：每个刻度下方 */
    public static final int TEXT_POSITION_BELOW_SECTION_MARK = 2;

    private static final int TRACK_COLOR = 0xFFD8D8D8;
    private static final int PROGRESS_COLOR = 0xFF3E99FF;

    float mMin = 0;
    float mMax = 100;
    float mProgress = 0;
    /**
     * Counts gaps, not marks: marks run from 0 to mSectionCount inclusive, and config keeps this
     * at least 1 so the divisions in labelAt and onDraw never divide by zero.
     */
    int mSectionCount = 10;
    int mThumbColor = PROGRESS_COLOR;
    int mSectionTextColor = Color.DKGRAY;
    int mSectionTextSize = 14;
    String mUnit = "";
    /**
     * When non-null, entry i replaces the generated text of mark i. Marks beyond the array's
     * length get no text.
     */
    String[] mLabels;
    int mSectionTextPosition = TEXT_POSITION_BELOW_SECTION_MARK;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Pixels per dp, read once at construction and used for every fixed size, such as the 9 dp
     * thumb radius.
     */
    private final float mDensity;
    private ConfigBuilder mConfigBuilder;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, and the only thing that makes onDraw
     * draw the value bubble.
     */
    private boolean mDragging;

    public SignSeekBar(Context context) {
        this(context, null);
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
    }

    /**
     * Each call overwrites every builder field with the current settings, so options a caller
     * leaves untouched keep their values on build(). Edits not yet built are lost if this is
     * called again.
     */
    public ConfigBuilder getConfigBuilder() {
        if (mConfigBuilder == null) {
            mConfigBuilder = new ConfigBuilder(this);
        }
        mConfigBuilder.min = mMin;
        mConfigBuilder.max = mMax;
        mConfigBuilder.progress = mProgress;
        mConfigBuilder.sectionCount = mSectionCount;
        mConfigBuilder.thumbColor = mThumbColor;
        mConfigBuilder.sectionTextColor = mSectionTextColor;
        mConfigBuilder.sectionTextSize = mSectionTextSize;
        mConfigBuilder.unit = mUnit;
        mConfigBuilder.labels = mLabels;
        mConfigBuilder.sectionTextPosition = mSectionTextPosition;
        return mConfigBuilder;
    }

    /**
     * Reversed bounds are swapped (min 100, max 0 gives 0..100), a count below 1 becomes 1 and a
     * null unit becomes empty. Progress is set last so it clamps into the new range. requestLayout
     * follows because the text size changes the measured height.
     */
    void config(ConfigBuilder b) {
        mMin = Math.min(b.min, b.max);
        mMax = Math.max(b.min, b.max);
        mSectionCount = Math.max(1, b.sectionCount);
        mThumbColor = b.thumbColor;
        mSectionTextColor = b.sectionTextColor;
        mSectionTextSize = b.sectionTextSize;
        mUnit = b.unit == null ? "" : b.unit;
        mLabels = b.labels;
        mSectionTextPosition = b.sectionTextPosition;
        setProgress(b.progress);
        requestLayout();
    }

    public int getProgress() {
        // Rounds half up: 42.5 gives 43 and 42.4 gives 42.
        return Math.round(mProgress);
    }

    public float getProgressFloat() {
        return mProgress;
    }

    public void setProgress(float progress) {
        // Clamps into [mMin, mMax]; with 0..100, 130 becomes 100 and -5 becomes 0.
        mProgress = Math.max(mMin, Math.min(mMax, progress));
        invalidate();
    }

    /** 第 index 个刻度（0..sectionCount）下的文字是否显示 */
    protected boolean isLabelShown(int index) {
        // Every mark shows text below the marks; with either of the other two positions, only the
        // two end marks do.
        if (mSectionTextPosition == TEXT_POSITION_BELOW_SECTION_MARK) {
            return true;
        }
        return index == 0 || index == mSectionCount;
    }

    private String labelAt(int index) {
        if (mLabels != null) {
            return index < mLabels.length ? mLabels[index] : null;
        }
        // The value of mark i is an equal share of the range: with 0..100 and 3 sections, mark 1
        // is 33.33…, shown as "33.3", and mark 3 is exactly 100, shown as "100". String.format
        // follows the default locale's decimal separator.
        float value = mMin + (mMax - mMin) * index / mSectionCount;
        return (value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value)) + mUnit;
    }

    private float textPx() {
        // Converts the sp size to pixels, so the text follows the user's font scale as well as the
        // density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mSectionTextSize, getResources().getDisplayMetrics());
    }

    private float thumbRadius() {
        return 9 * mDensity;
    }

    private float signHeight() {
        // Height kept free above the thumb for the drag bubble.
        return textPx() * 1.8f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Bubble area, thumb diameter, a 6 dp gap and 1.4 text heights for the labels. At density
        // 2 with 14 sp text (28 px): 50.4 + 36 + 12 + 39.2 = 137.6, cast to 137, plus vertical
        // padding.
        int h = (int) (signHeight() + thumbRadius() * 2 + 6 * mDensity + textPx() * 1.4f)
                + getPaddingTop() + getPaddingBottom();
        // Asks for 200 dp of width; resolveSize gives way to an exact or smaller at-most size from
        // the parent.
        setMeasuredDimension(resolveSize((int) (200 * mDensity), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    private float trackLeft() {
        // Insets by whichever is larger, the thumb radius or 1.2 text heights, so the end thumb
        // and the centred end labels stay inside the view.
        return getPaddingLeft() + Math.max(thumbRadius(), textPx() * 1.2f);
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - Math.max(thumbRadius(), textPx() * 1.2f);
    }

    private float xOf(float value) {
        float range = mMax - mMin;
        // An empty range puts every value at the left end instead of dividing by zero.
        float f = range == 0 ? 0 : (value - mMin) / range;
        return trackLeft() + (trackRight() - trackLeft()) * f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft();
        float right = trackRight();
        // Too narrow to hold a track after the insets, so nothing is drawn.
        if (right <= left) {
            return;
        }
        float r = thumbRadius();
        // Thumb centre line, below the bubble area reserved by signHeight.
        float cy = getPaddingTop() + signHeight() + r;
        float thumbX = xOf(mProgress);
        float track = 3 * mDensity;

        // drawLine uses the stroke width whatever the style, and the round caps give the track
        // rounded ends.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(track);
        mPaint.setColor(TRACK_COLOR);
        canvas.drawLine(left, cy, right, cy, mPaint);
        mPaint.setColor(PROGRESS_COLOR);
        // The progress part is drawn over the grey track from the left end up to the thumb.
        canvas.drawLine(left, cy, thumbX, cy, mPaint);

        // 刻度和文字
        mPaint.setTextSize(textPx());
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Label baseline: thumb bottom, plus 4 dp, plus one text height.
        float textY = cy + r + 4 * mDensity + textPx();
        for (int i = 0; i <= mSectionCount; i++) {
            // Marks split the track evenly: 10 sections over 400 px put a mark every 40 px.
            float x = left + (right - left) * i / mSectionCount;
            // Marks at or left of the thumb take the progress colour, the rest the track colour.
            mPaint.setColor(x <= thumbX ? PROGRESS_COLOR : TRACK_COLOR);
            canvas.drawCircle(x, cy, track * 1.2f, mPaint);
            String label = labelAt(i);
            // Text is skipped both for a missing labels entry and for a mark hidden by
            // isLabelShown.
            if (label != null && isLabelShown(i)) {
                mPaint.setColor(mSectionTextColor);
                canvas.drawText(label, x, textY, mPaint);
            }
        }

        // 滑块（带描边，白色滑块在白底上也看得见）
        mPaint.setColor(mThumbColor);
        canvas.drawCircle(thumbX, cy, r, mPaint);
        // The outline is drawn after the fill, so it always rims the thumb whatever mThumbColor
        // is.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1.5f * mDensity);
        mPaint.setColor(PROGRESS_COLOR);
        canvas.drawCircle(thumbX, cy, r, mPaint);

        // 拖动时显示当前值
        if (mDragging) {
            // Shows the rounded value, while mProgress itself stays fractional during the drag.
            String sign = getProgress() + mUnit;
            mPaint.setStyle(Paint.Style.FILL);
            float tw = mPaint.measureText(sign) + 12 * mDensity;
            float top = getPaddingTop();
            // Text width plus 12 dp, centred on the thumb, from the top padding down to 4 dp above
            // the thumb area.
            mRect.set(thumbX - tw / 2, top, thumbX + tw / 2, top + signHeight() - 4 * mDensity);
            mPaint.setColor(PROGRESS_COLOR);
            canvas.drawRoundRect(mRect, 4 * mDensity, 4 * mDensity, mPaint);
            mPaint.setColor(Color.WHITE);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Moves the baseline by half of ascent plus descent so the text sits vertically
            // centred in the bubble.
            canvas.drawText(sign, thumbX, mRect.centerY() - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the gesture over in the middle of a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mDragging = true;
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Fraction of the track under the finger, clamped to 0..1 on the next line, so a
                // touch left of the track gives min and one right of it gives max.
                float f = (event.getX() - trackLeft()) / (trackRight() - trackLeft());
                setProgress(mMin + (mMax - mMin) * Math.max(0f, Math.min(1f, f)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // 松手时对齐到整数值
                setProgress(getProgress());
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        // Other actions get View's default handling.
        return super.onTouchEvent(event);
    }

    /** 链式配置，build() 后生效 */
    public static class ConfigBuilder {
        /**
         * The builder's fields are package-private, so config reads them directly.
         */
        private final SignSeekBar mSeekBar;
        float min, max, progress;
        /**
         * These stay zero until getConfigBuilder fills them from the view's current settings.
         */
        int sectionCount, thumbColor, sectionTextColor, sectionTextSize, sectionTextPosition;
        String unit;
        String[] labels;

        ConfigBuilder(SignSeekBar seekBar) {
            mSeekBar = seekBar;
        }

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder progress(float progress) {
            this.progress = progress;
            return this;
        }

        public ConfigBuilder sectionCount(int count) {
            this.sectionCount = count;
            return this;
        }

        public ConfigBuilder thumbColor(int color) {
            this.thumbColor = color;
            return this;
        }

        public ConfigBuilder sectionTextColor(int color) {
            this.sectionTextColor = color;
            return this;
        }

        /** 单位 sp */
        public ConfigBuilder sectionTextSize(int sp) {
            this.sectionTextSize = sp;
            return this;
        }

        public ConfigBuilder setUnit(String unit) {
            this.unit = unit;
            return this;
        }

        /** 刻度文字，依次对应刻度 0..sectionCount */
        public ConfigBuilder bottomSidesLabels(String[] labels) {
            // The array is kept as given, not copied, so later changes to its entries show on the
            // next draw.
            this.labels = labels;
            return this;
        }

        public ConfigBuilder sectionTextPosition(int position) {
            this.sectionTextPosition = position;
            return this;
        }

        /**
         * Applies the values to the view; it can be called again after further edits.
         */
        public void build() {
            mSeekBar.config(this);
        }
    }
}
