/*
 * Base screen that stacks subclass-supplied content above a comment list and a comment-entry
 * fragment, and resizes the comment area as the keyboard or file picker opens and closes. onCreate
 * wires the two fragments so the entry fragment reports changes to the list fragment; subclasses
 * then call setReference to point both at the same object. The comment container is either pinned
 * at a captured pixel height or released to fill the remaining space by weight. The static
 * mStickyHeight remembers a pinned height, so a recreated screen restores it. Back and up presses
 * record an exit route that onFinishRequest follows later.
 */
package com.jalsalio.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalsalio.R;
import com.jalsalio.activity.fragments.CommentAddFragmentOld;
import com.jalsalio.activity.fragments.CommentsFragmentOld;

public abstract class ActivityWithComments extends PodioActionBarActivity implements CommentAddFragmentOld.OnCommentAddListenerOld {
	
	/**
	 * Static, so every instance shares it. A positive value means the container is pinned at that
	 * height; -1 means it is released.
	 */
	private static int mStickyHeight;
	
	private CommentsFragmentOld mCommentsFragment;
	private View mCommentAddFragmentContainer;
	protected CommentAddFragmentOld mCommentAddFragment;
	private View mCommentsContainer;
	
	protected ExitStrategy exitStrategy;
	
	public abstract View getNotScrollableTopView();
	
	public abstract View getScrollableTopView();
	
    @Override
    public int getChildLayoutViewId() {
        return R.layout.act_activity_with_comments;
    }
	
	@Override
	public void onCommentAddClick() {
		releaseComments();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout outerLayout = (LinearLayout) findViewById(R.id.outer_layout);
		View notScrollableTopView = getNotScrollableTopView();
		
		// Inserted at index 0 so it comes first in outer_layout and stays outside the list's
		// scrolling.
		if(notScrollableTopView != null){
			outerLayout.addView(notScrollableTopView, 0);
		}
		
        ListView listView = (ListView) findViewById(android.R.id.list);
        View headerView = getScrollableTopView();
		
		if(headerView != null){			
			// Added as a non-selectable header, so it scrolls together with the comments.
			listView.addHeaderView(headerView, null, false);
		}
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		mCommentsFragment = (CommentsFragmentOld) fragmentManager.findFragmentById(R.id.comments_fragment);
		mCommentAddFragmentContainer = findViewById(R.id.comment_add_fragment_container);
		mCommentAddFragment = (CommentAddFragmentOld) fragmentManager.findFragmentById(R.id.comment_add_fragment);
		mCommentAddFragment.setCommentChangeListener(mCommentsFragment);
		
		mCommentsContainer = findViewById(R.id.comments_container);
		
		// Restores a height pinned by an earlier instance. For example, if 600 was recorded before
		// recreation, the container is pinned at 600 pixels again.
		if (mStickyHeight > 0) {
			fixtureComments(mStickyHeight);
			mCommentAddFragment.onRootLayoutCompressed();
		}
	}
	
	@Override
	public void onFileAddClick() {
		fixtureComments();
	}
	
	@Override
    public void onFinishRequest(boolean hide) {
        if(hide) {
            releaseComments();
        } else {
            // exitStrategy was set by onBackPressed or onUpPressed before the fragment deferred
            // the leave.
            if(exitStrategy == ExitStrategy.EXIT_UP) {
                goUp();
            } else {
                finish();
            }
        }
    }
	
	@Override
	public void onBackPressed() {
		exitStrategy = ExitStrategy.EXIT_BACK;
	    if (!mCommentAddFragment.onLeaveActivity()) {
	        super.onBackPressed();
	    }
	}

	@Override
	protected boolean onUpPressed() {
		exitStrategy = ExitStrategy.EXIT_UP;
		return mCommentAddFragment.onLeaveActivity();
	}
	
	@Override
    protected void onRootLayoutCompressed() {
		releaseComments();
		mCommentAddFragment.onRootLayoutCompressed();
	}
	
	@Override
	public void onRefreshComplete() {
		super.onRefreshComplete();
		mCommentsFragment.onActivityRefreshComplete();
	}

	@Override
	protected void onRootLayoutExpanded() {
		mCommentAddFragment.onRootLayoutExpanded();
		if (!mCommentAddFragment.isFilesContainerVisible()) {
			releaseComments();
		}
	}
	
	public void refreshCommentsFragment() {
        mCommentsFragment.refresh();
    }
	
	private void fixtureComments() {
	    // Captures the current height before pinning, so the comments keep their size when other
	    // content appears.
	    mStickyHeight = mCommentsContainer.getHeight();
	    fixtureComments(mStickyHeight);
	}
	
	private void fixtureComments(int staticHeight) {
        mCommentsContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, staticHeight));
    }
	
	private void releaseComments() {
	    mStickyHeight = -1;
		// Height 0 with weight 1 lets the container take whatever vertical space the other
		// children leave.
		mCommentsContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	}
	
	protected void setIsCommentsEnabled(boolean enabled) {
        mCommentAddFragmentContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
	
	protected void setReference(String refType, int refId) {
		mCommentsFragment.setReference(refType, refId);
		mCommentAddFragment.setReference(refType, refId);
	}
}
