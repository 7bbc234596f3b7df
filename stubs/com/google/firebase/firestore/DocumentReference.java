// Stand-in for Cloud Firestore (not served by the registry): a document path in the in-memory store.
// set() stores the object's fields (a Map as is; otherwise its public getters and public fields)
// and notifies the document's listeners on the main thread.
package com.google.firebase.firestore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    /**
     * Unlike Firestore, whose task completes only once the backend has accepted the write, the
     * task here is already complete when set returns.
     */
    public Task<Void> set(Object data) {
        Map<String, Object> fields = toFields(data);
        List<Registration> toNotify;
        synchronized (FirebaseFirestore.documents) {
            FirebaseFirestore.documents.put(path, fields);
            toNotify = new ArrayList<>(FirebaseFirestore.listenersOf(path));
        }
        for (Registration registration : toNotify) {
            registration.deliver(new HashMap<>(fields));
        }
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<DocumentSnapshot> listener) {
        Registration registration = new Registration(listener);
        Map<String, Object> current;
        synchronized (FirebaseFirestore.documents) {
            FirebaseFirestore.listenersOf(path).add(registration);
            current = FirebaseFirestore.documents.get(path);
        }
        registration.deliver(current == null ? null : new HashMap<>(current));
        // Like the real one, an activity-scoped listener is removed when the activity stops.
        Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityStopped(Activity a) {
                if (a == activity) {
                    registration.remove();
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        return registration;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toFields(Object data) {
        if (data instanceof Map) {
            return new HashMap<>((Map<String, Object>) data);
        }
        Map<String, Object> fields = new HashMap<>();
        try {
            for (Method method : data.getClass().getMethods()) {
                String name = method.getName();
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                        || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                String property = null;
                if (name.startsWith("get") && name.length() > 3) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
                    property = name.substring(2);
                }
                if (property != null) {
                    property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
                    fields.put(property, method.invoke(data));
                }
            }
            for (Field field : data.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !fields.containsKey(field.getName())) {
                    fields.put(field.getName(), field.get(data));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object of type " + data.getClass().getName(), e);
        }
        return fields;
    }

    class Registration implements ListenerRegistration {
        private final EventListener<DocumentSnapshot> listener;
        private volatile boolean active = true;

        Registration(EventListener<DocumentSnapshot> listener) {
            this.listener = listener;
        }

        void deliver(Map<String, Object> fields) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (active) {
                    listener.onEvent(new DocumentSnapshot(fields), null);
                }
            });
        }

        @Override
        public void remove() {
            active = false;
            synchronized (FirebaseFirestore.documents) {
                FirebaseFirestore.listenersOf(path).remove(this);
            }
        }
    }
}
