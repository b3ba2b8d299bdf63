/*
 * Draws a circular timer: a white disc, a coloured wedge whose sweep follows an animation
 * fraction, an inner filled circle that leaves only a ring of the wedge showing, and the current
 * number in the centre. start runs a linear ValueAnimator from fromValue to 1 over the given
 * seconds, and each tick recomputes value from limit and the fraction, then redraws through
 * drawProgress. Drawing goes to an offscreen bitmap sized in onSizeChanged, with ring bounds from
 * updateBounds, so the view must be laid out before onDraw runs. The constructor reads
 * Shared.tf[5], so Shared.init must run first.
 */
package mn.mta.vatps;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.concurrent.TimeUnit;

public class TimerView extends View {
  private static final int ARC_START_ANGLE = 270;
  private static final float THICKNESS_SCALE = 0.03f;
  private Paint mCirclePaint;
  private Paint mBackPaint;
  private Paint mFontPaint;
  private Paint mEraserPaint;
  private Paint mBgPaint;
  private RectF mCircleOuterBounds;
  private RectF mCircleInnerBounds;

  private Canvas mCanvas;
  private Bitmap mBitmap;
  /**
   * Degrees of the progress wedge, equal to 360 times the animation fraction.
   */
  private float mCircleSweepAngle;
  /**
   * Fraction from 0 to 1 where the next start begins; each automatic restart sets it back to 0.
   */
  private float fromValue;
  private ValueAnimator mTimerAnimator;

  /**
   * Below 60 the number counts up to limit; at 60 or more it counts down from limit and the timer
   * restarts when it reaches zero.
   */
  private int limit;
  private int value;
  private int startValue;
  /**
   * Duration of the automatic restarts; the argument to start covers only the first run.
   */
  private int secs;

  public ValueAnimator animator() {
    return mTimerAnimator;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public void setSecs(int secs) {
    this.secs = secs;
  }

  public int getValue() {
    return value;
  }

  public void decLimit(int val) {
    this.limit = val;
  }

  public void decValue(int val) {
    this.value-= val;
  }

  public void setStartValue(int val) {
    this.value = val;
    this.startValue = val;
  }

  public void setFromValue(float val) {
    this.fromValue = val;
  }

  public TimerView(Context context) {
    this(context, null);
  }

  public TimerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TimerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    int primaryColor = getResources().getColor(R.color.liveTime);

    if (attrs != null) {
      final TypedArray typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.TimerView);

      if (typedAttrs != null) {
        primaryColor = typedAttrs.getColor(R.styleable.TimerView_primaryColor, primaryColor);

        typedAttrs.recycle();
      }
    }

    mCirclePaint = new Paint();
    mCirclePaint.setAntiAlias(true);
    mCirclePaint.setStrokeWidth(4f);
    mCirclePaint.setStrokeCap(Paint.Cap.ROUND);
    mCirclePaint.setColor(primaryColor);

    mBackPaint = new Paint();
    mBackPaint.setAntiAlias(true);
    mBackPaint.setStrokeWidth(1f);
    mBackPaint.setColor(Color.WHITE);

    mBgPaint = new Paint();
    mBgPaint.setAntiAlias(true);
    mBgPaint.setStrokeWidth(1f);
    mBgPaint.setColor(getResources().getColor(R.color.liveTimerBg));

    mFontPaint = new Paint();
    mFontPaint.setAntiAlias(true);
    mFontPaint.setTextAlign(Paint.Align.CENTER);
    mFontPaint.setColor(Color.WHITE);
    mFontPaint.setTypeface(Shared.tf[5]);
    mFontPaint.setTextSize(60);

