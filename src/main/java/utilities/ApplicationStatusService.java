/*
 * Background service that clears the app's basket state when the task is swiped away:
 * onTaskRemoved calls stopSelf, which leads to onDestroy deleting the selected items table and
 * resetting preferences.
 */
package utilities;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import database.DatabaseOperation;

public class ApplicationStatusService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it only runs as a started
        // service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ClearFromRecentService", "Service Started");
        // START_NOT_STICKY means the system does not recreate the service after killing it, so its
        // cleanup only happens on a normal destroy.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ClearFromRecentService", "Service Destroyed");
        DatabaseOperation.getInstance().deleteSelectedItemsTable();
        Utility.resetPreference();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("ClearFromRecentService", "END");
        stopSelf();
    }
}
