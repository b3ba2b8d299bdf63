package mn.mta.vatps;

import java.util.List;

/**
 * The picture feed shown on the start screen, filled by Gson from
 * {"totalContent": n, "contents": [{"url": "..."}]}.
 */
public class IndiData {

    private int totalContent;
    private List<Content> contents;

    public int getTotalContent() {
        return totalContent;
    }

    public List<Content> getContents() {
        return contents;
    }

    public static class Content {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
