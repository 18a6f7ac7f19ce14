/*
 * Checks SearchUrls.matches on one sentence: with no limit it returns every http or https link in
 * order, and with FIRST only the first. A bare www address without a scheme is never matched.
 */
package vng.com.gtsdk.linkpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchUrlsTest {
    private static final String TEXT = "Read http://game.example/news then  https://game.example/e?id=2 or www.game.example";

    @Test
    public void findsAllOrFirstUrl() {
        assertEquals(Arrays.asList("http://game.example/news", "https://game.example/e?id=2"), SearchUrls.matches(TEXT));
        assertEquals(Arrays.asList("http://game.example/news"), SearchUrls.matches(TEXT, SearchUrls.FIRST));
        assertTrue(SearchUrls.matches("no links here, www.game.example").isEmpty());
    }
}
