package bsk.video.player;

/**
 * One entry of the "source" map: a name shown in the resolution list, the stream URL, and whether
 * it is the chosen one.
 */
public class Resolution {
    private final String name;
    private final String url;
    private boolean choose;

    public Resolution(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
