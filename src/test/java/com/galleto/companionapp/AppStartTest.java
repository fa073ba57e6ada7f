/*
 * Boots the app through AppLauncher and checks what its start sets up: the DDS nodes, the
 * notification channel, reactions to network, broadcast, RxBus and dialog events, and the
 * SpeakService flow that reads stored WeChat messages aloud. Events go in as text commands through
 * host.play, and host.settle or step then runs the queued work. Effects are read back from three
 * places: the call log of the shared DdsClient, the widgets DlgDmData publishes, and standard
 * output, where spoken text and sounds appear as lines. setUp clears the call log and redirects
 * System.out, and tearDown restores it, so each test sees only its own calls and output.
 */
package com.galleto.companionapp;

import ai.dui.sma.dds.DdsClient;
import android.app.NotificationManager;
import android.app.Service;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Looper;
import com.quavador.companion.module.wechat.DDSConsole;
import com.quavador.companion.module.wechat.DlgDmData;
import com.quavador.companion.module.wechat.SpeakService;
import com.quavador.companion.module.wechat.WechatServiceImpl;
import com.quavador.companion.module.wechat.core.State;
import com.quavador.companion.module.wechat.repo.WechatRepository;
import com.quavador.companion.module.wechat.widget.SpeechWidget;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app as it starts: ForegroundService with its nodes, and SpeakService reading WeChat aloud. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final AppLauncher host = new AppLauncher();
    private final DdsClient dds = DdsClient.get();
    private final WechatRepository repository = host.component.wechatRepository();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Kept so tearDown can put the real stream back after setUp replaces it.
     */
    private final PrintStream stdout = System.out;
    private final List<SpeechWidget> widgets = new ArrayList<>();
    /**
     * Records every SpeechWidget in the order it is emitted; the speak test compares their
     * toString list.
     */
    private final Observer<SpeechWidget> widgetObserver = widgets::add;

    @Before
    public void setUp() throws Exception {
        // Letting the start finish before the call log is cleared keeps start-up calls out of
        // every count in the tests.
        host.settle();
        dds.clearCalls();
        // An autoflushing UTF-8 stream, so the Chinese text read back by out.toString("UTF-8") in
        // spoken() and in the SOUND check decodes with the same charset.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        DlgDmData.get().getWidget().observeForever(widgetObserver);
        // observeForever hands a LiveData's current value to a new observer at once, so this drops
        // any widget left over from start-up.
        widgets.clear();
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        DlgDmData.get().getWidget().removeObserver(widgetObserver);
        // The first test has already destroyed ForegroundService and made the node invalid; in
        // that case the services are not destroyed a second time.
        if (host.component.ddsNode().isValid()) {
            host.services.values().forEach(Service::onDestroy);
        }
    }

    @Test
    public void startCreatesBothNodesAndDestroyTearsTheSkillDown() throws Exception {
        assertTrue(host.component.ddsNode().isValid() && host.component.dialogWakeupNode().isValid());
        assertNotNull(host.app.getSystemService(NotificationManager.class).getNotificationChannel("abaosuixing_notification"));
        // Before the destroy, the state query reaches the skill and is answered once.
        host.play("install com.tencent.mm");
        host.play("nativeapi com.quavador.wechat.state {}");
        host.settle();
        assertEquals(1, dds.callCount("feedNativeApiResult"));

        host.services.get(ForegroundService.class.getName()).onDestroy();
        assertFalse(host.component.ddsNode().isValid() || host.component.dialogWakeupNode().isValid());
        // After onDestroy none of these events may reach DDS. The counts stay where they were, and
        // no SOUND line is printed, even for the network event that the next test shows plays a
        // sound.
        host.play("nativeapi com.quavador.wechat.state {}");
        host.play("message event.network {\"code\":3,\"networktype\":\"none\"}");
        host.play("rxbus 7918 你好");
        host.settle();
        assertEquals(1, dds.callCount("feedNativeApiResult"));
        assertEquals(0, dds.callCount("startDialog"));
        assertFalse(out.toString("UTF-8").contains("SOUND"));
    }

    @Test
    public void onlyNetworkCode3WithTypeNonePlaysTheOfflineSound() throws Exception {
        // Code 3 with wifi, and a body that is not JSON, are both ignored; only code 3 with type
        // none plays offline_1.
        host.play("message event.network {\"code\":3,\"networktype\":\"wifi\"}");
        host.play("message event.network offline");
        shadowOf(getMainLooper()).idle();
        assertTrue(host.sounds.isEmpty());
        host.play("message event.network {\"code\":3,\"networktype\":\"none\"}");
        shadowOf(getMainLooper()).idle();
        assertEquals(R.raw.offline_1, host.sounds.get(0).getSourceResId());
        assertTrue(host.sounds.get(0).isReallyPlaying());
    }

    @Test
    public void dialogLifecycleSetsTheInDialogFlag() throws Exception {
        host.play("dialog start");
        host.settle();
        // While a dialog runs, stopDialog is forwarded to DDS.
        DDSConsole.getConsole().stopDialog();
        assertEquals(1, dds.callCount("stopDialog"));
        host.play("dialog end");
        host.settle();
        // After the dialog end the same call is not forwarded, so the count stays at 1.
        DDSConsole.getConsole().stopDialog();
        assertEquals(1, dds.callCount("stopDialog"));
    }

    @Test
    public void screenOffUploadsDeviceInfo() throws Exception {
        host.play("broadcast android.intent.action.SCREEN_OFF");
        host.settle();
        assertEquals(1, dds.callCount("updateProductContext"));
        assertTrue(dds.lastCall("updateProductContext")[0].toString().contains("\"screenOn\":false"));
    }

    @Test
    public void rxBusEvent7918UploadsAndRestartsTheDialogWithItsText() throws Exception {
        // Event 7917 neither uploads nor starts a dialog.
        host.play("rxbus 7917 你好");
        assertEquals(0, dds.callCount("updateProductContext") + dds.callCount("startDialog"));
        host.play("dialog start");
        host.settle();
        // Event 7918 during a dialog uploads the product context, stops the running dialog and
        // starts a new one whose first argument is the event text.
        host.play("rxbus 7918 你好");
        assertEquals(1, dds.callCount("updateProductContext"));
        assertEquals(1, dds.callCount("stopDialog"));
        assertEquals("你好", dds.lastCall("startDialog")[0]);
    }

    @Test
    public void speakReadsTheStoredMessagesAloudInOrder() throws Exception {
        // Each row is "sender content".
        startSpeaking("张三 早", "张三 晚上见", "李四 开会");
        assertTrue(State.getWechatState().isSpeaking());
        assertEquals("张三", State.getWechatState().getFrom());
        assertEquals("{\"from\":\"张三\",\"msgId\":1}", contextValue());
        host.settle();
        // A sender's first message is spoken as sender + 说 + content, and later messages of the
        // same sender as content only: 张三's second message is just 晚上见, while 李四 gets the prefix
        // again. Widgets count total and index per sender, so 张三 has total 2 and 李四 total 1.
        assertEquals(asList("张三说早", "晚上见", "李四说开会"), spoken());
        assertEquals("[WechatReceiveWidget{group=张三, icon=null, content=早, total=2, index=1}, "
                + "WechatReceiveWidget{group=张三, icon=null, content=晚上见, total=2, index=2}, "
                + "WechatReceiveWidget{group=李四, icon=null, content=开会, total=1, index=1}]", widgets.toString());
        assertFalse(State.getWechatState().isSpeaking());
        // Once every message is read, the skill context is reset to an empty sender with msgId -1,
        // and the messages are deleted.
        assertEquals("{\"from\":\"\",\"msgId\":-1}", contextValue());
        assertNull(repository.getOldestMessageSync());
    }

    @Test
    public void nextSpeakSkipsToTheNextMessage() throws Exception {
        startSpeaking("张三 早", "张三 晚上见");
        // nextSpeak interrupts through one DDS shutup call and goes on to the second message.
        SpeakService.nextSpeak(host.app);
        step();
        host.settle();
        assertEquals(asList("张三说早", "晚上见"), spoken());
        assertEquals(1, dds.callCount("shutup"));
        assertNull(repository.getOldestMessageSync());
    }

    @Test
    public void stopSpeakStopsAndClearsTheSpokenMessage() throws Exception {
        startSpeaking("张三 早", "张三 晚上见");
        assertEquals(1, repository.getSpeakMessage().getValue().getMsgId());
        // Only the first message has been spoken when the stop arrives.
        SpeakService.stopSpeak(host.app);
        step();
        host.settle();
        assertEquals(asList("张三说早"), spoken());
        assertNull(repository.getSpeakMessage().getValue());
        assertFalse(State.getWechatState().isSpeaking());
        assertEquals(DlgDmData.Status.IDLE, DlgDmData.get().getStatus().getValue());
        // TtsManager.stopAll ends the utterance without onEnd, so the unfinished message stays stored.
        assertEquals("早", repository.getOldestMessageSync().getContent());
    }

    @Test
    public void stopAndDeleteAllDeletesEveryMessage() throws Exception {
        startSpeaking("张三 早", "李四 开会");
        // The first message has started, the second is never spoken, and both are deleted.
        SpeakService.stopAndDeleteAll(host.app);
        host.settle();
        assertEquals(asList("张三说早"), spoken());
        assertNull(repository.getOldestMessageSync());
    }

    @Test
    public void wechatServiceImplAfterInitStopsAndDeletesAll() throws Exception {
        messages("张三 早", "李四 开会");
        WechatServiceImpl service = new WechatServiceImpl();
        service.init(host.app);
        // Without startSpeak nothing is spoken, yet every stored message is deleted.
        service.stopSpeakAndClearMessage();
        host.settle();
        assertTrue(spoken().isEmpty());
        assertNull(repository.getOldestMessageSync());
    }

    /** Stores the messages and lets SpeakService begin the first. */
    private void startSpeaking(String... rows) throws Exception {
        messages(rows);
        // startSpeak only records a service start, so step has to deliver it before anything is
        // spoken.
        SpeakService.startSpeak(host.app);
        step();
    }

    private void messages(String... rows) throws Exception {
        for (String row : rows) {
            host.play("wechat " + row);
        }
    }

    /** Hands the started services their intents and runs what is due, without letting time pass. */
    private void step() throws Exception {
        Intent intent;
        // Robolectric records started services instead of running them, so each queued intent is
        // delivered by hand until none remain, including intents started by earlier deliveries.
        while ((intent = shadowOf(host.app).getNextStartedService()) != null) {
            host.startService(intent);
        }
        // Every looper is idled, and then the main one again, because work run on the other
        // loopers can post back to the main thread.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(getMainLooper()).idle();
    }

    private String contextValue() throws Exception {
        // Takes the first argument of the last updateSkillContext call, parses it as JSON and
        // returns its "value" object as a string, such as {"from":"张三","msgId":1}.
        return new org.json.JSONObject(dds.lastCall("updateSkillContext")[0].toString()).getJSONObject("value").toString();
    }

    private List<String> spoken() throws Exception {
        List<String> texts = new ArrayList<>();
        for (String line : out.toString("UTF-8").split("\n")) {
            if (line.startsWith("DDS speak ")) {
                // A line "DDS speak 张三说早" splits on spaces into DDS, speak and 张三说早; element 2 is
                // the spoken text.
                texts.add(line.split(" ")[2]);
            }
        }
        return texts;
    }
}
