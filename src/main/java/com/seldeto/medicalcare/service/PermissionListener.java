/*
 * Result of a permission request: onGranted, or onDenied with the list of denied names.
 */
package com.seldeto.medicalcare.service;

import java.util.List;

public interface PermissionListener {
    public void onGranted();

    public void onDenied(List<String> deniedList);
}
