/*
 * Runs queued tasks one at a time in insertion order, each task finishing asynchronously. Items
 * form a doubly linked list behind a blank header, with pointTaskItem as the cursor. start runs
 * the first item, and each item's setResult, setError or setCancel goes to setItemFinish, which
 * notifies the item listener, asks the queue listener whether to pause and otherwise runs the next
 * item. Running past the tail marks the queue Completed. Items can be added while Initial or
 * Paused, and stop detaches them all and returns to Initial.
 */
package com.baijiayun.livecore.utils;

import com.baijiayun.livecore.context.LPError;

/**
 * function: 任务队列
 * 上一个任务进行回调时，已经决定是否暂停taskQueue，
 * 下一个任务是否开始运行，都由taskQueue处理
 */
public class LPSDKTaskQueue {

    public enum TaskQueueState {
        Initial,
        Started,
        Paused,
        Completed,
    }

    public interface LPTaskQueueListener {

        void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue);

        boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue taskQueue, TaskItem taskItem);

        void onTaskQueueFinished(LPSDKTaskQueue taskQueue);
    }

    public interface LPTaskItemListener {

        void onTaskShouldRun(TaskItem taskItem);

        void onTaskCompleted(TaskItem taskItem);
    }

    /**
     * A subclass does its work in run and later reports through setResult, setError or setCancel;
     * nothing advances until the current item reports.
     */
    public static abstract class TaskItem<T> {
        private LPSDKTaskQueue parent;
        private TaskItem previous;
        private TaskItem next;
        private T result;
        private LPError error;
        private LPTaskItemListener listener;

        public TaskItem(LPTaskItemListener listener) {
            this.listener = listener;
        }

        public abstract void run();

        public void onCancel() {
            // 子类可以根据此回调取消一些任务，比如Observable<T>的订阅
        }

        public final void setResult(T result) {
            this.result = result;
            this.error = null;
            if (parent != null) {
                parent.setItemFinish(this);
            }
        }

        public final void setError(LPError error) {
            this.error = error;
            if (parent != null) {
                parent.setItemFinish(this);
            }
        }

        /**
         * While the item is still attached, cancelling it advances the queue just as a finish
         * would.
         */
        public final void setCancel() {
            this.onCancel();
            if (parent != null) {
                parent.setItemCancelled(this);
            }
        }

        public abstract String getTaskName();


        public LPSDKTaskQueue getQueue() {
            return parent;
        }

        public TaskItem getPreviousTaskItem() {
            return previous;
        }

        public TaskItem getNextTaskItem() {
            return next;
        }

        public T getResult() {
            return result;
        }

        public LPError getError() {
            return error;
        }

    }

    private LPTaskQueueListener listener;
    private TaskItem<Object> taskQueue;
    /**
     * Cursor: the header or the latest addTaskItem item while Initial, the running or paused-on
     * item after start, and null once Completed.
     */
    private TaskItem pointTaskItem;
    private TaskQueueState state = TaskQueueState.Initial;
    private int mTaskCount = 0;

    public LPSDKTaskQueue(LPTaskQueueListener listener) {
        this.listener = listener;
        taskQueue = new TaskItem<Object>(null) {
            @Override
            public void run() {
                // Leave blank intentionly, because this is the head of this task queue.
            }

            @Override
            public String getTaskName() {
                return "Header of taskQueue";
            }
        };
        pointTaskItem = taskQueue;
    }

    /**
     * A null item means the cursor ran past the tail. An exception from run is only logged, so the
     * queue waits on that item until it reports or retry runs it again.
     */
    private void runTaskItem(TaskItem taskItem) {
        if (taskItem == null) {
            // CURD任务都进行完毕
            state = TaskQueueState.Completed;
            if (listener != null) {
                listener.onTaskQueueFinished(this);
            }
            return;
        }

        // 回调给外部，初始化数据
        if (taskItem.listener != null) {
            taskItem.listener.onTaskShouldRun(taskItem);
        }

        // 运行任务
        try {
            taskItem.run();
        } catch (Exception e) {
            LPLogger.e(e);

        }
    }

    private void setItemFinish(TaskItem taskItem) {
        // Ignoring reports from any item but the cursor keeps a late or repeated callback from
        // skipping tasks.
        if (pointTaskItem != taskItem) {
            // 如果此次回调的节点不是当前节点的话，不进行处理
            return;
        }

        // 回调给外部
        if (taskItem.listener != null) {
            taskItem.listener.onTaskCompleted(taskItem);
        }

        // taskQueue 回调  决定是否要进行队列暂停
        boolean isNeedPause = false;
        if (listener != null) {
            isNeedPause = listener.areYouNeedPauseTheTaskQueue(this, taskItem);
        }

        // 当前站点运行顺序
        if (!isNeedPause) {
            pointTaskItem = pointTaskItem.next;
            // Runs the next task on the same call stack, so tasks that report from inside run nest
            // one level deeper with each step.
            runTaskItem(pointTaskItem);
        } else {
            // 不进行运行下一个CURD，状态是paused，表示进行了人为干预
            this.state = TaskQueueState.Paused;
        }
    }

    private void setItemCancelled(TaskItem taskItem) {
        setItemFinish(taskItem);
    }

    public TaskQueueState getState() {
        return state;
    }

    public int getTaskCount() {
        return mTaskCount;
    }

    /**
     * Counts previous links back to the header: the header gives 0 and the first added task gives
     * 1.
     */
    public int getIndexOfTask(TaskItem item) {
        int index = 0;
        while (item.previous != null) {
            item = item.previous;
            index++;
        }
        return index;
    }


    /**
     * While Initial, the item is appended and the cursor moves onto it. While Paused, it is
     * spliced in after the current item without moving the cursor. So if the queue is paused on A
     * in A then B, adding C gives A then C then B, and C runs next.
     */
    public <T> void addTaskItem(TaskItem<T> item) {
        if (state != TaskQueueState.Initial && state != TaskQueueState.Paused)
            throw new IllegalStateException("Cannot add task item while state is not initial");
        if (item.parent != null && item.parent != this) {
            throw new IllegalArgumentException("item has parent.");
        }
        TaskItem rest = state == TaskQueueState.Paused ? pointTaskItem.next : null;
        pointTaskItem.next = item;
        item.previous = pointTaskItem;
        item.next = rest;
        if (rest != null) {
            rest.previous = item;
        }
        item.parent = this;
        if (state == TaskQueueState.Initial) {
            pointTaskItem = item;
        }
        mTaskCount++;    // 当前队列的任务数加一
    }

    public <T> void appendTaskItemAtTailDuringProcessing(TaskItem<T> item) {
        if (state != TaskQueueState.Initial && state != TaskQueueState.Paused)
            throw new IllegalStateException("Cannot add task item while state is not initial");
        if (item.parent != null && item.parent != this) {
            throw new IllegalArgumentException("item has parent.");
        }

        // 找到队尾
        TaskItem curr = pointTaskItem;
        while (curr.next != null) {
            curr = curr.next;
        }
        curr.next = item;
        item.previous = curr;
        item.parent = this;

        mTaskCount++;  // 当前队列的任务数加一
    }


    /**
     * From Initial, the cursor returns to the header and the listener is told before the first
     * task runs. From Paused, the cursor steps past the current item. Calls while Started or
     * Completed do nothing.
     */
    public void start() {
        if (state == TaskQueueState.Started)
            return;
        if (state == TaskQueueState.Completed)
            return;
        if (state == TaskQueueState.Initial) {
            pointTaskItem = taskQueue;
            if (listener != null) {
                listener.onTaskQueueShouldStart(this);
            }
        }
        state = TaskQueueState.Started;
        pointTaskItem = pointTaskItem.next;
        runTaskItem(pointTaskItem);
    }

    public void resume() {
        start();
    }

    // start over.
    public void restart() {
        pointTaskItem = taskQueue;
        state = TaskQueueState.Initial;
        start();
    }

    public void retry() {
        pointTaskItem.error = null;
        runTaskItem(pointTaskItem);
    }

    /**
     * Links and parent are cleared before setCancel, so it only runs onCancel and does not
     * re-enter setItemFinish.
     */
    public void stop() {
        pointTaskItem = taskQueue.next;
        while (pointTaskItem != null) {
            TaskItem item = pointTaskItem;
            pointTaskItem = item.next;
            item.previous = null;
            item.next = null;
            item.parent = null;
            item.result = null;
            item.listener = null;
            item.error = null;
            item.setCancel();
        }
        pointTaskItem = taskQueue;
        state = TaskQueueState.Initial;
    }

    public TaskItem getPointTaskItem() {
        return pointTaskItem;
    }

    /**
     * Only marks the state; a running task is not interrupted.
     */
    public void pause() {
        if (pointTaskItem == null) {
            return;
        }
        state = TaskQueueState.Paused;
    }

}
