/*
 * Replacement for com.borjabravo.readmoretextview.ReadMoreTextView (not in the registry): a TextView
 * that shows long text cut to TRIM_LENGTH characters followed by the collapsed label; a tap shows the
 * full text followed by the expanded label, and another tap trims it again. Only the called members.
 */
package com.borjabravo.readmoretextview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ReadMoreTextView extends TextView {
    public static final int TRIM_LENGTH = 240;
    private CharSequence text;
    private CharSequence collapsedText = "Read more";
    private CharSequence expandedText = "Read less";
    private boolean readMore = true;

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A tap anywhere on the view toggles here; the library toggles only on a tap of the label.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readMore = !readMore;
                show(BufferType.NORMAL);
            }
        });
    }

    public void setTrimCollapsedText(CharSequence trimCollapsedText) {
        collapsedText = trimCollapsedText;
    }

    public void setTrimExpandedText(CharSequence trimExpandedText) {
        expandedText = trimExpandedText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        show(type);
    }

    private void show(BufferType type) {
        CharSequence shown = text;
        // expandedText is null only while TextView's constructor runs, before the fields are set.
        if (text != null && expandedText != null && text.length() > TRIM_LENGTH)
            shown = readMore ? TextUtils.concat(text.subSequence(0, TRIM_LENGTH), "...", collapsedText) : TextUtils.concat(text, expandedText);
        super.setText(shown, type);
    }
}
