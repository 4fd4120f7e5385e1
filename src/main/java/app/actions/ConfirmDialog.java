/*
 * Shows a confirmation dialog that callers set up by assigning its public fields before show().
 * onCreate inflates the layout, copies htmlMessage, message and both button labels into their
 * views, and links the left and right buttons to ChoiceClickListener with indexes 0 and 1. Both
 * constructors set the window to a resource width and wrap-content height. They differ only in
 * whether back presses and outside taps cancel the dialog. If sizing the window fails, showError
 * reports it in a separate system alert, and show() does nothing while the host activity is
 * finishing or destroyed.
 */
package app.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cashier.server.R;

public final class ConfirmDialog extends Dialog {
    /**
     * Parsed with Html.fromHtml into view d2 during onCreate, so it must be assigned before the
     * dialog is first shown.
     */
    public String htmlMessage;
    public DialogInterface.OnClickListener buttonListener;
    public String rightButtonText;
    public String leftButtonText;
    public final Context context;
    public CharSequence message;
    /**
     * width and height become the content view's layout size in onCreate. They start at 0 and 300
     * and are replaced by the cc width and WRAP_CONTENT, so the starting values remain only if
     * that sizing throws.
     */
    public int width;
    public int height;
    public DialogInterface.OnClickListener dismissListener;

    public ConfirmDialog(Context ctx) {
        super(ctx, R.style.ij);
        width = 0;
        height = 300;
        message = null;
        htmlMessage = null;
        rightButtonText = null;
        leftButtonText = null;
        buttonListener = null;
        dismissListener = null;

        context = ctx;
        try {
            Window window = this.getWindow();
            // Width is the cc dimension resource converted to pixels, so it scales with screen
            // density.
            int res = context.getResources().getDimensionPixelSize(R.dimen.cc);
            this.width = res;
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = res;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            // Neither the back key nor an outside tap closes this variant, so only code calling
            // dismiss() closes it.
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
        } catch (Exception e) {
            // A sizing failure does not stop construction; the dialog keeps its default size and
            // the error text appears in its own alert.
            showError(ctx, e.getLocalizedMessage());
        }
    }

    public static void showError(Context ctx, String errorMessage) {
        // With no context no alert can be built, so the error is dropped.
        if (ctx == null)
            return;

        AlertDialog dlg = new AlertDialog.Builder(ctx)
                .setTitle(ctx.getString(R.string.au))
                .setMessage(errorMessage)
                .setIcon(R.drawable.bd)
                .setPositiveButton(ctx.getString(R.string.ak), new OkClickListener())
                .create();

        // TYPE_SYSTEM_ALERT lets the alert appear above other windows even when ctx is not an
        // activity; this window type requires the system alert window permission.
        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        View view = View.inflate(context, R.layout.ad, null);
        TextView leftButtonView = (TextView) view.findViewById(R.id.d1);
        TextView messageView = (TextView) view.findViewById(R.id.e8);
        TextView rightButtonView = (TextView) view.findViewById(R.id.e0);
        ((TextView) view.findViewById(R.id.d2)).setText(Html.fromHtml(htmlMessage));
        messageView.setText(message);
        // Index 0 stands for the left button and 1 for the right; each listener gets this dialog
        // to act on.
        leftButtonView.setOnClickListener(new ChoiceClickListener(this, 0));
        rightButtonView.setOnClickListener(new ChoiceClickListener(this, 1));
        leftButtonView.setText(leftButtonText);
        rightButtonView.setText(rightButtonText);
        // Uses the size set in the constructor, for example the cc pixel width with WRAP_CONTENT
        // height.
        this.addContentView(view, new ViewGroup.LayoutParams(width, height));
    }

    @Override
    public final void show() {
        // Precondition: the dialog must be built with an Activity context, otherwise this cast
        // throws ClassCastException.
        Activity activity = (Activity) context;
        if (activity != null) {
            // Showing a dialog over a finishing or destroyed activity fails on its window token,
            // so the call silently does nothing in either state.
            if (activity.isFinishing()) {
                return;
            }
            if (activity.isDestroyed()) {
                return;
            }
        }
        super.show();
    }

    @Override
    public final void dismiss() {
        // Exceptions from super.dismiss are swallowed, so callers may dismiss even after the host
        // window is gone.
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Same setup as the one-argument constructor, except that back presses and outside taps cancel
     * this dialog; the int argument is not read.
     */
    public ConfirmDialog(Context context, int i) {
        super(context, R.style.ij);
        width = 0;
        height = 300;
        message = null;
        htmlMessage = null;
        rightButtonText = null;
        leftButtonText = null;
        buttonListener = null;
        dismissListener = null;

        this.context = context;
        try {
            Window window = this.getWindow();
            int w = context.getResources().getDimensionPixelSize(R.dimen.cc);
            width = w;
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams txp = window.getAttributes();
            txp.width = w;
            txp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(txp);
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        } catch (Exception e) {
            showError(context, e.getLocalizedMessage());
        }
    }
}
