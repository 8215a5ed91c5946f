/*
 * Draws one named icon in code, not from resources, on a 24×24 unit grid. `onDraw` centres a
 * square that is 49% of the view's shorter side and scales the canvas so grid units map onto it.
 * It then draws the shape chosen by `iconName` with a single shared `Paint`. Each icon is built
 * from circles, arcs, rounded rectangles and polylines drawn through `strokePath`. Some cases
 * change the paint's style, colour or stroke width partway through to mix outlines and fills.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

/**
 * Flat-stroke symbolic icons drawn on a 24×24 grid and scaled to fit the view.
 */
public final class IconView extends View {

  public final int color;
  /**
   * One `Paint` is reused across draws, and cases change its style, colour and width as they go.
   * This is why `onDraw` resets those settings before each switch.
   */
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Must not be null when drawn, because a `switch` on a null `String` throws
   * `NullPointerException`.
   */
  public String iconName;

  public IconView(Context context, String iconName, int color) {
    super(context);
    this.iconName = iconName;
    this.color = color;
  }

  /**
   * Coordinates are x,y pairs. There must be at least one pair and an even count, or the indexing
   * runs past the array. The path stays open unless the first point is repeated at the end.
   */
  public void strokePath(Canvas canvas, float... coords) {
    Path path = new Path();
    path.moveTo(coords[0], coords[1]);
    for (int i = 2; i < coords.length; i += 2) path.lineTo(coords[i], coords[i + 1]);
    canvas.drawPath(path, paint);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // For a 100×60 view, `size` is 29.4, the offset is (35.3, 15.3) and the scale is 1.225, so the
    // 24-unit grid fills the centred square.
    float size = Math.min(getWidth(), getHeight()) * 0.49f;
    // Paired with the `restore` at the end, so the translate and scale do not leak to whatever
    // draws after this view.
    canvas.save();
    canvas.translate((getWidth() - size) / 2f, (getHeight() - size) / 2f);
    canvas.scale(size / 24f, size / 24f);

    // Reset on every draw because earlier cases may have left the paint filled, recoloured or with
    // stroke width 4.
    paint.setColor(this.color);
    paint.setStrokeWidth(1.8f);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeJoin(Paint.Join.ROUND);

    switch (this.iconName) {
      case "film-reel":
        canvas.drawCircle(12, 12, 9.5f, paint);
        // Five filled dots, 72° apart, at radius 5 around the centre, plus a small hub.
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 5; i++) {
          double a = Math.PI * 2 * i / 5;
          canvas.drawCircle(12 + 5f * (float) Math.cos(a), 12 + 5f * (float) Math.sin(a), 2.1f,
              paint);
        }
        canvas.drawCircle(12, 12, 1.3f, paint);
        break;
      case "sparkle":
        strokePath(canvas, 12, 3, 14.6f, 9.4f, 21, 12, 14.6f, 14.6f, 12, 21, 9.4f, 14.6f, 3, 12,
            9.4f, 9.4f, 12, 3);
        break;
      case "broadcast":
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(12, 12, 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(6, 6, 18, 18, 130, 100, false, paint);
        canvas.drawArc(6, 6, 18, 18, -50, 100, false, paint);
        canvas.drawArc(2, 2, 22, 22, 135, 90, false, paint);
        canvas.drawArc(2, 2, 22, 22, -45, 90, false, paint);
        break;
      case "star":
        strokePath(canvas, 12, 2, 15, 9, 22, 9, 17, 14, 19, 22, 12, 18, 5, 22, 7, 14, 2, 9, 9, 9,
            12, 2);
        break;
      case "screens-in-use":
        canvas.drawRoundRect(1, 3, 16, 13, 2, 2, paint);
        paint.setStyle(Paint.Style.FILL);
        // Filled in a dark colour first so the front screen hides the back screen's outline where
        // they overlap. The outline colour is restored just after.
        paint.setColor(0xFF122A44);
        canvas.drawRoundRect(8, 9, 23, 19, 2, 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        canvas.drawRoundRect(8, 9, 23, 19, 2, 2, paint);
        strokePath(canvas, 15.5f, 19, 15.5f, 22);
        strokePath(canvas, 11.5f, 22, 19.5f, 22);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFD080);
        canvas.drawCircle(12.5f, 6.5f, 1.3f, paint);
        canvas.drawCircle(19.5f, 12.5f, 1.3f, paint);
        break;
      case "play":
        paint.setStyle(Paint.Style.FILL);
        // With FILL style, the closed triangle path is drawn solid rather than outlined.
        strokePath(canvas, 7, 4, 20, 12, 7, 20, 7, 4);
        break;
      case "pause":
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(6, 4, 10, 20, 1, 1, paint);
        canvas.drawRoundRect(14, 4, 18, 20, 1, 1, paint);
        break;
      case "eye":
      case "eye-off":
        Path eye = new Path();
        eye.moveTo(2, 12);
        eye.cubicTo(7, 4, 17, 4, 22, 12);
        eye.cubicTo(17, 20, 7, 20, 2, 12);
        canvas.drawPath(eye, paint);
        canvas.drawCircle(12, 12, 2.5f, paint);
        // Shares the eye shape and adds a diagonal slash.
        if (this.iconName.equals("eye-off")) strokePath(canvas, 4, 20, 20, 4);
        break;
      case "search":
        canvas.drawCircle(10, 10, 5.5f, paint);
        canvas.drawLine(14, 14, 20, 20, paint);
        break;
      case "live":
        canvas.drawRoundRect(3, 7, 21, 20, 2.4f, 2.4f, paint);
        strokePath(canvas, 8, 3, 12, 7, 16, 3);
        break;
      case "settings":
        strokePath(canvas, 4, 7, 20, 7);
        strokePath(canvas, 4, 12, 20, 12);
        strokePath(canvas, 4, 17, 20, 17);
        // A wide stroke with round caps makes each point a dot that sits on its line as a slider
        // knob.
        paint.setStrokeWidth(4);
        canvas.drawPoint(8, 7, paint);
        canvas.drawPoint(15, 12, paint);
        canvas.drawPoint(10, 17, paint);
        break;
      case "clapper":
        canvas.drawRoundRect(4, 10, 20, 22, 2, 2, paint);
        strokePath(canvas, 4, 10, 3, 6, 18, 2, 19, 6, 4, 10);
        strokePath(canvas, 7, 5, 10, 8);
        strokePath(canvas, 13, 3, 16, 6);
        canvas.drawLine(4, 13, 20, 13, paint);
        strokePath(canvas, 10, 15, 15, 18, 10, 21, 10, 15);
        break;
      case "account":
        canvas.drawCircle(12, 8, 3.3f, paint);
        canvas.drawArc(5, 13, 19, 25, 195, 150, false, paint);
        break;
      case "diamond":
        strokePath(canvas, 4, 9, 8, 4, 16, 4, 20, 9, 12, 20, 4, 9, 20, 9);
        strokePath(canvas, 8, 4, 10, 9, 12, 20, 14, 9, 16, 4);
        break;
      case "home":
        strokePath(canvas, 3, 11, 12, 4, 21, 11, 19, 11, 19, 20, 14, 20, 14, 15, 10, 15, 10, 20,
            5, 20, 5, 11, 3, 11);
        break;
      case "grid":
        // 2×2 grid of rounded squares.
        for (int gx = 4; gx <= 14; gx += 10)
          for (int gy = 4; gy <= 14; gy += 10)
            canvas.drawRoundRect(gx, gy, gx + 6, gy + 6, 1, 1, paint);
        break;
      case "lock":
        canvas.drawRoundRect(5, 10, 19, 21, 2, 2, paint);
        canvas.drawArc(8, 3, 16, 12, 180, 180, false, paint);
        strokePath(canvas, 8, 7, 8, 10);
        strokePath(canvas, 16, 7, 16, 10);
        strokePath(canvas, 12, 14, 12, 17);
        break;
      case "mail":
        canvas.drawRoundRect(4, 5, 20, 19, 2, 2, paint);
        strokePath(canvas, 4, 7, 12, 13, 20, 7);
        break;
      case "shrink":
        strokePath(canvas, 4, 9, 9, 9, 9, 4);
        strokePath(canvas, 15, 4, 15, 9, 20, 9);
        strokePath(canvas, 4, 15, 9, 15, 9, 20);
        strokePath(canvas, 15, 20, 15, 15, 20, 15);
        break;
      case "fullscreen":
        strokePath(canvas, 4, 9, 4, 4, 9, 4);
        strokePath(canvas, 15, 4, 20, 4, 20, 9);
        strokePath(canvas, 4, 15, 4, 20, 9, 20);
        strokePath(canvas, 15, 20, 20, 20, 20, 15);
        break;
      case "pip":
        canvas.drawRoundRect(3, 5, 21, 19, 2, 2, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(12, 11, 19, 17, 1, 1, paint);
        break;
      case "next":
        strokePath(canvas, 9, 5, 16, 12, 9, 19);
        break;
      case "back":
        strokePath(canvas, 15, 5, 8, 12, 15, 19);
        break;
      case "rewind":
      case "forward": {
        boolean forward = this.iconName.equals("forward");
        canvas.save();
        if (forward) {

          // Translating by 24 and scaling x by −1 maps x to 24 − x, so forward is the mirror image
          // of rewind.
          canvas.translate(24, 0);
          canvas.scale(-1, 1);
        }
        // A 293° sweep starting at 215° leaves a gap where the arrowhead polyline attaches.
        canvas.drawArc(4, 4, 20, 20, 215, 293, false, paint);
        strokePath(canvas, 4, 4, 4, 10, 9, 10);
        // Restored before the text so the "10" label is never mirrored. The text settings set
        // below persist on the shared paint.
        canvas.restore();
        // "10" label inside the loop (radius 8)
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(7);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setStyle(Paint.Style.FILL);
        // The baseline at y 15 with size 7 places the centred label inside the loop of radius 8.
        canvas.drawText("10", 12, 15, paint);
        break;
      }
      case "close":
        strokePath(canvas, 6, 6, 18, 18);
        strokePath(canvas, 18, 6, 6, 18);
        break;
      // Unknown names draw nothing, and the view stays blank.
      default:
        break;
    }
    canvas.restore();
  }
}
