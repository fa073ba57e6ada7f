/*
 * Opens any AppBaseFragment subclass inside a floating dialog activity. showFragment packs the
 * fragment class and an optional argument bundle into the launch intent, and onCreate reads them
 * back, creates the fragment through its no-argument constructor and puts it in the content
 * container. The layout comes from getContentLayoutResId, and no presenter is attached.
 */
package com.quavador.companion.module.wechat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.quavador.companion.module.wechat.FloatDlgActivity;
import com.quavador.companion.module.wechat.R;
import com.quavador.companionapp.sdk.basemvp.BasePresenter;

public class ActionBarActivity extends FloatDlgActivity {
    private static final String EXTRA_FRAGMENT = "extra_fragment";
    private static final String EXTRA_BUNDLE = "extra_bundle";

    /**
     * The fragment class travels as a Serializable extra, since Class implements Serializable; the
     * bundle becomes the fragment's arguments, and it may be null.
     */
    public static void showFragment(Context context, Class<? extends AppBaseFragment> fragment, Bundle bundle){
        Intent intent = new Intent(context, ActionBarActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragment);
        intent.putExtra(EXTRA_BUNDLE, bundle);
        // NEW_TASK lets a Context that is not an activity, such as an application or service
        // context, start this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showFragment(Context context, Class<? extends AppBaseFragment> fragment){
        showFragment(context, fragment, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The unchecked cast depends on showFragment having stored a Class under this key.
        Class<? extends AppBaseFragment> fragment = (Class<? extends AppBaseFragment>) intent.getSerializableExtra(EXTRA_FRAGMENT);
        Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
        try {
            // newInstance needs an accessible no-argument constructor; if the call fails, the
            // exception is printed and the container stays empty.
            Fragment baseFragment = fragment.newInstance();
            baseFragment.setArguments(bundle);
            // replace swaps out any fragment the container already holds, so a recreated activity
            // does not end up with a second copy stacked on the restored one.
            getSupportFragmentManager().beginTransaction().replace(R.id.id_frag_content, baseFragment).commit();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.activity_action_bar;
    }

    @Nullable
    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
