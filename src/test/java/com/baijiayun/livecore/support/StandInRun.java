package com.baijiayun.livecore.support;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.ppt.PPTView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.LiveStandInServer;

/**
 * Shared by the tests and the example: starts the stand-in server, points the SDK at it, enters
 * rooms through LiveSDK.enterRoom and waits while the main looper runs.
 */
public class StandInRun {
    public static final int ROLE_STUDENT = 0;
    public static final int ROLE_TEACHER = 1;

    public final LiveStandInServer server;
    public final Application app;
    private final List<LiveRoom> rooms = new ArrayList<>();

    public StandInRun() throws IOException {
        server = LiveStandInServer.startNew();
        server.pointSdkHere();
        app = RuntimeEnvironment.getApplication();
        LiveSDK.init(app);
    }

    /** A launch listener that records what it hears. */
    public static class Launch implements LPLaunchListener {
        public final List<String> steps = new ArrayList<>();
        public LiveRoom room;
        public LPError error;

        @Override
        public void onLaunchSteps(int step, int totalSteps) {
            steps.add(step + "/" + totalSteps);
        }

        @Override
        public void onLaunchSuccess(LiveRoom liveRoom) {
            room = liveRoom;
        }

        @Override
        public void onLaunchError(LPError lpError) {
            error = lpError;
        }

        public boolean done() {
            return room != null || error != null;
        }
    }

    /** Enters through a launch URL and waits for success; fails the test on a launch error. */
    public LiveRoom enter(long roomId, String number, String name, int role) {
        Launch launch = new Launch();
        LiveRoom room = LiveSDK.enterRoom(app, server.launchUrl(roomId, number, name, role), launch);
        rooms.add(room);
        await(launch::done);
        if (launch.error != null) fail("launch error " + launch.error.getCode() + ": " + launch.error.getMessage());
        assertNotNull(launch.room);
        return launch.room;
    }

    /**
     * Enters through any LiveSDK.enterRoom overload (given the listener to pass) and waits until
     * the launch succeeds or fails; the room is quit on close.
     */
    public Launch launch(java.util.function.Function<LPLaunchListener, LiveRoom> enterRoom) {
        Launch launch = new Launch();
        rooms.add(enterRoom.apply(launch));
        await(launch::done);
        return launch;
    }

    /**
     * The room's chat view model once it has logged in to the chat server (getChatVM() connects
     * the chat server; its message list is first published when that login ends).
     */
    public static com.baijiayun.livecore.viewmodels.ChatVM chat(LiveRoom room) {
        boolean[] ready = new boolean[1];
        room.getChatVM().getObservableOfNotifyDataChange().take(1).subscribe(list -> ready[0] = true);
        await(() -> ready[0]);
        return room.getChatVM();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // the looper's clock moves on with real time, so delayed main-thread posts run too
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Subscribes and runs the main looper until the first item, which it returns; an error fails. */
    @SuppressWarnings("unchecked")
    public static <T> T first(io.reactivex.Observable<T> observable) {
        Object[] got = new Object[2];
        observable.take(1).subscribe(item -> got[0] = item, error -> got[1] = error);
        await(() -> got[0] != null || got[1] != null);
        if (got[1] != null) throw new AssertionError("error instead of an item", (Throwable) got[1]);
        return (T) got[0];
    }

    /** Records the values an observable gives. */
    public static <T> List<T> collect(io.reactivex.Observable<T> observable) {
        List<T> list = Collections.synchronizedList(new ArrayList<>());
        observable.subscribe(list::add, Throwable::printStackTrace);
        return list;
    }

    /** Records the errors the room reports to its listener. */
    public static List<LPError> errorsOf(LiveRoom room) {
        List<LPError> errors = new ArrayList<>();
        room.setOnLiveRoomListener(errors::add);
        return errors;
    }

    /** A PPTView laid out in an activity and attached to the room, as a caller does. */
    public static PPTView pptViewOf(LiveRoom room) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PPTView view = new PPTView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(800, 600));
        view.attachLiveRoom(room);
        return view;
    }

    /** The first view of the type in a view tree. */
    @SuppressWarnings("unchecked")
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A PNG image of the given size in the app's cache dir, for uploads. */
    public static File pngFile(Application app, String name, int width, int height) throws IOException {
        File file = new File(app.getCacheDir(), name);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Quits every room entered and stops the server. */
    public void close() throws IOException {
        for (LiveRoom room : rooms) room.quitRoom();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }
}
