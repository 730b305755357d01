/*
 * Shows or hides the soft keyboard for an EditText through the system InputMethodManager.
 * showKeyboard and hideKeyboardAsync pass the request to BackgroundExecutor as a Runnable. That
 * Runnable holds the field only through a weak reference, so a queued task does not keep the view
 * alive. hideKeyboard calls the manager directly on the caller's thread. Each entry point returns
 * quietly on a null context or field, or when the input service is unavailable.
 */
package com.syneno.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;

import unnamed.BackgroundExecutor;

public class InputMethodUtils {

    public static void showKeyboard(Context context, EditText editText) {
        if (editText == null || context == null) {
            return;
        }

        InputMethodManager imManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imManager != null) {
            // The keyboard is shown whenever the executor runs the task, not during this call; if
            // the field has been collected by then, nothing happens.
            BackgroundExecutor.execute(new ShowKeyboardTask(imManager, editText));
        }
    }

    public static void hideKeyboardAsync(Context context, EditText editText) {
        if (editText == null || context == null) {
            return;
        }

        InputMethodManager imManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imManager != null) {
            BackgroundExecutor.execute(new HideKeyboardTask(imManager, editText));
        }
    }

    public static void hideKeyboard(Context context, EditText editText) {
        if (editText == null || context == null) {
            return;
        }

        InputMethodManager imManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imManager != null) {
            // Runs synchronously on the caller's thread, unlike hideKeyboardAsync, so the request
            // has been issued by the time this returns.
            imManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    static class ShowKeyboardTask implements Runnable {

        private InputMethodManager imManager;
        /**
         * Weak, so a pending task does not hold the EditText, or the Context behind it, in memory.
         */
        private WeakReference<EditText> etRef;

        public ShowKeyboardTask(final InputMethodManager manager, EditText et) {
            imManager = manager;
            etRef = new WeakReference<EditText>(et);
        }

        @Override
        public void run() {
            // A null referent means the field was collected before the task ran; the request is
            // dropped.
            EditText editText = etRef.get();
            if (editText != null) {
                imManager.showSoftInput(editText, 0);
            }
        }
    }

    static class HideKeyboardTask implements Runnable {

        private InputMethodManager imManager;
        private WeakReference<EditText> etRef;

        public HideKeyboardTask(final InputMethodManager manager, EditText et) {
            imManager = manager;
            etRef = new WeakReference<EditText>(et);
        }

        @Override
        public void run() {
            // As in ShowKeyboardTask, a collected field drops the request; otherwise its current
            // window token is used.
            EditText editText = etRef.get();
            if (editText != null) {
                imManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }
}
