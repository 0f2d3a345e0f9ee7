/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry
 * serves. Only the members the app calls: a ListView where a swipe in the set direction over a row
 * shows the menu that the creator builds for it, and a tap on item I of that menu calls
 * onMenuItemClick(row, menu, I). Without a creator it is a plain ListView.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && menuCreator != null
                && downPosition != INVALID_POSITION) {
            float swipe = (downX - ev.getX()) * direction;
            if (swipe > 2 * ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && swipe > Math.abs(ev.getY() - downY)) {
                // A swipe is no tap: the list sees it cancelled, so no row click follows.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(ev);
                // The menu opens only once the finger lifts, as a popup; the library's row slides
                // open with the finger.
                showMenu(downPosition);
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void showMenu(int position) {
        SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);
        View row = getChildAt(position - getFirstVisiblePosition());
        LinearLayout items = new LinearLayout(getContext());
        PopupWindow window = new PopupWindow(items, ViewGroup.LayoutParams.WRAP_CONTENT, row.getHeight(), true);
        int menuWidth = 0;
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            ImageView view = new ImageView(getContext());
            view.setImageResource(item.icon);
            view.setBackground(item.background);
            view.setScaleType(ImageView.ScaleType.CENTER);
            final int index = i;
            view.setOnClickListener(v -> {
                // Always dismissed and the listener's return ignored; in the library, returning
                // true keeps the menu open.
                window.dismiss();
                if (menuItemClickListener != null)
                    menuItemClickListener.onMenuItemClick(position, menu, index);
            });
            items.addView(view, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
            menuWidth += item.width;
        }
        // The menu covers the row's end on the side the row was swiped towards.
        window.showAsDropDown(row, direction == DIRECTION_LEFT ? row.getWidth() - menuWidth : 0, -row.getHeight());
    }
}
