package com.jalsalio.activity.builders;

import android.content.Context;

import com.jalsalio.pojos.ViewFilter;
import com.jalsalio.view.command.Command;

import java.util.Collection;

import badges.BadgeCounter;

/**
 * What the navigation drawer is told: its filter rows with the chat and notification commands, and
 * the unread counts shown on those rows.
 */
public interface Callbacks extends BadgeCounter {

    /**
     * Gives the drawer its filter rows; chatCommand and notificationsCommand run from the chat and
     * notification rows.
     */
    void setup(Context context, Collection<ViewFilter> filters, Command chatCommand, Command notificationsCommand);
}
