/*
 * Shared base for remote-stream players. It keeps a cache of media models keyed by media id or
 * real user id, fed by two SDK subscriptions opened in the constructor, and passes each change to
 * the subclass through handleMediaModel or handlePlayCloudVideo. Per-stream volume and
 * network-quality subjects are created on demand by the getObservable methods, while a single
 * loss-rate subject is shared by all streams. release disposes the subscriptions, clears the
 * caches and drops the SDK context, after which the instance is finished.
 */
package com.baijiayun.livecore.wrapper.impl;

import androidx.annotation.CallSuper;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.LPVideoSizeModel;
import com.baijiayun.livecore.models.broadcast.LPPlayCloudVideoModel;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPMediaIdUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public abstract class LPPlayerBase implements LPPlayer {

    public static final int SESSION_TYPE_MAIN_CAMERA = 0;
    public static final int SESSION_TYPE_EXT_CAMERA = 1;
    public static final int SESSION_TYPE_SCREEN_SHARE = 2;
    public static final int SESSION_TYPE_MEDIA_PLAYER = 3;
    public static final int SESSION_TYPE_PPT = 4;
    public static final int SESSION_TYPE_WHITEBOARD = 5;

    /**
     * Set to null by release, so getMediaKey and the subscription handlers must not run after it.
     */
    public LPSDKContext sdkContext;

    /**
     * Kept in insertion order without duplicates; each notify method walks the list in that order
     * on the caller's thread.
     */
    public ArrayList<LPPlayerListener> playerListeners;
    public Disposable mediaStreamSubscription;
    public Disposable playCloudVideoSubscription;

    /**
     * 缓存mediaModels
     */
    public ConcurrentHashMap<String, LPMediaModel> mediaModels;
    /**
     * Filled by subclasses; in this class it is only cleared, on release.
     */
    public ConcurrentHashMap<String, LPVideoView> videoViews;
    public ConcurrentHashMap<String, LPVideoSizeModel> videoSizeModels;

    /**
     * A single subject for all remote streams: setRemoteStreamStats pushes into it, and every
     * caller of getObservableOfDownLinkLossRate gets a new Flowable over it.
     */
    public LPKVOSubject<BJYRtcEventObserver.RemoteStreamStats> downLinkLossRateSubject;
    /**
     * Keyed by media id and created lazily by getObservableOfVolume; setVolumeLevel drops values
     * for ids that have no entry yet.
     */
    public ConcurrentHashMap<String, LPKVOSubject<LPConstants.VolumeLevel>> volumeSubjects;
    public ConcurrentHashMap<String, LPKVOSubject<LPConstants.MediaNetworkQuality>> networkQualitySubjects;

    public LPPlayerBase(LPSDKContext LPSDKContext) {
        this.sdkContext = LPSDKContext;
        playerListeners = new ArrayList<>();
        mediaModels = new ConcurrentHashMap<>();
        videoViews = new ConcurrentHashMap<>();
        videoSizeModels = new ConcurrentHashMap<>();

        downLinkLossRateSubject = new LPKVOSubject<>();
        volumeSubjects = new ConcurrentHashMap<>();
        networkQualitySubjects = new ConcurrentHashMap<>();

        // Runs before any subclass constructor body. If a source emitted synchronously on
        // subscribe, a handleMediaModel override would see the subclass fields still unset.
        subscribeMediaEvents();
    }

    public void onMediaModelChanged(LPMediaModel LPMediaModel) {
        updateMediaModel(LPMediaModel);
    }

    /**
     * Removes the entry only when video, audio and keepAlive are all off and the model is not the
     * presenter's main camera. For example, a presenter's MainCamera model with both tracks off
     * stays cached, while the same model from a student is removed.
     */
    public void updateMediaModel(LPMediaModel LPMediaModel) {
        String key = getMediaKey(LPMediaModel);
        if (!LPMediaModel.isVideoOn() && !LPMediaModel.isAudioOn() && !LPMediaModel.keepAlive) {
            // 主讲人的主摄像头流关闭后仍保留
            if (sdkContext.getSpeakQueueVM().isPresenterUser(LPMediaModel.user) &&
                    LPMediaModel.getMediaSourceType() == LPConstants.MediaSourceType.MainCamera) {
                mediaModels.put(key, LPMediaModel);
            } else {
                mediaModels.remove(key);
            }
        } else {
            mediaModels.put(key, LPMediaModel);
        }
    }

    /**
     * Keys are the whole media id under WebRTC and the real user id extracted by LPMediaIdUtils
     * otherwise, so the same model maps to different keys depending on isUseWebRTC.
     */
    public final String getMediaKey(LPMediaModel LPMediaModel) {
        if (sdkContext.getAVManager().isUseWebRTC()) {
            return LPMediaModel.getMediaId();
        } else {
            return LPMediaIdUtils.getRealUserIdFromMediaId(LPMediaModel.getMediaId());
        }
    }

    /**
     * Returns the live cache itself, so external writes go straight into the player's state.
     */
    @Override
    public final ConcurrentHashMap<String, LPMediaModel> getChmUserMediaModel() {
        return mediaModels;
    }

    @Override
    public final void addPlayerListener(LPPlayerListener LPPlayerListener) {
        if (!playerListeners.contains(LPPlayerListener)) {
            playerListeners.add(LPPlayerListener);
        }
    }

    @Override
    public final void removePlayerListener(LPPlayerListener LPPlayerListener) {
        this.playerListeners.remove(LPPlayerListener);
    }

    public void notifyReadyToPlay(String id) {
        for (LPPlayerListener LPPlayerListener : playerListeners) {
            LPPlayerListener.onReadyToPlay(id);
        }
    }

    public void notifyPlayVideoSuccess(String id) {
        for (LPPlayerListener LPPlayerListener : playerListeners) {
            LPPlayerListener.onPlayVideoSuccess(id);
        }
    }

    public void notifyPlayAudioSuccess(String id) {
        for (LPPlayerListener LPPlayerListener : playerListeners) {
            LPPlayerListener.onPlayAudioSuccess(id);
        }
    }

    public void notifyPlayClose(String id) {
        for (LPPlayerListener LPPlayerListener : playerListeners) {
            LPPlayerListener.onPlayClose(id);
        }
    }

    /**
     * A value for a media id that nobody has asked to observe yet is discarded.
     */
    public void setVolumeLevel(String mediaId, LPConstants.VolumeLevel volumeLevel) {
        LPKVOSubject<LPConstants.VolumeLevel> observable = volumeSubjects.get(mediaId);
        if (observable != null) {
            observable.setParameter(volumeLevel);
        }
    }

    public void setRemoteStreamStats(BJYRtcEventObserver.RemoteStreamStats remoteStreamStats) {
        downLinkLossRateSubject.setParameter(remoteStreamStats);
    }

    public abstract void handleMediaModel(LPMediaModel LPMediaModel);

    public abstract void handlePlayCloudVideo(LPPlayCloudVideoModel model);

    /**
     * Creates the subject on the first request so that later setVolumeLevel calls have a target;
     * each call returns a new Flowable over the same subject.
     */
    @Override
    public Flowable<LPConstants.VolumeLevel> getObservableOfVolume(String mediaId) {
        LPKVOSubject<LPConstants.VolumeLevel> observable = volumeSubjects.get(mediaId);
        if (observable == null) {
            observable = new LPKVOSubject<>();
            volumeSubjects.put(mediaId, observable);
        }
        return observable.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<LPConstants.MediaNetworkQuality> getObservableOfNetworkQuality(String mediaId) {
        LPKVOSubject<LPConstants.MediaNetworkQuality> observable = networkQualitySubjects.get(mediaId);
        if (observable == null) {
            observable = new LPKVOSubject<>();
            networkQualitySubjects.put(mediaId, observable);
        }
        return observable.newObservableOfParameterChanged();
    }

    @Override
    public Flowable<BJYRtcEventObserver.RemoteStreamStats> getObservableOfDownLinkLossRate() {
        return downLinkLossRateSubject.newObservableOfParameterChanged();
    }


    /**
     * Subclasses must call through. The subscriptions are disposed before the maps are cleared and
     * the context is nulled, so later emissions no longer reach handlers that need the context.
     */
    @CallSuper
    @Override
    public void release() {
        LPRxUtils.dispose(mediaStreamSubscription);
        LPRxUtils.dispose(playCloudVideoSubscription);
        videoViews.clear();
        playerListeners.clear();
        mediaModels.clear();
        sdkContext = null;
    }

    public final void subscribeMediaEvents() {
        // Merges the republish and extension media streams. Each model updates the cache with the
        // same rule as updateMediaModel before handleMediaModel runs, so the subclass already sees
        // the new cache state.
        mediaStreamSubscription = sdkContext
                .getMediaVM()
                .getMediaRepublishSubject()
                .mergeWith(sdkContext.getMediaVM().getMediaExtSubject())
                .subscribe(mediaModel -> {
                    String key = getMediaKey(mediaModel);
                    if (!mediaModel.isVideoOn() && !mediaModel.isAudioOn() && !mediaModel.keepAlive) {
                        // 主讲人的主摄像头流关闭后仍保留
                        if (sdkContext.getSpeakQueueVM().isPresenterUser(mediaModel.user) &&
                                mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.MainCamera) {
                            mediaModels.put(key, mediaModel);
                        } else {
                            mediaModels.remove(key);
                        }
                    } else {
                        mediaModels.put(key, mediaModel);
                    }
                    handleMediaModel(mediaModel);
                });

        // Cloud-video events are handled on the Android main thread.
        playCloudVideoSubscription = sdkContext
                .getGlobalVM()
                .getObservableOfPlayCloudVideo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<LPPlayCloudVideoModel>) model -> {
                    // An event replayed from the broadcast cache is dropped when its sender is no
                    // longer in the online user list.
                    if (model.isFromBroadcastCache) {
                        LPUserModel lpUserModel = (LPUserModel) sdkContext.getOnlineUserVM().getUserById(model.fromId);
                        if (lpUserModel == null) {
                            return;
                        }
                    }
                    // Builds the cache key from the sender id and 4; for example, fromId "123"
                    // gives "123_4", while the synthetic model's own mediaId is just "4".
                    String id = model.fromId + "_" + 4;
                    // A non-zero status adds a synthetic teacher model with video and audio on,
                    // but only if no model is cached under that key. Status 0 leaves any existing
                    // entry in place, and the subclass is still called either way.
                    if (model.status != 0 && mediaModels.get(id) == null) {
                        LPMediaModel mediaModel = new LPMediaModel();
                        mediaModel.videoOn = true;
                        mediaModel.audioOn = true;
                        LPUserModel lpUserModel = new LPUserModel();
                        lpUserModel.userId = lpUserModel.number = model.fromId;
                        lpUserModel.type = LPConstants.LPUserType.Teacher;
                        mediaModel.user = lpUserModel;
                        mediaModel.mediaId = String.valueOf(4);
                        mediaModels.put(id, mediaModel);
                    }
                    handlePlayCloudVideo(model);
                });
    }
}
