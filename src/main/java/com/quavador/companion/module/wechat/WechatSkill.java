package com.quavador.companion.module.wechat;

import ai.dui.sma.dds.DdsClient;
import ai.dui.sma.dds.widget.DuiWidget;
import ai.dui.sma.dds.widget.ListWidget;
import ai.dui.sma.dds.widget.TextWidget;

import android.arch.lifecycle.LifecycleService;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.companion.module.wechat.accessibility.VirtualClickClient;
import com.quavador.companion.module.wechat.core.LiveState;
import com.quavador.companion.module.wechat.repo.AppSettings;
import com.quavador.companion.module.wechat.repo.WechatRepository;
import com.quavador.companion.module.wechat.repo.source.local.WechatFriend;
import com.quavador.companion.module.wechat.repo.source.local.WechatMessage;
import com.quavador.companion.module.wechat.utils.ListUtils;
import com.quavador.companion.module.wechat.utils.PinyinUtils;
import com.quavador.companion.module.wechat.widget.TextInputWidget;
import com.quavador.companionapp.sdk.util.AILog;
import com.quavador.companionapp.sdk.util.AppUtils;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the DDS voice dialogue to WeChat: answers native API queries, runs voice commands and
 * relays send or edit requests to the accessibility click client. Call onCreate before any DDS
 * traffic and onDestroy to detach every observer it registered.
 */
public class WechatSkill {

    private static final String TAG = "WechatSkill";
    private static final String API_GET_CONTENT = "wechat.received.list";
    private static final String API_GET_STATE = "com.quavador.wechat.state";
    private static final String API_SEARCH_FRIEND = "com.quavador.wechat.search.friend";

    private static final String READ_ALL = "all";
    private static final String CMD_NEXT = "wechat.next";
    private static final String CMD_CANCEL = "wechat.cancel";
    private static final String CMD_READ = "wechat.read";
    private static final String CMD_OPEN = "wechat.open.list";
    private static final String CMD_BLOCK = "wechat.block.friend";
    private static final String CMD_SET = "wechat.set";


    /**
     * Matched by whole-string equality in isExitWord, so an entry only counts when the recognised
     * text is exactly that phrase.
     */
    private static final String[] WECHAT_EXIT = {"取消", "退出", "退出微信", "取消微信"};

    private static final String TOPIC_DIALOG_START = "sys.dialog.start";

    private static final String CTRL_OPEN = "打开";
    private static final String CTRL_CLOSE = "关闭";
    private static final String CMD_SEND_MESSAGE = "com.quavador.wechat.send";
    private static final String CMD_GET_MESSAGE_CONTENT = "com.quavador.wechat.msg.get";

    private Context context;
    private WechatRepository repository;
    private Executor executor;
    private AppSettings settings;

    private LifecycleService lifecycleService;
    private VirtualClickClient client;
    private int unreadCount;
    /**
     * Counts consecutive failed friend searches. It is reset to 0 on every dialog start and on
     * every successful search.
     */
    private int retryCount = 0;

    public WechatSkill(Context context, WechatRepository repository, Executor executor, AppSettings settings, LifecycleService lifecycleService) {
        this.context = context;
        this.repository = repository;
        this.executor = executor;
        this.settings = settings;
        this.lifecycleService = lifecycleService;
    }

    public void onCreate() {
        // Must run before the observers are registered, because the command, message and API
        // handlers all call client.
        client = VirtualClickClient.get("com.tencent.mm", "微信");
        DdsClient.get().registerNativeApiObserver(new String[]{API_SEARCH_FRIEND, API_GET_STATE, API_GET_CONTENT}, apiObserver);
        DdsClient.get().registerCommandObserver(new String[]{CMD_SEND_MESSAGE, CMD_GET_MESSAGE_CONTENT, CMD_BLOCK, CMD_CANCEL, CMD_OPEN, CMD_NEXT, CMD_READ, CMD_SET}, commandObserver);
        DdsClient.get().registerMessageObserver(new String[]{TOPIC_DIALOG_START, "app.wechat.edit"}, messageObserver);
        // Bound to lifecycleService, so updates stop when that service's lifecycle ends, even
        // without onDestroy.
        repository.queryUnreadMessageCount().observe(lifecycleService, unreadCountObserver);
    }

