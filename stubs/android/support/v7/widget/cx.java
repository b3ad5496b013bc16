// Stand-in for the RecyclerView adapter (obfuscated name android.support.v7.widget.cx).
package android.support.v7.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class cx<VH extends dw> {
    RecyclerView recyclerView;

    // the number of items
    public abstract int a();

    // creates a holder for the view type
    public abstract VH b(ViewGroup parent, int viewType);

    // binds the item at the position
    public abstract void a(VH holder, int position);

    // the view type of the item at the position
    public int b(int position) {
        return 0;
    }

    // the data changed: the list shows its rows again
    public final void e() {
        if (recyclerView != null) {
            recyclerView.showRows();
        }
    }

    View row(ViewGroup parent, int position) {
        VH holder = b(parent, b(position));
        a(holder, position);
        return holder.itemView;
    }
}
