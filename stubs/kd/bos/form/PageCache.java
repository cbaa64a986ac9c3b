// Stand-in for the host platform's page cache: one map per page id.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class PageCache implements IPageCache {
    private static final Map<String, Map<String, String>> PAGES = new HashMap<>();
    private final Map<String, String> map;

    public PageCache(String pageId) { map = PAGES.computeIfAbsent(pageId, k -> new HashMap<>()); }
    public String get(String key) { return map.get(key); }
    public void put(String key, String value) { map.put(key, value); }
    public void remove(String key) { map.remove(key); }
}
