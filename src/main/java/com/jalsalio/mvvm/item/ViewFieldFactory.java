/*
 * Returns an empty list for a null item. Otherwise the rows are ordered: header, the item's own
 * fields, one row per vote, files, related items, then one row per comment. The fields come from
 * the item rather than the app template, so template fields the item lacks never appear. Each
 * field and vote goes through FieldViewModelFactory, and a null result is dropped.
 */
package com.jalsalio.mvvm.item;

import androidx.annotation.Nullable;

import com.jalsalio.mvvm.comments.CommentItemViewModel;
import com.jalsalio.mvvm.item.factories.FieldViewModelFactory;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.item.field.comments.CommentFieldModel;
import com.jalsalio.mvvm.item.field.file.FileFieldModel;
import com.jalsalio.mvvm.item.field.header.HeaderFieldModel;
import com.jalsalio.mvvm.item.field.related_items.RelatedItemsField;
import com.jalsalio.pojos.RecentItem;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.CommentDto;
import com.jalsalio.sdk.domain.Item;
import com.jalsalio.sdk.domain.field.Field2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import voting.AnswerTally;
import voting.VotingState;

/**
 * Builds what the view screen shows of an item: the header (with the share message it was opened
 * with, if any), the fields that hold values, the votes, the attached files, the related items and
 * the comments.
 */
public class ViewFieldFactory implements FieldFactory
{
    private FieldViewModelFactory viewModelFactory = new FieldViewModelFactory();
    private RecentItem sharedInfo;

    public ViewFieldFactory(@Nullable RecentItem sharedInfo)
    {
        this.sharedInfo = sharedInfo;
    }

    @Override
    public List<FieldViewModel> createFields(AppInfo application, Item item)
    {
        List<FieldViewModel> fields = new ArrayList<FieldViewModel>();
        // Without an item there is no header and no related items either.
        if (item == null)
        {
            return fields;
        }

        fields.add(new HeaderFieldModel(application, item, sharedInfo));

        for (Field2 fieldData : item.getFields())
        {
            // Deleted fields and fields without values are left out, so the view shows only
            // filled-in data.
            if (fieldData.getStatus() == Field2.OptionStatus.deleted || fieldData.valuesCount() == 0)
            {
                continue;
            }

            // The last argument is false here, where the edit factory passes true.
            FieldViewModel field = viewModelFactory.createFieldViewModel(application, fieldData, item, false);
            if (field != null)
            {
                fields.add(field);
            }
        }

        for (Item.Vote vote : item.getVotes())
        {
            // A fresh map is built for each vote. Every count in the vote's values is wrapped in
            // an AnswerTally under the same key; for example {3=5} becomes {3=AnswerTally(5)}.
            Map<Long, AnswerTally> tallies = new HashMap<Long, AnswerTally>();
            for (Map.Entry<Long, Integer> value : vote.getValues().entrySet())
            {
                tallies.put(value.getKey(), new AnswerTally(value.getValue()));
            }
            FieldViewModel voting = viewModelFactory.createVotingViewModel(new VotingState(item.getId(), vote.getVoting(),
                    vote.getValue(), vote.getCount(), vote.getAverage(), tallies));
            if (voting != null)
            {
                fields.add(voting);
            }
        }

        // Unlike the edit form, the files row is added only when the item has files.
        if (!item.getFiles().isEmpty())
        {
            fields.add(new FileFieldModel(item.getFiles()));
        }

        // The related items row is always added.
        fields.add(new RelatedItemsField(item));

        // Comments come last, in the item's order, so the list ends with them.
        for (CommentDto comment : item.getComments())
        {
            fields.add(new CommentFieldModel(new CommentItemViewModel(comment)));
        }

        return fields;
    }
}
