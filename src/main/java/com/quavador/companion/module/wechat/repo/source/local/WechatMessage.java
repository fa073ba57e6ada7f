package com.quavador.companion.module.wechat.repo.source.local;

/**
 * One received WeChat message, a row of {@link WechatDatabase#TABLE_MESSAGE}. Messages arrive in
 * msgId order; group is the sender (a friend or a group chat).
 */
public class WechatMessage {
    private final int msgId;
    private final String group;
    private final String content;
    private final int listType;
    private final boolean read;

    public WechatMessage(int msgId, String group, String content, int listType, boolean read) {
        this.msgId = msgId;
        this.group = group;
        this.content = content;
        this.listType = listType;
        this.read = read;
    }

    public int getMsgId() {
        return msgId;
    }

    public String getGroup() {
        return group;
    }

    public String getContent() {
        return content;
    }

    public int getListType() {
        return listType;
    }

    public boolean isRead() {
        return read;
    }
}
