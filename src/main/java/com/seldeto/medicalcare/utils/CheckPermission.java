/*
 * Wraps runtime permission checks. permissionSet returns true as soon as any given permission is
 * denied, and false when all are granted or none are passed. isOpenPermission returns false only
 * when the value is 0, the granted code, and flags is 1.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 在此检测权限的开关
 * */

public class CheckPermission {
    private static final int FlagSet = PackageManager.PERMISSION_GRANTED;//0

    public static boolean permissionSet(Context context, String ...permissions) {
        for (String permission : permissions) {
            if (isLackPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLackPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;//-1
    }







    /**
     * 判断禁用或者开启权限
     * */

    public static boolean isOpenPermission(int pmVaule,int flags) {
        if (pmVaule == FlagSet && flags == 1){
            return false;
        }else {
            return true;

        }
    }
}
