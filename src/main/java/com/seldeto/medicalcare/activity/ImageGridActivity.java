/*
 * Hosts ImageGridFra as the activity's whole content view under the TAG tag. onCreate adds the
 * fragment only when the fragment manager has no fragment with that tag, so a recreated activity
 * keeps the restored instance rather than adding a second one.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.seldeto.medicalcare.fragment.ImageGridFra;

/**
 * 显示所有图片
 */
public class ImageGridActivity extends FragmentActivity {
    private static final String TAG = "ImageGridActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportFragmentManager().findFragmentByTag(TAG)==null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            ImageGridFra fra = new ImageGridFra();
            transaction.add(android.R.id.content, fra, TAG);
            transaction.commit();
        }
    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing the result to FragmentActivity lets it reach fragments that started the request.
        super.onActivityResult(requestCode, resultCode, data);
    }



}
