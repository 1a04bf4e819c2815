/*
 * Base for one-shot server calls. Subclasses pass alternating key and value fields and implement
 * onResult, which runs on the main thread with the raw reply text. The toast shows before the
 * request starts. It ends as error on an empty reply, which is what S.post returns when the server
 * can't be reached, and as success otherwise.
 */
package ir.synerel.gem.Classes;

import android.content.Context;
import android.os.AsyncTask;

import ir.synerel.gem.R;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONException;
import org.json.JSONObject;

// Posts the action and fields given as name, value pairs to S.url, with a LoadToast while it waits
public abstract class PostJsonTask extends AsyncTask<Void, Void, String> {
    private final LoadToast lt;
    private final Object[] fields;

    /**
     * fields must alternate String keys and their values, since doInBackground reads them two at a
     * time by index.
     */
    public PostJsonTask(Context context, Object... fields) {
        lt = new LoadToast(context).setText(context.getString(R.string.wait));
        this.fields = fields;
    }

    @Override
    protected void onPreExecute() {
        lt.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (int i = 0; i < fields.length; i += 2) {
                // accumulate turns a repeated key into an array rather than overwriting it.
                jsonObject.accumulate((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return S.post(jsonObject);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result.isEmpty()) {
            lt.error();
        } else {
            lt.success();
        }
        onResult(result);
    }

    protected abstract void onResult(String result);
}
