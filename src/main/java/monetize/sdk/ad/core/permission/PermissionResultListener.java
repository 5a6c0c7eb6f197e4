package monetize.sdk.ad.core.permission;

import java.util.List;

/**
 * The answer to RewardUtils.requestPermission.
 */
public interface PermissionResultListener {
    /**
     * Some were refused; permanentlyDenied holds those the system will no longer ask for.
     */
    void onPermissionsDenied(List<String> permanentlyDenied, List<String> denied);

    /**
     * All were granted: the list holds them.
     */
    void onPermissionsGranted(List<String> permissions);
}
