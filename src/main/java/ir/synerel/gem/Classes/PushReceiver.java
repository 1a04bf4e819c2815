package ir.synerel.gem.Classes;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

import ir.synerel.gem.MainActivity;

// Opening a push starts MainActivity with the push's JSON as "data", which it shows as a notification
public class PushReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        MainActivity.isNoti = true;
        context.startActivity(new Intent(context, MainActivity.class).putExtra("data", intent.getStringExtra(KEY_PUSH_DATA))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
