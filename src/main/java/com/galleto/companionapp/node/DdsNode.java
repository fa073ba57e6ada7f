/*
 * Runs the voice-dialog skills as a node of the foreground service. On create, initSkill sets up
 * the WeChat skill core, a WechatSkill built from the injected repository, executor and settings,
 * the phone plugin and the recorder; on destroy, the same method with release set tears the skill
 * down. While created, the node listens to the DdsClient event.network topic and plays an offline
 * sound when a message reports code 3 with network type none. During the same time it copies
 * dialog start and end into the DDSConsole in-dialog flag.
 */
package com.galleto.companionapp.node;

import ai.dui.sma.dds.DdsClient;

import android.app.Service;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.RawRes;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.companion.module.phone.PhonePlugin;
import com.quavador.companion.module.wechat.DDSConsole;
import com.quavador.companion.module.wechat.WechatSkill;
import com.quavador.companion.module.wechat.core.SkillCore;
import com.quavador.companion.module.wechat.record.RecorderController;
import com.quavador.companion.module.wechat.repo.AppSettings;
import com.quavador.companion.module.wechat.repo.WechatRepository;
import com.galleto.companionapp.R;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

@Singleton
public class DdsNode extends NodeService {

    private static final String TAG = "DdsNode";

    /**
     * Together with ERROR_NETWORK_TYPE this marks a network message as offline, and both must
     * match.
     */
    private static final int ERROR_DM_UNREACHABLE = 3;
    private static final String ERROR_NETWORK_TYPE = "none";

    private WechatRepository repository;
    private Executor executor;
    private AppSettings appSettings;
    private WechatSkill wechatSkill;
    /**
     * Keeps initSkill from setting up twice. It is cleared on release so that a later create sets
     * up again.
     */
    private boolean skillInited;

    @Inject
    public DdsNode(WechatRepository repository, Executor executor, AppSettings appSettings) {
        this.repository = repository;
        this.executor = executor;
        this.appSettings = appSettings;
    }

    @Override
    protected void onCreate(Service service) {
        super.onCreate(service);
        initSkill(getApplicationContext(), false);

        // Registered after the skills are set up, and onDestroy unregisters the same observer
        // instance.
        DdsClient.get().registerMessageObserver(new String[]{"event.network"}, messageObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        initSkill(getApplicationContext(), true);

        DdsClient.get().unregisterMessageObserver(messageObserver);
    }

    private DdsClient.MessageObserver messageObserver = new DdsClient.MessageObserver() {
        @Override
        public void onMessage(String topic, String message, String extra) {
            // These defaults mean a message that fails to parse never plays the sound. If code
            // parses but networktype is missing, code keeps its value while the type stays null.
            int code = -1;
            String networkType = null;

            try {
                JSONObject jo = new JSONObject(message);
                code = jo.getInt("code");
                networkType = jo.getString("networktype");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For example, {"code":3,"networktype":"none"} plays the sound, while code 3 with
            // "wifi", or code 2 with "none", does not.
            final boolean playOffLineSound = (ERROR_DM_UNREACHABLE == code && TextUtils.equals(networkType, ERROR_NETWORK_TYPE));
            if (playOffLineSound) {
                playRawRes(R.raw.offline_1);
            }
        }
    };

    /**
     * Registered and unregistered inside initSkill, so the console's in-dialog flag is updated
     * only while the skills are initialised.
     */
    private DdsClient.DialogLifecycleObserver dialogLifecycleObserver = new DdsClient.DialogLifecycleObserver() {
        @Override
        public void onStart() {
            DDSConsole.getConsole().setInDialog(true);
        }

        @Override
        public void onEnd() {
            DDSConsole.getConsole().setInDialog(false);
        }
    };

    /**
     * With release true, it destroys the WechatSkill, releases SkillCore and drops the dialog
     * observer. Otherwise it initialises once and returns early on a repeat call.
     */
    private void initSkill(Context applicationContext, boolean release) {
        if (release) {
            skillInited = false;
            if (wechatSkill != null) {
                wechatSkill.onDestroy();
                wechatSkill = null;
            }

            // 微信
            SkillCore.release();
            DdsClient.get().unregisterDialogLifecycleObserver(dialogLifecycleObserver);
        } else {
            if (skillInited) {
                Log.d(TAG, "skill had inited");
                return;
            }

            skillInited = true;

            // 微信
            SkillCore.init(applicationContext);
            // Gets the hosting service from getService(), which foregroundServiceCreate sets
            // before calling onCreate.
            wechatSkill = new WechatSkill(getApplicationContext(), repository, executor, appSettings, getService());
            wechatSkill.onCreate();
            // 手机电话
            PhonePlugin.init(getApplicationContext());

            // 初始化语音录入功能
            RecorderController.get();

            DdsClient.get().registerDialogLifecycleObserver(dialogLifecycleObserver);
        }
}

    /**
     * 播放 RawRes
     *
     * @param resId 资源 id
     */
    private void playRawRes(@RawRes int resId) {
        final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), resId);
        // Each player releases itself when playback finishes, so sounds that overlap each keep
        // their own player until they are done.
        mp.setOnCompletionListener(finishedPlayer -> finishedPlayer.release());
        mp.start();
    }
}
