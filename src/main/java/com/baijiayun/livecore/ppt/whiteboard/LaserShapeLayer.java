/*
 * Draws a laser pointer over a page and keeps it in step with a live room. Touches move the laser
 * and send its position through a shape view model, while laser updates from the room replace the
 * shape and trigger a redraw. The view model is created in setLiveRoom, and the move and up
 * branches of onTouchEvent call it, so the room is set before laser drawing is enabled. A single
 * shared timer hides the laser after a delay, and each new update cancels the previous one, so
 * only the latest hide runs.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.utils.DisplayUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class LaserShapeLayer extends FrameLayout {

    /**
     * Remote updates replace this shape, so touches move whichever laser was received last.
     */
    private LaserShape mLaser = new LaserShape(null);
    private ShapeVM shapeVM;
    /**
     * When false, touches fall through to FrameLayout handling and nothing is sent.
     */
    private boolean isEnableDrawLaser = false;

    public LaserShapeLayer(Context context) {
        this(context, null);
    }

    public LaserShapeLayer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LaserShapeLayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw by default, so this flag must be cleared for the laser to
        // paint.
        setWillNotDraw(false);
        // Decoded once, then attached to the laser whenever a remote update is of Mouse type.
        mouseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bjysc_ic_mouse);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LaserShapeLayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Pending hide task shared by the remote and touch paths; each disposes it before scheduling a
     * new one.
     */
    private Disposable timer;
    /**
     * docId and page stay at these defaults until setDocInfo runs, and are copied into every
     * outgoing model.
     */
    private String docId = "0";
    private int page = 0;
    private ShapeVM.LPShapeReceiverListener lpShapeReceiverListener;
    private Bitmap mouseBitmap;


    private OnChangeLaserShapeListener onChangeLaserShapeListener;

    public void setOnChangeLaserShapeListener(OnChangeLaserShapeListener onChangeLaserShapeListener) {
        this.onChangeLaserShapeListener = onChangeLaserShapeListener;
    }

    public interface OnChangeLaserShapeListener {
        void onLaserShapeInfo(PositionInfo info);
    }

    /**
     * Shared size and offset info, refreshed by updatePositionInfo and read for clamping and
     * coordinate conversion.
     */
    private PositionInfo mPositionInfo = new PositionInfo();

    private void onCreateListener(LiveRoom liveRoom) {
        lpShapeReceiverListener = new ShapeVM.LPShapeReceiverListener() {

            @Override
            public void appendShape(LPResRoomShapeSingleModel shape) {

            }

            @Override
            public void updateShape(LPResRoomShapeMultipleModel shapeWrapper) {

            }

            @Override
            public void drawAllShape(LPResRoomShapeMultipleModel allShape) {

            }

            @Override
            public void deleteShape(LPResRoomShapeDelModel delShape) {

            }

            @Override
            public void deleteAllShape(LPResRoomShapeDelModel delShape) {

            }

            @Override
            public void updateShapeInfo(LPResRoomShapeSingleModel laserModel) {
                // Only the shape whose id is "laser" is handled; all other shapes are ignored
                // here.
                if ("laser".equals(laserModel.shape.id)) {
                    updatePositionInfo();
                    // Remote coordinates are mapped onto this view's current size and offsets. A
                    // null result is ignored.
                    LaserShape laser = (LaserShape) LPShapeConverter.getShapeFromModel(laserModel.shape, mPositionInfo.width, mPositionInfo.height,
                            mPositionInfo.offsetWidth, mPositionInfo.offsetHeight);
                    if (laser == null) return;
                    mLaser = laser;
                    // Only Mouse-type shapes get the cursor bitmap; other types keep what the
                    // converter built.
                    if (laserModel.shape.name.equals(LPConstants.ShapeType.Mouse)) {
                        mLaser.setShowMouse(mouseBitmap);
                    }
                    mLaser.setValid(true);
                    invalidate();
                    LPRxUtils.dispose(timer);
                    // The remote laser hides 3 seconds after the last update.
                    timer = Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                        mLaser.setValid(false);
                        invalidate();
                    });
                }
            }

            @Override
            public void deleteAllShape(LPMockClearCacheModel def) {

            }
        };
        // The same listener is the view model's receiver and its laser listener; onDestroy clears
        // only the laser one.
        shapeVM = liveRoom.newShapeVM(lpShapeReceiverListener);
        ((LPShapeViewModel) shapeVM).setLaserShapeListener(lpShapeReceiverListener);
    }

    private void updatePositionInfo() {
        // Resets to the full view with zero offsets. The listener then receives the shared object
        // itself, so any fields it sets are what callers read afterwards.
        mPositionInfo.isFull = false;
        mPositionInfo.width = getWidth();
        mPositionInfo.height = getHeight();
        mPositionInfo.offsetHeight = 0;
        mPositionInfo.offsetWidth = 0;
        if (onChangeLaserShapeListener != null) {
            onChangeLaserShapeListener.onLaserShapeInfo(mPositionInfo);
        }
    }

    // Shifts the laser point 30dp above the touch point
    private float adjustLaserPosition(float y) {
        // For example, if 30dp converts to 60px, a touch at y=200 places the laser at y=140.
        return y - DisplayUtils.dip2px(getContext(), 30);
    }

    public void setLiveRoom(LiveRoom liveRoom) {
        if (liveRoom == null) return;
        onCreateListener(liveRoom);
    }

    public void enableDrawLaser(boolean enable) {
        isEnableDrawLaser = enable;
        if (mLaser != null) {
            // The change takes effect at the next redraw, because no invalidate is issued here.
            mLaser.setValid(enable);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draws only while the laser is valid, passing this view's own transform matrix.
        if (mLaser != null && mLaser.isValid())
            mLaser.onDraw(canvas, getMatrix());
    }

    public void setDocInfo(String docId, int page) {
        this.docId = docId;
        this.page = page;
    }

    private int moveNum = 0;
    private LPResRoomShapeSingleModel singleModel = new LPResRoomShapeSingleModel();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnableDrawLaser) {
            return super.onTouchEvent(event);
        }
        mLaser.setShowMouse(null);
        // x is clamped to [offsetWidth, width - offsetWidth]. For example, with width 1000 and
        // offset 100, a touch at 50 gives 100 and one at 950 gives 900.
        int x = (int) (Math.min(getWidth() - mPositionInfo.offsetWidth, Math.max(mPositionInfo.offsetWidth, event.getX())));
        // The 30dp shift is applied before clamping, so touches near the top pin y to
        // offsetHeight.
        int y = (int) (Math.min(getHeight() - mPositionInfo.offsetHeight, Math.max(mPositionInfo.offsetHeight, adjustLaserPosition(event.getY()))));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Cancels a pending hide so the laser does not vanish during a new gesture.
            LPRxUtils.dispose(timer);
            updatePositionInfo();
            // Recomputed because the values above used the offsets from before the refresh.
            x = (int) (Math.min(getWidth() - mPositionInfo.offsetWidth, Math.max(mPositionInfo.offsetWidth, event.getX())));
            y = (int) (Math.min(getHeight() - mPositionInfo.offsetHeight, Math.max(mPositionInfo.offsetHeight, adjustLaserPosition(event.getY()))));
            mLaser.moveShapeTo(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The counter keeps running through the gesture and is reset only on ACTION_UP.
            moveNum++;
            mLaser.moveShapeTo(x, y);
            // Send a position update only every fifth move event
            if (moveNum % 5 == 0) {
                singleModel.docId = docId;
                singleModel.page = page;
                // The region passed is the view minus the offset on both sides, e.g. width 1000
                // with offset 100 gives an 800px area starting at 100.
                singleModel.shape = LPShapeConverter.getModelFromShape(mLaser, getWidth() - mPositionInfo.offsetWidth * 2, getHeight() - mPositionInfo.offsetHeight * 2, mPositionInfo.offsetWidth, mPositionInfo.offsetHeight, 1);
                shapeVM.requestShapeLaserUpdate(singleModel);
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The final position is always sent, whatever the counter, so the room ends at the
            // lift point.
            mLaser.moveShapeTo(x, y);
            // singleModel is reused, so docId and page are refreshed before each update.
            singleModel.docId = docId;
            singleModel.page = page;
            singleModel.shape = LPShapeConverter.getModelFromShape(mLaser, getWidth() - mPositionInfo.offsetWidth * 2, getHeight() - mPositionInfo.offsetHeight * 2, mPositionInfo.offsetWidth, mPositionInfo.offsetHeight, 1);
            shapeVM.requestShapeLaserUpdate(singleModel);
            moveNum = 0;
            LPRxUtils.dispose(timer);
            // After a local gesture the laser hides 5 seconds after the finger lifts.
            timer = Observable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                mLaser.setValid(false);
                invalidate();
            });

        }
        // Consuming every event while enabled keeps the rest of the gesture coming to this view.
        return true;
    }


    /**
     * Detaches the laser listener, drops the view model and cancels the hide timer; setLiveRoom is
     * needed again before touches can send updates.
     */
    public void onDestroy() {
        if (shapeVM != null) {
            ((LPShapeViewModel) shapeVM).setLaserShapeListener(null);
            shapeVM = null;
        }
        lpShapeReceiverListener = null;
        LPRxUtils.dispose(timer);
    }

    /**
     * Mutable holder for the drawing area, where the offsets are margins applied on each side of
     * the view.
     */
    public static class PositionInfo {
        public int width;
        public int height;
        public int offsetWidth;
        public int offsetHeight;
        public boolean isFull;
    }
}
