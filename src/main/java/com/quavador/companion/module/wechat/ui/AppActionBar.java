/*
 * Custom title bar that inflates a header layout holding a back button, a title, a single text
 * action and an ActionMenuView. Every constructor chains down to init, which reads styled
 * attributes for title and action text size and color, and for optional back, background and
 * overflow drawables. inflateMenu either shows a lone plain item as tappable text or shows the
 * whole menu with overflow icons. Back, text-action and menu clicks all reach one
 * OnMenuItemClickListener as a MenuItem. onMeasure fixes the height whenever the parent gives only
 * an upper bound.
 */
package com.quavador.companion.module.wechat.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.MenuRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ActionMenuView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavador.companion.module.wechat.R;

import java.lang.reflect.Method;

public class AppActionBar extends RelativeLayout
        implements View.OnClickListener, ActionMenuView.OnMenuItemClickListener {
    /**
     * Exposes the back button's view id to callers.
     */
    public static final int ID_BACK = R.id.close_btn;
    private TextView tvTitle, tvAction;
    private ImageButton btnBack;
    private ActionMenuView actionMenuView;
    private OnMenuItemClickListener listener;
    /**
     * The same item instance is passed to the listener on every back click.
     */
    private MenuItem home = new HomeItem();
    /**
     * Kept as a field because inflateMenu later tints the single item's icon with it.
     */
    private int actionColor;

    public AppActionBar(Context context) {
        this(context, null);
    }

    public AppActionBar(Context context, AttributeSet attrs) {
        // Used by layout inflation; theme defaults come from the appActionBarStyle attribute.
        this(context, attrs, R.attr.appActionBarStyle);
    }

    public AppActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AppActionBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The header layout is attached to this view, so the findViewById calls below can reach
        // its children.
        LayoutInflater.from(context).inflate(R.layout.header_action_bar, this, true);
        btnBack = findViewById(R.id.close_btn);
        tvTitle = findViewById(R.id.header_title);
        tvAction = findViewById(R.id.tv_right);
        actionMenuView = findViewById(R.id.action_menu);
        tvAction.setOnClickListener(this);
        actionMenuView.setOnMenuItemClickListener(this);
        btnBack.setOnClickListener(this);
        // Values resolve from the XML attributes first, then from the style named by defStyleAttr
        // in the theme, then from defStyleRes.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppActionBar, defStyleAttr,
                defStyleRes);
        // The fallback 18 is in raw pixels, because getDimension returns pixels and setTextSize
        // below uses COMPLEX_UNIT_PX. For example, titleSize="18sp" in XML comes back already
        // scaled, as 54 on a density-3 screen at default font scale.
        float titleSize = typedArray.getDimension(R.styleable.AppActionBar_titleSize, 18);
        int titleColor = typedArray.getColor(R.styleable.AppActionBar_titleColor, Color.RED);
        String title = typedArray.getString(R.styleable.AppActionBar_title);
        float actionSize = typedArray.getDimension(R.styleable.AppActionBar_actionSize, 18);
        actionColor = typedArray.getColor(R.styleable.AppActionBar_actionColor,
                ContextCompat.getColor(context, R.color.btn_text1));
        Drawable backDrawable = typedArray.getDrawable(R.styleable.AppActionBar_backDrawable);
        Drawable backgroundDrawable = typedArray.getDrawable(R.styleable.AppActionBar_backgroundDrawable);
        Drawable overflowDrawable = typedArray.getDrawable(R.styleable.AppActionBar_actionOverflowDrawable);
        // Every value is read before recycle, because the array goes back to a shared pool.
        typedArray.recycle();
        // Each drawable is applied only when the attribute is set; otherwise the inflated layout's
        // own look stays.
        if (backDrawable != null) {
            btnBack.setImageDrawable(backDrawable);
        }
        if (backgroundDrawable != null) {
            setBackground(backgroundDrawable);
        }
        if (overflowDrawable != null) {
            actionMenuView.setOverflowIcon(overflowDrawable);
        }
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        tvTitle.setTextColor(titleColor);
        tvTitle.setText(title);
        tvAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionSize);
        tvAction.setTextColor(actionColor);
    }

    public void setTitle(String s) {
        tvTitle.setText(s);
    }

    public void setTitle(@StringRes int res) {
        tvTitle.setText(res);
    }

    public CharSequence getTitle() {
        return tvTitle.getText();
    }

    /**
     * Items are added to whatever the menu already holds, and clearMenu empties it. A menu with
     * one item and no submenu becomes the text action. Two or more items, or one item with a
     * submenu, stay in the ActionMenuView.
     */
    public void inflateMenu(MenuInflater mf, @MenuRes int res) {
        Menu menu = actionMenuView.getMenu();
        mf.inflate(res, menu);
        MenuItem item = getShowInActionBarItem(menu);
        if (item != null) {
            // A single plain item is shown as a text action instead of a menu
            menu.removeItem(item.getItemId());
            actionMenuView.setVisibility(GONE);
            tvAction.setVisibility(VISIBLE);
            tvAction.setText(item.getTitle());
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                // The icon is tinted to match the action text color and drawn at the start of the
                // text.
                drawable.setTint(actionColor);
                tvAction.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            // onClick reads this tag to tell the listener which item was tapped.
            tvAction.setTag(item);
        } else {
            // On the multi-item path, the icons of overflow entries are made visible before the
            // menu view is shown.
            showMenuIcon(menu);
            actionMenuView.setVisibility(VISIBLE);
            tvAction.setVisibility(GONE);
        }
    }

    /**
     * Hides both the text action and the menu view. The text action keeps its text and tag and is
     * only made visible again by inflateMenu.
     */
    public void clearMenu(){
        actionMenuView.getMenu().clear();
        tvAction.setVisibility(GONE);
        actionMenuView.setVisibility(GONE);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the only item when there is exactly one and it has no submenu. It returns null for
     * an empty menu, for two or more items, or for a single item with a submenu.
     */
    private MenuItem getShowInActionBarItem(Menu menu) {
        if (menu.size() == 1) {
            MenuItem item = menu.getItem(0);
            if (item.hasSubMenu()) {
                return null;
            }
            return item;
        } else {
            return null;
        }
    }

    // Makes icons of overflow items visible through the hidden MenuBuilder method
    private void showMenuIcon(Menu menu) {
        if (menu != null) {
            // The name check limits the reflective call to a class named MenuBuilder. Any failure,
            // such as the method being absent, is printed and the icons stay hidden.
            if ("MenuBuilder".equalsIgnoreCase(menu.getClass().getSimpleName())) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    // setAccessible lets the call go through even when the method is not public.
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec, as from a wrap_content height, is replaced by exactly
        // activity_header_height; EXACTLY and UNSPECIFIED specs pass through unchanged. For
        // example, a wrap_content bar in a 1920px parent measures to the header dimension rather
        // than anything up to 1920.
        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ?
                MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.activity_header_height), MeasureSpec.EXACTLY) : heightMeasureSpec);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (listener != null) {
            return listener.onMenuItemClick(item);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v.getId() == R.id.close_btn) {
                listener.onMenuItemClick(home);
            } else if (v.getId() == R.id.tv_right) {
                // The tag was set on inflateMenu's single-item path.
                listener.onMenuItemClick((MenuItem) v.getTag());
            }
        }
    }

    // Stand-in item reported to the listener when the back button is clicked
    private static class HomeItem implements MenuItem {

        /**
         * A listener can tell a back click by this android.R.id.home id.
         */
        @Override
        public int getItemId() {
            return android.R.id.home;
        }

        /**
         * Every other member ignores its arguments and returns null, zero or false, and
         * setShowAsAction does nothing.
         */
        @Override
        public int getGroupId() {
            return 0;
        }

        @Override
        public int getOrder() {
            return 0;
        }

        @Override
        public MenuItem setTitle(CharSequence title) {
            return null;
        }

        @Override
        public MenuItem setTitle(int title) {
            return null;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public MenuItem setTitleCondensed(CharSequence title) {
            return null;
        }

        @Override
        public CharSequence getTitleCondensed() {
            return null;
        }

        @Override
        public MenuItem setIcon(Drawable icon) {
            return null;
        }

        @Override
        public MenuItem setIcon(int iconRes) {
            return null;
        }

        @Override
        public Drawable getIcon() {
            return null;
        }

        @Override
        public MenuItem setIntent(Intent intent) {
            return null;
        }

        @Override
        public Intent getIntent() {
            return null;
        }

        @Override
        public MenuItem setShortcut(char numericChar, char alphaChar) {
            return null;
        }

        @Override
        public MenuItem setNumericShortcut(char numericChar) {
            return null;
        }

        @Override
        public char getNumericShortcut() {
            return 0;
        }

        @Override
        public MenuItem setAlphabeticShortcut(char alphaChar) {
            return null;
        }

        @Override
        public char getAlphabeticShortcut() {
            return 0;
        }

        @Override
        public MenuItem setCheckable(boolean checkable) {
            return null;
        }

        @Override
        public boolean isCheckable() {
            return false;
        }

        @Override
        public MenuItem setChecked(boolean checked) {
            return null;
        }

        @Override
        public boolean isChecked() {
            return false;
        }

        @Override
        public MenuItem setVisible(boolean visible) {
            return null;
        }

        @Override
        public boolean isVisible() {
            return false;
        }

        @Override
        public MenuItem setEnabled(boolean enabled) {
            return null;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public boolean hasSubMenu() {
            return false;
        }

        @Override
        public SubMenu getSubMenu() {
            return null;
        }

        @Override
        public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
            return null;
        }

        @Override
        public ContextMenu.ContextMenuInfo getMenuInfo() {
            return null;
        }

        @Override
        public void setShowAsAction(int actionEnum) {

        }

        @Override
        public MenuItem setShowAsActionFlags(int actionEnum) {
            return null;
        }

        @Override
        public MenuItem setActionView(View view) {
            return null;
        }

        @Override
        public MenuItem setActionView(int resId) {
            return null;
        }

        @Override
        public View getActionView() {
            return null;
        }

        @Override
        public MenuItem setActionProvider(ActionProvider actionProvider) {
            return null;
        }

        @Override
        public ActionProvider getActionProvider() {
            return null;
        }

        @Override
        public boolean expandActionView() {
            return false;
        }

        @Override
        public boolean collapseActionView() {
            return false;
        }

        @Override
        public boolean isActionViewExpanded() {
            return false;
        }

        @Override
        public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
            return null;
        }
    }

    /**
     * Shared by back, text-action and menu-view clicks; only menu-view clicks pass the return
     * value on.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
