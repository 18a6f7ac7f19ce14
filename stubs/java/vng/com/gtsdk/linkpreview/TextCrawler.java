/*
 * Stand-in for the GT SDK's link-preview crawler: it fetches the page of the first URL that SearchUrls finds in
 * the given text off the main thread and reads its title, description, canonical URL and images into a
 * SourceContent, reporting onPre before and onPos after on the main thread (an empty preview when there is no URL).
 */
package vng.com.gtsdk.linkpreview;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vng.com.gtsdk.listener.LinkPreviewCallback;

public class TextCrawler {
    private static final Pattern TAG = Pattern.compile("<(meta|link|img)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public void makePreview(final LinkPreviewCallback callback, String text) {
        callback.onPre();
        ArrayList<String> urls = SearchUrls.matches(text, SearchUrls.FIRST);
        final String url = urls.isEmpty() ? null : urls.get(0);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SourceContent content = new SourceContent();
                boolean isNull;
                try {
                    isNull = url == null || !read(fetch(url), url, content);
                } catch (Exception e) {
                    isNull = true;
                }
                final boolean empty = isNull;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPos(content, empty);
                    }
                });
            }
        }, "TextCrawler").start();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    /** Fills content from the page; false when the page holds nothing to preview. */
    private static boolean read(String html, String url, SourceContent content) {
        Map<String, String> meta = new HashMap<>();
        String canonical = null;
        Matcher tag = TAG.matcher(html);
        while (tag.find()) {
            Map<String, String> attrs = new HashMap<>();
            Matcher attr = ATTR.matcher(tag.group(2));
            while (attr.find()) {
                attrs.put(attr.group(1).toLowerCase(), attr.group(2) != null ? attr.group(2) : attr.group(3));
            }
            String name = tag.group(1).toLowerCase();
            if (name.equals("meta")) {
                String key = attrs.containsKey("property") ? attrs.get("property") : attrs.get("name");
                if (key != null && attrs.get("content") != null) {
                    if (key.equalsIgnoreCase("og:image")) {
                        addImage(content, attrs.get("content"));
                    } else if (!meta.containsKey(key.toLowerCase())) {
                        meta.put(key.toLowerCase(), attrs.get("content"));
                    }
                }
            } else if (name.equals("link")) {
                if ("canonical".equalsIgnoreCase(attrs.get("rel")) && canonical == null) {
                    canonical = attrs.get("href");
                }
            } else if (attrs.get("src") != null) {
                addImage(content, attrs.get("src"));
            }
        }
        Matcher title = TITLE.matcher(html);
        content.title = first(meta.get("og:title"), title.find() ? title.group(1).trim() : null);
        content.description = first(meta.get("og:description"), meta.get("description"));
        content.cannonicalUrl = first(canonical, meta.get("og:url"), url);
        return !content.title.isEmpty() || !content.description.isEmpty() || !content.images.isEmpty();
    }

    private static void addImage(SourceContent content, String src) {
        if (!src.isEmpty() && !content.images.contains(src)) {
            content.images.add(src);
        }
    }

    private static String first(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }
}
