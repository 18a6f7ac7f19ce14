/*
 * Stand-in for the GT SDK's link-preview result: what TextCrawler read from a page.
 */
package vng.com.gtsdk.linkpreview;

import java.util.ArrayList;
import java.util.List;

public class SourceContent {
    String title = "";
    String description = "";
    String cannonicalUrl = "";
    final List<String> images = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    public List<String> getImages() {
        return images;
    }
}
