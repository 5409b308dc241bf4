/*
 * Fills a ListView with one row per VoteOption. Each row has a radio image, a label, a disabled
 * SeekBar used as a bar chart, and a summary text. Rows are inflated once with a view holder
 * stored in the row's tag. getView reuses a recycled row when one is given and rebinds it from the
 * option at that position.
 */
package com.jalsalio.mvvm.item.voting;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;

import java.util.List;

public class VoteOptionsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private List<VoteOption> options;

    /**
     * Caches the row's child views, so rebinding a reused row skips findViewById.
     */
    private static class OptionViewHolder {
        ImageView radioButton;
        TextView optionText;
        SeekBar progressBar;
        TextView summaryText;
    }

    public VoteOptionsAdapter(Context context, List<VoteOption> options) {
        this.options = options;
        this.inflater = LayoutInflater.from(context);
    }

    private View createRow() {
        // Inflated with a null parent, so the row is not attached here; the ListView adds it.
        View row = inflater.inflate(R.layout.poll_and_question_option_row, null);

        OptionViewHolder viewHolder = new OptionViewHolder();
        bindHolder(viewHolder, row);
        row.setTag(viewHolder);

        return row;
    }

    private void bindHolder(OptionViewHolder holder, View row) {
        holder.radioButton = row.findViewById(R.id.radio_button_image);
        holder.optionText = row.findViewById(R.id.option);
        holder.progressBar = row.findViewById(R.id.progress_bar);
        holder.summaryText = row.findViewById(R.id.option_summary);
    }

    /**
     * The row's tag must be an OptionViewHolder, which only rows built by createRow have.
     */
    protected void bindOption(VoteOption option, View row) {
        OptionViewHolder holder = (OptionViewHolder) row.getTag();

        holder.radioButton.setImageResource(option.getIconRes());
        holder.optionText.setText(option.getLabel());
        // For example, 2 of 3 votes gives "66% (2 votes)". The singular word is used only when the
        // count is exactly 1.
        holder.summaryText.setText(option.getPercentage() + "% (" + option.getCount() + " " + ((option.getCount() != 1) ? PodioApplication.getAppContext().getResources().getString(R.string.strVotes) : PodioApplication.getAppContext().getResources().getString(R.string.strVote)) + ")");
        holder.progressBar.setProgress(option.getPercentage());
        holder.progressBar.setPadding(0, 0, 0, 0);
        // Disabled so the bar only shows the percentage and cannot be dragged.
        holder.progressBar.setEnabled(false);
        holder.progressBar.setProgressTintList(ColorStateList.valueOf(PodioApplication.getAppContext().getResources().getColor(option.getColorRes())));
    }

    /**
     * Swaps the list without notifying, so the caller must call notifyDataSetChanged for the
     * change to show.
     */
    public void setOptions(List<VoteOption> options) {
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int id) {
        return options.get(id);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View existingRow, ViewGroup parent) {
        // A non-null existingRow is assumed to be a row from createRow that carries its holder
        // tag.
        View row = (existingRow != null) ? existingRow : createRow();
        bindOption(options.get(position), row);
        return row;
    }
}
