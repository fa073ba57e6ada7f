/*
 * Reads stored WeChat messages aloud, one at a time, on the IntentService's single worker thread.
 * The static helpers queue SPEAK, NEXT, STOP or LOOP intents, and onHandleIntent handles them in
 * arrival order. A speak fetches the oldest message, interrupts any playback in progress and
 * starts a new TTS client. That client's onEnd deletes the message and, on success, queues LOOP,
 * which speaks the next one, so playback runs as a chain of intents. The static fields stopped,
 * currMsgId, prevGroup, count and index are shared by these intents and the TTS callbacks, and
 * setting stopped ends the chain at its next step.
 */
package com.quavador.companion.module.wechat;

import ai.dui.sma.dds.ContextIntent;
import ai.dui.sma.dds.DdsClient;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.quavador.companion.module.wechat.core.State;
import com.quavador.companion.module.wechat.repo.WechatRepository;
import com.quavador.companion.module.wechat.repo.source.local.WechatMessage;
import com.quavador.companion.module.wechat.tts.SpeakCallback;
import com.quavador.companion.module.wechat.tts.TtsClient;
import com.quavador.companion.module.wechat.tts.TtsManager;
import com.quavador.companion.module.wechat.widget.WechatReceiveWidget;
import com.quavador.companionapp.sdk.util.AILog;

import dagger.android.AndroidInjection;

import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * 微信消息朗读多线程处理
 */
public class SpeakService extends IntentService {
    private static final String TAG = "SpeakService";

    private static final boolean DEBUG = false;

    private static final String ACTION_SPEAK = "com.quavador.dev.assistant.service.wechat.action.SPEAK";
    private static final String ACTION_LOOP = "com.quavador.dev.assistant.service.wechat.action.LOOP";
    private static final String ACTION_NEXT = "com.quavador.dev.assistant.service.wechat.action.NEXT";
    public static final String ACTION_STOP = "com.quavador.dev.assistant.service.wechat.action.STOP";

    private static final String EXTRA_MESSAGE_ID = "com.quavador.dev.assistant.service.wechat.extra.MSGID";
    static final String EXTRA_DELETE_ALL = "com.quavador.dev.assistant.service.wechat.extra.DELETE_ALL";

    @Inject
    WechatRepository wechatRepository;

    private ReentrantLock ttsEndLock = new ReentrantLock();
    private Condition endCondition = ttsEndLock.newCondition();
    /**
     * Volatile because TTS callbacks read it as well as the worker thread. Only a SPEAK intent
     * clears it, so a LOOP queued after a stop finds it set and ends the chain.
     */
    private static volatile boolean stopped = false;
    /**
     * Starts at 0 until the first onEnd sets it to -1; the interrupt check in handleActionSpeak
     * treats any value not above 0 as nothing playing.
     */
    private static int currMsgId; // 记录当前播报的消息ID，没有播报为 -1
    private static String prevGroup; // 判断播报消息所属的群聊或者私聊，跟上一个一致，无需读群名
    private static int count; // 最后一轮合并播报的消息数量
    /**
     * One-based position of the next message within the merged same-group run; sendSpeakMessage
     * reads it and then increments it, and a group change resets it to 1.
     */
    private static int index;
    private LocalBroadcastManager broadcastManager;

    /**
     * Client of the most recently spoken message, kept so the next speak can stop it. While it is
     * still null, an interruption stops the dialog console's speech instead.
     */
    private TtsClient proxy;

    /**
     * Passes id 0, which makes handleActionSpeak start from the oldest stored message.
     */
    public static void startSpeak(Context context) {
        Intent intent = new Intent(context, SpeakService.class);
        intent.setAction(ACTION_SPEAK);
        intent.putExtra(EXTRA_MESSAGE_ID, 0);
        context.startService(intent);
    }

    /**
     * A positive msgId makes the speak start through the repository's getAndDeleteUntilSync; 0 or
     * less behaves like the overload above.
     */
    public static void startSpeak(Context context, int msgId) {
        Intent intent = new Intent(context, SpeakService.class);
        intent.setAction(ACTION_SPEAK);
        intent.putExtra(EXTRA_MESSAGE_ID, msgId);
        context.startService(intent);
    }

    /**
     * Queued from onEnd after a successful playback; unlike SPEAK it does not clear stopped.
     */
    private static void speakLoop(Context context) {
        Intent intent = new Intent(context, SpeakService.class);
        intent.setAction(ACTION_LOOP);
        context.startService(intent);
    }

