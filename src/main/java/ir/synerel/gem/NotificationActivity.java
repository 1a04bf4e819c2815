/*
 * Notifications list from getNotifications, shown as title over message. A tap opens
 * WebViewActivity with type noti and the url of the tapped element, read from items by position.
 */
package ir.synerel.gem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;

// The store's notifications; a tap opens the notification's page
public class NotificationActivity extends JsonListActivity {

    public NotificationActivity() {
        super("getNotifications", "title", "message");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // lv exists only after super.onCreate has set the content view.
        super.onCreate(savedInstanceState);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    // An element with no url throws JSONException, and the tap only prints a stack
                    // trace.
                    startActivity(new Intent(NotificationActivity.this, WebViewActivity.class).putExtra("type", "noti")
                            .putExtra("url", items.getJSONObject(pos).getString("url")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