    mEraserPaint = new Paint();
    mEraserPaint.setAntiAlias(true);
    mEraserPaint.setColor(Color.TRANSPARENT);
    mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Both dimensions use the width spec, so the view comes out square and the circle is not
    // stretched.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    if (w != oldw || h != oldh) {
      // Drawing into an offscreen bitmap lets the CLEAR eraser punch out the inner oval without
      // clearing whatever lies behind the view.
      mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      mBitmap.eraseColor(Color.TRANSPARENT);
      mCanvas = new Canvas(mBitmap);
    }

    super.onSizeChanged(w, h, oldw, oldh);

    updateBounds();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Each frame starts from a fully transparent bitmap so the previous wedge does not linger.
    mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    mCanvas.drawArc(mCircleOuterBounds, 0, 360, true, mBackPaint);

    if (mCircleSweepAngle > 0) {
      // Starts at 270 degrees, the top of the circle, and sweeps clockwise; e.g. progress 0.25
      // covers 90 degrees, down to the right-hand side.
      mCanvas.drawArc(mCircleOuterBounds, ARC_START_ANGLE, mCircleSweepAngle, true, mCirclePaint);
      mCanvas.drawOval(mCircleInnerBounds, mEraserPaint);
    }

    // Filling the inner oval after the erase leaves only the outer ring of the wedge visible.
    mCanvas.drawOval(mCircleInnerBounds, mBgPaint);

    int xPos = (canvas.getWidth() / 2);
    // Centres the text vertically; ascent is negative, so with ascent -56 and descent 14 the
    // baseline sits 21 pixels below the centre.
    int yPos = (int) ((canvas.getHeight() / 2) - ((mFontPaint.descent() + mFontPaint.ascent()) / 2));

    // A value of 60 is shown as 0.
    mCanvas.drawText(Integer.toString(this.value == 60 ? 0 : this.value), xPos, yPos, mFontPaint);

    canvas.drawBitmap(mBitmap, 0, 0, null);
  }

  public ValueAnimator timer() {
    return mTimerAnimator;
  }

  public void start(final int secs) {
    stop();

    drawProgress(fromValue);
    // fromValue lets a run resume partway, e.g. 0.5 starts with the wedge at half a circle.
    mTimerAnimator = ValueAnimator.ofFloat(fromValue, 1f);
    mTimerAnimator.setDuration(TimeUnit.SECONDS.toMillis(secs));
    mTimerAnimator.setInterpolator(new LinearInterpolator());
    mTimerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Counting up: limit 30 at fraction 0.5 gives 15.
        if (TimerView.this.limit < 60) {
          TimerView.this.value = (int)(limit * ((float) valueAnimator.getAnimatedValue()));
        } else {
          // Counting down: limit 60 at fraction 0.25 gives 60 - 15 = 45.
          TimerView.this.value = limit - (int)(limit * ((float)valueAnimator.getAnimatedValue()));
          // Reaching 0 starts a new full cycle from an empty wedge using the secs field, and that
          // start call cancels this animator through stop.
          if (TimerView.this.value == 0) {
            setFromValue(0f);
            start(TimerView.this.secs);
            return;
          }
        }

        drawProgress((float) valueAnimator.getAnimatedValue());
      }
    });
    mTimerAnimator.start();
  }

  public void stop() {
    // Only a running animator is cancelled and reset to an empty wedge; one that has ended stays
    // in place.
    if (mTimerAnimator != null && mTimerAnimator.isRunning()) {
      mTimerAnimator.cancel();
      mTimerAnimator = null;
      drawProgress(0f);
    }
  }

  private void drawProgress(float progress) {
    // Progress from 0 to 1 maps to 0 to 360 degrees, and invalidate schedules onDraw to show it.
    mCircleSweepAngle = 360 * progress;
    invalidate();
  }

  private void updateBounds() {
    // The ring is 3 percent of the view width thick, e.g. 6 pixels on a 200-pixel view.
    float thickness = THICKNESS_SCALE * getWidth();

    mCircleOuterBounds = new RectF(0, 0, getWidth(), getHeight());
    mCircleInnerBounds = new RectF(
      mCircleOuterBounds.left + thickness,
      mCircleOuterBounds.top + thickness,
      mCircleOuterBounds.right - thickness,
      mCircleOuterBounds.bottom - thickness
    );

    invalidate();
  }
}
