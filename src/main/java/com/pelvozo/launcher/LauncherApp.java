package com.pelvozo.launcher;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import com.pelvozo.launcher.util.AppUtils;

import java.lang.ref.WeakReference;

/**
 * The launcher's state for the whole process: the model, the icon cache and the device
 * profile. LauncherApplication attaches the context first; getInstance builds the state on
 * first use.
 */
public class LauncherApp {

    private static Context context;
    private static LauncherApp instance;
    private static WeakReference<LauncherProvider> launcherProvider;
    private static final IdGenerator idGenerator = new IdGenerator();

    private final IconCache iconCache;
    private final DynamicGrid dynamicGrid;
    private final LauncherModel model;
    private boolean receiverRegistered;

    /**
     * Gives the state the application context; call before getInstance. A state made for
     * another application object (a new test environment) is shut down and made anew.
     */
    public static synchronized void attachContext(Context appContext) {
        Context ctx = appContext.getApplicationContext();
        Context newContext = ctx != null ? ctx : appContext;
        if (instance != null && context != newContext) {
            instance.shutdown();
            instance = null;
        }
        context = newContext;
    }

    /** The state, made on first use. */
    public static synchronized LauncherApp getInstance() {
        if (instance == null) {
            if (context == null) {
                throw new IllegalStateException("LauncherApp.attachContext was not called");
            }
            instance = new LauncherApp();
        }
        return instance;
    }

    private LauncherApp() {
        iconCache = new IconCache(context);
        dynamicGrid = new DynamicGrid(context);
        model = new LauncherModel(this, iconCache);

        // The model follows apps being installed, updated and removed.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        // Package broadcasts come from the system, which reaches unexported receivers.
        AppUtils.registerReceiver(context, model, filter);
        receiverRegistered = true;
    }

    public Context getContext() {
        return context;
    }

    /** Ids for new items and the request codes tied to them. */
    public static IdGenerator getIdGenerator() {
        return idGenerator;
    }

    static void setLauncherProvider(LauncherProvider provider) {
        launcherProvider = new WeakReference<LauncherProvider>(provider);
    }

    /**
     * The launcher's provider in this process; asks the system to start it when it has not
     * started yet. Null when it cannot be reached.
     */
    public static LauncherProvider getLauncherProvider() {
        LauncherProvider provider = launcherProvider != null ? launcherProvider.get() : null;
        if (provider != null && !belongsToContext(provider)) {
            // A provider of an application object that went away (an earlier test environment).
            provider = null;
        }
        if (provider == null && context != null) {
            ContentProviderClient client = null;
            try {
                client = context.getContentResolver().acquireContentProviderClient(LauncherProvider.AUTHORITY);
                ContentProvider local = client != null ? client.getLocalContentProvider() : null;
                if (local instanceof LauncherProvider) {
                    provider = (LauncherProvider) local;
                    setLauncherProvider(provider);
                }
            } catch (RuntimeException e) {
                provider = null;
            } finally {
                if (client != null) {
                    client.close();
                }
            }
        }
        return provider;
    }

    private static boolean belongsToContext(LauncherProvider provider) {
        Context providerContext = provider.getContext();
        if (context == null || providerContext == null) {
            return true;
        }
        return providerContext == context || providerContext.getApplicationContext() == context;
    }

    public IconCache getIconCache() {
        return iconCache;
    }

    public LauncherModel getModel() {
        return model;
    }

    public DynamicGrid getDynamicGrid() {
        return dynamicGrid;
    }

    /** The same object as getDynamicGrid. */
    public DynamicGrid getProfileHolder() {
        return dynamicGrid;
    }

    /** True on tablets (smallest width of 600 dp or more). */
    public boolean isLargeScreen() {
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    /** Stops the loader and the package receiver; the process is ending. */
    public void shutdown() {
        model.stopLoader();
        if (receiverRegistered) {
            try {
                context.unregisterReceiver(model);
            } catch (IllegalArgumentException e) {
                // Already gone.
            }
            receiverRegistered = false;
        }
    }
}
