/*
 * Each field's layout id serves as its RecyclerView view type, so rows are recycled only between
 * fields of the same layout. onCreateViewHolder receives that id and asks the view factory for a
 * matching FieldBlockView. When the factory returns null, a plain empty View stands in for the
 * row. onBindViewHolder then hands the field's view model only to FieldBlockView rows. The list is
 * kept by reference, not copied.
 */
package com.jalsalio.mvvm.item;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsalio.mvvm.item.factories.FieldViewFactory;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;

import java.util.List;

/**
 * One row per field of the item; the factory builds the view for each field's layout id, and a
 * field whose id it does not handle gets an empty row.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.FieldHolder>
{
    private List<FieldViewModel> fields;
    private FieldViewFactory viewFactory;

    public ItemAdapter(List<FieldViewModel> fields, FieldViewFactory viewFactory)
    {
        this.fields = fields;
        this.viewFactory = viewFactory;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The value returned here comes back as viewType in onCreateViewHolder.
        return fields.get(position).getLayoutId();
    }

    @Override
    public FieldHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        FieldBlockView fieldView = viewFactory.createFieldView(parent.getContext(), viewType);
        if (fieldView == null)
        {
            // A placeholder row keeps positions aligned with the field list, so later fields still
            // bind to the right index.
            return new FieldHolder(new View(parent.getContext()));
        }
        return new FieldHolder(fieldView);
    }

    @Override
    public void onBindViewHolder(FieldHolder holder, int position)
    {
        // Placeholder rows have nothing to bind.
        if (holder.itemView instanceof FieldBlockView)
        {
            ((FieldBlockView) holder.itemView).setupFieldView(fields.get(position));
        }
    }

    @Override
    public int getItemCount()
    {
        return fields.size();
    }

    static class FieldHolder extends RecyclerView.ViewHolder
    {
        FieldHolder(View itemView)
        {
            super(itemView);
        }
    }
}
