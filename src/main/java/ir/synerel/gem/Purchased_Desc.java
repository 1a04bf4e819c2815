/*
 * Fetches the status history of one order from a JSON-over-HTTP endpoint and lists each entry's
 * status and time. init reads the order id and login token from the launching intent, shows an
 * empty list and starts PostTask. PostTask's background step calls postOrderStatus, which posts an
 * action/OrderId/LoginToken JSON body and returns the reply as a string. onPostExecute parses that
 * string on the UI thread. If the status is "success" it swaps in a CustomListAdapter over the
 * history entries; otherwise it shows the reply's message or a generic error toast and finishes
 * the activity.
 */
package ir.synerel.gem;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.synerel.gem.Classes.GsonDesc;
import ir.synerel.gem.Classes.S;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.steamcrafted.loadtoast.LoadToast;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchased_Desc extends Activity
{
	PostTask post;
	ListView lv;
	LoadToast lt;
	public LinearLayout parent_layout;
	public int orderid;
	public String loginToken;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchased__desc);
		// define must run before init, because init sets the adapter on lv and PostTask's
		// callbacks use lt.
		define();
		init();
	}

	public void define()
	{
		lt = new LoadToast(this);
		lv = (ListView) findViewById(R.id.lv);
	}

	public void init()
	{
		// The launching intent must carry extras, because getExtras() returns null when it has
		// none and this chain then throws.
		loginToken = getIntent().getExtras().getString("logintoken");
		orderid = getIntent().getExtras().getInt("orderid");
		// An empty adapter keeps the list blank until the request completes and onPostExecute
		// replaces it.
		lv.setAdapter(new CustomListAdapter(new ArrayList<GsonDesc>()));
		post = new PostTask();
		post.execute();
	}

	@SuppressWarnings("deprecation")
	public String postOrderStatus()
	{
		// result stays "" if an exception is thrown before the body is read; new JSONObject("")
		// then throws in onPostExecute, so the user sees the error toast and the activity
		// finishes.
		String result = "";
		InputStream inputStream = null;
		HttpClient httpClient = new DefaultHttpClient();
		try
		{

			HttpPost httpPost = new HttpPost(S.url);

			JSONObject jsonObject = new JSONObject();
			jsonObject.accumulate("action", "getOrderStatus");
			jsonObject.accumulate("OrderId", orderid);
			jsonObject.accumulate("LoginToken", loginToken);

			String json = jsonObject.toString();
			StringEntity se = new StringEntity(json, "UTF-8");

			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");

			httpPost.setEntity(se);

			// Execute POST request to the given URL
			HttpResponse httpResponse = httpClient.execute(httpPost);

			// receive response as inputStream
			inputStream = httpResponse.getEntity().getContent();

			// convert inputstream to string
			if (inputStream != null)
			{
				result = convertInputStreamToString(inputStream);
				// The reply is copied into a final local so the anonymous Runnable can capture it,
				// and the toast is posted to the UI thread because this method runs on PostTask's
				// background thread.
				final String shown = result;
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(getApplicationContext(), shown,
								Toast.LENGTH_LONG).show();
					}
				});
			} else
			{
				// "failed" is not valid JSON, so this case also ends in the error branch of
				// onPostExecute.
				result = "failed";
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			// Runs after success and after an exception alike, releasing the connections of the
			// client created for this single request.
			httpClient.getConnectionManager().shutdown();
		}
		Log.i("result", result);
		return result;
	}

	/**
	 * readLine strips line terminators, so a multi-line body is joined without newlines; the
	 * stream is closed only when reading finishes without an exception.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException
	{
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}

	/**
	 * Runs the request off the UI thread; lt is shown before the request and marked as a success
	 * afterwards whatever the reply contains.
	 */
	private class PostTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			lt.setText("چند لحظه...");
			lt.show();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			return postOrderStatus();
		}

		@Override
		protected void onPostExecute(String result)
		{
			lt.success();
			JSONObject jsondata;
			ArrayList<GsonDesc> ol = new ArrayList<GsonDesc>();
			try
			{
				jsondata = new JSONObject(result);
				// getString throws JSONException when "status" is absent, which leads to the error
				// branch below.
				if (jsondata.getString("status").equals("success"))
				{
					JSONArray history = jsondata.getJSONArray("history");
					for (int i = 0; i < history.length(); i++)
					{
						JSONObject item = history.getJSONObject(i);
						// The list starts empty and grows by one on each pass, so index i always
						// equals its current size and entries keep the server's order.
						ol.add(i,
								new GsonDesc(item.getString("status"), item
										.getString("datetime")));
					}
					// A new adapter replaces the empty one set in init instead of the old adapter
					// being updated.
					lv.setAdapter(new CustomListAdapter(ol));
				} else
				{
					Toast.makeText(getApplicationContext(),
							jsondata.getString("message"), Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			} catch (JSONException e)
			{
				Toast.makeText(getApplicationContext(), "خطا!",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				finish();
			}
		}
	}

	/**
	 * Each getView call inflates a fresh row and ignores the recycled view passed in.
	 */
	private class CustomListAdapter extends BaseAdapter
	{

		ArrayList<GsonDesc> ol;

		public CustomListAdapter(ArrayList<GsonDesc> ol)
		{
			this.ol = ol;
		}

		@Override
		public int getCount()
		{

			return ol.size();
		}

		@Override
		public Object getItem(int position)
		{

			return null;
		}

		@Override
		public long getItemId(int position)
		{

			return 0;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup parent)
		{

			final View v = View.inflate(getApplicationContext(),
					R.layout.purchase_desc_item, null);
			final TextView tv_desc = (TextView) v.findViewById(R.id.tv_desc);
			final TextView tv_date = (TextView) v.findViewById(R.id.tv_date);

			tv_desc.setText(ol.get(pos).desc);
			tv_date.setText(ol.get(pos).date);
			S.setTypeFace(tv_desc);
			S.setTypeFace(tv_date);
			return v;
		}
	}
}
