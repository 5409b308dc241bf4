/*
 * Keeps one action-bar view model and one list view model per app widget id, creating each on
 * first request and reusing it afterwards. It also reports whether a widget is configured, from
 * the marker the configuration activity saves. Entries stay until the matching remove call.
 * reinitAllWidgets and resetAllViewModels walk only the list view models: the first sends a
 * next-page broadcast for each widget id, the second resets each model's state.
 */
package com.jalsalio.mvvm.taskappwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.jalsalio.PodioLog;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.ViewModelSubject;

public class TasksAppWidgetHomeScreenViewModel extends
		ViewModelSubject<Void> {
	/**
	 * Keyed by app widget id. An action-bar model reads its preferences once, so it keeps the old
	 * settings until it is removed and recreated.
	 */
	private SparseArray<TasksAppWidgetActionBarViewModel> mTasksAppWidgetActionBarViewModels = new SparseArray<TasksAppWidgetActionBarViewModel>();
	private SparseArray<TasksAppWidgetListViewModel> mTaskAppWidgetListViewModel = new SparseArray<TasksAppWidgetListViewModel>();

	public void getNextPage() {
	}

	public TasksAppWidgetActionBarViewModel getOrCreateTasksAppWidgetActionBarViewModel(
			Context context, int appWidgetId) {
		// The context is only used when a model is created; later calls with another context get
		// the cached model.
		TasksAppWidgetActionBarViewModel appWidgetViewModel = mTasksAppWidgetActionBarViewModels
				.get(appWidgetId);
		if (appWidgetViewModel == null) {
			appWidgetViewModel = new TasksAppWidgetActionBarViewModel(context,
					appWidgetId);
			mTasksAppWidgetActionBarViewModels.put(appWidgetId,
					appWidgetViewModel);
		}
		return appWidgetViewModel;
	}

	public TasksAppWidgetListViewModel getOrCreateTasksAppWidgetListViewModel(
			Context context, int appWidgetId) {
		TasksAppWidgetListViewModel appWidgetListViewModel = mTaskAppWidgetListViewModel
				.get(appWidgetId);
		if (appWidgetListViewModel == null) {
			appWidgetListViewModel = new TasksAppWidgetListViewModel(context,
					appWidgetId);
			mTaskAppWidgetListViewModel.put(appWidgetId, appWidgetListViewModel);
		}
		return appWidgetListViewModel;
	}

	public boolean isTaskWidgetConfigured(Context context, int appWidgetId) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// False for any widget whose configuration never reached OK, since only OK writes the
		// marker.
		return prefs.getBoolean(
				"com.jalsalio.TASKS_APP_WIDGET_CONFIGURED" + appWidgetId,
				false);
	}

	public void refresh() {
	}

    public void reinitAllWidgets() {
        PodioLog.printInfo(TaskModel.TAG, "INIT all widgets. Size of widget ids: " + mTaskAppWidgetListViewModel.size());

        // Widget ids come from the list view models, so a widget that has only an action-bar model
        // gets no broadcast.
        for (int i = 0; i < mTaskAppWidgetListViewModel.size(); i++) {
            int widgetId = mTaskAppWidgetListViewModel.keyAt(i);
            // Uses the application context rather than a caller's context.
            TasksAppWidgetProvider.broadcastNextPageRequest(PodioApplication.getContext(), widgetId);
        }
    }

    public void removeTasksAppWidgetActionBarViewModel(int appWidgetId) {
		// Removing an absent id does nothing.
		mTasksAppWidgetActionBarViewModels.remove(appWidgetId);
	}

	public void removeTasksAppWidgetListViewModel(int appWidgetId) {
		mTaskAppWidgetListViewModel.remove(appWidgetId);
	}

    public void resetAllViewModels() {
        PodioLog.printInfo(TaskModel.TAG, "RESET all widgets. Size of widget ids: " + mTaskAppWidgetListViewModel.size());

        for (int i = 0; i < mTaskAppWidgetListViewModel.size(); i++) {
            // Resets state in place; the models stay registered under their ids.
            mTaskAppWidgetListViewModel.valueAt(i).resetState();
        }
    }


}
