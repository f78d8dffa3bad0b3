/*
 * An empty hook that receives an Intent; overriding onNewMessage supplies the handling.
 */
package com.training.utils;

import android.content.Intent;

public class NewMessageListener {
    public void onNewMessage(Intent intent) {}
}
