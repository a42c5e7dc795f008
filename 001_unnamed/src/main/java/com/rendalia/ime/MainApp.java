package com.rendalia.ime;

import android.app.Application;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import nativesdk.ad.adsdk.AdSdk;
import unnamed.AdSdkManager;
import unnamed.ImageLoaderConfig;
import unnamed.ImeServiceClient;
import unnamed.InputExtension;
import unnamed.SerialExecutor;
import unnamed.ServerUrls;

/**
 * The application: hands out one instance of each component, started with this context, and the shared executor.
 */
public class MainApp extends Application {

    private static MainApp instance;

    private final Map<Class<?>, Object> components = new HashMap<Class<?>, Object>();
    private final SerialExecutor executor = new SerialExecutor("MainApp", 4);

    public MainApp() {
        // set here, before any class whose static fields call getInstance() is loaded
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoaderConfig.init(this);
        AdSdkManager.getInstance().init(this);
        AdSdk.initialize(this, System.getProperty("rendalia.adwall.sourceid", "rendalia-ime"));
        ImeServiceClient.getInstance().setBaseUrl(ServerUrls.API_SERVICE_URL);
    }

    @Override
    public void onTerminate() {
        // called where the process is emulated; the tasks of this application and its components
        // (their own executors) must not outlive it
        executor.shutdownNow();
        for (Object component : components.values()) {
            for (Field field : component.getClass().getDeclaredFields()) {
                if (field.getType() == SerialExecutor.class) {
                    try {
                        field.setAccessible(true);
                        ((SerialExecutor) field.get(component)).shutdownNow();
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        super.onTerminate();
    }

    public static MainApp getInstance() {
        return instance;
    }

    public SerialExecutor getExecutor() {
        return executor;
    }

    public synchronized <T> T getComponent(Class<T> type) {
        Object component = components.get(type);
        if (component == null) {
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                component = constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + type.getName(), e);
            }
            // kept before it starts, so a component that asks for itself while starting gets this one
            components.put(type, component);
            if (component instanceof InputExtension) {
                ((InputExtension) component).init(this);
            }
        }
        return type.cast(component);
    }
}
