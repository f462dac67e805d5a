/*
 * Starts the given activity with FLAG_ACTIVITY_CLEAR_TOP, so if that activity is already in the
 * task, every activity above it is finished.
 */
package com.lanretec.nview.utils;

import android.content.Context;
import android.content.Intent;

public class KillTopActivity {

    public static void move(Context context,Class<?> aClass){

        Intent intent=new Intent(context,aClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
