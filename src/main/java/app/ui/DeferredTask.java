/*
 * Work queued to run later in one of two modes, fixed by the constructor used. Mode 0 loads a
 * programme's image into an image view. Mode 1 opens the detail screen for a URL with the
 * programme's title, but only when `full` is false.
 */
package app.ui;

import android.widget.ImageView;

import org.json.JSONObject;

import tech.aircine.tv.MainActivity;

public final class DeferredTask implements Runnable {

public final int mode;
  public final MainActivity mainActivity;
/**
 * An `AspectRatioImageView` in mode 0 and a URL string in mode 1. `run` casts to match.
 */
public final Object target;
public final JSONObject programme;
  public final boolean full;

  public DeferredTask(MainActivity mainActivity, AspectRatioImageView imageView, JSONObject programme) {
    this.mode = 0;
    this.mainActivity = mainActivity;
this.target = imageView;
    this.programme = programme;
    // Because mode 0 always has `full` false, its image is always requested at width 320.
    this.full = false;
  }

  public DeferredTask(MainActivity mainActivity, boolean full, String url, JSONObject programme) {
    this.mode = 1;
    this.mainActivity = mainActivity;
this.full = full;
    this.target = url;
    this.programme = programme;
  }

  @Override
  public final void run() {
    Object target = this.target;
    JSONObject programme = this.programme;
    boolean full = this.full;
    MainActivity mainActivity = this.mainActivity;
    switch (this.mode) {
      case 0: {
        final String imageUrl = MainActivity.imageUrl(programme, full);
        final int targetWidth = full ? 420 : 320;
        mainActivity.loadImage((ImageView) target, imageUrl, targetWidth);
        return;
      }
      default: {
        if (!full) {
          final String title = MainActivity.titleOf(programme);
          // The `null` is passed straight through as the detail screen's third argument.
          mainActivity.showDetail((String) target, title, null);
        }
        return;
      }
    }
  }
}
