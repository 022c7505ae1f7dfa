/*
 * Forwards each scroll change in the observed view tree to ScrollChecker.check, and stops the
 * checker once its view has been cleared.
 */
package com.fenravan.sdk.mraid;

import android.view.ViewTreeObserver;

import com.velviria.common.MzLog;

public final class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final ScrollChecker checker;

    public ScrollListener(ScrollChecker scrollChecker) {
        checker = scrollChecker;
    }

    @Override
    public final void onScrollChanged() {
        // 스크롤 이벤트 발생 시 호출되는 메서드 visibleCheck
        if (checker.adView != null) {
            checker.check();
        } else {
            MzLog.e("MraidScrollcheck visibleCheck if(checkView != null && checkView.getParent() != null){ else");
            checker.stop();
        }
    }
}
