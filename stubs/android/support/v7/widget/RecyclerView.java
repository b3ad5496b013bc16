// Stand-in for the support RecyclerView, built on a vertical android.widget.LinearLayout: one
// bound row per adapter item. As in the real one, the rows are made at the next layout after
// setAdapter or a data change, from the adapter's data as it is then.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    private cx<?> adapter;
    private boolean rowsChanged;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    // The rows are plain children here, so the hint changes nothing.
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        setOrientation(VERTICAL);
    }

    public void setAdapter(cx<?> adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        showRows();
    }

    public cx<?> getAdapter() {
        return adapter;
    }

    void showRows() {
        rowsChanged = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (rowsChanged) {
            rowsChanged = false;
            removeAllViews();
            for (int position = 0; position < adapter.a(); position++) {
                addView(adapter.row(this, position));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
