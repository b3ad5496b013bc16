/*
 * Builds and shows the app's modal dialogs: an error alert, a hotspot exit prompt, an access point
 * share sheet, a Wi-Fi QR code viewer, an app picker and a passkey prompt. Each public static
 * method inflates a layout, fills its views from its arguments and from ConfigStore, then attaches
 * small static listener classes that keep the dialog and views they act on as final fields.
 * Passwords move between ConfigStore and two dialogs: the share sheet reads a password when it
 * opens and writes it back on dismiss, and the passkey prompt saves one when Done is tapped. The
 * share sheet can open the QR dialog or send a link. The QR dialog redraws its code in place for
 * safe or open mode, and its menu captures the dialog view as an image to save, send or print.
 * Share and QR actions log a select_content event to Firebase Analytics.
 */
package com.obvevan.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.print.PrintHelper;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvevan.engine.storage.ConfigStore;
import com.obvevan.engine.utils.Accesspoint;
import com.obvevan.engine.utils.LaunchableApps;
import com.obvevan.engine.wifi.WifiHelper;
import com.obvevan.ui.HotspotActivity;
import com.obvevan.ui.utils.DensityUtils;
import com.obvevan.ui.utils.WifiQrUtils;
import com.obvevan.ui.utils.WifiUri;
import com.obvevan.wifi.R;

import java.io.File;

/**
 * Holds only static members and no static fields, so nothing carries over between calls; each show
 * method builds a fresh dialog with its own listeners.
 */
public class DialogHelper {

    // Error Dialog

    public static Dialog showErrorDialog(Context context, String title, String errorMsg) {
        // A plain Dialog is used so the custom layout supplies the title row; FEATURE_NO_TITLE has
        // to be requested before setContentView, or the window rejects the request.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_alert_error);
        ((TextView) dialog.findViewById(R.id.alertdialogtitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.alertdialogmessage)).setText(errorMsg);
        ((Button) dialog.findViewById(R.id.button_alert_ok)).setOnClickListener(new AlertOkListener(dialog));
        // The dialog is shown before it is returned, so the caller gets a live dialog it can
        // dismiss later; the OK button and a back press also close it.
        dialog.show();
        return dialog;
    }

    /**
     * Closes the dialog it was built with and does nothing else.
     */
    private static class AlertOkListener implements Button.OnClickListener {
        final Dialog dialog;

        AlertOkListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    // Hotspot Exit Dialog

    public static Dialog showHotspotExitDialog(final HotspotActivity activity) {
        // Built the same way as the error dialog: the stop button ends the hotspot through the
        // activity, and the leave button only closes the prompt.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_alert_hotspot_exit);
        ((Button) dialog.findViewById(R.id.stop_hotspot_button)).setOnClickListener(new StopHotspotListener(activity, dialog));
        ((Button) dialog.findViewById(R.id.leave_hotspot_button)).setOnClickListener(new LeaveHotspotListener(dialog));
        dialog.show();
        return dialog;
    }

    private static class StopHotspotListener implements Button.OnClickListener {
        final HotspotActivity activity;
        final Dialog dialog;

        StopHotspotListener(HotspotActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The activity is asked to stop before the prompt closes; the true argument is passed
            // through unchanged.
            activity.stopHotspot(true);
            dialog.dismiss();
        }
    }

    /**
     * Closes the prompt without touching the hotspot.
     */
    private static class LeaveHotspotListener implements Button.OnClickListener {
        final Dialog dialog;

        LeaveHotspotListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    // Share Access Point Dialog

