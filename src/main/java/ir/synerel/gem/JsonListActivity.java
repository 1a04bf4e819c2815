/*
 * Base for list screens. Each subclass passes a server action and the two JSON keys to show, and
 * may override layout. onCreate sets the layout and calls load, which posts only the action and
 * expects a bare JSON array, turning each element into a title and text row. The parsed array
 * stays in items, so subclasses can read other fields of a tapped element by its position. A reply
 * that is not such an array, or an element missing either key, shows an error toast and closes the
 * screen.
 */
package ir.synerel.gem;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import ir.synerel.gem.Classes.PostJsonTask;
import ir.synerel.gem.Classes.S;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Fetches a list with its action and shows a title and a text an item, the way Purchased_Desc lists an order's history
public abstract class JsonListActivity extends Activity {
    ListView lv;
    /**
     * Starts empty and is replaced on each load; after a good parse its positions match the list
     * rows.
     */
    JSONArray items = new JSONArray();
    private final String action, titleKey, textKey;

    JsonListActivity(String action, String titleKey, String textKey) {
        this.action = action;
        this.titleKey = titleKey;
        this.textKey = textKey;
    }

    /**
     * Subclasses may swap this, but the layout must contain R.id.lv.
     */
    int layout() {
        return R.layout.activity_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout());
        lv = (ListView) findViewById(R.id.lv);
        load();
    }

    void load() {
        new PostJsonTask(this, "action", action) {
            @Override
            protected void onResult(String result) {
                ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                try {
                    // An empty reply from a failed post also lands in the catch, so a network
                    // failure closes the screen.
                    items = new JSONArray(result);
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        HashMap<String, String> row = new HashMap<String, String>();
                        // getString throws on a missing key and turns numbers into text.
                        row.put("title", item.getString(titleKey));
                        row.put("text", item.getString(textKey));
                        rows.add(row);
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "خطا!", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // A new adapter is built on each load, so calling load again replaces the whole
                // list.
                lv.setAdapter(new SimpleAdapter(JsonListActivity.this, rows, R.layout.list_item,
                        new String[]{"title", "text"}, new int[]{R.id.tv_title, R.id.tv_text}) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        // Applied in every getView, since both new and recycled rows pass through
                        // here.
                        S.SetFontViewGroup((ViewGroup) v);
                        return v;
                    }
                });
            }
        }.execute();
    }
}
