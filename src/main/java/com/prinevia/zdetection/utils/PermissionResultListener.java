package com.prinevia.zdetection.utils;

import android.content.Intent;

import java.util.List;

/**
 * Told the result of ZPermissionChecker.requestPermissions.
 */
public interface PermissionResultListener {
    /**
     * The intent to return to once the user has answered, or null.
     */
    Intent getIntent();

    void onPermissionResult(List<String> permissionsGranted, List<String> permissionsDenied,
            List<String> permissionsDontAsk);
}
