/*
 * Exposes a service answer through getters only: fromJson is the one place that fills the private
 * fields. It reads each key leniently, so a missing or mistyped key yields a default value rather
 * than an exception.
 */
package ai.velvatro.sdk.request.response;

import org.json.JSONObject;

/**
 * The service's answer to an event: the link it was attributed to and the campaign and inviting
 * user behind it.
 */
public class EventResponse {
    /**
     * Filled only when the answer carries a "campaign_data" object; start, end and status default
     * to 0 when their keys are absent.
     */
    public static class CampaignData {
        private String campaignId;
        private String title;
        private long start;
        private long end;
        private int status;

        public String getCampaignId() {
            return campaignId;
        }

        public String getTitle() {
            return title;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Filled only when the answer carries a "from_user" object; its strings default to "".
     */
    public static class FromUser {
        private String userId;
        private String inviteCode;

        public String getUserId() {
            return userId;
        }

        public String getInviteCode() {
            return inviteCode;
        }
    }

    private String linkHashId;
    private String blackbox;
    private int deviceStatus;
    private String linkData;
    private CampaignData campaignData;
    private FromUser fromUser;

    /** Reads the service's JSON; campaign and user are absent when the event came from no link. */
    public static EventResponse fromJson(JSONObject json) {
        EventResponse response = new EventResponse();
        // optString gives "" for a missing key, so these string getters return "" rather than
        // null; device_status defaults to 0.
        response.linkHashId = json.optString("link_hash_id");
        response.blackbox = json.optString("blackbox");
        response.deviceStatus = json.optInt("device_status");
        response.linkData = json.optString("link_data");
        // optJSONObject returns null when the key is missing or does not hold an object, which
        // leaves campaignData null, so callers must null-check getCampaignData and getFromUser.
        JSONObject campaign = json.optJSONObject("campaign_data");
        if (campaign != null) {
            response.campaignData = new CampaignData();
            response.campaignData.campaignId = campaign.optString("campaign_id");
            response.campaignData.title = campaign.optString("title");
            response.campaignData.start = campaign.optLong("start");
            response.campaignData.end = campaign.optLong("end");
            response.campaignData.status = campaign.optInt("status");
        }
        JSONObject user = json.optJSONObject("from_user");
        if (user != null) {
            response.fromUser = new FromUser();
            response.fromUser.userId = user.optString("user_id");
            response.fromUser.inviteCode = user.optString("invite_code");
        }
        return response;
    }

    public String getLinkHashId() {
        return linkHashId;
    }

    public String getBlackbox() {
        return blackbox;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public String getLinkData() {
        return linkData;
    }

    public CampaignData getCampaignData() {
        return campaignData;
    }

    public FromUser getFromUser() {
        return fromUser;
    }
}
