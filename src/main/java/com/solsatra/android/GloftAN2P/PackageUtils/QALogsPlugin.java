/*
 * During setup it keeps the host activity and reads a PRINT_QA_LOGS override from
 * qaTestingConfigs.txt in the SD folder. Only when that value is "1" does it look up the
 * advertising-id info class by reflection and scan its public methods for names containing "getId"
 * or "isLimitAdTrackingEnabled". The lifecycle callbacks do nothing, and onActivityResult never
 * claims a result.
 */
package com.solsatra.android.GloftAN2P.PackageUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.GloftAN2P.GLUtils.SUtils;

import java.lang.reflect.Method;

import plugin.ActivityPlugin;

public class QALogsPlugin implements ActivityPlugin
{
    private static Activity activity;

    @Override
    public void onStart ()
    {
    }

    @Override
    public boolean onActivityResult (int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    @Override
    public void onResume ()
    {
    }

    @Override
    public void onPause ()
    {
    }

    @Override
    public void onStop ()
    {
    }

    @Override
    public void setup (Activity activity, ViewGroup viewGroup)
    {
        QALogsPlugin.activity = activity;
        // A null value, meaning no override was found, leaves the reflection scan off.
        String printQaLogs = SUtils.getOverriddenSetting (SUtils.getSDFolder () + "/qaTestingConfigs.txt","PRINT_QA_LOGS");
        if (printQaLogs!=null && printQaLogs.equals("1"))
        {
            logReflectedMethods("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
        }

    }

    /**
     * Loads the class by name and walks all its public methods, including inherited ones, matching
     * on substrings of the method names.
     */
    void logReflectedMethods(String className)
    {
        try
        {
            // Throws if the class is not on the classpath; the catch below ignores that, so setup
            // carries on.
            Class clss = Class.forName(className);
            Method[] methods = clss.getMethods();
            for (int i = 0; i < methods.length; i++)
            {

                if (methods[i].getName().contains("getId"))
                {

                }
                else if (methods[i].getName().contains("isLimitAdTrackingEnabled"))
                {

                }
            }
        }
        catch (Exception e)
        {
        }
    }
}
