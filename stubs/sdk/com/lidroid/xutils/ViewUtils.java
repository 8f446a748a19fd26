// Stand-in for xUtils 2 (com.lidroid.xutils) ViewUtils: view injection by reflection.
// inject(Activity) sets the @ContentView layout, then both forms fill every @ViewInject field
// (the class and its superclasses up to the framework's) with findViewById on the activity / root view.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        ContentView contentView = findContentView(activity.getClass());
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        injectFields(activity, activity, null);
    }

    public static void inject(Object handler, View view) {
        injectFields(handler, null, view);
    }

    private static ContentView findContentView(Class<?> cls) {
        for (Class<?> c = cls; c != null && !isFramework(c); c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                return contentView;
            }
        }
        return null;
    }

    private static void injectFields(Object handler, Activity activity, View root) {
        for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View view = activity != null ? activity.findViewById(viewInject.value())
                        : root != null ? root.findViewById(viewInject.value()) : null;
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new RuntimeException("cannot inject " + field, e);
                }
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }
}
