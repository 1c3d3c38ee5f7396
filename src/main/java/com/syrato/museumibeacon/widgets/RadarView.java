/*
 * Compass widget. It combines accelerometer and magnetometer readings into a smoothed azimuth.
 * setDegrees() turns each azimuth into a 250 ms interpolation, which onDraw() plays back as a
 * 24-degree wedge over a filled disc with a frame ring and a center dot. Sensors are registered
 * only between the host's calls to onResume() and onPause(). setDegrees() writes the start angle,
 * target and start time, and onDraw() advances deg_pos toward that target using the rectangles
 * onLayout() prepared.
 */
package com.syrato.museumibeacon.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syrato.museumibeacon.R;

public class RadarView extends View implements SensorEventListener {
    private RectF rDot = new RectF();
    private RectF rOval = new RectF();
    private RectF rFrame = new RectF();

    private Paint pFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint pFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint pArc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint pDot = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * deg_pos is the angle last drawn; deg_offset is added to it only when the wedge is drawn.
     */
    private float deg_pos = 0f, deg_offset = 0f;
    /**
     * Start angle of the current animation, shifted by 360 where needed so the sweep to in_degrees
     * is at most 180 degrees.
     */
    private float degrees = 0f;
    private float in_degrees = 0f;

    /**
     * Wall-clock start of the current animation in ms; 0 until setDegrees() first runs.
     */
    private long animation;
    private static final float anim_time = 250;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer, mMagnetometer;
    private float[] mLastAccelerometer = new float[3], mLastMagnetometer = new float[3];
    private boolean mLastAccelerometerSet = false, mLastMagnetometerSet = false;
    private float[] mR = new float[9], mOrientation = new float[3];
    /**
     * Low-pass filtered azimuth in degrees; it can leave 0..360 while being unwrapped.
     */
    private float azimuthSaver = 0;

    public RadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        pDot.setStyle(Paint.Style.FILL_AND_STROKE);
        pArc.setStyle(Paint.Style.FILL_AND_STROKE);
        pFill.setStyle(Paint.Style.FILL_AND_STROKE);
        pFrame.setStyle(Paint.Style.STROKE);

