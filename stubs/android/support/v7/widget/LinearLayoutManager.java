// Stand-in for the RecyclerView LinearLayoutManager. Its only use here is the vertical list,
// which the RecyclerView stand-in lays out itself.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
