/*
 * Singleton that listens to the voice dialog client and turns its JSON messages and commands into
 * speech widgets handed to DlgDmData, while also tracking dialog status. init creates the instance
 * once from the application context and registers both observers, and release unregisters them.
 * The message observer parses each payload in one of several ways. Errors and show.widget commands
 * become help or confirm widgets, input and output text become text widgets, list payloads become
 * paged ListWidgets, media payloads fill a song list, and dialog start, end and state messages
 * update LiveState, State and DlgDmData. The flags skipOutput, skipList and resendWidget carry
 * decisions from one message over to later ones.
 */
package com.quavador.companion.module.wechat.core;

import ai.dui.sma.dds.DdsClient;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.companion.module.wechat.DlgDmData;
import com.quavador.companion.module.wechat.R;
import com.quavador.companion.module.wechat.accessibility.model.Data;
import com.quavador.companion.module.wechat.widget.HelpWidget;
import com.quavador.companion.module.wechat.widget.ListWidget;
import com.quavador.companion.module.wechat.widget.SpeechWidget;
import com.quavador.companion.module.wechat.widget.TextInputWidget;
import com.quavador.companion.module.wechat.widget.TextOutputWidget;
import com.quavador.companion.module.wechat.widget.WechatSendConfirmWidget;
import com.quavador.companion.module.wechat.widget.navi.NaviMethodSetWidget;
import com.quavador.companionapp.module.commonui.Utils.Md5Util;
import com.quavador.companionapp.sdk.util.AILog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SkillCore {

    private static final String TAG = "SkillCore";
    /**
     * Message topics subscribed by register; each has its own case in messageObserver.onMessage.
     */
    private static final String[] MESSAGES = {
            "context.input.text", "context.output.text", "context.widget.list", "context.widget.media",
            "dm.output", "app.navi.method", "sys.dialog.start", "sys.dialog.end",
            "sys.dialog.state"};
    private static final String COMMON_CMD_WIDGET = "show.widget";
    private static final String COMMON_CMD_START_VIEW = "start.view";
    private static final String COMMON_CMD_NEWS_PLAY = "news.play";
    private static final String COMMON_CMD_RADIO_PLAY = "radio.play";

    /**
     * Command topics registered by register; onCall handles only start.view, and the others fall
     * through the switch with no action.
     */
    private static final String[] COMMON_CMD = {
            COMMON_CMD_WIDGET, COMMON_CMD_START_VIEW, COMMON_CMD_NEWS_PLAY, COMMON_CMD_RADIO_PLAY};

    /**
     * Volatile so the double-checked creation in init publishes a fully built instance.
     */
    private static volatile SkillCore instance = null;

    /**
     * Set when dm.output reports error 080007 while a list is shown; cleared by the next text
     * output or by a dialog start.
     */
    private boolean resendWidget;
    /**
     * Filled by playRadio or playNews from a media message, and reset at each dialog start.
     */
    private List<Data.Song> mediaList;
    /**
     * Last list built from a context.widget.list message; posted again when resendWidget is set,
     * and cleared at dialog start.
     */
    private ListWidget listWidget;
    private Context app;
    /**
     * Set after a dm.output has already produced its own widget, so onMessage drops the next
     * incoming message whatever its type, then clears the flag.
     */
    private volatile boolean skipOutput = false;
    /**
     * Drops only the next context.widget.list message, then clears itself; set by a message-get
     * command or by a widget parameter skip equal to "list".
     */
    private volatile boolean skipList = false;
    /**
     * Main-thread handler used for the 20 ms delayed widget posts.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private DdsClient.CommandObserver commandObserver = new DdsClient.CommandObserver() {
        @Override
        public void onCall(String command, String param) {
            switch (command) {
                case COMMON_CMD_START_VIEW:
                    startView(param);
                    break;
            }
        }
    };

    private DdsClient.MessageObserver messageObserver = new DdsClient.MessageObserver() {

        // Last input text posted, so an unchanged partial result is not posted again.
        private String preIptText = null;
        // Counts understanding states in the current dialog so that only the first one is flagged
        // as the first turn; reset at dialog end.
        private int dialogCount = 0;

        @Override
        public void onMessage(String msg, String data, String key) {
            AILog.i(TAG, "onMessage,msg =" + msg + " data =" + data);
            // Runs before the switch, so the dropped message can be of any topic, not only text
            // output.
            if (skipOutput) {
                Log.d(SkillCore.TAG, "Skip widget output");
                skipOutput = false;
                return;
            }
            switch (msg) {
                case "dm.output":
                    try {
                        JSONObject dmoutputJsonObj = new JSONObject(data);
                        JSONObject errJson = dmoutputJsonObj.optJSONObject("error");
                        // Error 010400 gets a help widget listing skills, and skipOutput stops the
                        // message that follows from showing its own output.
                        if (errJson != null && "010400".equals(errJson.optString("errId"))) {
                            skipOutput = true;
                            String nlg = dmoutputJsonObj.optJSONObject("dm").optString("nlg");
                            postWidget(new HelpWidget(nlg,
                                    app.getResources().getString(R.string.help_skill_list),
                                    "/skill/activity/help"));
                        } else if (errJson != null && "080007".equals(errJson.optString("errId"))) {
                            // The current list widget is shown again after the next text output
                            if (listWidget != null) {
                                resendWidget = true;
                            }
                        } else {
                            // getJSONObject throws if dm is absent, and the catch below logs it.
                            JSONObject jsonObject = dmoutputJsonObj.getJSONObject("dm");
                            if (jsonObject != null && jsonObject.has("command")) {
                                String api = jsonObject.optJSONObject("command").optString("api");
                                // A show.widget command builds its widget from the command param
                                // and sets skipOutput, so the message that follows is not shown.
                                if (COMMON_CMD_WIDGET.equals(api)) {
                                    skipOutput = true;
                                    String param = jsonObject.optJSONObject("command").optString("param");
                                    showWidget(jsonObject.optString("nlg"), param);
                                } else if ("com.quavador.wechat.msg.get".equals(api)) {
                                    // The list that follows a message-get command is not
                                    // displayed.
                                    skipList = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(SkillCore.TAG, "Message dm output error: " + e.getMessage());
                    }
                    break;
                case "context.input.text":
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String text;
                        // eof equal to 1 marks final recognised text taken from "text"; otherwise
                        // the partial result is taken from "var".
                        boolean eof = jsonObject.optInt("eof", 0) == 1;
                        if (eof) {
                            text = jsonObject.optString("text");
                        } else {
                            text = jsonObject.optString("var");
                        }
                        // TextUtils.equals handles null. For example, the same partial "var"
                        // arriving twice posts only one widget.
                        if (!TextUtils.equals(preIptText, text)) {
                            preIptText = text;
                            postWidget(new TextInputWidget(text, eof));
                        }
                    } catch (JSONException e) {
                        Log.e(SkillCore.TAG, "Message text input error: " + e.getMessage());
                    }
                    break;
                case "context.output.text":
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // This one intent name gets a help widget pointing at the my-location page
                        // instead of plain text output.
                        if ("查询定位".equals(jsonObject.optString("intentName"))) {
                            postWidget(new HelpWidget(
                                    jsonObject.optString("text"),
                                    app.getResources().getString(R.string.help_navi_location),
                                    "/navi/activity/mylocation"));
                        } else {
                            postWidget(new TextOutputWidget(jsonObject.optString("text")));
                            if (resendWidget && listWidget != null) {
                                // Delayed 20 ms so the repeated list is posted after the text
                                // widget just above.
                                handler.postDelayed(() -> postWidget(listWidget), 20);
                            }
                            // Cleared whether or not the list was posted again, so a list is shown
                            // again at most once per error.
                            resendWidget = false;
                        }
                    } catch (JSONException e) {
                        Log.e(SkillCore.TAG, "Message text output error: " + e.getMessage());
                    }
                    break;
                case "context.widget.list":
                    if (skipList) {
                        Log.d(TAG, "Skip list output");
                        skipList = false;
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // Lists whose dataSource is "selected" are neither rebuilt nor posted, and
                        // listWidget keeps its earlier value.
                        if (!jsonObject.optString("dataSource").equals("selected")) {
                            listWidget = handleDefaultListWidget(jsonObject);
                            // The lambda reads the field when it runs; if a dialog start nulls it
                            // within the 20 ms, postWidget ignores the null.
                            handler.postDelayed(() -> postWidget(listWidget), 20);
                        }
                    } catch (Exception e) {
                        Log.e(SkillCore.TAG, "Message list error: " + e.getMessage());
                    }
                    break;
                case "context.widget.media":
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // The skill id picks the handler: one id is treated as radio, another as
                        // news, and any other media is ignored.
                        switch (jsonObject.optString("skillId")) {
                            case "2019030400000538":
                                playRadio(jsonObject.optJSONArray("content"));
                                break;
                            case "2018121800000362":
                                playNews(jsonObject.optJSONArray("content"));
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e(SkillCore.TAG, "Message media error: " + e.getMessage());
                    }
                    break;
                case "app.navi.method":
                    // Always posts a navigation-method widget with the same fixed mode string.
                    postWidget(new NaviMethodSetWidget("驾车"));
                    break;
                case "sys.dialog.start":
                    // 新一轮对话开始
                    LiveState.getInDmState().postValue(true);
                    listWidget = null;
                    mediaList = null;
                    resendWidget = false;
                    break;
                case "sys.dialog.end":
                    // Dialog end resets the turn counter and both skip flags, marks the dialog
                    // manager inactive and sets the status to idle.
                    dialogCount = 0;
                    skipOutput = false;
                    skipList = false;
                    State.updateDmState(false);
                    LiveState.getInDmState().postValue(false);
                    DlgDmData.get().setStatusIdle();
                    break;
                case "sys.dialog.state":
                    if (data.equals("avatar.understanding")) {
                        // The first understanding state of a dialog sets the first-turn flag to
                        // true and later ones set it to false; for example, the second
                        // understanding sets false.
                        dialogCount++;
                        if (dialogCount == 1) {
                            State.updateDmState(true);
                        } else {
                            State.updateDmState(false);
                        }
                        DlgDmData.get().setStatusUnderstanding();
                    } else if (data.equals("avatar.speaking")) {
                        DlgDmData.get().setStatusSpeaking();
                    } else if (data.equals("avatar.listening")) {
                        DlgDmData.get().setStatusListening();
                    }
                    break;
                default:
                    break;
            }
        }

        // Builds a ListWidget from the payload. Each object in "content" becomes an item and other
        // entries are skipped, then paging is worked out from the item count.
        private ListWidget handleDefaultListWidget(JSONObject jsonObject) {
            String skillId = jsonObject.optString("skillId");
            ArrayList<ListWidget.ItemWidget> itemWidgets = new ArrayList<>();
            JSONArray content = jsonObject.optJSONArray("content");
            if (content != null) {
                for (int i = 0; i < content.length(); ++i) {
                    JSONObject itemJson = content.optJSONObject(i);
                    if (itemJson != null) {
                        ListWidget.ItemWidget itemWidget = createItemWidget(skillId, jsonObject.optString("intentName"), itemJson);
                        itemWidgets.add(itemWidget);
                    }
                }
            }
            int total = itemWidgets.size();
            // Passed through as given; a missing currentPage becomes 0.
            int currentPage = jsonObject.optInt("currentPage");
            int itemsPerPage = jsonObject.optInt("itemsPerPage");
            // Caps the page size at the item count, which a missing page size also takes. For
            // example, 10 per page with 7 items becomes 7, giving 1 page.
            itemsPerPage = itemsPerPage > 0 && itemsPerPage < total ? itemsPerPage : total;
            // Ceiling division, 0 pages without items. For example, 7 items at 3 per page gives 2
            // full pages plus 1 partial, so 3.
            int totalPage = itemsPerPage == 0 ? 0 : total / itemsPerPage + (total % itemsPerPage > 0 ? 1 : 0);
            // Icon and source name are fixed for the WeChat and phone skills and come from "extra"
            // otherwise.
            JSONObject extraJson = jsonObject.optJSONObject("extra");
            String sourceIcon = createSourceIcon(skillId, extraJson);
            String sourceName = createSourceName(skillId, extraJson);
            return new ListWidget(totalPage, currentPage, total, itemsPerPage, itemWidgets, sourceIcon, sourceName);
        }

        // Fills item fields according to the skill. Phone items get a title, subtitle and label,
        // WeChat items get only a title from "extra", and other skills get a title and subtitle.
        private ListWidget.ItemWidget createItemWidget(String skillId, String intentName, JSONObject jsonObject) {
            ListWidget.ItemWidget itemWidget = new ListWidget.ItemWidget();
            if ("2019031500001035".equals(skillId)) {
                // Phone skill
                JSONObject extraJson = jsonObject.optJSONObject("extra");
                String title = jsonObject.optString("title");
                // A phone item with an empty title falls back to extra.display, and to an empty
                // string if there is no "extra".
                itemWidget.setTitle(TextUtils.isEmpty(title) && extraJson != null ? extraJson.optString("display", "") : title);
                itemWidget.setSubTitle(jsonObject.optString("subTitle", ""));
                itemWidget.setLabel(jsonObject.optString("label"));
            } else if ("2019101500000171".equals(skillId)) {
                // WeChat skill
                JSONObject extraJson = jsonObject.optJSONObject("extra");
                itemWidget.setTitle(extraJson == null ? "" : extraJson.optString("title", ""));
            } else {
                itemWidget.setTitle(jsonObject.optString("title", ""));
                itemWidget.setSubTitle(jsonObject.optString("subTitle", ""));
            }
            return itemWidget;
        }

        // Returns null for any other skill whose payload has no "extra" object.
        private String createSourceIcon(String skillId, JSONObject extraJson) {
            if ("2019101500000171".equals(skillId)) {
                // WeChat skill
                return getPackageDrawableUri("speech_ico_skill_wechat");
            } else if ("2019031500001035".equals(skillId)) {
                // Phone skill
                return getPackageDrawableUri("ico_skill_phone");
            } else if (extraJson != null) {
                return extraJson.optString("flag_img");
            }
            return null;
        }

        private String getPackageDrawableUri(String iconName) {
            return "android.resource://" + app.getPackageName() + "/drawable/" + iconName;
        }

        // Same skill branching as createSourceIcon, with null when neither fixed skill matches and
        // "extra" is absent.
        private String createSourceName(String skillId, JSONObject extraJson) {
            if ("2019101500000171".equals(skillId)) {
                // WeChat skill
                return app.getResources().getString(R.string.source_weichat);
            } else if ("2019031500001035".equals(skillId)) {
                // Phone skill
                return app.getResources().getString(R.string.source_phone);
            } else if (extraJson != null) {
                return extraJson.optString("flag_text");
            }
            return null;
        }

        // Replaces mediaList with one Song for each content entry; a null content array leaves the
        // earlier list unchanged.
        private void playRadio(JSONArray content) {
            if (content == null) {
                Log.e(SkillCore.TAG, "Play radio data is empty");
                return;
            }
            mediaList = new ArrayList<>();
            for (int i = 0; i < content.length(); ++i) {
                Data.Song song = new Data.Song();
                JSONObject json = content.optJSONObject(i);
                String url = json.optString("mp3PlayUrl32");
                // Id and mid are both the MD5 of the play URL, so entries with the same URL get
                // the same id.
                song.setId(Md5Util.md5Of(url));
                song.setMid(Md5Util.md5Of(url));
                song.setTitle(json.optString("title"));
                // singer
                Data.Singer singer = new Data.Singer();
                singer.setTitle(json.optString("subTitle"));
                song.setSinger(singer);
                // album
                Data.Album album = new Data.Album();
                album.setCoverUri(json.optString("imageUrl"));
                song.setAlbum(album);
                song.setUrl(url);
                mediaList.add(song);
            }
        }

        // Builds the song list in the same way as playRadio, but takes the URL from linkUrl.
        private void playNews(JSONArray content) {
            if (content == null) {
                Log.e(SkillCore.TAG, "Play news data is empty");
                return;
            }
            mediaList = new ArrayList<>();
            for (int i = 0; i < content.length(); ++i) {
                Data.Song song = new Data.Song();
                JSONObject json = content.optJSONObject(i);
                String url = json.optString("linkUrl");
                song.setId(Md5Util.md5Of(url));
                song.setMid(Md5Util.md5Of(url));
                song.setTitle(json.optString("title"));
                // singer
                Data.Singer singer = new Data.Singer();
                // Unlike radio, the subtitle comes from extra.source, empty without extra.
                JSONObject extraJson = json.optJSONObject("extra");
                singer.setTitle(extraJson == null ? "" : extraJson.optString("source"));
                song.setSinger(singer);
                // album
                Data.Album album = new Data.Album();
                album.setCoverUri(json.optString("imageUrl"));
                song.setAlbum(album);
                song.setUrl(url);
                mediaList.add(song);
            }
        }
    };

    private SkillCore(Context app) {
        // Keeps the application context, so the singleton does not hold on to the activity that
        // called init.
        this.app = app.getApplicationContext();
    }

    /**
     * Creates the instance once with double-checked locking. Each call registers the observers
     * again, and the context passed to a later call is ignored.
     */
    public static void init(Context app) {
        if (instance == null) {
            synchronized (SkillCore.class) {
                if (instance == null) {
                    instance = new SkillCore(app);
                }
            }
        }
        instance.register();
    }

    /**
     * Unregisters both observers but keeps the instance, so a later init registers them again on
     * the same object.
     */
    public static void release() {
        if (instance != null) {
            instance.clear();
        }
    }

    private void register() {
        DdsClient.get().registerMessageObserver(MESSAGES, messageObserver);
        DdsClient.get().registerCommandObserver(COMMON_CMD, commandObserver);
    }

    private void clear() {
        DdsClient.get().unregisterMessageObserver(messageObserver);
        DdsClient.get().unregisterCommandObserver(commandObserver);
    }

    /**
     * The "name" field in param picks the widget; an unknown name posts nothing, and bad JSON is
     * only printed.
     */
    private void showWidget(String nlg, String param) {
        try {
            JSONObject paramJson = new JSONObject(param);
            String widget = paramJson.optString("name");
            if ("accessibility_no".equals(widget)) {
                postWidget(new HelpWidget(nlg, app.getResources().getString(R.string.help_accessibility_open),
                        Settings.ACTION_ACCESSIBILITY_SETTINGS));
            } else if ("wechat_no_upload".equals(widget)) {
                postWidget(new HelpWidget(nlg, app.getResources().getString(R.string.help_go_to_sync),
                        "/wechat/activity/settings"));
            } else if ("navi_method".equals(widget)) {
                // A skip of "list" suppresses the next list message; any other value clears a
                // pending skip.
                skipList = "list".equals(paramJson.optString("skip"));
                postWidget(new NaviMethodSetWidget("驾车"));
            } else if ("wechat_confirm".equals(widget)) {
                // 消息发送确认
                postWidget(new TextOutputWidget(app.getString(R.string.wechat_send_confirm_title)));
                // The widget parameter "skip" decides here in the same way whether the next list
                // message is dropped.
                skipList = "list".equals(paramJson.optString("skip"));
                // Delayed 20 ms so the confirm widget is posted after the title text widget above.
                handler.postDelayed(() -> postWidget(new WechatSendConfirmWidget(
                        paramJson.optString("friend"),
                        paramJson.optString("content"))), 20);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the uri "ai.dui.navi.settings" opens an activity, through an implicit intent action.
     * NEW_TASK is needed because the start comes from the application context, and a failure to
     * start is caught and printed.
     */
    private void startView(String param) {
        try {
            JSONObject paramJson = new JSONObject(param);
            String openUri = paramJson.optString("uri");
            if ("ai.dui.navi.settings".equals(openUri)) {
                Intent intent = new Intent("com.quavador.dev.navi_settings");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    app.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null widget is logged and ignored; any other widget is handed to DlgDmData as the current
     * speaking widget.
     */
    private void postWidget(SpeechWidget widget) {
        Log.d(TAG, "post widget: " + (widget == null ? "null" : widget.toString()));
        if (widget != null) {
            DlgDmData.get().setSpeaking(widget);
        }
    }

}
