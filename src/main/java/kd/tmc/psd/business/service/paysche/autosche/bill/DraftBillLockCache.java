/*
 * Copies the lock text kept under one page-cache key between a parent page and a child page, in
 * either direction. When the source page holds no value, nothing is copied and the target keeps
 * its own.
 */
package kd.tmc.psd.business.service.paysche.autosche.bill;

import kd.bos.form.PageCache;

/**
 * 草稿单据锁缓存：页面缓存中保存的锁定内容在上下级页面间传递
 */
public class DraftBillLockCache {
    private static final String KEY = "draftbilllock";
    private final String pageId;

    public DraftBillLockCache(String pageId) {
        this.pageId = pageId;
    }

    public void fromPrevPage(String prevPageId) {
        copy(prevPageId, pageId);
    }

    public void updatePrevPage(String prevPageId) {
        copy(pageId, prevPageId);
    }

    private static void copy(String fromPageId, String toPageId) {
        String locks = new PageCache(fromPageId).get(KEY);
        if (locks != null) {
            new PageCache(toPageId).put(KEY, locks);
        }
    }
}
