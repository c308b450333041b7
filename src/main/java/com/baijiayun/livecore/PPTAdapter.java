/*
 * Pager adapter that turns each document page into a zoomable WhiteboardView, or shows one
 * placeholder image when there are no pages. instantiateItem takes a view from the pool or builds
 * one, applies the stored drawing and touch settings, registers the view with the ShapeDispatcher
 * and loads the page bitmap with Glide, possibly scaled and with backup-host retries. destroyItem
 * undoes the registration and returns the view to the pool. Each setter keeps its value for pages
 * created later and pushes it to the dispatcher for pages already shown. Once destroy has run, the
 * destroyed flag stops data updates, retries and load bookkeeping.
 */
package com.baijiayun.livecore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil;
import com.baijiayun.livecore.ppt.whiteboard.ShapeDispatcher;
import com.baijiayun.livecore.ppt.whiteboard.Whiteboard;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.utils.LPBJUrl;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PPTAdapter extends PagerAdapter {
    /**
     * Box size passed for each side when pages load scaled down.
     */
    public static final int scaledSize = LPConstants.STATIC_PPT_SIZE;
    /**
     * One and a half times scaledSize, capped at 4096: a scaledSize of 2048 gives 3072, while 3000
     * would give 4500 and so falls to 4096. It sizes the larger image loaded after a zoom.
     */
    public static final int maxScaledSize = (scaledSize * 1.5) < 4096 ? (int) (scaledSize * 1.5) : 4096;
    public PPTView pptView;
    public List<LPDocListViewModel.DocModel> docList;
    /**
     * These view settings are stored so that pages created later pick them up; each setter also
     * pushes the new value to the dispatcher for pages already shown.
     */
    public boolean flipEnable = true, touchAble = true, doubleTapScaleEnable = true;
    public OnViewTapListener viewTapListener;
    public OnDoubleTapListener doubleTapListener;
    public ShapeDispatcher shapeDispatcher;
    public ShapeVM shapeVM;
    public LPConstants.LPPPTShowWay showWay;
    /**
     * Views released by destroyItem wait here for reuse by instantiateItem; setData and destroy
     * empty the pool.
     */
    public LinkedList<WhiteboardView> whiteboardPool;
    public boolean previewDoc = false, zoomable = true;
    public float shapeStrokeWidth = 4f, customShapeStrokeWidth = 2f;    // 画笔大小
    public int shapeColor = Color.parseColor("#FF1795FF");
    public LPConstants.PPTEditMode editMode = LPConstants.PPTEditMode.Normal;
    public LPConstants.ShapeType customShapeType = null;

    public String host;
    /**
     * Backup image hosts; together with host they drive the host swap in replaceHost.
     */
    public List<String> hostList;
    /**
     * Once destroy sets this flag, setData is ignored, the Glide listener skips its records and
     * logs, and the page target makes no further retries.
     */
    public AtomicBoolean destroyed = new AtomicBoolean(false);
    public Whiteboard.OnShapeSelectedListener shapeSelectedListener;
    /**
     * Set by setCurrentPosition and read by getItemPosition.
     */
    public int currentPosition;
    /**
     * Shared background layer drawn under the images of pages whose docId is "0"; it is reloaded
     * on every instantiateItem.
     */
    public LayerDrawable backgroundDrawable;

    public PPTAdapter(PPTView pptView) {
        this.pptView = pptView;
        docList = new ArrayList<>();
        // The dispatcher comes from the PPTView, and animated PPT is switched off for it here.
        shapeDispatcher = pptView.getShapeDispatcher();
        shapeDispatcher.setAnimPPTEnabled(false);
        shapeVM = pptView.getShapeVM();
        whiteboardPool = new LinkedList<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With no documents a single centered placeholder fills the pager; getCount reports 1 for
        // that case.
        if (docList.size() == 0) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setImageResource(R.drawable.live_bg_ppt_place_holder);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setBackgroundColor(pptView.getPPTBgColor());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        WhiteboardView whiteboardView;
        // A pooled view is taken from the front of the pool and its shape cursor timer restarted;
        // otherwise a new view is built. Either way every setting below is applied again, because
        // a pooled view was last configured for another page.
        if (whiteboardPool.size() > 0) {
            whiteboardView = whiteboardPool.removeFirst();
            whiteboardView.startShapeCursorTimer();
        } else {
            whiteboardView = new WhiteboardView(container.getContext());
        }
        whiteboardView.setTag(position);
        whiteboardView.setIdentity(docList.get(position).docId, docList.get(position).index, docList.get(position).pageId);
        whiteboardView.setPreviewDoc(previewDoc);
        whiteboardView.setShapeSendListener(pptView);
        whiteboardView.setCurrentIndex(position);
        whiteboardView.setPPTAuth(pptView.getPPTAuth());
        whiteboardView.setOnPageSelectedListener(pptView);
        whiteboardView.setFlipEnable(flipEnable);
        whiteboardView.setPPTShowWay(showWay);
        whiteboardView.setOnViewTapListener(viewTapListener);
        whiteboardView.setOnDoubleTapListener(doubleTapListener);
        whiteboardView.setTouchAble(touchAble);
        whiteboardView.setDoubleTapScaleEnable(doubleTapScaleEnable);
        whiteboardView.setOnWindowSizeListener(pptView);
        whiteboardView.setBackgroundColor(pptView.getPPTBgColor());
        whiteboardView.drawLoading(true);
        whiteboardView.setShapeColor(shapeColor);
        whiteboardView.setZoomable(zoomable);
        whiteboardView.setShapeStrokeWidth(shapeStrokeWidth);
        whiteboardView.setCustomShapeType(customShapeType);
        whiteboardView.setPPTEditMode(editMode);
        whiteboardView.setCustomShapeStrokeWidth(customShapeStrokeWidth);
        whiteboardView.setOnShapeSelectedListener(shapeSelectedListener);
        whiteboardView.setTag(position);

        // Reloads the shared background before the image callbacks below can use it.
        loadBackground(container.getContext());

        String url;
        // Original definition loads the document URL as is. Otherwise the URL is rewritten to fit
        // within scaledSize on each side, and only then is a ScaleChangeListener attached so that
        // zooming can fetch a larger copy.
        if (pptView.getLiveRoom().isPPTDefinitionOriginal()) {
            url = docList.get(position).url;
        } else {
            url = AliCloudImageUtil.getScaledUrl(docList.get(position).url, "m_lfit", scaledSize, scaledSize);
        }
        if (!pptView.getLiveRoom().isPPTDefinitionOriginal()) {
            whiteboardView.setOnScaleChangedListener(new ScaleChangeListener(this, whiteboardView, position, container, url));
        }

        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            // Counts retries for this page's load; each retry reuses this same target.
            private int retryCount = 0;

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // On success the page's shapes are cleared, its size is set from the bitmap, and
                // all shapes for the page are requested again before the image is shown.
                whiteboardView.onShapeClear();
                whiteboardView.setCurrentWidth(resource.getWidth());
                whiteboardView.setCurrentHeight(resource.getHeight());
                requestPageAllShape(position);
                whiteboardView.resetDisplayRec(resource.getWidth(), resource.getHeight());
                if (TextUtils.equals("0", docList.get(position).docId)) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(container.getResources(), resource);
                    whiteboardView.setImageDrawable(new LayerDrawable(new Drawable[]{backgroundDrawable, bitmapDrawable}));
                } else {
                    whiteboardView.setImageBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // The retry is posted to the view. With backup hosts the index moves round-robin,
                // so with 3 hosts index 2 becomes 0. Without hosts no retry is made. Each page
                // makes at most one retry per backup host, and none after destroy().
                if (destroyed.get() || getHostList() == null || retryCount >= getHostList().size()) {
                    return;
                }
                retryCount++;
                whiteboardView.post(() -> {
                    // The host list is checked again inside the posted task because setHostList
                    // can replace it between the post and the run.
                    if (getHostList() == null || getHostList().size() == 0) {
                        //没有备用域名
                    } else {
                        whiteboardView.backupPicHostIndex++;
                        whiteboardView.backupPicHostIndex = whiteboardView.backupPicHostIndex % getHostList().size();
                    }
                    // The destroyed flag and the activity state are checked again when the task
                    // runs, since either can change after the post.
                    if (!destroyed.get() && isActivityAlive(container.getContext())) {
                        Glide.with(container.getContext()).asBitmap().load(replaceHost(url, whiteboardView.backupPicHostIndex))
                                .listener(glideListener).into(this);
                    }
                });
            }
        };
        whiteboardView.setTarget(target);
        if (isActivityAlive(container.getContext())) {
            // The first load already goes through replaceHost with whatever backup index the view
            // currently holds.
            Glide.with(container.getContext()).asBitmap().load(replaceHost(url, whiteboardView.backupPicHostIndex))
                    .listener(glideListener)
                    .into(target);
        }
        // Registering with the dispatcher lets the adapter-wide setters reach this page;
        // destroyItem undoes it.
        shapeDispatcher.addWhiteboard(whiteboardView);
        container.addView(whiteboardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return whiteboardView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only whiteboard pages are unregistered, torn down, emptied of their bitmap and pooled;
        // the empty-list placeholder is just removed.
        container.removeView((View) object);
        if (object instanceof Whiteboard) {
            shapeDispatcher.removeWhiteboard(((Whiteboard) object));
            ((Whiteboard) object).destroy();
            ((WhiteboardView) object).setImageBitmap(null);
            whiteboardPool.add((WhiteboardView) object);
        }
    }

    @Override
    public int getCount() {
        // Never 0: an empty list still shows one placeholder page.
        return docList.size() == 0 ? 1 : docList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        if ((object instanceof WhiteboardView) &&
                (Integer) ((WhiteboardView) object).getTag() < currentPosition - 1 &&
                (Integer) ((WhiteboardView) object).getTag() > currentPosition - 1) {
            return super.getItemPosition(object);
        }
        // POSITION_NONE tells the ViewPager to destroy and recreate the page on
        // notifyDataSetChanged, so pages are rebuilt from the current data.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setData(List<LPDocListViewModel.DocModel> docList) {
        if (destroyed.get()) {
            AliYunLogHelper.getInstance().addErrorLog("ppt的Adapter已经销毁还调用了setData");
            return;
        }
        // Pooled views are dropped so that pages for the new list are built as new views.
        whiteboardPool.clear();
        this.docList = docList;
        notifyDataSetChanged();
    }

    public void setPreviewDoc(boolean isPreviewDoc) {
        this.previewDoc = isPreviewDoc;
    }

    public void setShowWay(LPConstants.LPPPTShowWay showWay) {
        this.showWay = showWay;
        shapeDispatcher.setPPTShowWay(showWay);
    }

    public void setShapeType(LPConstants.ShapeType shapeType) {
        // A null type is ignored. Any other type is stored and also sets editMode to ShapeMode for
        // pages created later, while the dispatcher is given only the type.
        if (shapeType == null) return;

        this.customShapeType = shapeType;
        this.editMode = LPConstants.PPTEditMode.ShapeMode;
        shapeDispatcher.setCustomShapeType(shapeType);
    }

    public void setCustomShapeStrokeWidth(float width) {
        this.customShapeStrokeWidth = width;
        shapeDispatcher.setCustomShapeStrokeWidth(width);
    }

    public void refreshEditMode(boolean isPlaying) {
        // Re-applies the stored edit mode to the dispatcher.
        shapeDispatcher.setPPTEditMode(this.editMode);
    }

    public void setEditMode(LPConstants.PPTEditMode editMode) {
        this.editMode = editMode;
        shapeDispatcher.setPPTEditMode(editMode);
    }

    public void sendDrawText(String docId, String text) {
        shapeDispatcher.sendDrawTextConfirmed(docId, text);
    }

    public void sendDrawText(String text) {
        shapeDispatcher.sendDrawTextConfirmed("", text);
    }

    public void setPaintTextSize(int textPaintSize) {
        shapeDispatcher.setPaintTextSize(textPaintSize);
    }

    public void setFlipEnable(boolean flipEnable) {
        this.flipEnable = flipEnable;
        shapeDispatcher.changePPTFlipEnable(flipEnable);
    }

    public void setTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
        shapeDispatcher.setTouchAble(touchAble);
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        shapeDispatcher.setZoomable(zoomable);
    }

    public void setShapeStrokeWidth(float shapeStrokeWidth) {
        this.shapeStrokeWidth = shapeStrokeWidth;
        shapeDispatcher.setShapeStrokeWidth(shapeStrokeWidth);
    }

    public void setShapeColor(int shapeColor) {
        this.shapeColor = shapeColor;
        shapeDispatcher.setPaintColor(shapeColor);
    }

    //刷屏
    public void invalidateCurrentPage() {
        shapeDispatcher.invalidateCurrentPage();
    }

    public void eraseShapes(String pageId, int mode) {
        // The view model hears about the erase only when the dispatcher reports a removed shape
        // id.
        String removedShapeId = shapeDispatcher.eraseShapes(pageId, mode);
        if (TextUtils.isEmpty(removedShapeId)) return;
        shapeVM.eraseShapes(pageId, mode, removedShapeId);
    }

    public void requestPageAllShape(int position) {
        // Positions outside the current list are ignored, so a stale position from an older list
        // cannot throw.
        if (position >= docList.size() || position < 0) {
            return;
        }
        if (docList.get(position) != null && shapeVM != null) {
            // Pages with docId "0" are addressed by pageId; other documents are addressed by page
            // index.
            if ("0".equals(docList.get(position).docId)) {
                shapeVM.requestPageAllShape(docList.get(position).docId, docList.get(position).pageId);
            } else {
                shapeVM.requestPageAllShape(docList.get(position).docId, docList.get(position).index);
            }
        }
    }

    public ShapeVM getShapeVM() {
        return shapeVM;
    }

    public void destroy() {
        // The flag is set first so that pending retries and listener callbacks stop; the listeners
        // and view model are dropped so nothing keeps calling into them.
        destroyed.set(true);
        shapeVM = null;
        viewTapListener = null;
        doubleTapListener = null;
        whiteboardPool.clear();
        shapeSelectedListener = null;
        if (backgroundDrawable != null) {
            backgroundDrawable = null;
        }
    }

    public void setViewTapListener(OnViewTapListener viewTapListener) {
        this.viewTapListener = viewTapListener;
        shapeDispatcher.setOnViewTapListener(viewTapListener);
    }

    public void setDoubleTapListener(OnDoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
        shapeDispatcher.setOnDoubleTapListener(doubleTapListener);
    }

    public void setDoubleTapScaleEnable(boolean enable) {
        this.doubleTapScaleEnable = enable;
        shapeDispatcher.setDoubleTapScaleEnable(enable);
    }

    public void setHostList(List<String> hostList) {
        this.hostList = hostList;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPPTAuth(boolean auth) {
        shapeDispatcher.setPPTAuth(auth);
    }

    public final void loadBackground(Context context) {
        // The skin must be a LayerDrawable or this cast throws. Any exception while reading or
        // parsing the custom blackboard color leaves the skin untinted, and tinting is applied
        // only on API 21 and above.
        backgroundDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.livecore_whiteboard_skin);
        try {
            int color = Color.parseColor(pptView.getLiveRoom().getCustomColor().blackboardColor);
            if (Build.VERSION.SDK_INT >= 21) {
                backgroundDrawable.setTint(color);
            }
        } catch (Exception e) {
            //颜色值无效时保持默认背景
        }
    }

    // 命中主域名时替换为备用域名
    public final String replaceHost(String url, int backupPicHostIndex) {
        // The URL comes back unchanged unless the index is a valid position in hostList, a primary
        // host is set, and the URL's host equals it. For example, with 2 backup hosts index 1
        // swaps the first occurrence of the primary host for hostList.get(1), while index -1 or 2
        // returns the URL as is.
        if (backupPicHostIndex == -1) {
            return url;
        }
        if (hostList == null || hostList.size() == 0) {
            return url;
        }

        if (backupPicHostIndex >= hostList.size()) {
            return url;
        }
        LPBJUrl lpBjUrl = LPBJUrl.parse(url);
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        if (host.equals(lpBjUrl.getHost())) {
            return url.replaceFirst(lpBjUrl.getHost(), hostList.get(backupPicHostIndex));
        }
        return url;
    }

    public List<String> getHostList() {
        return hostList;
    }

    public List<LPDocListViewModel.DocModel> getDocList() {
        return docList;
    }

    public LayerDrawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public RequestListener<Bitmap> getGlideListener() {
        return glideListener;
    }

    public boolean isActivityAlive(Context context) {
        if (context == null) {
            return false;
        }
        // A null context counts as gone; any non-Activity context, such as an application context,
        // counts as alive.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        } else {
            return true;
        }
    }

    public void forceTouchEnd() {
        shapeDispatcher.forceTouchEnd();
    }

    public void setShapeSelectedListener(Whiteboard.OnShapeSelectedListener shapeSelectedListener) {
        this.shapeSelectedListener = shapeSelectedListener;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Shared by every page load here and by LargePicTarget. Both callbacks return false so Glide
     * still hands the result to the target, and that target is what drives the retries.
     */
    public RequestListener<Bitmap> glideListener = new RequestListener<Bitmap>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            if (e != null) {
                LPLogger.d("bjy", "glide onLoadFailed url=" + model.toString() + " exception=" + e.getMessage());
                e.printStackTrace();
            }
            // Failures are still printed after destroy, but the failed-URL record and the error
            // log are skipped then.
            if (destroyed.get()) {
                return false;
            }
            if (pptView != null && pptView.getDocListVM() != null) {
                pptView.getDocListVM().addPPTLoadFailedRecord(model.toString());
            }
            AliYunLogHelper.getInstance().addErrorLog("glide onLoadFailed url=" + model.toString() + ", exception=" + (e == null ? "" : e.getMessage()));
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            if (destroyed.get()) {
                return false;
            }
            AliYunLogHelper.getInstance().addDebugLog("glide onResourceReady dataSource=" + dataSource + " url=" + model.toString());
            if (pptView != null && pptView.getDocListVM() != null) {
                // The URL that actually loaded is recorded with a pptView: prefix as the current
                // CDN address.
                pptView.getDocListVM().setCurrentCNDUrl("pptView:" + model.toString());
            }
            return false;
        }
    };
}
