/*
 * Checks how SkillCore turns DDS messages into SpeechWidgets published through DlgDmData, and how
 * it tracks dialog state, the media list and view commands. Each test gets a fresh singleton:
 * setUp releases the old one and clears its static instance field by reflection before init. send
 * posts a message and advances the main looper by 50 ms. Widgets are compared by their toString
 * output, in order.
 */
package com.quavador.companion.module.wechat.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.dui.sma.dds.DdsClient;

import android.app.Application;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Looper;

import com.quavador.companion.module.wechat.DlgDmData;
import com.quavador.companion.module.wechat.widget.SpeechWidget;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SkillCoreTest {
    private final DdsClient dds = DdsClient.get();
    private final List<String> widgets = new ArrayList<>();
    private final Observer<SpeechWidget> observer = w -> widgets.add(String.valueOf(w));
    private Application app;

    @Before
    public void setUp() {
        SkillCore.release();
        // Clearing the field leaves no instance from an earlier test for init to find.
        ReflectionHelpers.setStaticField(SkillCore.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        SkillCore.init(app);
        DlgDmData.get().getWidget().observeForever(observer);
        // Drops any value LiveData hands the observer when it registers.
        widgets.clear();
    }

    @After
    public void tearDown() {
        DlgDmData.get().getWidget().removeObserver(observer);
        SkillCore.release();
    }

    private void send(String topic, String data) {
        dds.message(topic, data);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void showWidget(String param) {
        send("dm.output", "{\"dm\":{\"nlg\":\"nlg\",\"command\":{\"api\":\"show.widget\",\"param\":" + param + "}}}");
        // The text output repeating a show.widget nlg produces no widget of its own.
        send("context.output.text", "{\"text\":\"nlg\"}"); // dropped
    }

    private void assertWidgets(String... expected) {
        assertEquals(Arrays.asList(expected), widgets);
    }

    /**
     * A list with one item and one item per page.
     */
    private static final String LIST = "{\"itemsPerPage\":1,\"content\":[{\"title\":\"a\"}]}";

    @Test
    public void helpErrorShowsHelpAndDropsNext() {
        // errId 010400 shows the dm nlg as a help widget linking to the skill list, and the text
        // output that repeats that nlg is dropped.
        send("dm.output", "{\"error\":{\"errId\":\"010400\"},\"dm\":{\"nlg\":\"nlg\"}}");
        send("context.output.text", "{\"text\":\"nlg\"}");
        assertWidgets("HelpWidget{text=nlg, linkText=查看技能列表, uri=/skill/activity/help}");
    }

    @Test
    public void listErrorResendsListOnce() {
        send("context.widget.list", LIST);
        // After errId 080007 the next text output is followed by the last list again; the text
        // after that comes alone, so the list is re-sent only once.
        send("dm.output", "{\"error\":{\"errId\":\"080007\"}}");
        send("context.output.text", "{\"text\":\"which\"}");
        send("context.output.text", "{\"text\":\"ok\"}");
        assertEquals(Arrays.asList(widgets.get(0), "TextOutputWidget{text=which}", widgets.get(0),
                "TextOutputWidget{text=ok}"), widgets);
    }

    @Test
    public void showWidgetHelp() {
        showWidget("{\"name\":\"accessibility_no\"}");
        showWidget("{\"name\":\"wechat_no_upload\"}");
        assertWidgets("HelpWidget{text=nlg, linkText=去开启无障碍服务, uri=android.settings.ACCESSIBILITY_SETTINGS}",
                "HelpWidget{text=nlg, linkText=去同步微信联系人, uri=/wechat/activity/settings}");
    }

    @Test
    public void showWidgetNaviMethodSkipsList() {
        // skip list suppresses only the next list widget. The first list after it is dropped, the
        // second one shows, and app.navi.method shows the method widget again as the third entry.
        showWidget("{\"name\":\"navi_method\",\"skip\":\"list\"}");
        send("context.widget.list", LIST);
        assertWidgets("NaviMethodSetWidget{method=驾车}");
        send("context.widget.list", LIST);
        send("app.navi.method", "{}");
        assertEquals("NaviMethodSetWidget{method=驾车}", widgets.get(2));
    }

    @Test
    public void showWidgetWechatConfirm() {
        showWidget("{\"name\":\"wechat_confirm\",\"friend\":\"zs\",\"content\":\"hi\"}");
        // A confirm shows a fixed question as text, then a widget with the friend and the content.
        assertWidgets("TextOutputWidget{text=确认发送这条微信吗？}", "WechatSendConfirmWidget{friend=zs, content=hi}");
    }

    @Test
    public void inputTextPartialThenFinal() {
        send("context.input.text", "{\"var\":\"ca\",\"eof\":0}");
        // A partial result that repeats the same var is not shown again; the final one, with eof
        // 1, takes its text from the text field.
        send("context.input.text", "{\"var\":\"ca\",\"eof\":0}");
        send("context.input.text", "{\"text\":\"call\",\"eof\":1}");
        assertWidgets("TextInputWidget{text=ca, eof=false}", "TextInputWidget{text=call, eof=true}");
    }

    @Test
    public void outputTextAndLocationIntent() {
        send("context.output.text", "{\"text\":\"ok\"}");
        // The intent 查询定位 turns the reply into a help widget linking to the user's location.
        send("context.output.text", "{\"intentName\":\"查询定位\",\"text\":\"here\"}");
        assertWidgets("TextOutputWidget{text=ok}",
                "HelpWidget{text=here, linkText=查看我的位置, uri=/navi/activity/mylocation}");
    }

    @Test
    public void wechatListIsPagedWithItsSource() {
        StringBuilder items = new StringBuilder("\"x\"");
        // The content starts with a plain string followed by seven objects. The string yields no
        // item, so total is 7, and with 3 per page totalPage is 3.
        for (int i = 1; i <= 7; i++) {
            items.append(",{\"extra\":{\"title\":\"f").append(i).append("\"}}");
        }
        // This skillId gives the WeChat source icon and name; titles come from extra.title.
        send("context.widget.list", "{\"skillId\":\"2019101500000171\",\"currentPage\":1,\"itemsPerPage\":3,"
                + "\"content\":[" + items + "]}");
        String list = widgets.get(0);
        assertTrue(list.startsWith("ListWidget{totalPage=3, currentPage=1, total=7, itemsPerPage=3, "
                + "items=[Item{title=f1, subTitle=null, label=null}"));
        assertTrue(list.endsWith("sourceIcon=android.resource://" + app.getPackageName()
                + "/drawable/speech_ico_skill_wechat, sourceName=微信}"));
    }

    @Test
    public void phoneListUsesDisplayAndCapsPage() {
        // With an empty title the item shows extra.display. The single widget has itemsPerPage 1
        // although 10 was sent, and the later selected list adds no widget.
        send("context.widget.list", "{\"skillId\":\"2019031500001035\",\"itemsPerPage\":10,\"content\":["
                + "{\"title\":\"\",\"label\":\"mobile\",\"extra\":{\"display\":\"mum\"}}]}");
        send("context.widget.list", "{\"dataSource\":\"selected\",\"itemsPerPage\":1,\"content\":[{}]}");
        assertWidgets("ListWidget{totalPage=1, currentPage=0, total=1, itemsPerPage=1, items=[Item{title=mum, "
                + "subTitle=, label=mobile}], sourceIcon=android.resource://" + app.getPackageName()
                + "/drawable/ico_skill_phone, sourceName=电话}");
    }

    @Test
    public void radioAndNewsFillTheMediaList() {
        // For a radio item the url comes from mp3PlayUrl32, the singer from subTitle and the cover
        // from imageUrl.
        send("context.widget.media", "{\"skillId\":\"2019030400000538\",\"content\":[{\"mp3PlayUrl32\":"
                + "\"http://r/1.mp3\",\"title\":\"fm1\",\"subTitle\":\"FM\",\"imageUrl\":\"http://i\"}]}");
        assertEquals("[Song{id=672d01b442b4e65b09948511ac30b9fb, mid=672d01b442b4e65b09948511ac30b9fb, title=fm1, "
                + "singer=Singer{title=FM}, album=Album{coverUri=http://i}, url=http://r/1.mp3}]", mediaList());
        // News items take the singer from extra.source, which is empty when absent.
        send("context.widget.media", "{\"skillId\":\"2018121800000362\",\"content\":[{\"linkUrl\":\"http://n/1\","
                + "\"title\":\"news\",\"extra\":{\"source\":\"xh\"}},{\"title\":\"news2\"}]}");
        assertTrue(mediaList().contains("mid=0e5c363bbb78a59e150db22aaebd6749, title=news, singer=Singer{title=xh}"));
        assertTrue(mediaList().contains("title=news2, singer=Singer{title=}"));
        // A dialog start clears the media list.
        send("sys.dialog.start", "{}");
        assertEquals("null", mediaList());
    }

    private String mediaList() {
        // Reads the private mediaList of the current singleton by reflection; a null list reads as
        // "null".
        Object core = ReflectionHelpers.getStaticField(SkillCore.class, "instance");
        return String.valueOf((Object) ReflectionHelpers.getField(core, "mediaList"));
    }

    @Test
    public void dialogStartStateAndEnd() {
        dds.dialogStart();
        // Understanding sets the in-dialog flag and the status, and marks the dialog's first turn.
        send("sys.dialog.state", "avatar.understanding");
        assertTrue(LiveState.getInDmState().getValue());
        assertStatus(DlgDmData.Status.UNDERSTANDING);
        assertTrue(State.getDmState().isFirstDlg());
        // A second understanding in the same dialog is no longer the first turn.
        send("sys.dialog.state", "avatar.understanding");
        assertFalse(State.getDmState().isFirstDlg());
        send("sys.dialog.state", "avatar.speaking");
        assertStatus(DlgDmData.Status.SPEAKING);
        send("sys.dialog.state", "avatar.listening");
        assertStatus(DlgDmData.Status.LISTENING);
        // A dialog end clears the in-dialog flag and returns the status to IDLE.
        send("sys.dialog.end", "{}");
        assertFalse(LiveState.getInDmState().getValue());
        assertStatus(DlgDmData.Status.IDLE);
        send("sys.dialog.state", "avatar.understanding");
        assertTrue(State.getDmState().isFirstDlg()); // the count starts again
    }

    private static void assertStatus(DlgDmData.Status status) {
        assertEquals(status, DlgDmData.get().getStatus().getValue());
    }

    @Test
    public void startViewOpensNaviSettingsOnly() {
        // Only the navi settings uri starts an activity, with its own action and
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a
        // context that is not an Activity.
        dds.command("start.view", "{\"uri\":\"other\"}");
        dds.command("start.view", "{\"uri\":\"ai.dui.navi.settings\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.quavador.dev.navi_settings", started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The other uri started nothing, so the queue is now empty.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