    public static Dialog showShareDialog(Context context, Accesspoint ap) {
        // A null access point gives a null result and no dialog, so callers must check the return
        // value.
        if (ap == null) {
            return null;
        }
        // create() is used rather than show() so every listener below can hold this dialog before
        // it appears.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_share_ap, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // Decides whether the password row is hidden or shown below.
        boolean open = ap.isOpen();

        ((TextView) dialogView.findViewById(R.id.apName)).setText(ap.macAddress);
        // Stored securityType codes map as follows: "0" to the localized "none" label, "1" to WEP,
        // "2" to WPA/WPA2 PSK, and any other non-null value to 802.1x EAP. A null type keeps the
        // default text.
        String secType = "unkonwn";
        if (ap.securityType != null) {
            if (ap.securityType.equals("0"))
                secType = context.getString(R.string.wifi_security_none);
            else if (ap.securityType.equals("1"))
                secType = "WEP";
            else if (ap.securityType.equals("2"))
                secType = "WPA/WPA2 PSK";
            else
                secType = "802.1 x EAP";
        }
        ((TextView) dialogView.findViewById(R.id.apSecurity)).setText(secType);
        ImageButton visibleBtn = (ImageButton) dialogView.findViewById(R.id.showpasswordButton);
        EditText pinText = (EditText) dialogView.findViewById(R.id.apPswr);
        // For an open network the whole password row is hidden. The field is also cleared and made
        // non-focusable, which SavePasswordOnDismissListener reads as "nothing to save".
        if (open) {
            dialogView.findViewById(R.id.apPswrTitle).setVisibility(View.GONE);
            pinText.setVisibility(View.GONE);
            pinText.setText(null);
            pinText.setFocusable(false);
            visibleBtn.setVisibility(View.GONE);
        } else {
            dialogView.findViewById(R.id.apPswrTitle).setVisibility(View.VISIBLE);
            pinText.setVisibility(View.VISIBLE);
            // A non-empty identifier is shown as a read-only value with no input type, no key
            // listener and no focus. Because the field is not focusable, the dismiss listener
            // never stores it.
            if (ap.identifier != null && ap.identifier.length() > 0) {
                pinText.setText(ap.identifier);
                pinText.setInputType(InputType.TYPE_NULL);
                pinText.setKeyListener(null);
                pinText.setFocusable(false);
                pinText.setClickable(false);
            } else {
                // Otherwise the field is editable and starts with the password stored under the
                // access point's macAddress, or empty if none is stored. Because it is focusable,
                // whatever it holds when the dialog closes may be saved back.
                String pw = ConfigStore.getInstance(context).getPassword(context, ap.macAddress);
                pinText.setText(pw != null ? pw : "");
                // The visible-password variation keeps the keyboard's suggestions off, while the
                // transformation set below still masks the characters on screen.
                pinText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pinText.setFocusable(true);
                pinText.setClickable(true);
                // Turning off horizontal scrolling and allowing one to five lines lets a long
                // password wrap instead of scrolling sideways.
                pinText.setHorizontallyScrolling(false);
                pinText.setMinLines(1);
                pinText.setMaxLines(5);
            }
            // Both secured branches start masked; the eye button reveals the text.
            pinText.setTransformationMethod(new PasswordTransformationMethod());
            visibleBtn.setVisibility(View.VISIBLE);
            // mutate() gives this button its own drawable state, so the gray filter does not tint
            // other views that use the same resource.
            visibleBtn.setImageDrawable(visibleBtn.getDrawable().mutate());
            visibleBtn.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
        }
        // The toggle is attached in every case, but for open networks the button is GONE and
        // cannot be tapped.
        visibleBtn.setOnClickListener(new PasswordVisibilityToggleListener(pinText, visibleBtn));
        Button localQRBtn = (Button) dialogView.findViewById(R.id.shareLocalQrCode);
        // Mutated for the same reason as the eye icon, so the gray tint stays on this button only.
        Drawable icon1 = ContextCompat.getDrawable(context, R.drawable.ic_qrcode_white).mutate();
        icon1.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
        localQRBtn.setCompoundDrawablesWithIntrinsicBounds(null, icon1, null, null);
        // The field is passed as a view, not as a string, so the QR dialog gets whatever text is
        // in it at tap time, including edits made in this dialog.
        localQRBtn.setOnClickListener(new ShareQrCodeListener(context, ap, pinText, dialog));
        Button localWifiURIBtn = (Button) dialogView.findViewById(R.id.shareLocalAsLink);
        Drawable icon2 = ContextCompat.getDrawable(context, R.drawable.ic_share_intent_white).mutate();
        icon2.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
        localWifiURIBtn.setCompoundDrawablesWithIntrinsicBounds(null, icon2, null, null);
        // The link button also reads the field at tap time, so an edited password goes into the
        // shared URI.
        localWifiURIBtn.setOnClickListener(new ShareSmartLinkListener(pinText, context, ap, dialog));
        View closeBtn = dialogView.findViewById(R.id.closeButton);
        closeBtn.setOnClickListener(new CloseShareDialogListener(dialog));
        // Saving is tied to dismissal, so it runs on every way out: the close button, both share
        // buttons, and a back press or outside tap, because cancelling a cancelable dialog also
        // dismisses it.
        dialog.setOnDismissListener(new SavePasswordOnDismissListener(pinText, context, ap));
        dialog.show();
        return dialog;
    }

