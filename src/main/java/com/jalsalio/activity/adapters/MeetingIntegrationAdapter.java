/*
 * Shows one logo row per linked account and picks the drawable from the account's provider type.
 * getView inflates each row itself and reuses it through a holder kept on the view's tag.
 */
package com.jalsalio.activity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.jalsalio.R;
import com.jalsalio.sdk.domain.LinkedAccountTypes;

import java.util.List;

public class MeetingIntegrationAdapter extends ArrayAdapter<LinkedAccountTypes> {

    private Context context;
    private List<LinkedAccountTypes> providers;

    public MeetingIntegrationAdapter(Context context, List<LinkedAccountTypes> providers) {
        // Resource 0 is never used because getView builds every row; the superclass still supplies
        // the count from the same list.
        super(context, 0, providers);
        this.context = context;
        this.providers = providers;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeetingViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.meeting_integration_list_row, null);
            viewHolder = new MeetingViewHolder();

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageview_meeting_provider_icon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MeetingViewHolder) convertView.getTag();
        }

        // Provider enum names are compared without regard to case. appear_in and citrix get logos;
        // any other provider sets nothing, so a recycled row keeps its old logo.
        if (providers.get(position).getProvider().name().equalsIgnoreCase(LinkedAccountTypes.ProviderType.appear_in.name())) {
            viewHolder.icon.setImageResource(R.drawable.appearin_logo);
        } else if (providers.get(position).getProvider().name().equalsIgnoreCase(LinkedAccountTypes.ProviderType.citrix.name())) {
            viewHolder.icon.setImageResource(R.drawable.gtm_logo);
        }
        return convertView;
    }

    private static class MeetingViewHolder {
        ImageView icon;
    }
}
