/*
 * Renders one stream object's detail: title and byline, a share avatar, attached files and embed,
 * optional question voting options, and its activities. bind fills everything from a
 * StreamItemViewModel and must run before onDataChanged or onClick, which both read the bound
 * model. The display mode sets the text layout and whether activities show as one summary row or a
 * full list inside the ViewSwitcher. When the model has a question with options, this view
 * registers as the question's listener so option changes refresh the voting adapter.
 */
package com.jalsalio.mvvm.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.FragmentManager;

import analytics2.AnalyticsLogger;

import com.jalsalio.R;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.embedviewer.EmbedView;
import com.jalsalio.mvvm.embedviewer.EmbedViewModel;
import com.jalsalio.mvvm.files.FilesAdder;
import com.jalsalio.mvvm.files.FilesListener;
import com.jalsalio.mvvm.files.FilesView;
import com.jalsalio.mvvm.item.voting.VoteOption;
import com.jalsalio.mvvm.item.voting.VoteOptionsAdapter;
import com.jalsalio.mvvm.question.QuestionStore;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.widget.AvatarViews;
import com.jalsalio.widget.ScrollViewableListView;

import java.util.List;

/**
 * Serves as its own data listener for the question and its own click listener for the share
 * avatar.
 */
public class StreamObjectView extends FrameLayout implements DataListener, View.OnClickListener {

	private ImageView iconView;
	private TextView infoTextView;
	private ScrollViewableListView activityList;

	private StreamItemViewModel streamObject;
	private TextView textView;
	private TextView byOnView;

	private TextView createdOnView;

	private ViewSwitcher activitySwitcher;

	AvatarViews avatarViews;

	private ScrollViewableListView questionView;
	private LinearLayout embedFileContainer;
	private FilesView filesView;
	private EmbedView embedView;

	private List<VoteOption> votingItems;
	private VoteOptionsAdapter votingAdapter;

	public StreamObjectView(Context context) {
		super(context);
		// Every constructor inflates the same layout, so all child references are set before any
		// bind.
		initViews();
	}

	public StreamObjectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public StreamObjectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		// The layout is inflated with this view as parent, so the findViewById calls below search
		// the inflated children.
		View v = View.inflate(getContext(), R.layout.inf_stream_object_detail, this);
		avatarViews = new AvatarViews(v);
		textView = (TextView) findViewById(R.id.text);
		byOnView = (TextView) findViewById(R.id.by_on);
		questionView = (ScrollViewableListView) findViewById(R.id.question_view);
		embedFileContainer = (LinearLayout) findViewById(R.id.embed_file_container);
		filesView = (FilesView) findViewById(R.id.files_view);
		embedView = (EmbedView) findViewById(R.id.embed_view);
		activitySwitcher = (ViewSwitcher) findViewById(R.id.activity_switcher);
		activityList = (ScrollViewableListView) findViewById(R.id.activity);
		iconView = (ImageView) findViewById(R.id.icon);
		infoTextView = (TextView) findViewById(R.id.info_text);
		createdOnView = (TextView) findViewById(R.id.created_on);
	}

	@Override
	public void onDataChanged(Object data) {
		// votingAdapter is created in bind only when options exist, which is also the only case in
		// which this view registers as a listener.
		votingItems = QuestionStore.getItemOptions(streamObject);
		votingAdapter.notifyDataSetChanged();
	}

	public void bind(final StreamItemViewModel model, FragmentManager fragmentManager, FilesListener listener) {
		this.streamObject = model;
		// Registration requires a question with at least one option; the same test later decides
		// whether the voting list is shown.
		if (model.getQuestion() != null && QuestionStore.getItemOptions(model).size() != 0) {
			this.streamObject.getQuestion().addListener(this);
		}

		// The listener is cleared when sharing is not allowed, since a reused view may still hold
		// one from an earlier bind.
		if (model.canShare()) {
			avatarViews.avatar.setOnClickListener(this);
		} else {
			avatarViews.avatar.setOnClickListener(null);
		}

		// Expanded mode shows every line and allows selection; any other mode caps the text at
		// three lines.
		if (model.getMode().equals(StreamItemViewModel.DisplayMode.EXPANDED)) {
			textView.setTextIsSelectable(true);
			textView.setMaxLines(Integer.MAX_VALUE);
		} else {
			textView.setTextIsSelectable(false);
			textView.setMaxLines(3);
		}
		streamObject.setShareListener(avatarViews);
		model.renderTitle(textView);
		byOnView.setText(model.getByLine());

		FilesAdder filesAdder = model.getFiles();
		filesView.setup(fragmentManager, filesAdder, listener);

		EmbedViewModel embedViewModel = model.getEmbedViewer();
		if (embedViewModel.isValid()) {
			embedView.setup(embedViewModel);
			embedView.setVisibility(VISIBLE);
		} else {
			embedView.setVisibility(GONE);
		}

		// The container hides only when there is neither a valid embed nor any file.
		if (!embedViewModel.isValid() && filesAdder.isEmpty()) {
			embedFileContainer.setVisibility(GONE);
		} else {
			embedFileContainer.setVisibility(VISIBLE);
		}

		if (model.getQuestion() != null && QuestionStore.getItemOptions(model).size() != 0) {
			questionView.setVisibility(VISIBLE);
			AnalyticsLogger.logEvent("share_a_question_status_displayed", null);
			votingItems = QuestionStore.getItemOptions(model);
			votingAdapter = new VoteOptionsAdapter(getContext(), votingItems);
			questionView.setAdapter(votingAdapter);
			// A tap vibrates first, stops if toastIfOffline returns true, and otherwise selects
			// the option at the tapped position.
			questionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					AppUtils.vibrate2();
					if (AppUtils.toastIfOffline()) {
						return;
					}
					QuestionStore.selectOptionFromItem(model, pos);
				}
			});
		} else {
			questionView.setVisibility(GONE);
		}

		// Collapsed mode shows child 0 with only the first visible activity; other modes show
		// child 1 with the full list in a new adapter.
		if (model.getMode() == StreamItemViewModel.DisplayMode.COLLAPSED) {
			activitySwitcher.setDisplayedChild(0);
			// With no activities the summary views keep their earlier content, but the switcher is
			// hidden below in that case.
			if (!streamObject.getVisibleActivities().isEmpty()) {
				StreamActivityItem info = model.getVisibleActivities().get(0);
				iconView.setImageResource(info.getIconRes());
				infoTextView.setText(info.getTitle());
				createdOnView.setText(info.getCreatedOn());
			}
		} else {
			activitySwitcher.setDisplayedChild(1);
			StreamObjectAdapter activityAdapter = new StreamObjectAdapter(getContext(),
					model.getVisibleActivities());
			activityList.setAdapter(activityAdapter);
		}
		if (!model.getVisibleActivities().isEmpty()) {
			activitySwitcher.setVisibility(View.VISIBLE);
		} else {
			activitySwitcher.setVisibility(View.GONE);
		}
	}

	public void refreshFiles() {
		filesView.refresh();
	}

	@Override
	public void onClick(View view) {
		// Uses the share intent of the model from the latest bind.
		getContext().startActivity(streamObject.getShareIntent());
	}
}
