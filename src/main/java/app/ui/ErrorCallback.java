/*
 * Single-method callback that receives the Exception of a failed operation.
 */
package app.ui;

public interface ErrorCallback {
    void onError(Exception e);
}
