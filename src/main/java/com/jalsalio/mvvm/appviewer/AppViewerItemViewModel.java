/*
 * Wraps one item as a list entry of type 1, exposing its title, creator, relative creation date
 * and ids for the row and for opening the item. The category constructor also prebuilds a colored
 * circle and a darker stroke color from the item's first category value. The plain constructor
 * leaves the drawable, the color and the category field unset.
 */
package com.jalsalio.mvvm.appviewer;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.jalsalio.R;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.sdk.domain.Item2;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.utils.DateHelper;

public class AppViewerItemViewModel extends BasePresenter<Void> implements ListEntry {

    private GradientDrawable circleDrawable;

    private ItemsPresenter viewModel;

    private long appId;

    private boolean hasCategoryValue;

    private CategoryField categoryField;

    private int color;

    public AppViewerItemViewModel(ItemsPresenter viewModel, long appId, Item2 item) {
        this.appId = appId;
        this.viewModel = viewModel;
        this.item = item;
    }

    public AppViewerItemViewModel(ItemsPresenter viewModel, long appId, Item2 item, Resources res, CategoryField field) {
        this.appId = appId;
        this.viewModel = viewModel;
        this.item = item;
        this.categoryField = field;

        // With no category value the constructor stops here, leaving circleDrawable null and color
        // 0, and isCategoryVisible returns false.
        hasCategoryValue = field.valuesCount() > 0;
        if (!hasCategoryValue) {
            return;
        }

        // Precreate the color and drawable here so we don't have to
        // do that during scrolling of the list
        int colorValue = 0;
        if (field.valuesCount() > 0) {
            // The stored color has no leading hash; after the hash, Color.parseColor accepts
            // RRGGBB or AARRGGBB and throws IllegalArgumentException on anything else.
            colorValue = Color.parseColor("#" + field.getValue(0).getColor());
        }
        float[] hsv = new float[3];
        Color.colorToHSV(colorValue, hsv);
        // Saturation is multiplied by 5 and capped at 1, and brightness is scaled by 0.7. For
        // example, saturation 0.1 and value 1.0 become 0.5 and 0.7, while saturation 0.3 would
        // reach 1.5 and is capped to 1.0.
        hsv[1] = hsv[1] * 5;
        hsv[1] = hsv[1] < 1.f ? hsv[1] : 1.f;   // limit sat to 1.0
        hsv[2] = hsv[2] * 0.7f;  // less brightness
        // Alpha 204 is 80% of 255.
        color = Color.HSVToColor(204, hsv); // 80% alpha

        // Create drawable
        circleDrawable = new GradientDrawable();
        // The fill keeps the original color; only the stroke uses the derived darker, translucent
        // one.
        circleDrawable.setColor(colorValue);
        circleDrawable.setShape(GradientDrawable.OVAL);
        circleDrawable.setStroke(res.getDimensionPixelSize(R.dimen.category_app_view_circle_stroke), color);
        int diameter = res.getDimensionPixelSize(R.dimen.category_app_view_circle_diameter);
        circleDrawable.setSize(diameter, diameter);
    }

    private Item2 item;

    public GradientDrawable getCircleDrawable() {
        return circleDrawable;
    }

    @Override
    public String getTitle() {
        return item.getTitle();
    }

    public String getCategoryText() {
        return categoryField.valuesCount() > 0 ? categoryField.getValue(0).getText() : "";
    }

    public long getAppId() {
        return appId;
    }

    public int getColor2() {
        return color;
    }

    public String getCreatorName() {
        return item.getCreatedBy().getName();
    }

    public String getCreatedDate() {
        return DateHelper.getRelativeTime(item.getCreatedDateString());
    }

    public long getItemId() {
        return item.getId();
    }

    // Item entries are of type 1, header entries of type 0
    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        // Header entries never match. Any other entry is cast to this class and matched by item id
        // alone, so category data does not affect equality.
        if (((ListEntry) o).getType() == 0) {
            return false;
        }
        return item.getId() == ((AppViewerItemViewModel) o).item.getId();
    }

    public boolean isCategoryVisible() {
        // The category label is hidden while the list is grouped by category, and also when the
        // item had no category value.
        return !viewModel.isGroupByCategory() && hasCategoryValue;
    }
}