    public static void nextSpeak(Context context) {
        Intent intent = new Intent(context, SpeakService.class);
        intent.setAction(ACTION_NEXT);
        context.startService(intent);
    }

    public static void stopSpeak(Context context) {
        Intent intent = new Intent(context, SpeakService.class);
        intent.setAction(ACTION_STOP);
        context.startService(intent);
    }

    /**
     * Same as stopSpeak, but the extra makes the stop clear all stored messages instead of calling
     * clearMessage.
     */
    public static void stopAndDeleteAll(Context context) {
        Intent intent = new Intent(context, SpeakService.class);
        intent.setAction(ACTION_STOP);
        intent.putExtra(EXTRA_DELETE_ALL, true);
        context.startService(intent);
    }


    public SpeakService() {
        super("SpeakService");
    }

    @Override
    public void onCreate() {
        AndroidInjection.inject(this);
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SPEAK.equals(action)) {
                // A missing extra reads as 0, which takes the oldest-message path.
                final int msgId = intent.getIntExtra(EXTRA_MESSAGE_ID, 0);
                // An explicit speak request lifts any earlier stop; LOOP skips this step, so a
                // stop issued mid-chain stays in force.
                stopped = false;
                handleActionSpeak(msgId);
            } else if (ACTION_STOP.equals(action)) {
                final boolean deleteAll = intent.getBooleanExtra(EXTRA_DELETE_ALL, false);
                // 停止和删除所有消息在同一个线程中处理
                handleActionStop(deleteAll);
            } else if (ACTION_LOOP.equals(action)) {
                handleActionSpeak(0);
            } else if (ACTION_NEXT.equals(action)) {
                handleActionNext();
            }
        }
    }

    private void handleActionStop(boolean deleteAll) {
        // Set before TtsManager.stopAll so that an onEnd arriving from the interrupted playback
        // with a nonzero code finds stopped true and reports idle.
        stopped = true;
        // Cleared so the next spoken message announces its group name again.
        prevGroup = null;
        DDSConsole.getConsole().stopDialog();
        TtsManager.stopAll();
        if (deleteAll) {
            wechatRepository.clearAllMessages();
        } else {
            wechatRepository.clearMessage();
        }
        sendIdle();
        // A msgId of -1 marks the shared state inactive, because updateDmStatus passes msgId >= 0
        // as the active flag.
        updateDmStatus("", -1);
    }

    private void handleActionNext() {
        // 播报下一条当前消息
        DDSConsole.getConsole().stopDialog();
        DDSConsole.getConsole().stopSpeak();
        // Skipping deletes the oldest message and queues a fresh SPEAK, which runs after this
        // intent and clears stopped. With nothing stored, nothing further is queued.
        WechatMessage oldest = wechatRepository.getOldestMessageSync();
        if (oldest != null) {
            wechatRepository.deleteMessageSync(oldest);
            startSpeak(getApplicationContext());
        }
    }

    private void handleActionSpeak(int msgId) {
        // A LOOP that arrives after a stop ends the chain here and reports idle instead of
        // speaking.
        if (stopped) {
            prevGroup = null;
            broadcastManager.sendBroadcast(new Intent(ACTION_STOP));
            sendIdle();
            return;
        }

        // 查询最老的未播报消息
        WechatMessage oldest;
        if (msgId <= 0) {
            oldest = wechatRepository.getOldestMessageSync();
        } else {
            oldest = wechatRepository.getAndDeleteUntilSync(msgId);
        }
        // No stored message is left, so the chain ends, the group memory is reset and listeners
        // receive ACTION_STOP over the local broadcast.
        if (oldest == null) {
            prevGroup = null;
            broadcastManager.sendBroadcast(new Intent(ACTION_STOP));
            sendIdle();
            return;
        }
        // 在消息表ID标识消息已经播报过，后续外部将从数据库读取的消息全部做已读处理
        if (0 != oldest.getListType()) {
            // Marks the message read by id in the store; the isRead check below reads the flag on
            // the object fetched above.
            wechatRepository.readMessageSync(oldest.getMsgId());
        }

        // 消息已经播报过，或者当前消息正在播报
        if (oldest.isRead() || oldest.getMsgId() == currMsgId) {
            return;
        }

        // 存在播报中...立即中断
        if (currMsgId > 0) {
            if (proxy != null) {
                // 客户端播报
                proxy.stop();
            } else {
                // SDK DM播报，需要单独等待结束回调
                DDSConsole.getConsole().stopSpeak();
                try {
                    // Short pause on the worker thread after asking the console to stop, before a
                    // new client begins speaking below.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // 有新的消息，才需要开启播报
        if (1 == oldest.getListType()) {
            // A new client per message; its callbacks capture the final local message rather than
            // oldest.
            proxy = TtsManager.newClient();
            final WechatMessage message = oldest;
            proxy.setCallback(new SpeakCallback() {
                @Override
                public void onBegin() {
                    // A stop that arrives before playback begins leaves the status, currMsgId and
                    // the widget untouched.
                    if (stopped) {
                        return;
                    }
                    wechatRepository.setSpeakMessage(message);
                    currMsgId = message.getMsgId();
                    updateDmStatus(message.getGroup(), message.getMsgId());
                    sendSpeakMessage(message);
                }

                @Override
                public void onEnd(int errCode) {
                    updateDmStatus("", -1);
                    currMsgId = -1;
                    // The message is deleted whether playback finished or failed, so a failed
                    // message is not retried.
                    wechatRepository.deleteMessageSync(message);

                    if (errCode == 0) {
                        // Success queues LOOP, which handles the next oldest message on the worker
                        // thread.
                        speakLoop(getApplicationContext()); // 启动消息播报
                    } else {
                        // 主动stop，在其他线程中统一处理
                        if (stopped) {
                            prevGroup = null;
                            broadcastManager.sendBroadcast(new Intent(ACTION_STOP));
                            sendIdle();
                        }
                    }
                }
            });

            // 一次合并播完需要轮询播报多次，第一次判断为true合并播，后续均按照单条播报
            String content;
            // 判断前后两条消息分群情况，分群跟新，合并的时候取出合并的消息和分组数量
            if (!TextUtils.equals(prevGroup, oldest.getGroup())) {
                prevGroup = oldest.getGroup();
                List<WechatMessage> group = wechatRepository.queryContinuousSameGroupSync(oldest.getGroup(), oldest.getMsgId());
                // Size of the consecutive same-group run looked up for this message's group and
                // id; a null result counts as 1.
                count = group == null ? 1 : group.size();
                index = 1;
                content = prevGroup + "说" + oldest.getContent();
            } else {
                content = oldest.getContent();
            }
            proxy.speak(content);
        }
    }

    private void updateDmStatus(String appMsg, int msgId) {
        // Records the active flag (msgId >= 0), the sender and the id in the shared state, then
        // pushes the same sender and id to the dialog skill as a status context. Failures while
        // building or pushing the context are printed and swallowed, so playback continues.
        State.getWechatState().set(msgId >= 0, appMsg, msgId);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from", appMsg).put("msgId", msgId);
            final ContextIntent intent =
                    new ContextIntent("status", jsonObject);
            intent.setSkillId("YOUR_SKILL_ID");
            DdsClient.get().updateSkillContext(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendSpeakMessage(WechatMessage message) {
        AILog.d(TAG, "send speak message: " + message.getMsgId());

        // The total passed is the larger of count and index. With count 3 the calls pass (3,1),
        // (3,2), (3,3), and a fourth message from the same group then passes (4,4).
        WechatReceiveWidget msg = new WechatReceiveWidget(
                message.getGroup(),
                null,
                message.getContent(),
                count >= index ? count : index,
                index++);
        DlgDmData.get().setSpeaking(msg);
    }

    private void sendIdle() {
        DlgDmData.get().setStatusIdle();
    }

    /**
     * Blocks the calling thread on endCondition until notifyTtsEnd signals it; an interrupt ends
     * the wait without rethrowing.
     */
    private void waitTtsEnd() {
        ttsEndLock.tryLock();
        try {
            endCondition.await();
        } catch (InterruptedException e) {
        } finally {
            ttsEndLock.unlock();
        }
    }

    /**
     * Wakes every thread waiting in waitTtsEnd; both sides use ttsEndLock.
     */
    private void notifyTtsEnd() {
        ttsEndLock.tryLock();
        try {
            endCondition.signalAll();
        } finally {
            ttsEndLock.unlock();
        }
    }
}
