/*
 * Process-wide holder for three kinds of state: the dialog manager's current skill and turn, a
 * Bluetooth connection flag, and the sender and id of a WeChat message being spoken. One instance
 * is created when the class loads and is reached only through static methods. Each nested holder
 * locks its own monitor on every getter and setter. DmState setters are protected, so code outside
 * this class and package changes it through the static updateDmState methods, while BtState and
 * WechatState expose public setters.
 */
package com.quavador.companion.module.wechat.core;

public final class State {

    /**
     * Created eagerly when the class loads, so no lazy initialisation or locking is needed.
     */
    private static final State instance = new State();

    private final DmState dmState = new DmState();
    private final BtState btState = new BtState();
    private final WechatState wechatState = new WechatState();

    private State() {
    }

    public static DmState getDmState() {
        return instance.dmState;
    }

    /**
     * Replaces all four dialog fields together in one locked call.
     */
    public static void updateDmState(String skillId, String skill, String task, String intent) {
        instance.dmState.update(skillId, skill, task, intent);
    }

    /**
     * Sets only the first-turn flag and leaves the skill, task and intent as they were.
     */
    public static void updateDmState(boolean firstDlg) {
        instance.dmState.setFirstDlg(firstDlg);
    }

    public static BtState getBtState() {
        return instance.btState;
    }

    public static WechatState getWechatState() {
        return instance.wechatState;
    }

    /**
     * Current skill id, skill, task and intent, plus whether the latest understanding state is the
     * first in the dialog; all start as null or false.
     */
    public static class DmState {
        private String skillId;
        private String skill;
        private String task;
        private String intent;
        private boolean firstDlg;

        public DmState() {
        }

        public synchronized String getSkillId() {
            return skillId;
        }

        public synchronized String getSkill() {
            return skill;
        }

        public synchronized String getTask() {
            return task;
        }

        public synchronized String getIntent() {
            return intent;
        }

        public synchronized boolean isFirstDlg() {
            return firstDlg;
        }

        protected synchronized void setSkillId(String skillId) {
            this.skillId = skillId;
        }

        protected synchronized void setSkill(String skill) {
            this.skill = skill;
        }

        protected synchronized void setTask(String task) {
            this.task = task;
        }

        protected synchronized void setIntent(String intent) {
            this.intent = intent;
        }

        protected synchronized void setFirstDlg(boolean firstDlg) {
            this.firstDlg = firstDlg;
        }

        /**
         * Sets all four fields under one lock, but a reader that calls several getters takes the
         * lock separately for each one.
         */
        protected synchronized void update(String skillId, String skill, String task, String intent) {
            this.skillId = skillId;
            this.skill = skill;
            this.task = task;
            this.intent = intent;
        }
    }

    public static class BtState {

        /**
         * False until setConnected is called.
         */
        private boolean connected;

        public BtState() {

        }

        public synchronized boolean isConnected() {
            return connected;
        }

        public synchronized void setConnected(boolean connected) {
            this.connected = connected;
        }
    }

    /**
     * Whether a WeChat message is being spoken, along with its sender and message id; msgId starts
     * at 0.
     */
    public static class WechatState {

        private boolean speaking;
        private String from;
        private int msgId;

        public WechatState() {

        }

        public synchronized boolean isSpeaking() {
            return speaking;
        }

        public synchronized String getFrom() {
            return from;
        }

        public synchronized int getMsgId() {
            return msgId;
        }

        /**
         * Sets the three fields together under one lock, so a single getter never sees a partly
         * applied set.
         */
        public synchronized void set(boolean speaking, String from, int msgId) {
            this.speaking = speaking;
            this.from = from;
            this.msgId = msgId;
        }
    }

}
