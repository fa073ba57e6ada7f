/*
 * Settings row that inflates item_settings and sets it up from XML attributes. It shows a title
 * and an optional leading icon, and at the end either a switch or a text with a right arrow, plus
 * a hidden "new" badge. The enabled state sets the title color and the switch's enabled state,
 * both during inflation and through setEnabled. Public methods change the end text, the switch
 * state and listeners, the arrow and the badge after construction. They rely on init having run,
 * which every constructor calls.
 */
package com.quavador.companion.module.wechat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavador.companion.module.wechat.R;
import com.kyleduo.switchbutton.SwitchButton;

public final class SettingsItemLayout extends ConstraintLayout {
    /**
     * Parsed once when the class loads and shared by every instance.
     */
    private static final int enableColor = Color.parseColor("#040B29");
    private static final int disableColor = Color.parseColor("#669B9DA9");

    private TextView tvTitle, tvEnd;
    private ImageView icNew;
    private SwitchButton swEnd;

    public SettingsItemLayout(Context context) {
        super(context);
        init(context, null);
    }

    public SettingsItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingsItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.item_settings, this);
        // With no attributes set, the defaults give end text with the arrow, no switch, and the
        // enabled title color.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemLayout);
        String title = typedArray.getString(R.styleable.SettingsItemLayout_itemTitle);
        String right = typedArray.getString(R.styleable.SettingsItemLayout_itemRightText);
        boolean showSwitch = typedArray.getBoolean(R.styleable.SettingsItemLayout_itemSwitchShow, false);
        String switchText = typedArray.getString(R.styleable.SettingsItemLayout_itemSwitchText);
        Drawable icon = typedArray.getDrawable(R.styleable.SettingsItemLayout_itemIcon);
        boolean showRight = typedArray.getBoolean(R.styleable.SettingsItemLayout_itemRightArrowShow, true);
        boolean enable = typedArray.getBoolean(R.styleable.SettingsItemLayout_itemEnable, true);
        typedArray.recycle();
        tvTitle = findViewById(R.id.textView3);
        tvTitle.setText(title);
        // GONE rather than INVISIBLE, so the missing icon takes no space.
        if(icon == null){
            findViewById(R.id.ico_item).setVisibility(GONE);
        }else{
            ((ImageView) findViewById(R.id.ico_item)).setImageDrawable(icon);
        }

        // Either the switch or the end text is shown, never both
        tvEnd = findViewById(R.id.tv_end);
        swEnd = findViewById(R.id.sw_end);
        if (showSwitch) {
            swEnd.setVisibility(VISIBLE);
            swEnd.setText(switchText);
            tvEnd.setVisibility(GONE);
        } else {
            tvEnd.setVisibility(VISIBLE);
            tvEnd.setText(right);
            swEnd.setVisibility(GONE);
        }
        if(!showRight){
            // Clears every compound drawable on the end text, not only the right one.
            tvEnd.setCompoundDrawables(null, null, null, null);
        }
        // Only the switch and the title color follow this flag; the row view's own enabled state
        // is left unchanged.
        swEnd.setEnabled(enable);
        if(enable)
            tvTitle.setTextColor(enableColor);
        else
            tvTitle.setTextColor(disableColor);
        icNew = findViewById(R.id.ic_new);
    }

    public void setEndText(String s){
        tvEnd.setText(s);
    }

    public void setEndText(int res){
        tvEnd.setText(res);
    }

    /**
     * Clicks go to the end text only, not to the whole row.
     */
    public void setEndTextOnClickListener(View.OnClickListener listener){
        if(tvEnd != null){
            tvEnd.setOnClickListener(listener);
        }
    }

    public void setEndSwitchChecked(boolean b){
        swEnd.setChecked(b);
    }

    public void setEndSwitchnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
        swEnd.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Unlike init, this also changes the row's own enabled state before updating the switch
        // and the title color.
        super.setEnabled(enabled);
        swEnd.setEnabled(enabled);
        if(enabled)
            tvTitle.setTextColor(enableColor);
        else
            tvTitle.setTextColor(disableColor);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public TextView getEndTextView(){
        return tvEnd;
    }

    public void showRightArrow(){
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.mipmap.btn_arrow_right);
        // setCompoundDrawables uses the drawable's current bounds, and a freshly loaded drawable
        // has empty bounds, so without this line the arrow would draw at zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvEnd.setCompoundDrawables(null, null, drawable, null);
    }

    public void hindRightArrow(){
        // Like the itemRightArrowShow=false path, this removes all compound drawables from the end
        // text.
        tvEnd.setCompoundDrawables(null, null, null, null);
    }

    public void showNewIcon(boolean isNew){
        // isShown is true only when the end text and all its ancestors are visible and attached to
        // a window. With the switch variant the end text is GONE, so the badge stays hidden even
        // when isNew is true.
        if(isNew && tvEnd.isShown())
            icNew.setVisibility(VISIBLE);
        else
            icNew.setVisibility(GONE);
    }
}
