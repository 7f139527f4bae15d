/*
 * Stand-in written for this app. It replaces a pattern-lock view library that no registry
 * serves, and has only the members the app calls.
 */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A dotCount x dotCount grid of dots. The user draws a pattern through the dots with a finger,
 * and listeners hear when it starts, grows, completes and is cleared.
 *
 * The content area (the view less its padding) is split into dotCount x dotCount equal cells,
 * and each dot sits at the centre of its cell. A dot is hit when the finger's path comes within
 * 0.3 x min(cell width, cell height) of its centre.
 */
public class PatternLockView extends View {

    /** A dot of the grid. */
    public static class Dot {

        private final int row;
        private final int column;

        public Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Dot)) {
                return false;
            }
            Dot dot = (Dot) other;
            return row == dot.row && column == dot.column;
        }

        @Override
        public int hashCode() {
            return row * 31 + column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",column=" + column + ")";
        }
    }

    private static final float HIT_RADIUS_FRACTION = 0.3f;

    private int dotCount = 3;
    private int dotNormalSize;
    private int dotSelectedSize;
    private int pathWidth;
    private boolean aspectRatioEnabled = false;
    private int aspectRatio = 0;
    private int dotAnimationDuration = 190;
    private int pathEndAnimationDuration = 100;
    private int normalStateColor = 0xFFFFFFFF;
    private int correctStateColor = 0xFF2196F3;
    private int wrongStateColor = 0xFFF44336;
    private int viewMode = 0;
    private boolean inStealthMode = false;
    private boolean tactileFeedbackEnabled = true;
    private boolean inputEnabled = true;

    private final List<PatternLockViewListener> listeners =
        new ArrayList<PatternLockViewListener>();
    private final List<Dot> pattern = new ArrayList<Dot>();
    private boolean[] selected = new boolean[dotCount * dotCount];
    private boolean drawing = false;
    private float lastX;
    private float lastY;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        dotNormalSize = (int) (10 * density);
        dotSelectedSize = (int) (24 * density);
        pathWidth = (int) (3 * density);
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Adds a listener for pattern events. */
    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    /** Clears the pattern and tells the listeners. */
    public void clearPattern() {
        resetDots();
        viewMode = 0;
        invalidate();
        notifyCleared();
    }

    public int getDotCount() {
        return dotCount;
    }

    /** Sets the grid size. This drops the current pattern without telling the listeners. */
    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
        selected = new boolean[dotCount * dotCount];
        pattern.clear();
        drawing = false;
        requestLayout();
        invalidate();
    }

    public void setDotNormalSize(int dotNormalSize) {
        this.dotNormalSize = dotNormalSize;
        invalidate();
    }

    public void setDotSelectedSize(int dotSelectedSize) {
        this.dotSelectedSize = dotSelectedSize;
        invalidate();
    }

    public void setPathWidth(int pathWidth) {
        this.pathWidth = pathWidth;
        invalidate();
    }

    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        this.aspectRatioEnabled = aspectRatioEnabled;
        requestLayout();
    }

    /** Stored only: any enabled aspect ratio makes the view a square of min(width, height). */
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /** Stored only; dots are not animated. */
    public void setDotAnimationDuration(int dotAnimationDuration) {
        this.dotAnimationDuration = dotAnimationDuration;
    }

    /** Stored only; the path end is not animated. */
    public void setPathEndAnimationDuration(int pathEndAnimationDuration) {
        this.pathEndAnimationDuration = pathEndAnimationDuration;
    }

    public void setNormalStateColor(int normalStateColor) {
        this.normalStateColor = normalStateColor;
        invalidate();
    }

    public void setCorrectStateColor(int correctStateColor) {
        this.correctStateColor = correctStateColor;
        invalidate();
    }

    public void setWrongStateColor(int wrongStateColor) {
        this.wrongStateColor = wrongStateColor;
        invalidate();
    }

    /** 2 shows the pattern in the wrong-state colour; any other value in the correct-state colour. */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    /** In stealth mode the pattern's dots and lines are not drawn. */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!aspectRatioEnabled) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = height;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) dotCount;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) dotCount;
    }

    private float centreX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centreY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    private int colour() {
        return viewMode == 2 ? wrongStateColor : correctStateColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean showPattern = !inStealthMode;
        int colour = colour();

        if (showPattern && !pattern.isEmpty()) {
            pathPaint.setColor(colour);
            pathPaint.setStrokeWidth(pathWidth);
            for (int i = 1; i < pattern.size(); i++) {
                Dot from = pattern.get(i - 1);
                Dot to = pattern.get(i);
                canvas.drawLine(centreX(from.getColumn()), centreY(from.getRow()),
                    centreX(to.getColumn()), centreY(to.getRow()), pathPaint);
            }
            if (drawing) {
                Dot last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centreX(last.getColumn()), centreY(last.getRow()), lastX, lastY, pathPaint);
            }
        }

        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                if (showPattern && selected[row * dotCount + column]) {
                    dotPaint.setColor(colour);
                    canvas.drawCircle(centreX(column), centreY(row), dotSelectedSize / 2f, dotPaint);
                } else {
                    dotPaint.setColor(normalStateColor);
                    canvas.drawCircle(centreX(column), centreY(row), dotNormalSize / 2f, dotPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean hadPattern = !pattern.isEmpty();
                resetDots();
                viewMode = 0;
                if (hadPattern) {
                    notifyCleared();
                }
                drawing = true;
                lastX = x;
                lastY = y;
                hitAlong(x, y, x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) {
                    return false;
                }
                for (int h = 0; h < event.getHistorySize(); h++) {
                    moveTo(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                moveTo(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!drawing) {
                    return false;
                }
                moveTo(x, y);
                drawing = false;
                invalidate();
                if (!pattern.isEmpty()) {
                    List<Dot> done = new ArrayList<Dot>(pattern);
                    for (PatternLockViewListener listener : listenersCopy()) {
                        listener.onComplete(done);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (!drawing) {
                    return false;
                }
                drawing = false;
                boolean hadDots = !pattern.isEmpty();
                resetDots();
                invalidate();
                if (hadDots) {
                    notifyCleared();
                }
                return true;
            default:
                return false;
        }
    }

    private void moveTo(float x, float y) {
        hitAlong(lastX, lastY, x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Adds, in the order the finger reaches them, the unselected dots whose centres lie within
     * the hit radius of the segment from (x0, y0) to (x1, y1).
     */
    private void hitAlong(float x0, float y0, float x1, float y1) {
        float radius = HIT_RADIUS_FRACTION * Math.min(cellWidth(), cellHeight());
        float dx = x1 - x0;
        float dy = y1 - y0;
        float lengthSquared = dx * dx + dy * dy;
        List<Dot> hits = new ArrayList<Dot>();
        List<Float> positions = new ArrayList<Float>();
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                if (selected[row * dotCount + column]) {
                    continue;
                }
                float cx = centreX(column);
                float cy = centreY(row);
                float t = 0f;
                if (lengthSquared > 0f) {
                    t = ((cx - x0) * dx + (cy - y0) * dy) / lengthSquared;
                    t = Math.max(0f, Math.min(1f, t));
                }
                float px = x0 + t * dx - cx;
                float py = y0 + t * dy - cy;
                if (px * px + py * py <= radius * radius) {
                    int at = 0;
                    while (at < positions.size() && positions.get(at) <= t) {
                        at++;
                    }
                    hits.add(at, new Dot(row, column));
                    positions.add(at, t);
                }
            }
        }
        for (Dot dot : hits) {
            addDot(dot);
        }
    }

    private void addDot(Dot dot) {
        selected[dot.getRow() * dotCount + dot.getColumn()] = true;
        pattern.add(dot);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        List<PatternLockViewListener> current = listenersCopy();
        if (pattern.size() == 1) {
            for (PatternLockViewListener listener : current) {
                listener.onStarted();
            }
        }
        List<Dot> soFar = new ArrayList<Dot>(pattern);
        for (PatternLockViewListener listener : current) {
            listener.onProgress(soFar);
        }
    }

    private void resetDots() {
        pattern.clear();
        selected = new boolean[dotCount * dotCount];
    }

    private void notifyCleared() {
        for (PatternLockViewListener listener : listenersCopy()) {
            listener.onCleared();
        }
    }

    private List<PatternLockViewListener> listenersCopy() {
        return new ArrayList<PatternLockViewListener>(listeners);
    }
}
