/*
 * Application entry that sets up S's shared state when the process starts.
 */
package ir.synerel.gem.Classes;

import android.app.Application;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        S.init(this);
    }
}
