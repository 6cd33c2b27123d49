/*
 * Holds a reward's title and its key/value details as LinkDataProperties, for use inside
 * ListenerRedirectProperties.
 */
package ai.velvatro.sdk.campaign.properties;

import ai.velvatro.sdk.deeplink.LinkDataProperties;
import java.util.List;

/**
 * A reward: its title and key/value details.
 */
public class RewardInfoProperties {
    private String title = "";
    /**
     * Null until set; the setter keeps the caller's list itself, so later changes to it show
     * through.
     */
    private List<LinkDataProperties> kvData;

    public String getTitle() {
        return title;
    }

    public RewardInfoProperties setTitle(String title) {
        this.title = title;
        return this;
    }

    public List<LinkDataProperties> getKvData() {
        return kvData;
    }

    public RewardInfoProperties setKvData(List<LinkDataProperties> kvData) {
        this.kvData = kvData;
        return this;
    }
}
