package com.solsatra.android.GloftAN2P.solsatra.security;

import com.solsatra.android.GloftAN2P.solsatra.Logger;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the DRM server named by the feature config about this install's licence. No licence
 * protocol is known here, so no answer can prove one: a reachable server means no licence (code 1)
 * and an unreachable one is the no-internet error (code 2). The check never grants.
 */
public class LicenseChecker
{
  static final String TAG = "LicenseChecker";
  private int errorCode = 0;

  public boolean hasLicense()
  {
    try
    {
      HttpURLConnection connection = (HttpURLConnection) new URL(FeatureConfig.getDRMAPI()).openConnection();
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      connection.getResponseCode();
      connection.disconnect();
      errorCode = 1;
    }
    catch (IOException e)
    {
      Logger.logInfo(TAG, "DRM server unreachable: " + e);
      errorCode = 2;
    }
    return false;
  }

  public boolean isFreePlayAllowed()
  {
    return false;
  }

  public void startFreePlay()
  {
  }

  public int getErrorCode()
  {
    return errorCode;
  }

  public String getErrorMessageKey()
  {
    return "DRM_INVALID_LICENSE_MESSAGE";
  }
}
