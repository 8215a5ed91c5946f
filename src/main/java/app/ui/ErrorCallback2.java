/*
 * Single-method callback that receives the Exception of a failed operation.
 */
package app.ui;

public interface ErrorCallback2 {
    void onError(Exception e);
}
