/*
 * Carries what PointListenerCallback receives. The strings start empty and position starts at 0,
 * and setters return the object so calls chain.
 */
package ai.velvatro.sdk.campaign.properties;

/**
 * What a campaign page reports when the user earns points.
 */
public class ListenerPointProperties {
    /**
     * The campaign identity fields each stay empty until set.
     */
    private String campaignId = "";
    private String campaignTitle = "";
    private String campaignLang = "";
    private String campaignUrl = "";
    private String user = "";
    /**
     * A plain int, so a value that was never set and one set to 0 cannot be told apart.
     */
    private int position;

    public String getCampaignId() {
        return campaignId;
    }

    public ListenerPointProperties setCampaignId(String campaignId) {
        this.campaignId = campaignId;
        return this;
    }

    public String getCampaignTitle() {
        return campaignTitle;
    }

    public ListenerPointProperties setCampaignTitle(String campaignTitle) {
        this.campaignTitle = campaignTitle;
        return this;
    }

    public String getCampaignLang() {
        return campaignLang;
    }

    public ListenerPointProperties setCampaignLang(String campaignLang) {
        this.campaignLang = campaignLang;
        return this;
    }

    public String getCampaignUrl() {
        return campaignUrl;
    }

    public ListenerPointProperties setCampaignUrl(String campaignUrl) {
        this.campaignUrl = campaignUrl;
        return this;
    }

    public String getUser() {
        return user;
    }

    public ListenerPointProperties setUser(String user) {
        this.user = user;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public ListenerPointProperties setPosition(int position) {
        this.position = position;
        return this;
    }
}
