// Stand-in for the design BottomSheetDialogFragment: a framework android.app.DialogFragment whose
// dialog is a BottomSheetDialog. Show it with show(activity.getFragmentManager(), tag).
package android.support.design.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class BottomSheetDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getActivity(), getTheme());
    }
}
