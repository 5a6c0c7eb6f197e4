/*
 * Confirm callback for the storage permission notice: the positive button opens this app's
 * settings screen through the dialog's application context and logs any failure, while the
 * negative button does nothing.
 */
package app.rewardedvideo;

import monetize.base.util.text.Strings;
import monetize.sdk.ad.core.RewardUtils;
import monetize.sdk.ad.core.dialog.ConfirmCallback;

public class SettingsOpener implements ConfirmCallback {
    public final RewardedVideoDialog dialog;

    public SettingsOpener(RewardedVideoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPositiveClick() {
        try {
            RewardUtils
                    .openAppSettings(dialog.getContext().getApplicationContext());
        } catch (Exception e) {
            Strings.logError(e, Strings.builder("Launch setting error "));
        }
    }

    @Override
    public void onNegativeClick() {
    }
}
