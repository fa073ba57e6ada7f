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
        ReflectionHelpers.setStaticField(SkillCore.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        SkillCore.init(app);
        DlgDmData.get().getWidget().observeForever(observer);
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
        send("dm.output", "{\"dm\":{\"nlg\":\"说明\",\"command\":{\"api\":\"show.widget\",\"param\":" + param + "}}}");
        send("context.output.text", "{\"text\":\"说明\"}"); // dropped: the widget already shows it
    }

    private void assertWidgets(String... expected) {
        assertEquals(Arrays.asList(expected), widgets);
    }

    @Test
    public void helpErrorShowsSkillListHelpAndDropsTheNextMessage() {
        send("dm.output", "{\"error\":{\"errId\":\"010400\"},\"dm\":{\"nlg\":\"我还不会\"}}");
        send("context.output.text", "{\"text\":\"我还不会\"}");
        assertWidgets("HelpWidget{text=我还不会, linkText=查看技能列表, uri=/skill/activity/help}");
    }

    @Test
    public void listErrorShowsTheListAgainAfterTheNextTextOnce() {
        send("context.widget.list", "{\"itemsPerPage\":1,\"content\":[{\"title\":\"甲\"}]}");
        send("dm.output", "{\"error\":{\"errId\":\"080007\"}}");
        send("context.output.text", "{\"text\":\"请说第几个\"}");
        send("context.output.text", "{\"text\":\"好的\"}");
        assertEquals(4, widgets.size());
        assertEquals(widgets.get(0), widgets.get(2));
        assertEquals("TextOutputWidget{text=好的}", widgets.get(3));
    }

    @Test
    public void showWidgetHelpForAccessibilityAndUpload() {
        showWidget("{\"name\":\"accessibility_no\"}");
        showWidget("{\"name\":\"wechat_no_upload\"}");
        assertWidgets("HelpWidget{text=说明, linkText=去开启无障碍服务, uri=android.settings.ACCESSIBILITY_SETTINGS}",
                "HelpWidget{text=说明, linkText=去同步微信联系人, uri=/wechat/activity/settings}");
    }

    @Test
    public void showWidgetNaviMethodSkipsTheNextListWhenAsked() {
        showWidget("{\"name\":\"navi_method\",\"skip\":\"list\"}");
        send("context.widget.list", "{\"itemsPerPage\":1,\"content\":[{\"title\":\"甲\"}]}");
        assertWidgets("NaviMethodSetWidget{method=驾车}");
        send("context.widget.list", "{\"itemsPerPage\":1,\"content\":[{\"title\":\"甲\"}]}");
        assertEquals(2, widgets.size());
    }

    @Test
    public void showWidgetWechatConfirmGivesTitleThenConfirm() {
        showWidget("{\"name\":\"wechat_confirm\",\"friend\":\"张三\",\"content\":\"你好\"}");
        assertWidgets("TextOutputWidget{text=确认发送这条微信吗？}", "WechatSendConfirmWidget{friend=张三, content=你好}");
    }

    @Test
    public void inputTextPartialThenFinalWithoutRepeats() {
        send("context.input.text", "{\"var\":\"打\",\"eof\":0}");
        send("context.input.text", "{\"var\":\"打\",\"eof\":0}");
        send("context.input.text", "{\"text\":\"打电话\",\"eof\":1}");
        assertWidgets("TextInputWidget{text=打, eof=false}", "TextInputWidget{text=打电话, eof=true}");
    }

    @Test
    public void outputTextAndLocationIntent() {
        send("context.output.text", "{\"text\":\"好的\"}");
        send("context.output.text", "{\"intentName\":\"查询定位\",\"text\":\"你在北京\"}");
        assertWidgets("TextOutputWidget{text=好的}",
                "HelpWidget{text=你在北京, linkText=查看我的位置, uri=/navi/activity/mylocation}");
    }

    @Test
    public void wechatListIsPagedWithItsSource() {
        StringBuilder items = new StringBuilder("\"x\"");
        for (int i = 1; i <= 7; i++) {
            items.append(",{\"extra\":{\"title\":\"f").append(i).append("\"}}");
        }
        send("context.widget.list", "{\"skillId\":\"2019101500000171\",\"currentPage\":1,\"itemsPerPage\":3,"
                + "\"content\":[" + items + "]}");
        String list = widgets.get(0);
        assertTrue(list, list.startsWith("ListWidget{totalPage=3, currentPage=1, total=7, itemsPerPage=3, "
                + "items=[Item{title=f1, subTitle=null, label=null}"));
        assertTrue(list, list.endsWith("sourceIcon=android.resource://" + app.getPackageName()
                + "/drawable/speech_ico_skill_wechat, sourceName=微信}"));
    }

    @Test
    public void phoneListFallsBackToDisplayAndCapsPageSize() {
        send("context.widget.list", "{\"skillId\":\"2019031500001035\",\"itemsPerPage\":10,\"content\":["
                + "{\"title\":\"\",\"label\":\"手机\",\"extra\":{\"display\":\"妈妈\"}}]}");
        send("context.widget.list", "{\"dataSource\":\"selected\",\"itemsPerPage\":1,\"content\":[{}]}");
        assertWidgets("ListWidget{totalPage=1, currentPage=0, total=1, itemsPerPage=1, items=[Item{title=妈妈, "
                + "subTitle=, label=手机}], sourceIcon=android.resource://" + app.getPackageName()
                + "/drawable/ico_skill_phone, sourceName=电话}");
    }

    @Test
    public void radioAndNewsFillTheMediaList() {
        send("context.widget.media", "{\"skillId\":\"2019030400000538\",\"content\":[{\"mp3PlayUrl32\":"
                + "\"http://r/1.mp3\",\"title\":\"音乐台\",\"subTitle\":\"FM\",\"imageUrl\":\"http://i/1\"}]}");
        assertEquals("[Song{id=672d01b442b4e65b09948511ac30b9fb, mid=672d01b442b4e65b09948511ac30b9fb, "
                + "title=音乐台, singer=Singer{title=FM}, album=Album{coverUri=http://i/1}, url=http://r/1.mp3}]",
                mediaList());
        send("context.widget.media", "{\"skillId\":\"2018121800000362\",\"content\":[{\"linkUrl\":\"http://n/1\","
                + "\"title\":\"早间新闻\",\"extra\":{\"source\":\"新华社\"}}]}");
        assertTrue(mediaList(), mediaList().contains("id=0e5c363bbb78a59e150db22aaebd6749, mid=0e5c363bbb78a59e150db22aaebd6749, title=早间新闻, singer=Singer{title=新华社}"));
        send("sys.dialog.start", "{}");
        assertEquals("null", mediaList());
    }

    private String mediaList() {
        Object core = ReflectionHelpers.getStaticField(SkillCore.class, "instance");
        return String.valueOf((Object) ReflectionHelpers.getField(core, "mediaList"));
    }

    @Test
    public void naviMethodMessageShowsTheMethodWidget() {
        send("app.navi.method", "{}");
        assertWidgets("NaviMethodSetWidget{method=驾车}");
    }

    @Test
    public void dialogStartStateAndEnd() {
        dds.dialogStart();
        send("sys.dialog.state", "avatar.understanding");
        assertTrue(LiveState.getInDmState().getValue());
        assertEquals(DlgDmData.Status.UNDERSTANDING, DlgDmData.get().getStatus().getValue());
        assertTrue(State.getDmState().isFirstDlg());
        send("sys.dialog.state", "avatar.understanding");
        assertFalse(State.getDmState().isFirstDlg());
        send("sys.dialog.state", "avatar.speaking");
        assertEquals(DlgDmData.Status.SPEAKING, DlgDmData.get().getStatus().getValue());
        send("sys.dialog.state", "avatar.listening");
        assertEquals(DlgDmData.Status.LISTENING, DlgDmData.get().getStatus().getValue());
        dds.dialogEnd();
        send("sys.dialog.state", "avatar.understanding");
        assertTrue(State.getDmState().isFirstDlg()); // the count starts again
        send("sys.dialog.end", "{}");
        assertFalse(LiveState.getInDmState().getValue());
        assertEquals(DlgDmData.Status.IDLE, DlgDmData.get().getStatus().getValue());
    }

    @Test
    public void startViewOpensNaviSettingsOnly() {
        dds.command("start.view", "{\"uri\":\"other\"}");
        dds.command("start.view", "{\"uri\":\"ai.dui.navi.settings\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.quavador.dev.navi_settings", started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
