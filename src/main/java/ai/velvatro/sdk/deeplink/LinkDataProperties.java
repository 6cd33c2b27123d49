/*
 * Holds one key/value pair for RewardInfoProperties.kvData. Both parts start empty, and setters
 * return the object so calls chain.
 */
package ai.velvatro.sdk.deeplink;

/**
 * One key/value pair of link data.
 */
public class LinkDataProperties {
    private String key = "";
    private String value = "";

    public String getKey() {
        return key;
    }

    public LinkDataProperties setKey(String key) {
        this.key = key;
        return this;
    }

    public String getValue() {
        return value;
    }

    public LinkDataProperties setValue(String value) {
        this.value = value;
        return this;
    }
}
