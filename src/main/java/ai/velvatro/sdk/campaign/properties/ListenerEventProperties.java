/*
 * Holds what LinkEventListener reads from a page message and passes to the event callback. Every
 * field starts empty, and each setter returns the object so calls chain.
 */
package ai.velvatro.sdk.campaign.properties;

/**
 * An event a campaign page raises for the app.
 */
public class ListenerEventProperties {
    /**
     * Read from the message key arguments. A JSON object or array there arrives as its JSON text,
     * and a number as its decimal text.
     */
    private String arguments = "";
    private String scheme = "";
    /**
     * Read from campaign_url; the other underscored keys map the same way, for example campaign_id
     * to campaignId and additional_param to additionalParam.
     */
    private String campaignUrl = "";
    private String additionalParam = "";
    private String campaignId = "";
    private String campaignTitle = "";
    private String campaignLang = "";
    /**
     * Read from user and kept as text, even when the page sends an object.
     */
    private String user = "";

    public String getArguments() {
        return arguments;
    }

    public ListenerEventProperties setArguments(String arguments) {
        this.arguments = arguments;
        return this;
    }

    public String getScheme() {
        return scheme;
    }

    public ListenerEventProperties setScheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public String getCampaignUrl() {
        return campaignUrl;
    }

    public ListenerEventProperties setCampaignUrl(String campaignUrl) {
        this.campaignUrl = campaignUrl;
        return this;
    }

    public String getAdditionalParam() {
        return additionalParam;
    }

    public ListenerEventProperties setAdditionalParam(String additionalParam) {
        this.additionalParam = additionalParam;
        return this;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public ListenerEventProperties setCampaignId(String campaignId) {
        this.campaignId = campaignId;
        return this;
    }

    public String getCampaignTitle() {
        return campaignTitle;
    }

    public ListenerEventProperties setCampaignTitle(String campaignTitle) {
        this.campaignTitle = campaignTitle;
        return this;
    }

    public String getCampaignLang() {
        return campaignLang;
    }

    public ListenerEventProperties setCampaignLang(String campaignLang) {
        this.campaignLang = campaignLang;
        return this;
    }

    public String getUser() {
        return user;
    }

    public ListenerEventProperties setUser(String user) {
        this.user = user;
        return this;
    }
}
