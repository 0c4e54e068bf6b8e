/*
 * Detects the soft keyboard by checking, on every global layout of the decor view, how far the
 * window's visible frame ends above the bottom of the root view. The listener hears only changes
 * of state, starting from hidden.
 */
package com.fenmelia.gameframe;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Description: 软键盘监听，窗口可见区域比根视图小四分之一以上时视为软键盘打开
 */
public class SoftKeyboardUtil {

	/**
	 * Shared by every listener registered through this instance.
	 */
	private boolean keyboardVisible = false;

	public interface OnSoftKeyBoardVisibleListener {
		void onSoftKeyBoardVisible(boolean visible);
	}

	public void setSoftKeyBoardListener(Activity activity, final OnSoftKeyBoardVisibleListener listener) {
		final View decorView = activity.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect visibleFrame = new Rect();
				decorView.getWindowVisibleDisplayFrame(visibleFrame);
				int rootHeight = decorView.getRootView().getHeight();
				// Example: a root of 1920 with the visible frame ending at 1200 leaves 720, which
				// is more than 480, so the keyboard counts as shown; a frame ending at 1800 leaves
				// 120, so it counts as hidden.
				boolean visible = rootHeight - visibleFrame.bottom > rootHeight / 4;
				if (visible != keyboardVisible) {
					keyboardVisible = visible;
					listener.onSoftKeyBoardVisible(visible);
				}
			}
		});
	}
}
