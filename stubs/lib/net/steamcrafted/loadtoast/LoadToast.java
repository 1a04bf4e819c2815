// Stand-in for the LoadToast library, which no registry serves: a small working version with the members the app calls.
// A bar at the top of the screen says the text while the app waits; success and error colour it and take it away.
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadToast {
    private final TextView view;
    private final Context context;

    public LoadToast(Context context) {
        this.context = context;
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 24, 24, 24);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setVisibility(View.GONE);
    }

    public LoadToast setText(String text) {
        view.setText(text);
        return this;
    }

    public void show() {
        if (view.getParent() == null && context instanceof Activity) {
            ((Activity) context).addContentView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        view.setVisibility(View.VISIBLE);
    }

    public void success() {
        end(Color.rgb(46, 125, 50));
    }

    public void error() {
        end(Color.rgb(198, 40, 40));
    }

    private void end(int color) {
        view.setBackgroundColor(color);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, 1000);
    }
}
