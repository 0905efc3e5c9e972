/*
 * Boots the main screen under Robolectric with its services already bindable, resetting UiHelper's
 * static state first so one test's reported connection state never leaks into the next.
 */
package com.belnono.tunnel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.belnono.tunnel.activities.MainActivity;
import com.belnono.tunnel.service.InjectorService;
import com.belnono.tunnel.service.TimerService;
import com.belnono.tunnel.service.UDPService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import core.UiHelper;

// What the Android system does for the app under Robolectric: creates the services that the screen binds, then starts the screen
public final class Host {

    public static <T extends Service> T service(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        Application application = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(application, type);
        // Registers the service's binder for this intent, so a bindService call from the screen
        // reaches this instance.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent(application, type), name, service.onBind(null));
        return service;
    }

    public static MainActivity start() {
        UiHelper.listeners.clear();
        UiHelper.stateCallback = null;
        UiHelper.lastState = null;
        UiHelper.lastLevel = null;
        service(TimerService.class);
        service(InjectorService.class);
        service(UDPService.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops start requests made while the screen came up, so getNextStartedService later sees
        // only what the test triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        return activity;
    }
}
