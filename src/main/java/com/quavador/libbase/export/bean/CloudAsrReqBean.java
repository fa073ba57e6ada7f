/*
 * Mutable request model for a cloud speech recognition call, built from nested static bean classes
 * that the top-level object links through plain getters and setters. Nothing is validated or
 * filled in automatically: nested beans stay null until set, and the only defaults are the audio
 * format fields and the widget flag. The one conversion is setPhraseHints, which turns a string
 * into a PhraseHint list through GsonHelper, so the stored field type differs from what that
 * setter accepts.
 */
package com.quavador.libbase.export.bean;

import com.quavador.libbase.GsonHelper;

import java.util.List;

public class CloudAsrReqBean {

    /**
     * Each nested bean reference here starts null and is filled only by its setter; no getter
     * creates one on demand.
     */
    private AsrParamsBean asrParams;
    private AudioBean audio;
    /**
     * The id, word and topic strings are stored as given, with null allowed and no format checks.
     */
    private String recordId;
    private String sessionId;
    private String wakeupWord;
    private String topic;
    /**
     * Defaults to false until setSimulateOneshot is called.
     */
    private boolean simulateOneshot;
    private DispatchParamsBean dispatchParams;
    private TtsParamsBean ttsParams;
    private ResponseTemplateBean responseTemplate;

    public AsrParamsBean getAsrParams() {
        return asrParams;
    }

    /**
     * Replaces the whole AsrParamsBean reference; passing null clears it.
     */
    public void setAsrParams(AsrParamsBean asrParams) {
        this.asrParams = asrParams;
    }

    public AudioBean getAudio() {
        return audio;
    }

    public void setAudio(AudioBean audio) {
        this.audio = audio;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getWakeupWord() {
        return wakeupWord;
    }

    public void setWakeupWord(String wakeupWord) {
        this.wakeupWord = wakeupWord;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public boolean isSimulateOneshot() {
        return simulateOneshot;
    }

    public void setSimulateOneshot(boolean simulateOneshot) {
        this.simulateOneshot = simulateOneshot;
    }

    public DispatchParamsBean getDispatchParams() {
        return dispatchParams;
    }

    public void setDispatchParams(DispatchParamsBean dispatchParams) {
        this.dispatchParams = dispatchParams;
    }

    public TtsParamsBean getTtsParams() {
        return ttsParams;
    }

    public void setTtsParams(TtsParamsBean ttsParams) {
        this.ttsParams = ttsParams;
    }

    public ResponseTemplateBean getResponseTemplate() {
        return responseTemplate;
    }

    public void setResponseTemplate(ResponseTemplateBean responseTemplate) {
        this.responseTemplate = responseTemplate;
    }

    /**
     * Every boolean here starts false, and res and phraseHints start null, so a fresh instance has
     * every option off until its setters turn them on.
     */
    public static class AsrParamsBean {

        private boolean enablePunctuation;
        private boolean enableNumberConvert;
        private boolean enableEmotion;
        private boolean enableConfidence;
        private String res;
        private List<PhraseHint> phraseHints;
        private boolean realBack;
        private boolean vadEnable;
        private boolean toneEnable;

        public boolean isEnablePunctuation() {
            return enablePunctuation;
        }

        public void setEnablePunctuation(boolean enablePunctuation) {
            this.enablePunctuation = enablePunctuation;
        }

        public boolean isToneEnable() {
            return toneEnable;
        }

        public void setToneEnable(boolean toneEnable) {
            this.toneEnable = toneEnable;
        }

        public boolean isVadEnable() {
            return vadEnable;
        }

        public void setVadEnable(boolean vadEnable) {
            this.vadEnable = vadEnable;
        }

        public boolean isRealBack() {
            return realBack;
        }

        public void setRealBack(boolean realBack) {
            this.realBack = realBack;
        }

        public String getRes() {
            return res;
        }

        public void setRes(String res) {
            this.res = res;
        }

        public boolean isEnableNumberConvert() {
            return enableNumberConvert;
        }

        public void setEnableNumberConvert(boolean enableNumberConvert) {
            this.enableNumberConvert = enableNumberConvert;
        }

        public boolean isEnableEmotion() {
            return enableEmotion;
        }

        public void setEnableEmotion(boolean enableEmotion) {
            this.enableEmotion = enableEmotion;
        }

        public boolean isEnableConfidence() {
            return enableConfidence;
        }

        public void setEnableConfidence(boolean enableConfidence) {
            this.enableConfidence = enableConfidence;
        }

        /**
         * Returns the stored list reference, not a copy, and null until setPhraseHints has been
         * called.
         */
        public List<PhraseHint> getPhraseHints() {
            return phraseHints;
        }

        /**
         * Takes a String while the getter returns a List; only the result of GsonHelper.getInstance().toList is kept,
         * never the raw string.
         */
        public void setPhraseHints(String phraseHints) {
            this.phraseHints = GsonHelper.getInstance().toList(phraseHints, PhraseHint.class);
        }
    }

    /**
     * Describes the pcm format: with the defaults of 16000 samples per second, 2 bytes per sample
     * and 1 channel, one second of audio is 16000 × 2 × 1 = 32000 bytes; audioType has no default
     * and starts null.
     */
    public static class AudioBean {

        private String audioType;
        /**
         * Changing this default does not adjust sampleBytes or channel, so callers must keep the
         * three consistent.
         */
        private int sampleRate = 16000;
        private int sampleBytes = 2;
        private int channel = 1;


        public String getAudioType() {
            return audioType;
        }

        public void setAudioType(String audioType) {
            this.audioType = audioType;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        /**
         * Like the other two format setters, this stores any int, including zero or negatives,
         * without checks.
         */
        public void setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        public int getSampleBytes() {
            return sampleBytes;
        }

        public void setSampleBytes(int sampleBytes) {
            this.sampleBytes = sampleBytes;
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }
    }

    /**
     * Single-flag bean whose flag stays false until set.
     */
    public static class DispatchParamsBean {

        private boolean fullDuplexNear;

        public boolean isFullDuplexNear() {
            return fullDuplexNear;
        }

        public void setFullDuplexNear(boolean fullDuplexNear) {
            this.fullDuplexNear = fullDuplexNear;
        }
    }

    public static class TtsParamsBean {

        private boolean enableStreamURL;

        public boolean isEnableStreamURL() {
            return enableStreamURL;
        }

        public void setEnableStreamURL(boolean enableStreamURL) {
            this.enableStreamURL = enableStreamURL;
        }
    }

    /**
     * Wraps DmBean; dm is null until setDm, so a DmBean must be set before getDm().isWidget() can
     * be called.
     */
    public static class ResponseTemplateBean {

        private DmBean dm;

        public DmBean getDm() {
            return dm;
        }

        public void setDm(DmBean dm) {
            this.dm = dm;
        }

        public static class DmBean {

            /**
             * The only boolean in this request that defaults to true; a new DmBean reports widget
             * as on until setWidget(false).
             */
            private boolean widget = true;

            public boolean isWidget() {
                return widget;
            }

            public void setWidget(boolean widget) {
                this.widget = widget;
            }
        }
    }

    /**
     * Element type that setPhraseHints asks GsonHelper to build; its fields also have plain
     * setters for building hints in code.
     */
    public static class PhraseHint {

        private String type;
        private String name;
        private List<String> data;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getData() {
            return data;
        }

        /**
         * Stores the given list reference without copying it.
         */
        public void setData(List<String> data) {
            this.data = data;
        }

    }
}
