/*
 * An EditText with a single input filter that removes code points treated as emoji, and also Han
 * characters while setFilteringChinese(true) is in effect. The flag is read on every edit, so
 * changing it affects only later input.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 不接受表情符号的输入框；setFilteringChinese(true) 时也不接受中文
 */
public class ContainsEmojiEditText extends EditText {

    private boolean mFilteringChinese;

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The text is rebuilt only so it can replace the source when something was
                // removed.
                StringBuilder kept = new StringBuilder();
                boolean changed = false;
                for (int i = start; i < end; ) {
                    int c = Character.codePointAt(source, i);
                    // Stepping by the code point's char count tests each surrogate pair as one
                    // character.
                    i += Character.charCount(c);
                    if (isEmoji(c) || (mFilteringChinese && Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN)) {
                        changed = true;
                    } else {
                        kept.appendCodePoint(c);
                    }
                }
                // Returning null keeps the source text unchanged.
                return changed ? kept : null;
            }
        }});
    }

    static boolean isEmoji(int c) {
        // Any code point above U+FFFF counts as emoji here, as do the U+2600–U+27BF symbol block
        // and the U+FE0F variation selector.
        return Character.isSupplementaryCodePoint(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F;
    }

    public void setFilteringChinese(boolean filteringChinese) {
        mFilteringChinese = filteringChinese;
    }
}
