/*
 * Filled by LinkShareListener from a page message and given to the share callback; every field
 * starts empty.
 */
package ai.velvatro.sdk.campaign.properties;

/**
 * What a campaign page asks the app to share.
 */
public class ListenerShareProperties {
    /**
     * Read from campaign_id; the others map the same way, such as target_scheme to targetScheme
     * and share_link to shareLink.
     */
    private String campaignId = "";
    private String targetScheme = "";
    /**
     * Kept as text: a JSON true in no_install_prompt arrives as "true", so a receiver must compare
     * the string.
     */
    private String noInstallPrompt = "";
    private String shareLink = "";
    /**
     * shareText comes from share_text and sharingText from sharing_text; each stays empty when its
     * key is absent.
     */
    private String shareText = "";
    private String sharingText = "";

    public String getCampaignId() {
        return campaignId;
    }

    public ListenerShareProperties setCampaignId(String campaignId) {
        this.campaignId = campaignId;
        return this;
    }

    public String getTargetScheme() {
        return targetScheme;
    }

    public ListenerShareProperties setTargetScheme(String targetScheme) {
        this.targetScheme = targetScheme;
        return this;
    }

    public String getNoInstallPrompt() {
        return noInstallPrompt;
    }

    public ListenerShareProperties setNoInstallPrompt(String noInstallPrompt) {
        this.noInstallPrompt = noInstallPrompt;
        return this;
    }

    public String getShareLink() {
        return shareLink;
    }

    public ListenerShareProperties setShareLink(String shareLink) {
        this.shareLink = shareLink;
        return this;
    }

    public String getShareText() {
        return shareText;
    }

    public ListenerShareProperties setShareText(String shareText) {
        this.shareText = shareText;
        return this;
    }

    public String getSharingText() {
        return sharingText;
    }

    public ListenerShareProperties setSharingText(String sharingText) {
        this.sharingText = sharingText;
        return this;
    }
}
