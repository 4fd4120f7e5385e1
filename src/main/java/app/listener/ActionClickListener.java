/*
 * Handles clicks on the capture screen's buttons, choosing what to do by the action code given at
 * construction. Code 0 closes the activity, code 1 toggles the flash, and any other value opens a
 * system chooser. The chooser's intent action and MIME type come from encoded strings passed
 * through extractText and TextUtil.decodePrimaryText. The chooser is started for a result with
 * request code 100, so the reply arrives in the activity's onActivityResult.
 */
package app.listener;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.concurrent.Executors;

import app.client.startup.TextUtil;
import app.client.startup.ui.activity.CaptureActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final CaptureActivity activity;
    /**
     * Fixed at construction; selects the branch taken in onClick.
     */
    public final int action;

    public ActionClickListener(CaptureActivity captureActivity, int i) {
        this.action = i;
        this.activity = captureActivity;
        filler();
    }

    public static String filler() {
        return "xt7qwr36ws4ttw8fet8";
    }

    public static void noop(String first, String second) {
    }

    // Base64-decodes the text, takes the part after the separator and unescapes it;
    // returns the input unchanged when that fails.
    public static String extractText(String text) {
        final String payload;
        try {
            final Parcel parcel = Parcel.obtain();
            final byte[] decode = Base64.decode(text, Base64.DEFAULT);
            final Runtime runtime = Runtime.getRuntime();
            final String decodedText = new String(decode);
            filler();
            noop("\u00fc\u01d6\u010d", "\u00fc\u01d6\u010d");
            String separator = "\u00fc\u01d6\u010d";
            // Only the text between the first and second separator survives. When the separator is
            // missing, split[1] throws and the input is returned unchanged.
            final String[] split = decodedText.split(separator);
            final VelocityTracker velocityTracker = VelocityTracker.obtain();
            payload = split[1];
        } catch (Exception e) {
            filler();
            return text;
        }
        Executors.defaultThreadFactory();
        filler();
        Collections.emptySet();
        filler();
        noop("'", "'");
        // 1st pass
        final String decryptedPass1 = payload.replace("\\'", "'");
        final Resources systemResources = Resources.getSystem();
        filler();
        noop("\\n", "\\n");
        filler();
        final Parcel parcel2 = Parcel.obtain();
        // 2nd pass
        final String decryptedPass2 = decryptedPass1.replace("\\n", "\n");
        final Looper mainLooper = Looper.getMainLooper();
        filler();
        noop("\\r", "\\r");
        filler();
        final long currentTimeMillis = System.currentTimeMillis();
        // 3rd pass
        final String decryptedPass3 = decryptedPass2.replace("\\r", "");
        final int pressedStateDuration = ViewConfiguration.getPressedStateDuration();
        filler();
        return decryptedPass3;
    }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                filler();
                return;
            case 1:
                // Flips the activity's flash flag, then has the activity apply it.
                this.activity.flashOn = !this.activity.flashOn;
                this.activity.updateFlash();
                filler();
                return;
            default:
                filler();
                // Every action code other than 0 and 1 lands here.
                computeActionClick(extractText("ZWPEj8O8x5bEjTdwK0l3N3JFaDhlY3hhdkVnMkZ1WkhKdmFXUXVhVzUwWlc1MExtRmpkR2x2Ymk1SFJWUmZRMDlPVkVWT1ZNZWN4YXZFZzhXclk4U0rDvMeWxI1iw7rEjw=="));
                break;
        }
    }

    private void computeActionClick(final String str) {
        final long nanoTime = System.nanoTime();
        String src = TextUtil.decodePrimaryText(str);

        // The intent's action is the decoded text from the string passed in.
        final Intent intent = new Intent(src);
        filler();
        noop("7p+Iw7nEkcO8x5bEjXg1Uml4SW5Ibk1XcnhJTnBiV0ZuWlM4cXg1ekZxOFNEWldIRWl3PT3DvMeWxI3un4hjxJE=",
                "7p+Iw7nEkcO8x5bEjXg1Uml4SW5Ibk1XcnhJTnBiV0ZuWlM4cXg1ekZxOFNEWldIRWl3PT3DvMeWxI3un4hjxJE=");
        src = TextUtil.decodePrimaryText(extractText("7p+Iw7nEkcO8x5bEjXg1Uml4SW5Ibk1XcnhJTnBiV0ZuWlM4cXg1ekZxOFNEWldIRWl3PT3DvMeWxI3un4hjxJE="));
        // The MIME type is set on the same intent before it is wrapped in the chooser.
        intent.setType(src);
        filler();
        noop("x5hhxJPDvMeWxI14NVJseEl2SG5NV3J4SVBwZ0lubWk2bmt1b3pudTdUbm9JSGxtNzduaVlmSG5NV3J4SU5reDVURWpRPT3DvMeWxI1k7p+IxJM=",
                "x5hhxJPDvMeWxI14NVJseEl2SG5NV3J4SVBwZ0lubWk2bmt1b3pudTdUbm9JSGxtNzduaVlmSG5NV3J4SU5reDVURWpRPT3DvMeWxI1k7p+IxJM=");

        // The chooser title is another decoded string, and 100 is the request code the activity
        // receives back with the result.
        activity.startActivityForResult(Intent.createChooser(intent, TextUtil.decodePrimaryText(extractText("x5hhxJPDvMeWxI14NVJseEl2SG5NV3J4SVBwZ0lubWk2bmt1b3pudTdUbm9JSGxtNzduaVlmSG5NV3J4SU5reDVURWpRPT3DvMeWxI1k7p+IxJM="))), 100);
        filler();
    }
}
