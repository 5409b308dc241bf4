/*
 * Bundles the circular card and the image view of an avatar, taken either as ready views or looked
 * up by id inside an inflated item view, where a missing id leaves that field null.
 */
package com.jalsalio.widget;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.jalsalio.R;

public class AvatarViews {
    public final CardView avatarCircle;
    public final ImageView avatar;

    public AvatarViews(CardView avatarCircle, ImageView avatar) {
        this.avatarCircle = avatarCircle;
        this.avatar = avatar;
    }

    public AvatarViews(View itemView) {
        avatarCircle = (CardView) itemView.findViewById(R.id.avatar_circle);
        avatar = (ImageView) itemView.findViewById(R.id.avatar);
    }
}
