/*
 * Holds the styling strings and the content image height for one simple-popup variant.
 * InterfaceConfigManager.parseSimplePopupConfig fills it through the setters, and the getters log
 * each value they return. Every field starts as "" or 0, so a key the config left out reads as
 * empty.
 */
package com.solsatra.android.GloftAN2P.solsatra.config;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;

public class SimplePopupConfig
{
  /**
   * Same tag text as InterfaceConfigManager, so both classes log under one tag.
   */
  public static String TAG = "InterfaceConfig";

  private String bgColor = "";

  private String contentImageConnection = "";

  private String contentImageError = "";

  private String contentImageLocked = "";

  /**
   * Stays 0 when content_image_height is absent from the parsed object.
   */
  private int contentImageHeight = 0;

  private String contentImageAlign = "";

  private String titleAlign = "";

  private String titleColor = "";

  private String messageAlign = "";

  private String messageColor = "";

  private String leftButtonTextColor = "";

  private String rightButtonTextColor = "";

  public String getBgColor()
  {
    AppLog.logInfo(TAG, "SimplePopupInterfaceConfig - getBGColor: " + bgColor);
    return bgColor;
  }

  /**
   * Stores the height exactly as given. Checking happens in readIntSetting before this setter is
   * called.
   */
  public void setContentImageHeight(int height)
  {
    contentImageHeight = height;
  }

  public void setBgColor(String color)
  {
    bgColor = color;
  }

  public String getContentImageConnection()
  {
    AppLog.logInfo(TAG, "SimplePopupInterfaceConfig - getContentImage_Connection: " + contentImageConnection);
    return contentImageConnection;
  }

  public void setContentImageConnection(String image)
  {
    this.contentImageConnection = image;
  }

  public String getContentImageError()
  {
    AppLog.logInfo(TAG, "SimplePopupInterfaceConfig - getContentImage_Error: " + contentImageError);
    return contentImageError;
  }

  public void setContentImageError(String image)
  {
    this.contentImageError = image;
  }

  public String getContentImageLocked()
  {
    AppLog.logInfo(TAG, "SimplePopupInterfaceConfig - getContentImage_Locked: " + contentImageLocked);
    return contentImageLocked;
  }

  public void setContentImageLocked(String image)
  {
    this.contentImageLocked = image;
  }

  /** The no-connection image of the network popups. */
  public String getImageName()
  {
    return getContentImageConnection();
  }

  /**
   * Alias of getContentImageLocked. Like getImageName, it logs through the getter it wraps.
   */
  public String getTimeUpImage()
  {
    return getContentImageLocked();
  }

  /**
   * Alias of getContentImageError.
   */
  public String getSecondaryImage()
  {
    return getContentImageError();
  }

  public int getContentImageHeight()
  {
    AppLog.logInfo(TAG, "SimplePopupInterfaceConfig - getContentImageHeight: " + contentImageHeight);
    return contentImageHeight;
  }

  public void setContentImageAlign(String align)
  {
    this.contentImageAlign = align;
  }

  public String getContentImageAlign()
  {
    AppLog.logInfo(TAG, "SimplePopupInterfaceConfig - getContentImageAlign: " + contentImageAlign);
    return contentImageAlign;
  }

  public void setTitleAlign(String align)
  {
    this.titleAlign = align;
  }

  public String getTitleAlign()
  {
    AppLog.logInfo(TAG, "SimplePopupInterfaceConfig - getTitleAlign: " + titleAlign);
    return titleAlign;
  }

  public void setTitleColor(String color)
  {
    titleColor = color;
  }

  public String getTitleColor()
  {
    AppLog.logInfo(TAG, "SimplePopupInterfaceConfig - getTitleColor: " + titleColor);
    return titleColor;
  }

  public void setMessageAlign(String align)
  {
    this.messageAlign = align;
  }

  public String getMessageAlign()
  {
    AppLog.logInfo(TAG, "SimplePopupInterfaceConfig - getMessageAlign: " + messageAlign);
    return messageAlign;
  }

  public void setMessageColor(String color)
  {
    messageColor = color;
  }

  public String getMessageColor()
  {
    AppLog.logInfo(TAG, "SimplePopupInterfaceConfig - getMessageColor: " + messageColor);
    return messageColor;
  }

  public void setLeftButtonTextColor(String color)
  {
    this.leftButtonTextColor = color;
  }

  public String getLeftButtonTextColor()
  {
    AppLog.logInfo(TAG, "SimplePopupInterfaceConfig - getLeftButtonTextColor: " + leftButtonTextColor);
    return leftButtonTextColor;
  }

  public void setRightButtonTextColor(String color)
  {
    rightButtonTextColor = color;
  }

  public String getRightButtonTextColor()
  {
    AppLog.logInfo(TAG, "SimplePopupInterfaceConfig - getRightButtonTextColor: " + rightButtonTextColor);
    return rightButtonTextColor;
  }
}
