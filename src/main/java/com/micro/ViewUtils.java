/*
 * Binds an activity's annotated members to its current layout by reflection, so inject must run
 * after setContentView. It scans only the activity class's own declared fields and methods, not
 * those of its superclasses.
 */
package com.micro;

import android.app.Activity;
import android.view.View;

import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills an activity's @ViewInject fields with its views and wires its @OnClick methods to
 * the clicks of theirs, private ones too. An id the layout lacks is left alone.
 */
public class ViewUtils {
    public static void inject(final Activity activity) {
        try {
            for (Field field : activity.getClass().getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    View view = activity.findViewById(inject.value());
                    // An id absent from the layout leaves the field at its current value.
                    if (view != null) {
                        field.setAccessible(true);
                        field.set(activity, view);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Cannot happen after setAccessible(true) in normal runtimes, so it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        for (final Method method : activity.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            View view = onClick == null ? null : activity.findViewById(onClick.value());
            if (view == null) {
                continue;
            }
            // Makes private handlers callable from the listener.
            method.setAccessible(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The method must take exactly one View argument; any other signature
                        // throws IllegalArgumentException from invoke at click time.
                        method.invoke(activity, v);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // Unwraps the handler's own exception so it surfaces instead of the
                        // reflection wrapper.
                        throw new RuntimeException(e.getCause());
                    }
                }
            });
        }
    }
}
