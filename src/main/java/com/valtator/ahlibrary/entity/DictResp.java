/*
 * Mutable data holder for a response made of four parts: an announcement, channel details, device
 * information and a list of named URL entries. Each part is a nested static class with plain
 * getters and setters and no validation, so every field stays null or zero until a setter or an
 * external filler assigns it.
 */
package com.valtator.ahlibrary.entity;

import java.util.ArrayList;

public class DictResp {
    private Announcement announcement;
    private Channel channel;
    private DeviceInfo deviceInfo;
    /**
     * The getter returns this same list rather than a copy, so changes made through it show up in
     * this object.
     */
    private ArrayList<WebSocketEntry> websocket;
    public Announcement getAnnouncement() {
        return this.announcement;
    }
    public Channel getChannel() {
        return this.channel;
    }
    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }
    public ArrayList<WebSocketEntry> getWebsocket() {
        return this.websocket;
    }
    public void setAnnouncement(Announcement announcement) {
        this.announcement = announcement;
    }
    public void setChannel(Channel channel) {
        this.channel = channel;
    }
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
    public void setWebsocket(ArrayList<WebSocketEntry> websocket) {
        this.websocket = websocket;
    }
    /**
     * Announcement text with a title and a type. The type is a bare int whose values this class
     * never checks.
     */
    public static class Announcement {
        private String content;
        private String title;
        private int type;
        public String getContent() {
            return this.content;
        }
        public String getTitle() {
            return this.title;
        }
        public int getType() {
            return this.type;
        }
        public void setContent(String content) {
            this.content = content;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Channel details: an app id, separate RTC and RTM channel names, the last channel name and
     * two numeric ids.
     */
    public static class Channel {
        private String appId;
        private String channelRtcName;
        private String channelRtmName;
        private String lastChannelName;
        /**
         * Primitive long, so tempUid and uid read 0 when never set rather than null.
         */
        private long tempUid;
        private long uid;
        public String getAppId() {
            return this.appId;
        }
        public String getChannelRtcName() {
            return this.channelRtcName;
        }
        public String getChannelRtmName() {
            return this.channelRtmName;
        }
        public String getLastChannelName() {
            return this.lastChannelName;
        }
        public long getTempUid() {
            return this.tempUid;
        }
        public long getUid() {
            return this.uid;
        }
        public void setAppId(String appId) {
            this.appId = appId;
        }
        public void setChannelRtcName(String channelRtcName) {
            this.channelRtcName = channelRtcName;
        }
        public void setChannelRtmName(String channelRtmName) {
            this.channelRtmName = channelRtmName;
        }
        public void setLastChannelName(String lastChannelName) {
            this.lastChannelName = lastChannelName;
        }
        public void setTempUid(long tempUid) {
            this.tempUid = tempUid;
        }
        public void setUid(long uid) {
            this.uid = uid;
        }
    }

    /**
     * A name paired with a URL string. The URL is stored as given, with no parsing or format
     * check.
     */
    public static class WebSocketEntry {
        private String name;
        private String url;
        /**
         * Private constructor, so code outside DictResp cannot create an entry with new. Entries
         * must come from within DictResp or from reflection-based creation, while the setters stay
         * public.
         */
        private WebSocketEntry() {}
        public String getUrl() {
            return this.url;
        }
        public String getName() {
            return this.name;
        }
        public void setUrl(String url) {
            this.url = url;
        }
        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Device details. The time and id fields are boxed Long and may be null, whereas isFree and
     * wsType are primitive int and default to 0, so for those two an unset value cannot be told
     * apart from 0.
     */
    public static class DeviceInfo {
        private Long activeTime;
        private Long boxId;
        private String boxName;
        private Long expireTime;
        /**
         * An int rather than a boolean, so values other than 0 and 1 are accepted unchanged.
         */
        private int isFree;
        private String mac;
        private String profileUrl;
        /**
         * A single string; any structure inside it is not parsed here.
         */
        private String services;
        private int wsType;
        public Long getActiveTime() {
            return this.activeTime;
        }
        public Long getBoxId() {
            return this.boxId;
        }
        public String getBoxName() {
            return this.boxName;
        }
        public Long getExpireTime() {
            return this.expireTime;
        }
        public int getIsFree() {
            return this.isFree;
        }
        public String getMac() {
            return this.mac;
        }
        public String getProfileUrl() {
            return this.profileUrl;
        }
        public String getServices() {
            return this.services;
        }
        public int getWsType() {
            return this.wsType;
        }
        public void setActiveTime(Long activeTime) {
            this.activeTime = activeTime;
        }
        public void setBoxId(Long boxId) {
            this.boxId = boxId;
        }
        public void setBoxName(String boxName) {
            this.boxName = boxName;
        }
        public void setExpireTime(Long expireTime) {
            this.expireTime = expireTime;
        }
        public void setIsFree(int isFree) {
            this.isFree = isFree;
        }
        public void setMac(String mac) {
            this.mac = mac;
        }
        public void setProfileUrl(String profileUrl) {
            this.profileUrl = profileUrl;
        }
        public void setServices(String services) {
            this.services = services;
        }
        public void setWsType(int wsType) {
            this.wsType = wsType;
        }
    }
}