    /**
     * Flips the field between masked and clear text on each tap and swaps the icon to match; a
     * null transformation means the text is currently shown in clear.
     */
    private static class PasswordVisibilityToggleListener implements Button.OnClickListener {
        final ImageButton button;
        final EditText text;

        PasswordVisibilityToggleListener(EditText text, ImageButton button) {
            this.text = text;
            this.button = button;
        }

        @Override
        public void onClick(View v) {
            if (text.getTransformationMethod() == null) {
                text.setTransformationMethod(new PasswordTransformationMethod());
                button.setImageResource(R.drawable.ic_visibility_white);
                // The cursor is put back at the end so that further typing appends after the
                // switch.
                text.setSelection(text.getText().length());
            } else {
                text.setTransformationMethod(null);
                button.setImageResource(R.drawable.ic_visibility_off_white);
                text.setSelection(text.getText().length());
            }
            // setImageResource loads a fresh drawable without the earlier filter, so the gray tint
            // has to be applied again after every swap.
            button.getDrawable().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Opens the QR dialog for this network, then closes the share sheet; that dismissal triggers
     * the password save.
     */
    private static class ShareQrCodeListener implements Button.OnClickListener {
        final Context context;
        final Accesspoint ap;
        final EditText text;
        final AlertDialog dialog;

        ShareQrCodeListener(Context context, Accesspoint ap, EditText text, AlertDialog dialog) {
            this.context = context;
            this.ap = ap;
            this.text = text;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Example: on a secured network with an empty field, an empty password is passed, and
            // the QR dialog then draws a standard open-style code at once instead of asking for a
            // mode.
            showQrCodeDialog(context, ap.securityType, ap.macAddress, text.getText().toString());
            dialog.dismiss();
        }
    }

    private static class ShareSmartLinkListener implements Button.OnClickListener {
        final EditText text;
        final Context context;
        final Accesspoint ap;
        final AlertDialog dialog;

        ShareSmartLinkListener(EditText text, Context context, Accesspoint ap, AlertDialog dialog) {
            this.text = text;
            this.context = context;
            this.ap = ap;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Turns the security type, the network name and the current field text into a URI,
            // sends it as plain text through ACTION_SEND, logs a smart_link share, and closes the
            // sheet.
            final String pw = text.getText().toString();
            final String uri_str = WifiUri.buildUri(context, ap.securityType, ap.macAddress, pw, null, null).toString();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, uri_str);
            sendIntent.setType("text/plain");
            // No FLAG_ACTIVITY_NEW_TASK is added here, so the context is expected to be an
            // activity.
            context.startActivity(sendIntent);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "smart_link");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "share_wifi");
            FirebaseAnalytics.getInstance(context).logEvent("select_content", bundle);
            dialog.dismiss();
        }
    }

    /**
     * Closes the share sheet; the dismiss listener then decides whether to save the password.
     */
    private static class CloseShareDialogListener implements Button.OnClickListener {
        final AlertDialog dialog;

        CloseShareDialogListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Uses focusability as the sign of an editable password. Open networks and identifier-backed
     * entries set the field non-focusable, so only a password the user could type is stored.
     */
    private static class SavePasswordOnDismissListener implements DialogInterface.OnDismissListener {
        final EditText text;
        final Context context;
        final Accesspoint ap;