        pDot.setColor(getResources().getColor(R.color.radar_center));
        pArc.setColor(getResources().getColor(R.color.radar_direction));
        pFill.setColor(0xa0f0f0f0);
        pFrame.setColor(0xa0404040);

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public RadarView(Context context) {
        this(context, null, 0);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void onResume() {
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void onPause() {
        mSensorManager.unregisterListener(this, mAccelerometer);
        mSensorManager.unregisterListener(this, mMagnetometer);
    }

    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == mAccelerometer) {
            System.arraycopy(event.values, 0, mLastAccelerometer, 0, event.values.length);
            mLastAccelerometerSet = true;
        } else if (event.sensor == mMagnetometer) {
            System.arraycopy(event.values, 0, mLastMagnetometer, 0, event.values.length);
            mLastMagnetometerSet = true;
        }

        // No orientation is computed until both sensors have reported at least once.
        if (mLastAccelerometerSet && mLastMagnetometerSet) {
            // getRotationMatrix returns false when the readings cannot give a matrix, as in free
            // fall; that event is then skipped.
            if (SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer)) {
                SensorManager.getOrientation(mR, mOrientation);
                float azimuthInDegress = (float) (Math.toDegrees(mOrientation[0]) + 360) % 360f;
                // Unwraps across north before blending: a saved 350 and a new 10 differ by 340, so
                // the saved value becomes -10 and the blend gives -10*0.94+10*0.06 = -8.8 instead
                // of swinging the long way round.
                if (Math.abs(azimuthSaver - azimuthInDegress) > 180) azimuthSaver += (azimuthSaver < azimuthInDegress ? 360f : -360f);
                // Each event moves the saved heading 6% of the way toward the new reading.
                azimuthSaver = azimuthSaver * 0.94f + azimuthInDegress * 0.06f;
                // Passed negated, so the wedge turns against the device's rotation.
                this.setDegrees(-azimuthSaver);
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    public void setDegreesOffset(float offset) {
        deg_offset = offset;
    }

    /**
     * Maps a position key to a gravity and writes it into LinearLayout or FrameLayout params.
     * Unknown keys give CENTER, and null params or other params types are left as they are. pos
     * must not be null, since a switch on a null String throws NullPointerException.
     */
    public void getCompassPosition(String pos) {
        if (getLayoutParams() != null) {
            int grawity;
            switch (pos) {
                case "top_left":
                    grawity = Gravity.TOP | Gravity.LEFT;
                    break;
                case "top_right":
                    grawity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case "bottom_left":
                    grawity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case "bottom_right":
                    grawity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case "middle_left":
                    grawity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    break;
                case "middle_right":
                    grawity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    break;
                case "middle_top":
                    grawity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    break;
                case "middle_bottom":
                    grawity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    break;
                default:
                    grawity = Gravity.CENTER;
                    break;
            }

            if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams)getLayoutParams()).gravity = grawity;
            } else if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams)getLayoutParams()).gravity = grawity;
            }
        }
    }

    public void setDegrees(float deg) {
        // Starts from the angle currently drawn, so a new target arriving mid-animation continues
        // smoothly.
        degrees = deg_pos;
        in_degrees = deg % 360f;

        // Example: deg_pos 170 and target -170 differ by 340, so the start becomes -190 and the
        // wedge sweeps 20 degrees.
        if (Math.abs(degrees-in_degrees) > 180f) degrees += (degrees < in_degrees ? 360f : -360f);

        animation = System.currentTimeMillis();
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default side is a quarter of the screen width, 270 px on a 1080 px screen. EXACTLY keeps
        // the given size, AT_MOST caps it at the default, and UNSPECIFIED uses the default.
        int size = getResources().getDisplayMetrics().widthPixels/4;
        int _w = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int _h = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        width = (_w == MeasureSpec.EXACTLY ? width :
                (_w == MeasureSpec.AT_MOST ? Math.min(size, width) : size));

        height = (_h == MeasureSpec.EXACTLY ? height :
                (_h == MeasureSpec.AT_MOST ? Math.min(size, height) : size));

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The frame stroke is 2 dp wide and the dot radius is 1 dp. With a 270 px side at density
        // 3, the frame is 6 px and radius_frame is 132, so the stroke spans 129 to 135. The disc
        // radius is 129 and meets the stroke's inner edge.
        float frame = 2f* getResources().getDisplayMetrics().density;
        float dot = 1f*getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth(), getHeight()), radius_frame=(size-frame)/2f;
        float radius_oval = radius_frame-frame/2f;

        int cx = getWidth()/2, cy = getHeight()/2;

        pFrame.setStrokeWidth(frame);
        rFrame.set((float) cx - radius_frame, (float) cy - radius_frame, (float) cx + radius_frame, (float) cy + radius_frame);
        rOval.set((float) cx - radius_oval, (float) cy - radius_oval, (float) cx + radius_oval, (float) cy + radius_oval);
        rDot.set((float) cx - dot, (float) cy - dot, (float) cx + dot, (float) cy + dot);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fraction of the 250 ms animation elapsed; before any setDegrees() call it counts as
        // finished.
        float per = (animation < 1L ? 1f : ((System.currentTimeMillis()-animation)/anim_time));

        if (per >= 1f) {
            per = 1f;
            // Once finished, the start snaps to the target so later frames keep drawing
            // in_degrees.
            degrees = in_degrees;
        }

        deg_pos = in_degrees*per+degrees*(1f-per);

        canvas.drawOval(rOval, pFill);
        // Canvas angles run clockwise from 3 o'clock, so a start of deg_pos-102 with a 24-degree
        // sweep centers the wedge on deg_pos-90. With deg_pos and deg_offset both 0, the wedge
        // points straight up.
        canvas.drawArc(rOval, (deg_pos-102f+deg_offset)%360f, 24f, true, pArc);
        canvas.drawOval(rFrame, pFrame);
        canvas.drawOval(rDot, pDot);

        // After the first setDegrees() call, animation stays nonzero, so a frame is requested
        // every 20 ms from then on.
        if (animation > 0L) postInvalidateDelayed(20);
    }
}
