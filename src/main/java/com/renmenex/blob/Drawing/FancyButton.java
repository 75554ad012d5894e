package com.renmenex.blob.Drawing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A flat button: a coloured box holding one centred label. The label comes from android:text in a
 * layout or from setText.
 */
public class FancyButton extends LinearLayout {
    private final TextView textView;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        if (attrs != null) {
            int res = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            textView.setText(res != 0 ? context.getString(res) : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
        }
        addView(textView);
    }

    public TextView getTextViewObject() {
        return textView;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