        SavePasswordOnDismissListener(EditText text, Context context, Accesspoint ap) {
            this.text = text;
            this.context = context;
            this.ap = ap;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (text.isFocusable()) {
                final String pw = text.getText().toString();
                // Only passwords longer than four characters are stored: "abcd" (length 4) is
                // dropped, while "abcde" (length 5) is saved under the access point's macAddress,
                // replacing any earlier value.
                if (pw != null && pw.length() > 4) {
                    ConfigStore.getInstance(context).savePassword(context, ap.macAddress, pw);
                }
            }
        }
    }

    // QR Code Dialog

    public static void showQrCodeDialog(Context context, String securityType, String macAddress, String password) {
        // With no password, the code is built at once in standard mode. With a password, the
        // dialog first shows the safe/open chooser and draws no code until one of them is tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_qrcode_generator, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        ImageView qrImg = ((ImageView) dialogView.findViewById(R.id.qrCodeImg));
        ImageView menuBtn = ((ImageView) dialogView.findViewById(R.id.menuButton));
        int qrSize = (int) context.getResources().getDimension(R.dimen.qr_code_size);
        View wifiQrCodeLayout = dialogView.findViewById(R.id.wifiQrLayout);
        View wifiQrCodeTypeLayout = dialogView.findViewById(R.id.wifiQrTypeLayout);
        if (password == null || password.isEmpty()) {
            try {
                // The final false selects the standard string form; if building or encoding
                // throws, the image view gets no bitmap and the rest of the setup still runs.
                String wifiStr = WifiQrUtils.buildWifiString(context, securityType, macAddress, password, false);
                Bitmap qrBitmap = WifiQrUtils.encodeQr(wifiStr, qrSize, qrSize);
                qrImg.setImageBitmap(qrBitmap);
            } catch (Exception e) {
            }
            // The menu button appears only once a code is on screen, so save, send and print
            // always have something to capture.
            menuBtn.setClickable(true);
            menuBtn.setVisibility(View.VISIBLE);
            TextView nameTxt = (TextView) dialogView.findViewById(R.id.networkTitle);
            nameTxt.setText(macAddress);
            nameTxt.setVisibility(View.VISIBLE);
            ((TextView) dialogView.findViewById(R.id.qrCodeTitle))
                    .setText(context.getString(R.string.mobilehotspot_qrcode_open_title));
            ((ImageView) dialogView.findViewById(R.id.shareTypeImg)).setImageResource(R.drawable.ic_multiplatform_big_black);
            wifiQrCodeLayout.setVisibility(View.VISIBLE);
            wifiQrCodeTypeLayout.setVisibility(View.GONE);
            // Logged only when the dialog opens straight into the standard code, not when the
            // chooser is shown.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "qr_open_wifi");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "share_wifi");
            FirebaseAnalytics.getInstance(context).logEvent("select_content", bundle);
        } else {
            // The password case hides the code area and shows only the mode chooser.
            wifiQrCodeLayout.setVisibility(View.GONE);
            wifiQrCodeTypeLayout.setVisibility(View.VISIBLE);
        }
        // Both mode listeners get the same views and values, so tapping one and then the other
        // redraws the bitmap and texts in place each time.
        View safeBtn = dialogView.findViewById(R.id.safeShareButton);
        safeBtn.setOnClickListener(
                new SafeQrListener(
                        qrImg, context, securityType, macAddress, password,
                        qrSize, menuBtn, dialogView, wifiQrCodeLayout, wifiQrCodeTypeLayout));
        View openBtn = dialogView.findViewById(R.id.openShareButton);
        openBtn.setOnClickListener(
                new OpenQrListener(
                        qrImg, context, securityType, macAddress, password,
                        qrSize, menuBtn, dialogView, wifiQrCodeLayout, wifiQrCodeTypeLayout));
        ImageView closeBtn = (ImageView) dialogView.findViewById(R.id.closeButton);
        closeBtn.setOnClickListener(new DismissAlertListener(dialog));
        // The close button is passed to the menu listener so it can be hidden along with the menu
        // button while the view is captured.
        menuBtn.setOnClickListener(new QrMenuListener(context, menuBtn, closeBtn, dialogView, macAddress));
        dialog.show();
    }

