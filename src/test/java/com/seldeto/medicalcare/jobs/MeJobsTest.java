package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.seldeto.medicalcare.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)   // HtkApplication is not in the build yet
public class MeJobsTest {

    @Test
    public void ME_8_doNotDisturbPeriodKept() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.init(context);
        PreferenceManager.getInstance().setIsDistrub(true);
        PreferenceManager.getInstance().setStartTime("22:00");
        PreferenceManager.getInstance().setEndT("07:30");

        PreferenceManager.init(context);
        assertTrue(PreferenceManager.getInstance().getIsDistrub());
        assertEquals("22:00", PreferenceManager.getInstance().getStartT());
        assertEquals("07:30", PreferenceManager.getInstance().getEndT());
    }
}
