// Stand-in for the design NavigationView, built on android.widget.FrameLayout: shows the menu that
// its layout names (app:menu, declared as <attr name="menu" format="reference"/> in the app's
// attrs.xml) as tappable rows, leaving out hidden items and groups. The rows are made again each
// time the view is shown, and in a DrawerLayout once the drawer has opened, after the drawer's open
// listeners have changed the menu.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

public class NavigationView extends FrameLayout {
    private final Menu menu;
    private final LinearLayout rows;
    private OnNavigationItemSelectedListener listener;
    private final DrawerLayout.DrawerListener drawerOpened = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            if (drawerView == NavigationView.this) {
                // posted, so that it follows every open listener whatever their order
                post(new Runnable() {
                    @Override
                    public void run() {
                        showRows();
                    }
                });
            }
        }
    };

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A popup menu is the public way to get the framework's own Menu.
        menu = new PopupMenu(context, this).getMenu();
        for (int index = 0; index < attrs.getAttributeCount(); index++) {
            if ("menu".equals(attrs.getAttributeName(index))) {
                new MenuInflater(context).inflate(attrs.getAttributeResourceValue(index, 0), menu);
            }
        }
        if (getBackground() == null) {
            TypedArray colors = context.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
            setBackgroundColor(colors.getColor(0, Color.WHITE));
            colors.recycle();
        }
        ScrollView scroll = new ScrollView(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        addView(scroll);
        showRows();
    }

    public Menu getMenu() {
        return menu;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE && rows != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    showRows();
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() instanceof DrawerLayout) {
            ((DrawerLayout) getParent()).addDrawerListener(drawerOpened);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (getParent() instanceof DrawerLayout) {
            ((DrawerLayout) getParent()).removeDrawerListener(drawerOpened);
        }
        super.onDetachedFromWindow();
    }

    private void showRows() {
        rows.removeAllViews();
        addRows(menu);
    }

    private void addRows(Menu items) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int index = 0; index < items.size(); index++) {
            final MenuItem item = items.getItem(index);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_activated_1, rows, false);
            row.setText(item.getTitle());
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawableTintList(row.getTextColors());
            row.setActivated(item.isChecked());
            rows.addView(row);
            if (item.hasSubMenu()) {
                // a section: its title, then its items
                addRows(item.getSubMenu());
            } else {
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onNavigationItemSelected(item);
                        }
                    }
                });
            }
        }
    }
}
