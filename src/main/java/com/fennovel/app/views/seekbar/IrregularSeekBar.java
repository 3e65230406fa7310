/*
 * Draws the same sectioned bar as SignSeekBar but never puts text under its first and last marks.
 */
package com.fennovel.app.views.seekbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 两端不标文字的分段拖动条：配置同 SignSeekBar（getConfigBuilder()），
 * 刻度文字只画中间的刻度，首尾两个文字占位不显示（如 {"", "L", "M", "H", ""}）。
 */
public class IrregularSeekBar extends SignSeekBar {

    public IrregularSeekBar(Context context) {
        super(context);
    }

    public IrregularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isLabelShown(int index) {
        // With sectionCount 4, only marks 1 to 3 can get text, and only when the parent's position
        // rule also allows them.
        return index > 0 && index < mSectionCount && super.isLabelShown(index);
    }
}
