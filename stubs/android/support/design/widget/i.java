// Stand-in for the design BottomSheetDialogFragment (obfuscated name android.support.design.widget.i):
// a framework android.app.DialogFragment whose dialog is a bottom-sheet dialog (h). Its obfuscated
// lifecycle names are the framework ones: a(Bundle) onCreateDialog, d() onStart, s() onDestroyView.
// Show it with show(activity.getFragmentManager(), tag).
package android.support.design.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

public class i extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return a(savedInstanceState);
    }

    // makes the dialog
    public Dialog a(Bundle savedInstanceState) {
        return new h(getActivity(), getTheme());
    }

    @Override
    public void onStart() {
        d();
    }

    // on start
    public void d() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        s();
    }

    // on view destroyed
    public void s() {
        super.onDestroyView();
    }

    // the context
    public Context i() {
        return getContext();
    }

    // the arguments
    public Bundle h() {
        return getArguments();
    }

    public String b(int resId) {
        return getString(resId);
    }

    // dismiss
    public void a() {
        dismiss();
    }
}
