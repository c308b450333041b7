package com.baijiayun.livecore;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.support.StandInRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: what a host app does. It starts the stand-in server, enters a room with a launch
 * URL, sends a chat message, prints it as it comes back through the chat server and quits.
 * Run it with: mvn -q test -Dtest=LiveRoomExample
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomExample {

    @Test
    public void run() throws Exception {
        StandInRun run = new StandInRun();
        StandInRun.Launch launch = new StandInRun.Launch() {
            @Override
            public void onLaunchSteps(int step, int totalSteps) {
                System.out.println("launch step " + step + "/" + totalSteps);
            }
        };
        LiveSDK.enterRoom(run.app, run.server.launchUrl(20240001L, "1000", "Teacher Li", StandInRun.ROLE_TEACHER), launch);
        StandInRun.await(launch::done);
        if (launch.error != null) {
            System.out.println("launch error " + launch.error.getCode() + ": " + launch.error.getMessage());
            return;
        }
        LiveRoom room = launch.room;
        System.out.println("entered room " + room.getRoomId() + " \"" + room.getRoomTitle() + "\" as "
                + room.getCurrentUser().getName() + " (" + room.getCurrentUser().getType() + ")");
        IMessageModel[] received = new IMessageModel[1];
        room.getChatVM().getObservableOfReceiveMessage().subscribe(message -> received[0] = message);
        room.getChatVM().sendMessage("Hello, class");
        StandInRun.await(() -> received[0] != null);
        System.out.println("chat received from " + received[0].getFrom().getName() + ": " + received[0].getContent());
        room.quitRoom();
        run.server.stop();
        System.out.println("quit the room");
    }
}
