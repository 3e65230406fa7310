/*
 * Tracks paging state for a list. nextPage asks the listener for the page after the last loaded
 * one, and the caller reports back with pageDone or pageFail. The requested page only counts as
 * loaded on pageDone, so calling nextPage after a failure requests the same page again.
 */
package com.fennovel.app.common;

/**
 * 分页：记下正在加载的页和已加载的页，下一页由 listener 去请求
 */
public class PageHelper {

    public interface onPageHelperListener {
        void onNextPage(int pageIndex, int pageSize);
    }

    private final int mFirstPage;
    private final int mPageSize;
    /** 最近请求的页（失败后保持不变，便于判断是哪一页失败） */
    private int mCurPage;
    /** 最近加载成功的页 */
    private int mLoadedPage;
    private boolean mHasNext = true;
    private onPageHelperListener mListener;

    public PageHelper(int firstPage, int pageSize) {
        mFirstPage = firstPage;
        mPageSize = pageSize;
        reset();
    }

    public void setOnPageHelperListener(onPageHelperListener listener) {
        mListener = listener;
    }

    /** 回到第一页之前，下一次 nextPage 请求第一页 */
    public void reset() {
        // Starting one below the first page makes the next nextPage request exactly firstPage; for
        // example, firstPage 1 gives page 1.
        mCurPage = mFirstPage - 1;
        mLoadedPage = mFirstPage - 1;
        mHasNext = true;
    }

    /** 请求已加载页的下一页；上一次失败时重新请求同一页 */
    public void nextPage() {
        mCurPage = mLoadedPage + 1;
        if (mListener != null) {
            mListener.onNextPage(mCurPage, mPageSize);
        }
    }

    public boolean hasNextPage() {
        return mHasNext;
    }

    public int getCurPageIdx() {
        return mCurPage;
    }

    /** 当前页加载完成，count 为这页的条数；不满一页说明没有下一页 */
    public void pageDone(int count) {
        mLoadedPage = mCurPage;
        // A short page ends the list. With pageSize 20, a count of 20 keeps hasNext true and a
        // count of 7 sets it false, so a full last page needs one more request to find the end.
        mHasNext = count >= mPageSize;
    }

    /** 当前页加载失败：已加载的页不变，仍可用 nextPage 重新请求这一页 */
    public void pageFail() {
        mHasNext = true;
    }
}
