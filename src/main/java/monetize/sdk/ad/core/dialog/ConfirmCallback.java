/*
 * Lets a caller run separate code for each of a confirm dialog's two answers.
 */
package monetize.sdk.ad.core.dialog;

/**
 * The two buttons of RewardUtils.showConfirmDialog: positive, then negative.
 */
public interface ConfirmCallback {
    void onPositiveClick();

    void onNegativeClick();
}
