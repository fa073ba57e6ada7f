package com.quavador.companionapp.module.commonui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A screen's title line: its android:text centred in bold on the header.
 */
public class CommonTitle extends AppCompatTextView {

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#040B29"));
        setTextSize(18);
        getPaint().setFakeBoldText(true);
    }
}
