/*
 * Detects the soft keyboard opening and closing from changes in the activity window's visible
 * height, and covers the focused EditText with a transparent, non-focusable popup while the
 * keyboard is up. setListener stores the activity and registers a global layout listener on its
 * decor view. A jump in height moves the shared static state to rising or falling, and the next
 * layout pass with unchanged height acts on it: it shows the popup over the focused EditText or
 * dismisses it. Dismissing the popup also asks the input method to hide the keyboard. The static
 * fields hold only the most recently passed activity.
 */
package com.baijiayun.livecore.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

public class KeyBoardAutoHideUtil {
    private static WeakReference<Activity> mActivityWeakReference;
    private static WeakReference<ShelterPopupWindow> shelterPopupWindow;
    /**
     * Set to rising or falling when a height jump is seen, acted on and reset to hold on the next
     * layout pass whose height matches the stored one.
     */
    private static KeyBoardState keyBoardState = KeyBoardState.hold;
    /**
     * Last visible frame height in pixels; 0 means not yet known, and the listener then only
     * records the current height.
     */
    private static int rootViewVisibleHeight = 0;

    /**
     * Each call registers one more global layout listener on the decor view; none is removed here.
     */
    public static void setListener(WeakReference<Activity> activity) {
        mActivityWeakReference = activity;
        init();
    }

    private static void init() {
        if (null != mActivityWeakReference && null != mActivityWeakReference.get()) {
            View rootView = mActivityWeakReference.get().getWindow().getDecorView();
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            rootViewVisibleHeight = r.height();

            // Runs after every layout pass; the keyboard shows up as the visible frame shrinking
            // or growing.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                Rect r1 = new Rect();
                rootView.getWindowVisibleDisplayFrame(r1);
                int currentVisibleHeight = r1.height();
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = currentVisibleHeight;
                    return;
                }

                //ignore case that softInputState doesn't change
                if (rootViewVisibleHeight == currentVisibleHeight) {

                    // The height is stable again, so the pending state from the previous jump is
                    // applied now. For example, 1800 to 1000 sets rising, and the next pass at
                    // 1000 shows the shelter.
                    if (keyBoardState != KeyBoardState.hold) {
                        if (keyBoardState == KeyBoardState.rising) {
                            // Only an EditText focus gets the shelter; any other focus just resets
                            // the state to hold.
                            View focus = mActivityWeakReference.get().getCurrentFocus();
                            if (focus instanceof EditText) {
                                showShelter(focus);
                            }
                        } else if (keyBoardState == KeyBoardState.falling) {
                            if (null != shelterPopupWindow && null != shelterPopupWindow.get()) {
                                shelterPopupWindow.get().dismiss();
                                // Clearing the reference makes the next rising build a fresh popup
                                // in showShelter.
                                shelterPopupWindow = null;
                            }
                        }
                        keyBoardState = KeyBoardState.hold;
                    }
                    return;
                }

                //SoftInputState rising
                if (rootViewVisibleHeight - currentVisibleHeight > 200) {

                    // Example: going from 1800 to 1000 is a drop of 800, over 200, so it counts as
                    // rising. Changes of 200 or less in either direction match no branch and leave
                    // the stored height as the baseline.
                    if (null != mActivityWeakReference && null != mActivityWeakReference.get()) {
                        keyBoardState = KeyBoardState.rising;
                        rootViewVisibleHeight = currentVisibleHeight;
                        return;
                    }
                }

                //SoftInputState falling
                if (currentVisibleHeight - rootViewVisibleHeight > 200) {
                    keyBoardState = KeyBoardState.falling;
                    rootViewVisibleHeight = currentVisibleHeight;
                    return;
                }

            });
        }
    }

    /**
     * Reuses the popup while the weak reference still holds it; otherwise it creates one for the
     * current activity.
     */
    private static void showShelter(View focus) {
        if (null == shelterPopupWindow || null == shelterPopupWindow.get()) {
            shelterPopupWindow = new WeakReference<>(new ShelterPopupWindow(mActivityWeakReference.get()));
        }
        shelterPopupWindow.get().showAsDropDown(focus);
    }

    /**
     * Popup whose single child view is resized to the anchor and placed over it, so the anchor
     * area is covered by a transparent layer.
     */
    public static class ShelterPopupWindow extends PopupWindow {

        public View shelterView;

        public ShelterPopupWindow(Activity context) {
            shelterView = new View(context);
            setBackgroundDrawable(new ColorDrawable(0x0000000));

            LinearLayout rootView = new LinearLayout(context);
            rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            rootView.addView(shelterView);
            setContentView(rootView);
            // A non-focusable popup leaves focus on the EditText beneath, so the keyboard stays
            // attached to it.
            setFocusable(false);
            // Outside-touchable makes touches outside the popup reach the interceptor as
            // ACTION_OUTSIDE.
            setOutsideTouchable(true);
            setTouchable(true);

            setupTouchInterceptor();
        }

        public void showAsDropDown(View anchor) {

            if (anchor.getContext() == null) {
                return;
            }

            // Measured with exact specs from the laid-out bounds, so the size is the anchor's real size.
            anchor.measure(View.MeasureSpec.makeMeasureSpec(anchor.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(anchor.getHeight(), View.MeasureSpec.EXACTLY));

            shelterView.setLayoutParams(new LinearLayout.LayoutParams(anchor.getMeasuredWidth(), anchor.getMeasuredHeight()));
            // The dropdown is placed below the anchor, and the negative y offset moves it up by
            // the anchor height so it lies over the anchor. An anchor 120 px tall gives an offset
            // of -120.
            super.showAsDropDown(anchor, 0, -anchor.getMeasuredHeight());
        }

        @Override
        public void dismiss() {
            // Hides the keyboard through the focused view's window token before closing the popup,
            // so any dismiss also closes the keyboard.
            if (mActivityWeakReference != null && mActivityWeakReference.get() != null && mActivityWeakReference.get().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) mActivityWeakReference.get().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mActivityWeakReference.get().getCurrentFocus().getWindowToken(), 0);
            }
            super.dismiss();
        }

        @SuppressLint("ClickableViewAccessibility")
        public final void setupTouchInterceptor() {
            setTouchInterceptor((v, event) -> {
                // Only ACTION_OUTSIDE is handled. An EditText view re-places the shelter over it;
                // anything else dismisses the popup, which also hides the keyboard.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (v instanceof EditText) {
                        showAsDropDown(v);
                    } else {
                        this.dismiss();
                    }
                }
                // Returning false leaves the popup's normal touch dispatch in place.
                return false;
            });
        }
    }

    /**
     * rising and falling are transient markers between a height jump and the next stable layout
     * pass; hold means nothing is pending.
     */
    public enum KeyBoardState {
        rising,
        hold,
        falling
    }
}