    /**
     * Draws the code with the final flag set to true, then switches the title, icon and both
     * description lines to the safe wording, and logs a qr_smart event.
     */
    private static class SafeQrListener implements View.OnClickListener {
        final Context context;
        final ImageView qrImg;
        final String wifiQCode, macAddress, password;
        final int qrSize;
        final ImageView menuBtn;
        final View dialogView, wifiQrCodeLayout, wifiQrCodeTypeLayout;

        SafeQrListener(ImageView qrImg, Context context, String securityType, String macAddress, String password,
                       int qrSize, ImageView menuBtn, View dialogView, View wifiQrCodeLayout, View wifiQrCodeTypeLayout) {
            this.qrImg = qrImg;
            this.context = context;
            // wifiQCode holds the security type passed in.
            this.wifiQCode = securityType;
            this.macAddress = macAddress;
            this.password = password;
            this.qrSize = qrSize;
            this.menuBtn = menuBtn;
            this.dialogView = dialogView;
            this.wifiQrCodeLayout = wifiQrCodeLayout;
            this.wifiQrCodeTypeLayout = wifiQrCodeTypeLayout;
        }

        @Override
        public void onClick(View v) {
            try {
                String wifiStr = WifiQrUtils.buildWifiString(
                        context, wifiQCode, macAddress, password, true);
                qrImg.setImageBitmap(
                        WifiQrUtils.encodeQr(wifiStr, qrSize, qrSize));
            } catch (Exception e) {
                // Ignore errors
            }
            // The menu button is made usable only after an attempt to draw the code.
            menuBtn.setClickable(true);
            menuBtn.setVisibility(View.VISIBLE);
            TextView nameTxt = (TextView) dialogView.findViewById(R.id.networkTitle);
            nameTxt.setText(macAddress);
            nameTxt.setVisibility(View.VISIBLE);
            ((TextView) dialogView.findViewById(R.id.qrCodeTitle))
                    .setText(context.getString(R.string.mobilehotspot_qrcode_safe_title));
            ((ImageView) dialogView.findViewById(R.id.shareTypeImg)).setImageResource(R.drawable.ic_appicon);
            // Safe mode is the only path that sets the description texts and makes the second line
            // visible.
            TextView descTxt1 = ((TextView) dialogView.findViewById(R.id.wifiQrDesc));
            descTxt1.setText(context.getString(R.string.mobilehotspot_qrcode_desc_joiku1));
            TextView descTxt2 = ((TextView) dialogView.findViewById(R.id.wifiQrDesc2));
            descTxt2.setText(context.getString(R.string.mobilehotspot_qrcode_desc_joiku2));
            descTxt2.setVisibility(View.VISIBLE);
            wifiQrCodeLayout.setVisibility(View.VISIBLE);
            wifiQrCodeTypeLayout.setVisibility(View.GONE);
            // Recorded on every tap, so switching modes back and forth logs one event per switch.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "qr_smart");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "share_wifi");
            FirebaseAnalytics.getInstance(context).logEvent("select_content", bundle);
        }
    }

    /**
     * Mirrors SafeQrListener but builds the code with the flag set to false, uses the open title
     * and the multiplatform image, hides the second description line, and logs qr_standard.
     */
    private static class OpenQrListener implements View.OnClickListener {
        final Context context;
        final ImageView qrImg;
        final String wifiQCode, macAddress, password;
        final int qrSize;
        final ImageView menuBtn;
        final View dialogView, wifiQrCodeLayout, wifiQrCodeTypeLayout;

        OpenQrListener(ImageView qrImg, Context context, String securityType, String macAddress, String password,
                       int qrSize, ImageView menuBtn, View dialogView, View wifiQrCodeLayout, View wifiQrCodeTypeLayout) {
            this.qrImg = qrImg;
            this.context = context;
            this.wifiQCode = securityType;
            this.macAddress = macAddress;
            this.password = password;
            this.qrSize = qrSize;
            this.menuBtn = menuBtn;
            this.dialogView = dialogView;
            this.wifiQrCodeLayout = wifiQrCodeLayout;
            this.wifiQrCodeTypeLayout = wifiQrCodeTypeLayout;
        }

