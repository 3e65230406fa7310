/*
 * Draws a round download-state badge from two caller-set values: a state code compared with
 * DownloadManager's STATE_ constants, and a percentage. Each setter stores its value and
 * invalidates. onDraw paints a translucent disc, then draws by state a progress ring with the
 * percentage, a down arrow, an exclamation mark or a check mark, all in white on one reused Paint.
 * STATE_WAITING draws nothing, and an unhandled code leaves only the disc.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fennovel.app.modules.misc.download.DownloadManager;

/**
 * 下载进度按钮。状态同 DownloadManager.DownloadListenerImpl.mState：
 * 0 空闲/等待（不画）、1 开始、2 下载中（进度环 + 百分比）、3 暂停或未下载（下载箭头）、
 * 4 失败（感叹号）、5 完成（对勾）。
 */
public class DownloadProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mPath = new Path();
    private int mProgress;
    private int mState;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 进度百分比 0..100 */
    public void setmProgress(int progress) {
        // Clamped so the arc never passes a full circle; 140 draws as 100%.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setmState(int state) {
        // The state is not range-checked; an unknown code draws only the background disc.
        mState = state;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is a 36 dp square.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mState == DownloadManager.STATE_WAITING) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(getWidth(), getHeight()) / 2f;
        // The stroke is an eighth of the radius, at least 2 px, and the ring's centerline sits one
        // stroke inside the edge. A radius of 54 gives a stroke of 6.75 and a ring of 47.25.
        float stroke = Math.max(2f, r / 8f);
        float ring = r - stroke;

        // 半透明底
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x66000000);
        canvas.drawCircle(cx, cy, r, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Style, cap and color are reset on every draw, so the fill style and text settings left
        // by the loading branch do not carry over.
        mPaint.setColor(Color.WHITE);
        switch (mState) {
            case DownloadManager.STATE_STARTED:
            case DownloadManager.STATE_LOADING: {
                // A faint full circle serves as the track, and the white arc is drawn over it.
                mPaint.setColor(0x55FFFFFF);
                canvas.drawCircle(cx, cy, ring, mPaint);
                mPaint.setColor(Color.WHITE);
                mRect.set(cx - ring, cy - ring, cx + ring, cy + ring);
                // The arc starts at 12 o'clock (-90°) and sweeps clockwise; 25% draws a 90° arc.
                canvas.drawArc(mRect, -90, 360f * mProgress / 100f, false, mPaint);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setTextSize(ring * 0.6f);
                mPaint.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics fm = mPaint.getFontMetrics();
                // Shifting the baseline by half of ascent + descent centers the digits vertically
                // on cy.
                canvas.drawText(mProgress + "%", cx, cy - (fm.ascent + fm.descent) / 2, mPaint);
                break;
            }
            case DownloadManager.STATE_PAUSED: {
                // 下载箭头
                float a = ring * 0.5f;
                canvas.drawLine(cx, cy - a, cx, cy + a, mPaint);
                mPath.reset();
                // The open arrowhead meets the shaft's lower end, so the shaft and head read as
                // one arrow.
                mPath.moveTo(cx - a * 0.6f, cy + a * 0.4f);
                mPath.lineTo(cx, cy + a);
                mPath.lineTo(cx + a * 0.6f, cy + a * 0.4f);
                canvas.drawPath(mPath, mPaint);
                break;
            }
            case DownloadManager.STATE_FAILED: {
                float a = ring * 0.5f;
                canvas.drawLine(cx, cy - a, cx, cy + a * 0.3f, mPaint);
                // With the round cap, the point draws as a dot as wide as the stroke.
                canvas.drawPoint(cx, cy + a * 0.8f, mPaint);
                break;
            }
            case DownloadManager.STATE_FINISHED: {
                float a = ring * 0.5f;
                mPath.reset();
                // The check runs from the left middle down to a low point, then up to the upper
                // right.
                mPath.moveTo(cx - a, cy);
                mPath.lineTo(cx - a * 0.2f, cy + a * 0.7f);
                mPath.lineTo(cx + a, cy - a * 0.6f);
                canvas.drawPath(mPath, mPaint);
                break;
            }
            default:
                break;
        }
    }
}
