/*
 * Holds a title, an icon and an Intent together, with no behaviour.
 */
package com.training.tracker.data;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption
{
  public CharSequence title;
  public Drawable icon;
  public Intent appIntent;
}
