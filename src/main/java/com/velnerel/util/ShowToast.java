/*
 * Shows the text as a short toast in the given context.
 */
package com.velnerel.util;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {
    public static void show(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