        @Override
        public void onClick(View v) {
            try {
                String wifiStr = WifiQrUtils.buildWifiString(
                        context, wifiQCode, macAddress, password, false);
                qrImg.setImageBitmap(
                        WifiQrUtils.encodeQr(wifiStr, qrSize, qrSize));
            } catch (Exception e) {
                // Ignore errors
            }
            menuBtn.setClickable(true);
            menuBtn.setVisibility(View.VISIBLE);
            TextView nameTxt = (TextView) dialogView.findViewById(R.id.networkTitle);
            nameTxt.setText(macAddress);
            nameTxt.setVisibility(View.VISIBLE);
            ((TextView) dialogView.findViewById(R.id.qrCodeTitle))
                    .setText(context.getString(R.string.mobilehotspot_qrcode_open_title));
            ((ImageView) dialogView.findViewById(R.id.shareTypeImg)).setImageResource(R.drawable.ic_multiplatform_big_black);
            // Hides the second description line that safe mode may have shown earlier.
            dialogView.findViewById(R.id.wifiQrDesc2).setVisibility(View.GONE);
            wifiQrCodeLayout.setVisibility(View.VISIBLE);
            wifiQrCodeTypeLayout.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            // Logged on each tap, as in safe mode.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "qr_standard");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "share_wifi");
            FirebaseAnalytics.getInstance(context).logEvent("select_content", bundle);
        }
    }

    /**
     * Closes the QR dialog from its close icon.
     */
    private static class DismissAlertListener implements Button.OnClickListener {
        final AlertDialog dialog;

        DismissAlertListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Builds a new popup on each tap from menu_qr_generator, anchored to the menu button.
     * networkName is used later for file names and share text.
     */
    private static class QrMenuListener implements Button.OnClickListener {
        final Context context;
        final ImageView anchor, closeButton;
        final View dialogView;
        final String networkName;

        QrMenuListener(Context context, ImageView anchor, ImageView closeButton,
                       View dialogView, String networkName) {
            this.context = context;
            this.anchor = anchor;
            this.closeButton = closeButton;
            this.dialogView = dialogView;
            this.networkName = networkName;
        }

        @Override
        public void onClick(View view) {
            final PopupMenu popup = new PopupMenu(context, anchor);
            popup.getMenuInflater().inflate(R.menu.menu_qr_generator, popup.getMenu());
            // Where the system cannot print, the print item is still listed but disabled.
            if (!PrintHelper.systemSupportsPrint()) {
                popup.getMenu().findItem(R.id.menu_qrgen_print).setEnabled(false);
            }
            // The item listener is given this object so it can reach the views and the name kept
            // here.
            popup.setOnMenuItemClickListener(new QrMenuItemListener(this));
            popup.show();
        }
    }

