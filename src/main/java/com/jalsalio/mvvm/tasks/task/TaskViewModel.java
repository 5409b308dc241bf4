/*
 * Holds a task's editable fields and publishes them as TaskRenderState snapshots. The fields are
 * filled from TaskLoadedEvents that arrive from the TaskContract, and saves are handed back to it.
 * The loading flag picks cache-first on the first loadTask and network-only afterwards. The
 * Expirable delegate decides whether a resumed screen must reload.
 */
package com.jalsalio.mvvm.tasks.task;

import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.Event;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.comments.CommentItemViewModel;
import com.jalsalio.mvvm.comments.CommentsPage;
import com.jalsalio.mvvm.comments.CommentsViewModel;
import com.jalsalio.mvvm.files.FilesAdder;
import com.jalsalio.mvvm.utils.Expirable;
import com.jalsalio.sdk.domain.CommentDto;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.sdk.domain.Task;

import java.util.ArrayList;

public class TaskViewModel extends BasePresenter<Event2> implements Callback<Event>{

    /**
     * The snapshot copies the scalar fields at publish time. fileIds, comments and commentsModel
     * are the view model's own objects, shared rather than copied.
     */
    static protected class TaskRenderState extends Event2 {
        private String text;
        private String description;
        private boolean isPrivate;
        private boolean completed;
        private FilesAdder fileIds;
        private CommentsPage comments;
        private CommentsViewModel commentsModel;

        public TaskRenderState(String text, String description, boolean isPrivate, boolean completed,
                FilesAdder fileIds, CommentsPage comments, CommentsViewModel commentsModel) {
            super(EventType.TASK_RENDER);

            this.text = text;
            this.description = description;
            this.isPrivate = isPrivate;
            this.completed = completed;
            this.fileIds = fileIds;
            this.comments = comments;
            this.commentsModel = commentsModel;
        }

        public CommentsPage getComments() {
            return comments;
        }

        public CommentsViewModel getCommentsModel() {
            return commentsModel;
        }

        public FilesAdder getFileIds() {
            return fileIds;
        }

        public String getDescription() {
            return description;
        }

        public String getText() {
            return text;
        }

        public boolean isCompleted() {
            return completed;
        }

        public boolean isPrivate() {
            return isPrivate;
        }
    }


    private TaskContract taskModel;
    private CommentsViewModel commentsModel;
    private String text;
    private String description;
    private boolean isPrivate;
    private boolean completed;
    private FilesAdder fileIds;
    private CommentsPage commentList;
    private Expirable statusHelper;
    private long taskId;
    private boolean loading;


    /**
     * With taskId -1, no CommentsViewModel is created, so render states carry a null
     * commentsModel.
     */
    public TaskViewModel(long taskId, boolean isGlobalContext, Expirable statusHelper) {
        super();
        this.taskId = taskId;

        taskModel = new TaskPresenter(taskId);
        taskModel.addListener(this);

        fileIds = new FilesAdder(FilesAdder.FileFilter.ALL);

        if (this.hasTaskId()) {
            commentsModel = new CommentsViewModel(ObjectType.task, this.taskId, isGlobalContext);
        }

        commentList = new CommentsPage();
        this.statusHelper = statusHelper;
        // Starts true so the first loadTask reads the cache before the network.
        this.loading = true;
    }

    /**
     * loading is cleared even on failure, so any later loadTask skips the cache. A failed load
     * keeps the previous fields and publishes no render.
     */
    private void onTaskLoaded(TaskPresenter.TaskLoadedEvent event) {
        this.loading = false;

        if (!event.isSuccess()) {
            return;
        }

        Task task = event.getTask();
        text = task.getText();
        description = task.getDescription();
        isPrivate = task.isPrivate();
        // Only the completed status counts; any other status reads as not completed.
        completed = task.getStatus() == Task.Status.completed;

        // Comments are rebuilt only for an existing task, replacing the whole list each time.
        if (taskId != -1) {
            ArrayList<CommentItemViewModel> comments = new ArrayList<>();
            for (CommentDto comment : task.getComments()) {
                comments.add(new CommentItemViewModel(comment));
            }
            commentList.setComments(comments);
        }

        publishRender();
    }

    private boolean hasTaskId() {
        return this.taskId != -1;
    }

    @Override
    public void onResult(Event result) {
        switch (result.getType()) {
        case TASK:
            onTaskLoaded((TaskPresenter.TaskLoadedEvent)result);
            break;
        }
    }

    public void loadTask() {
        if (loading) {
            taskModel.loadFromCache();
        } else {
            taskModel.refresh();
        }
    }

    public void resetState() {
        statusHelper.reset();
    }

    /**
     * Builds the draft from the current fields. completed is not copied into it, so saving does
     * not change the task's status.
     */
    public void saveTask() {
        Task.TaskDraft taskDraft = new Task.TaskDraft(text);
        taskDraft.setDescription(description);
        taskDraft.setFileIds(fileIds.getFileIds());
        taskDraft.setIsPrivate(isPrivate);

        taskModel.save(taskDraft);
    }

    /**
     * Detaches from the old source first, so the replaced model cannot keep delivering events to
     * this view model.
     */
    public void setTaskModel(TaskContract taskModel) {
        if (this.taskModel != null) {
            this.taskModel.removeListener(this);
        }

        this.taskModel = taskModel;
        this.taskModel.addListener(this);
    }

    /**
     * Delegates entirely to statusHelper, so this call fails if the fragment supplied null as the
     * delegate.
     */
    public boolean isLoadRequired() {
        return statusHelper.isExpired();
    }

    public void onResumed() {
    }

    /**
     * Before any successful load, text and description are null in the published state.
     */
    public void publishRender() {
        publish(new TaskRenderState(text, description, isPrivate, completed, fileIds, commentList, commentsModel));
    }
}
