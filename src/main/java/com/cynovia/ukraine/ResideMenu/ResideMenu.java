/*
 * Stacks menu, shadow and the activity's content in one FrameLayout and animates content and
 * shadow to open or close. openMenu and closeMenu both go through show, which sets the opened flag
 * that dispatchTouchEvent reads. dispatchTouchEvent picks a touch mode on each ACTION_DOWN and
 * keeps it for the rest of that gesture. attachToActivity must run before any touch arrives,
 * because the touch code reads the content view's hit rect.
 */
package com.cynovia.ukraine.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu behind the activity's content. Opening scales the content down and moves it to the
 * right, so the menu rows show on the left; a touch on the moved content closes the menu. A swipe
 * to the right that starts at the left edge opens it, except on the ignored views.
 */
public class ResideMenu extends FrameLayout {

    private static final float SCALE = 0.7f;
    /**
     * Touch modes for one gesture: NONE passes events on, EDGE watches a drag from the left edge,
     * and CLOSE and SWALLOW consume every event.
     */
    private static final int NONE = 0, EDGE = 1, CLOSE = 2, SWALLOW = 3;

    private final LinearLayout menu;
    private final View shadow;
    private View content;
    private List<ResideMenuItem> menuItems = new ArrayList<>();
    private final List<View> ignoredViews = new ArrayList<>();
    private boolean opened;
    private boolean shadowVisible = true;
    private final float density;
    private float downX;
    private int touch = NONE;

    public ResideMenu(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setGravity(Gravity.CENTER_VERTICAL);
        menu.setVisibility(INVISIBLE);
        addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        shadow = new View(context);
        shadow.setBackgroundColor(0x66000000);
        shadow.setVisibility(INVISIBLE);
        addView(shadow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBackground(int drawableRes) {
        setBackgroundResource(drawableRes);
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        // Takes effect at once only while the menu is open; otherwise show applies it on the next
        // opening.
        shadow.setVisibility(opened && visible ? VISIBLE : INVISIBLE);
    }

    /** Moves the activity's content (with its action bar) into this view, above the menu. */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            // The whole decor child that holds android.R.id.content is taken, so an action bar
            // inside it moves with the content.
            if (decor.getChildAt(i).findViewById(android.R.id.content) != null) {
                content = decor.getChildAt(i);
                decor.removeViewAt(i);
                addView(content);
                // Inserted at the index the content left, so the decor's other children keep their
                // order; if no child matches, nothing moves and content stays null.
                decor.addView(this, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return;
            }
        }
    }

    public void setMenuItems(List<ResideMenuItem> items) {
        menuItems = items;
        menu.removeAllViews();
        for (ResideMenuItem item : items) {
            menu.addView(item);
        }
    }

    public List<ResideMenuItem> getMenuItems() {
        return menuItems;
    }

    public boolean isOpened() {
        return opened;
    }

    public void openMenu() {
        show(true);
    }

    public void closeMenu() {
        show(false);
    }

    private void show(boolean open) {
        opened = open;
        menu.setVisibility(open ? VISIBLE : INVISIBLE);
        shadow.setVisibility(open && shadowVisible ? VISIBLE : INVISIBLE);
        // Before the first layout the size is 0, so the screen size is used instead, e.g. a
        // 1080-pixel width moves the content 648 pixels right.
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        move(content, open ? w * 0.6f : 0, h);
        // The shadow sits 12 dp left of the content, e.g. 648 − 36 = 612 pixels at density 3, so
        // it shows just beside the content's left edge.
        move(shadow, open ? w * 0.6f - 12 * density : 0, h);
    }

    private void move(View view, float x, int h) {
        // Pivoting on the left edge at mid-height keeps the view vertically centred while it
        // shrinks, so the translation alone sets where it lands; an x of 0 restores full size.
        view.setPivotX(0);
        view.setPivotY(h / 2f);
        float scale = x == 0 ? 1 : SCALE;
        view.animate().translationX(x).scaleX(scale).scaleY(scale).setDuration(250);
    }

    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    public void clearIgnoredViewList() {
        ignoredViews.clear();
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            content.getHitRect(rect);
            downX = ev.getX();
            // The hit rect includes translation and scale, so while open it covers the shrunk
            // content where it sits. While closed, only a press within 24 dp of the left edge (72
            // pixels at density 3) and off every ignored view starts EDGE.
            if (opened && rect.contains((int) ev.getX(), (int) ev.getY())) {
                touch = CLOSE;
            } else if (!opened && downX < 24 * density && !isInIgnoredView(ev)) {
                touch = EDGE;
            } else {
                touch = NONE;
            }
        }
        if (touch == CLOSE) {
            if (action == MotionEvent.ACTION_UP) {
                closeMenu();
            }
            // The whole gesture on the moved content is consumed so its views get no clicks; the
            // menu closes on release.
            return true;
        }
        if (touch == SWALLOW) {
            return true;
        }
        // Once the finger is more than 48 dp right of the press, children get a cancel copy of the
        // event so they drop what they began. Then the menu opens, and the rest of the gesture is
        // swallowed.
        if (touch == EDGE && action == MotionEvent.ACTION_MOVE && ev.getX() - downX > 48 * density) {
            touch = SWALLOW;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            openMenu();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
