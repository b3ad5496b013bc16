// Stand-in for the appcompat alert dialog builder (obfuscated name android.support.v7.a.k).
// Sets each part on the android.support.v7.a.j dialog it builds.
package android.support.v7.a;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class k {
    private final Context context;
    private final j dialog;

    public k(Context context, int theme) {
        this.context = context;
        this.dialog = new j(context, theme);
    }

    public k a(int titleId) {
        dialog.setTitle(titleId);
        return this;
    }

    public k b(int messageId) {
        dialog.setMessage(context.getText(messageId));
        return this;
    }

    public k b(View view) {
        dialog.setView(view);
        return this;
    }

    // positive button
    public k a(int textId, DialogInterface.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(textId), listener);
        return this;
    }

    // negative button
    public k b(int textId, DialogInterface.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(textId), listener);
        return this;
    }

    // neutral button
    public k c(int textId, DialogInterface.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getText(textId), listener);
        return this;
    }

    // create
    public j b() {
        return dialog;
    }

    // create and show
    public j c() {
        dialog.show();
        return dialog;
    }
}
