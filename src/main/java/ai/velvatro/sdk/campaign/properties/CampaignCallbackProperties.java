/*
 * Carries the campaign URL to the create and destroy callbacks; CampaignWebviewActivity builds a
 * new one from its intent extra for each call.
 */
package ai.velvatro.sdk.campaign.properties;

/**
 * The campaign page an activity shows.
 */
public class CampaignCallbackProperties {
    private String campaignUrl = "";

    public String getCampaignUrl() {
        return campaignUrl;
    }

    public CampaignCallbackProperties setCampaignUrl(String campaignUrl) {
        this.campaignUrl = campaignUrl;
        return this;
    }
}
