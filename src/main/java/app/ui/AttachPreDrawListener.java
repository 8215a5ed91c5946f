/*
 * Ties a pre-draw listener to the view's attach lifecycle. Attaching registers it on the view's
 * current tree observer and remembers that observer. Detaching removes it from the same observer.
 * The listener itself is built once in the constructor from the generation, root and apply action.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import tech.aircine.tv.MainActivity;

/**
 * Adds the pre-draw listener while the view is attached and removes it on detach.
 */
public final class AttachPreDrawListener implements View.OnAttachStateChangeListener {
        public final MainActivity activity;
        public final Rect bounds = new Rect();
        public final OneShotPreDrawListener preDrawListener;
        public ViewTreeObserver observer;

        public AttachPreDrawListener(MainActivity activity, int generation, View root, Runnable apply) {
            this.activity = activity;
            preDrawListener = new OneShotPreDrawListener(this, generation, root, apply);
        }

        @Override
        public void onViewAttachedToWindow(View view) {
            // The observer is stored because the view's tree observer can be replaced between
            // attach and detach, and removal must target the one that was registered on.
            observer = view.getViewTreeObserver();
            observer.addOnPreDrawListener(preDrawListener);
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // Removing from an observer that is no longer alive throws, so a dead observer is just
            // dropped.
            if (observer != null && observer.isAlive()) {
                observer.removeOnPreDrawListener(preDrawListener);
            }
            observer = null;
        }
    }
