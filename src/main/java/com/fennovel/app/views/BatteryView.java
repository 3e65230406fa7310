/*
 * Draws a horizontal battery icon inside the padding: a gray rounded outline, a gray terminal on
 * the right, and a fill whose width follows the charge level. setPower clamps the level and
 * invalidates, so onDraw always reads a value in 0..1. One Paint and one RectF are reused on every
 * draw.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电池图标：外框 + 正极 + 按电量填充（低电量红色）
 */
public class BatteryView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mPower = 1f;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 电量，0 到 1 */
    public void setPower(float power) {
        // Clamping keeps the fill inside the outline; for example, 1.3 becomes 1 and -0.2 becomes
        // 0.
        mPower = Math.max(0f, Math.min(1f, power));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // The default size is 24x12 dp, which is 48x24 px at density 2; resolveSize replaces it
        // when the parent's spec is exact or smaller.
        setMeasuredDimension(resolveSize((int) (24 * d), widthMeasureSpec), resolveSize((int) (12 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // The stroke scales with height and never drops below 1 px; a height of 24 gives 2.4.
        float stroke = Math.max(1f, h / 10f);
        // The terminal takes one twelfth of the width, so a width of 48 gives a terminal of 4 and
        // a body of 44.
        float capW = w / 12f;
        float bodyW = w - capW;
        // At or below 20% the fill is red; above that it is green.
        int color = mPower <= 0.2f ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x4C, 0xAF, 0x50);

        // 外框
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.GRAY);
        // Insetting by half the stroke keeps the whole outline inside the body rectangle.
        mRect.set(left + stroke / 2, top + stroke / 2, left + bodyW - stroke / 2, top + h - stroke / 2);
        canvas.drawRoundRect(mRect, stroke, stroke, mPaint);

        // 正极
        mPaint.setStyle(Paint.Style.FILL);
        // The terminal still uses the gray set for the outline and covers the middle third of the
        // height.
        mRect.set(left + bodyW, top + h / 3, left + w, top + h * 2 / 3);
        canvas.drawRect(mRect, mPaint);

        // 电量
        float gap = stroke * 2;
        // The fill is inset by twice the stroke on every side. With a body of 44 and a stroke of
        // 2.4, the gap is 4.8 and the full width is 34.4, so a level of 0.5 draws a bar 17.2 wide.
        float fullW = bodyW - gap * 2;
        mPaint.setColor(color);
        mRect.set(left + gap, top + gap, left + gap + fullW * mPower, top + h - gap);
        canvas.drawRect(mRect, mPaint);
    }
}
