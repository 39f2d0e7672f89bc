/*
 * Value kinds that readStringSetting checks; SIZE and NONE are returned unchecked.
 */
package com.solsatra.android.GloftAN2P.solsatra.config;

enum ValueType
{
  COLOR,
  IMAGE,
  FONT,
  ALIGN,
  SIZE,
  NONE;

  /**
   * Needs an exact constant name; Enum.valueOf throws IllegalArgumentException for any other name.
   */
  public static ValueType fromName(String valueType)
  {
    return valueOf(ValueType.class, valueType);
  }

  public static ValueType[] getAllValues()
  {
    return values().clone();
  }
}