    public void onDestroy() {
        DdsClient.get().unregisterNativeApiObserver(apiObserver);
        DdsClient.get().unregisterCommandObserver(commandObserver);
        DdsClient.get().unregisterMessageObserver(messageObserver);
        repository.queryUnreadMessageCount().removeObserver(unreadCountObserver);
    }

    private Observer<Integer> unreadCountObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer integer) {
            // A null emission counts as no unread messages. Until the first emission, unreadCount
            // is also 0.
            unreadCount = integer == null ? 0 : integer;
        }
    };

    private DdsClient.CommandObserver commandObserver = new DdsClient.CommandObserver() {
        @Override
        public void onCall(String command, String item) {
            AILog.d(TAG, "onCommand:" + command);
            switch (command) {
                case CMD_SEND_MESSAGE:
                    cmdSendMessage(item);
                    break;
                case CMD_CANCEL:
                    SpeakService.stopSpeak(getAppContext());
                    repository.clearAllMessages();
                    break;
                case CMD_GET_MESSAGE_CONTENT:
                    getMessageContent(item);
                    break;
                case CMD_READ:
                    // Only the "all" group stops playback and clears the queue; a read of any
                    // other group changes nothing here.
                    if (READ_ALL.equals(getGroup(item))) {
                        SpeakService.stopSpeak(getAppContext());
                        repository.clearAllMessages();
                    }
                    break;
                case CMD_NEXT:
                    cmdNext(item);
                    break;
                case CMD_OPEN:
                    // The text input widget is shown only in the foreground, but speaking starts
                    // either way.
                    if (!LiveState.getBackgroundState().isBackground()) {
                        DlgDmData.get().setSpeaking(new TextInputWidget("", true));
                    }
                    SpeakService.startSpeak(getAppContext());
                    break;
                case CMD_BLOCK:
                    String block = getGroup(item);
                    // getGroup returns null when "from" is missing or the payload is not JSON;
                    // nothing is blocked then.
                    if (block != null) {
                        repository.moveToBlackList(block);
                    }
                    break;
                case CMD_SET:
                    String config = getConfig(item);
                    // Any config other than exactly these two words leaves the setting unchanged.
                    if (CTRL_OPEN.equals(config)) {
                        settings.setSpeakWechatMsg(true);
                    } else if (CTRL_CLOSE.equals(config)) {
                        settings.setSpeakWechatMsg(false);
                    }
                    break;
            }
        }

        private void cmdSendMessage(String item) {
            try {
                JSONObject json = new JSONObject(item);
                String name = json.getString("friend");
                String msg = json.getString("content");
                // Uses the same argument layout (name, name, text) as the "编辑微信" call in
                // messageObserver.
                client.start(context, "发微信", new String[]{name, name, msg});
            } catch (JSONException e) {
                AILog.e(TAG, "send wechat message parse param failure" + Log.getStackTraceString(e));
            }
        }

        private void cmdNext(String item) {
            String group = getGroup(item);
            int lastId = getMsgId(item);
            // getMsgId returns -1 on a missing or unparsable "msgId", so a negative id is treated
            // like a missing group.
            if (group == null || lastId < 0) {
                AILog.e(TAG, "No group information");
            } else {
                WechatMessage next = repository.queryNextDiffGroupSync(group, lastId);
                if (next != null) {
                    SpeakService.startSpeak(getAppContext(), next.getMsgId());
                } else {
                    AILog.d(TAG, "Not found next people wechat");
                    SpeakService.stopSpeak(getAppContext());
                    repository.clearAllMessages();
                }
            }
        }

        private void getMessageContent(String item) {
            try {
                JSONObject json = new JSONObject(item);
                String toName = json.getString("friend");
                DDSConsole.getConsole().startListening(new DDSConsole.OnListeningCallback() {
                    @Override
                    public void onResult(int code, String result) {
                        // Only code 0 is handled as a recognition result; any other code is logged
                        // and the dialog gets no further intent.
                        if (0 == code) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String content = json.getString("text");
                                if (isExitWord(content)) {
                                    AILog.d(TAG, "Exit wechat, stop dialog");
                                    exit(null);
                                } else {
                                    DdsClient.get().triggerIntent("蜂巢音箱微信", "发微信消息", "获取微信内容",
                                            new JSONObject().put("输入内容", content).put("输入联系人", toName).toString());
                                }
                            } catch (JSONException e) {
                                // Any non-empty message selects the error exit intent; the text
                                // itself is not sent.
                                exit("数据解析错误");
                            }
                        } else {
                            AILog.e(TAG, "asr get message failure, " + result);
                        }
                    }
                });
            } catch (Exception e) {
                AILog.e(TAG, "get wechat message failure\n" + Log.getStackTraceString(e));
            }
        }
    };

    private DdsClient.MessageObserver messageObserver = new DdsClient.MessageObserver() {
        @Override
        public void onMessage(String topic, String payload, String extra) {
            if (TOPIC_DIALOG_START.equals(topic)) {
                // A new dialog starts a fresh search, so a failure left over from an earlier
                // dialog cannot trigger "no_found".
                retryCount = 0;
            } else if ("app.wechat.edit".equals(topic)) {
                try {
                    JSONObject json = new JSONObject(payload);
                    String name = json.getString("friend");
                    String content = json.getString("content");
                    client.start(context, "编辑微信", new String[]{name, name, content});
                } catch (JSONException e) {
                    AILog.e(TAG, "send wechat message parse param failure\n" + Log.getStackTraceString(e));
                }
            }
        }
    };

    private DdsClient.NativeApiObserver apiObserver = new DdsClient.NativeApiObserver() {
        @Override
        public void onQuery(String api, String data) {
            AILog.d(TAG, "onNativeApi :" + api);
            ListWidget result = new ListWidget();
            // Checked before the switch, so every API gets exactly one "not installed" reply and
            // the handlers below never run without WeChat.
            if (!AppUtils.isAppAvailable(context, "com.tencent.mm")) {
                result.addExtra("error", "wechat_no_installed");
                feedbackNativeApiResult(api, result);
                // navigate to the "app not installed" page
                ARouter.getInstance().build("/main/activity/uninstalled").withString("appName", "微信").withString("packageName", "com.tencent.mm").navigation();
                return;
            }
            switch (api) {
                case API_SEARCH_FRIEND:
                    searchFriend(api, data, result);
                    break;
                case API_GET_STATE:
                    if (!client.isAccessibilityEnabled()) {
                        result.addExtra("error_state", "1");
                        feedbackNativeApiResult(api, result);
                    } else {
                        // The upload check is a blocking repository call, so it and the reply run
                        // on the executor. The reply is sent only after the check has finished.
                        executor.execute(() -> {
                            if (!repository.isWechatContactUploadedSync()) {
                                result.addExtra("error_state", "no_upload");
                            }
                            feedbackNativeApiResult(api, result);
                        });
                    }
                    break;
                case API_GET_CONTENT:
                    // "no_open" takes precedence; "no_content" is reported only when receiving is
                    // enabled and the unread count is 0.
                    if (!settings.isReceiveWechatMsg()) {
                        result.addExtra("no_open", "true");
                    } else if (unreadCount == 0) {
                        result.addExtra("no_content", "true");
                    }
                    feedbackNativeApiResult(api, result);
                    break;
            }
        }

        private void searchFriend(String api, String data, ListWidget result) {
            // Every branch below ends in exactly one feedbackNativeApiResult call, so the dialog
            // never waits for an answer.
            if (!client.isAccessibilityEnabled()) {
                result.addExtra("error_state", "1");
                feedbackNativeApiResult(api, result);
            } else {
                try {
                    JSONObject json = new JSONObject(data);
                    final String textLike = json.getString("friend");
                    executor.execute(() -> {
                        if (!repository.isWechatContactUploadedSync()) {
                            result.addExtra("error_state", "no_upload");
                        } else {
                            // Search falls back in three stages: name match, full-pinyin match,
                            // then first-letter match. Each stage runs only when the previous one
                            // found nothing.
                            List<WechatFriend> find = repository.searchNameLike(textLike);
                            if (ListUtils.isEmpty(find)) {
                                String pinyinKey = "%" + PinyinUtils.getPingYin(textLike) + "%";
                                AILog.d(TAG, "Search pin yin: " + pinyinKey);
                                find = repository.searchNamePinyinLike(pinyinKey);
                            }
                            if (ListUtils.isEmpty(find)) {
                                // match the first letters in order, anything allowed in between
                                String dbPy = PinyinUtils.converterToFirstSpell(textLike);
                                // Characters outside a-z are dropped. Example: first spell "zs"
                                // gives the pattern "%z%s%", which matches "zs" and also
                                // "zhangsan"-style sequences with letters in between.
                                char[] pyArray = dbPy.toCharArray();
                                StringBuilder sqlKeyword = new StringBuilder();
                                sqlKeyword.append('%');
                                for (int i = 0; i < pyArray.length; ++i) {
                                    if (pyArray[i] >= 'a' && pyArray[i] <= 'z') {
                                        sqlKeyword.append(pyArray[i]);
                                        sqlKeyword.append('%');
                                    }
                                }
                                String pyLike = sqlKeyword.toString();
                                AILog.d(TAG, "Search like key: " + pyLike);
                                find = repository.searchNamePyLike(pyLike);
                            }
                            if (!ListUtils.isEmpty(find)) {
                                for (WechatFriend item : find) {
                                    TextWidget text = new TextWidget();
                                    text.addExtra("title", item.getName());
                                    text.addExtra("name", item.getName());
                                    result.addWidget(text);
                                }
                                AILog.d(TAG, "result:" + result.toString());
                                retryCount = 0;
                            } else {
                                // report "no_found" only after a second failed search in a row
                                if (retryCount > 0) {
                                    retryCount = 0;
                                    result.addExtra("error_state", "no_found");
                                } else {
                                    ++retryCount;
                                }
                            }
                        }
                        feedbackNativeApiResult(api, result);
                    });
                } catch (JSONException e) {
                    AILog.e(TAG, "search friend parse param failure");
                    // A malformed request still gets an empty result, so the query is always
                    // answered.
                    feedbackNativeApiResult(api, result);
                }
            }
        }
    };

    private boolean isExitWord(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (String word : WECHAT_EXIT) {
            if (text.equals(word)) {
                return true;
            }
        }
        return false;
    }

    private void exit(String msg) {
        // Null and empty both select the normal exit intent; any non-empty text selects the error
        // exit.
        if (TextUtils.isEmpty(msg)) {
            DdsClient.get().triggerIntent("蜂巢音箱微信", "发微信消息", "退出", null);
        } else {
            DdsClient.get().triggerIntent("蜂巢音箱微信", "发微信消息", "错误退出", null);
        }
    }

    /**
     * Returns null when the payload is not JSON or has no "from" key; callers must check for null.
     */
    private String getGroup(String item) {
        try {
            JSONObject json = new JSONObject(item);
            return json.getString("from");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns -1 on failure; valid ids are expected to be non-negative, as cmdNext relies on.
     */
    private int getMsgId(String item) {
        try {
            JSONObject json = new JSONObject(item);
            return json.getInt("msgId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private String getConfig(String item) {
        try {
            JSONObject json = new JSONObject(item);
            return json.getString("config");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void feedbackNativeApiResult(String api, DuiWidget result) {
        DdsClient.get().feedNativeApiResult(api, result);
    }

    private Context getAppContext() {
        return context.getApplicationContext();
    }
}
