/*
 * Carries what RedirectListenerCallback receives: the campaign, a type, an app URL and the reward.
 * Setters return the object so calls chain.
 */
package ai.velvatro.sdk.campaign.properties;

/**
 * Where a campaign page asks the app to go, with the reward the user got there.
 */
public class ListenerRedirectProperties {
    private String campaignId = "";
    private String campaignTitle = "";
    private String campaignLang = "";
    private String campaignUrl = "";
    private String user = "";
    /**
     * Starts at 0 until set.
     */
    private int type;
    /**
     * Empty until set; no scheme or format is checked here.
     */
    private String appUrl = "";
    /**
     * Unlike the strings, this starts as null, so a receiver must check getRewardInfo before
     * reading its title or kvData.
     */
    private RewardInfoProperties rewardInfo;

    public String getCampaignId() {
        return campaignId;
    }

    public ListenerRedirectProperties setCampaignId(String campaignId) {
        this.campaignId = campaignId;
        return this;
    }

    public String getCampaignTitle() {
        return campaignTitle;
    }

    public ListenerRedirectProperties setCampaignTitle(String campaignTitle) {
        this.campaignTitle = campaignTitle;
        return this;
    }

    public String getCampaignLang() {
        return campaignLang;
    }

    public ListenerRedirectProperties setCampaignLang(String campaignLang) {
        this.campaignLang = campaignLang;
        return this;
    }

    public String getCampaignUrl() {
        return campaignUrl;
    }

    public ListenerRedirectProperties setCampaignUrl(String campaignUrl) {
        this.campaignUrl = campaignUrl;
        return this;
    }

    public String getUser() {
        return user;
    }

    public ListenerRedirectProperties setUser(String user) {
        this.user = user;
        return this;
    }

    public int getType() {
        return type;
    }

    public ListenerRedirectProperties setType(int type) {
        this.type = type;
        return this;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public ListenerRedirectProperties setAppUrl(String appUrl) {
        this.appUrl = appUrl;
        return this;
    }

    public RewardInfoProperties getRewardInfo() {
        return rewardInfo;
    }

    /**
     * Keeps the given object itself, so later changes to it show through.
     */
    public ListenerRedirectProperties setRewardInfo(RewardInfoProperties rewardInfo) {
        this.rewardInfo = rewardInfo;
        return this;
    }
}
