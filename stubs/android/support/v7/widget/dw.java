// Stand-in for the RecyclerView view holder (obfuscated name android.support.v7.widget.dw).
package android.support.v7.widget;

import android.view.View;

public abstract class dw {
    public final View itemView;

    public dw(View itemView) {
        this.itemView = itemView;
    }
}
