/*
 * Hands the widget host a list factory, built on the application context, for each adapter
 * request.
 */
package metu.mobi.aareminder.pro.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ReminderWidgetRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ReminderWidgetRemoteViewsFactory(getApplicationContext(), intent);
    }
}