    /**
     * Before capturing, hides the menu and close buttons and paints the dialog view white, so the
     * image holds only the code and its labels. The buttons come back after any item, while the
     * white background stays.
     */
    private static class QrMenuItemListener implements PopupMenu.OnMenuItemClickListener {
        final QrMenuListener outer;
        QrMenuItemListener(QrMenuListener outer) {
            this.outer = outer;
        }
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Intent shareIntent;
            File qrFile = null;
            outer.anchor.setVisibility(View.INVISIBLE);
            outer.closeButton.setVisibility(View.INVISIBLE);
            outer.dialogView.setBackgroundColor(Color.WHITE);
            // Save writes the captured view under the name argument networkName + "_qr" (for
            // example, "Home" gives "Home_qr") and, if that works, opens the file with ACTION_VIEW
            // as an image.
            if (item.getItemId() == R.id.menu_qrgen_save) {
                // Save
                try {
                    qrFile = DensityUtils.saveBitmap(
                            outer.networkName + "_qr",
                            DensityUtils.captureView(outer.dialogView));
                } catch (Exception e) {
                    // If capturing or writing throws, qrFile stays null and no viewer is started.
                    qrFile = null;
                }
                if (qrFile != null) {
                    shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_VIEW);
                    Uri screenshotUri = Uri.fromFile(qrFile);
                    shareIntent.setDataAndType(screenshotUri, "image/*");
                    outer.context.startActivity(shareIntent);
                }
            } else if (item.getItemId() == R.id.menu_qrgen_send) {
                // Send/share
                try {
                    qrFile = DensityUtils.saveBitmap(
                            outer.networkName + "_qr",
                            DensityUtils.captureView(outer.dialogView));
                } catch (Exception e) {
                    qrFile = null;
                }
                if (qrFile != null) {
                    // Send attaches the saved file as a stream, with a subject and text that name
                    // the network. FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the
                    // context is not an activity.
                    shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("application/image");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "NetShare QR code");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "QR code for '" + outer.networkName + "', generated using NetShare app.");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(qrFile));
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    outer.context.startActivity(shareIntent);
                }
            } else if (item.getItemId() == R.id.menu_qrgen_print) {
                // Print captures the view again, without saving a file, and sends it scaled to fit
                // the page under the job name networkName + "_qr.png".
                final PrintHelper printer = new PrintHelper(outer.context);
                PrintHelper.systemSupportsPrint();
                printer.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                Bitmap qrBitmap = DensityUtils.captureView(outer.dialogView);
                printer.printBitmap(outer.networkName + "_qr.png", qrBitmap);
            }
            // Runs after every item, including ones that failed or matched nothing, so the buttons
            // never stay hidden.
            outer.anchor.setVisibility(View.VISIBLE);
            outer.closeButton.setVisibility(View.VISIBLE);
            // Returning true marks the menu click as handled.
            return true;
        }
    }

    // App Picker Dialog

    public interface AppPickListener {
        /**
         * Receives the activity, the chosen app's package name and its display label.
         */
        public void appPicked(Activity activity, String packageName, String label);
    }

    /**
     * Fills the list with the apps returned by LaunchableApps (second argument true) through
     * AppInfoAdapter; tapping a row goes to AppPickedListener.
     */
    public static void showAppPicker(Activity activity, String current, AppPickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        AppInfoAdapter adapter = new AppInfoAdapter(activity, LaunchableApps.getLaunchableApps(activity, true));
        builder.setAdapter(adapter, new AppPickedListener(activity, adapter, listener));
        // show() creates and displays the dialog in one step; no reference is kept because the
        // click handler receives the dialog as an argument.
        builder.show();
    }

    /**
     * Hands the tapped app to the listener and closes the picker.
     */
    private static class AppPickedListener implements DialogInterface.OnClickListener {
        final Activity activity;
        final AppInfoAdapter adapter;
        final AppPickListener listener;

        AppPickedListener(Activity activity, AppInfoAdapter adapter, AppPickListener listener) {
            this.activity = activity;
            this.adapter = adapter;
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the index of the tapped row, used to read the ApplicationInfo from the same
            // adapter; the label is loaded through the package manager at tap time.
            ApplicationInfo app = adapter.getAppInfo(which);
            listener.appPicked(activity, app.packageName, app.loadLabel(activity.getPackageManager()).toString());
            // The caller's callback runs before the picker closes.
            dialog.dismiss();
        }
    }

    // Type Passkey Dialog

    public static void showPasskeyDialog(Context context, WifiHelper wifiManager, Accesspoint ap) {
        // Minimum length that enables Done: 5 when ap.isSecured() is true, otherwise 8. With 8, a
        // seven-character key keeps Done disabled and the eighth character enables it.
        int minPswdLen = ap.isSecured() ? 5 : 8;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        // inflate alert dialog
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.dialog_passkey, null);
        builder.setView(dialogView);
        // Final so that the listeners built below can close this dialog.
        final AlertDialog dialog = builder.create();
        TextView title = (TextView) dialogView.findViewById(R.id.titleApName);
        title.setText(ap.macAddress);
        CheckBox showpassword = (CheckBox) dialogView.findViewById(R.id.showpasswordButton);
        // The checkbox only toggles masking; its listener finds the field by id.
        showpassword.setOnClickListener(new PasskeyVisibilityListener(dialogView));
        View cancelButton = dialogView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new CancelPasskeyListener(dialog));
        Button doneButton = (Button) dialogView.findViewById(R.id.done_button);
        // Done saves the typed password and starts the connection.
        doneButton.setOnClickListener(new SavePasskeyListener(dialogView, context, ap, wifiManager, dialog));
        final EditText pinText = (EditText) dialogView.findViewById(R.id.wifiPassword);
        pinText.setTransformationMethod(new PasswordTransformationMethod());
        // A stored password fills the field and enables Done at once, whatever its length. The
        // watcher is added only after setText, so this prefill does not pass through the length
        // check.
        String pw = ConfigStore.getInstance(context).getPassword(context, ap.macAddress);
        if (pw != null) {
            pinText.setText(pw);
            doneButton.setEnabled(true);
            doneButton.setBackgroundResource(R.drawable.button_themecolor_nocorners);
            doneButton.setTextColor(Color.WHITE);
        }
        // From here on, each edit re-checks the length and can disable Done again, including for a
        // prefilled value shortened by the user.
        pinText.addTextChangedListener(new PasswordTextWatcher(minPswdLen, doneButton));
        dialog.show();
    }

    /**
     * Finds the field by id on each tap and toggles masking from the field's current
     * transformation: null means clear, so a tap masks it, and otherwise a tap unmasks it.
     */
    private static class PasskeyVisibilityListener implements CheckBox.OnClickListener {
        final View view;

        PasskeyVisibilityListener(View view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            EditText pinText = (EditText) view.findViewById(R.id.wifiPassword);
            if (pinText.getTransformationMethod() == null) {
                pinText.setTransformationMethod(new PasswordTransformationMethod());
                // The cursor is moved back to the end so typing continues after the existing text.
                pinText.setSelection(pinText.getText().length());
            } else {
                pinText.setTransformationMethod(null);
                pinText.setSelection(pinText.getText().length());
            }
        }
    }

    /**
     * Closes the passkey prompt without saving or connecting.
     */
    private static class CancelPasskeyListener implements Button.OnClickListener {
        final AlertDialog dialog;

        CancelPasskeyListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * An empty field does nothing and the dialog stays open. Otherwise it hides the keyboard,
     * stores the password under macAddress, asks wifiManager to connect, and closes the dialog.
     */
    private static class SavePasskeyListener implements Button.OnClickListener {
        final Context context;
        final View view;
        final Accesspoint ap;
        final WifiHelper wifiManager;
        final AlertDialog dialog;

        SavePasskeyListener(View view, Context context, Accesspoint ap, WifiHelper wifiManager,
                            AlertDialog dialog) {
            this.view = view;
            this.context = context;
            this.ap = ap;
            this.wifiManager = wifiManager;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            EditText pinText = (EditText) view.findViewById(R.id.wifiPassword);
            final String password = pinText.getText().toString();
            if (!password.isEmpty()) {
                // Focus moves from the field to the tapped button, and the keyboard is then hidden
                // using the field's window token.
                pinText.clearFocus();
                v.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pinText.getWindowToken(), 0);
                // Storing happens before the connect call, so the password is kept even if connect
                // throws.
                ConfigStore.getInstance(context).savePassword(context, ap.macAddress, password);
                wifiManager.connect(ap, password, true);
                dialog.dismiss();
            }
        }
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are required by TextWatcher and
     * left empty.
     */
    private static class PasswordTextWatcher implements TextWatcher {
        final int minLength;
        final Button button;

        PasswordTextWatcher(int minLength, Button button) {
            this.minLength = minLength;
            this.button = button;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // At or above minLength the button is enabled with the theme background and white
            // text; below it, the button is disabled and grayed. With minLength 5, "abcd" disables
            // it and "abcde" enables it.
            if (s.length() >= minLength) {
                button.setEnabled(true);
                button.setBackgroundResource(R.drawable.button_themecolor_nocorners);
                button.setTextColor(Color.WHITE);
            } else {
                button.setEnabled(false);
                button.setBackgroundResource(R.drawable.button_white_darker);
                button.setTextColor(Color.DKGRAY);
            }
        }
    }
}
