/*
 * Walks the app's template rather than the item's fields, so every usable field appears on the
 * form. For an edited item, each template field is swapped for the item's own copy found by id. A
 * field with no values is given one blank entry before its view model is built. Fields hidden on
 * create are left out only when the item is null. The factory may return null for a field, and
 * such fields are dropped. The files model is appended after the loop.
 */
package com.jalsalio.mvvm.item;

import com.jalsalio.mvvm.item.factories.FieldViewModelFactory;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.mvvm.item.field.file.FileFieldModel;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.Item;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.RecurrenceField;
import com.jalsalio.sdk.domain.field.ValuesField;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the form of the edit screen: one field per active, non-calculated field of the app, with
 * the item's values when an item is edited, and the files field last.
 */
public class EditFieldFactory implements FieldFactory
{
    private FieldViewModelFactory viewModelFactory = new FieldViewModelFactory();

    /**
     * Linear search by field id. When the item has no field with that id, the template field
     * itself is returned, so the field still shows on the form.
     */
    private Field2 findItemField(Item item, Field2 templateField)
    {
        for (Field2 field : item.getFields())
        {
            if (field.getFieldId() == templateField.getFieldId())
            {
                return field;
            }
        }
        return templateField;
    }

    /**
     * A field without a configuration counts as not hidden.
     */
    private boolean isHiddenOnCreate(Field2 field)
    {
        Field2.FieldSettings settings = field.getConfiguration();
        return settings != null && settings.getIsHiddenCreateViewEdit();
    }

    @Override
    public List<FieldViewModel> createFields(AppInfo application, Item item)
    {
        List<FieldViewModel> fields = new ArrayList<FieldViewModel>();

        for (Field2 templateField : application.getTemplate())
        {
            if (templateField.getStatus() == Field2.OptionStatus.deleted
                    || templateField.getType() == Field2.FieldType.calculation)
            {
                continue;
            }
            // This applies only to a new item. When editing, fields hidden on create are still
            // listed.
            if (item == null && isHiddenOnCreate(templateField))
            {
                continue;
            }

            // For a new item the template field object is used directly, so the blank entry added
            // below goes into that object.
            Field2 fieldData = item != null ? findItemField(item, templateField) : templateField;
            // A ValuesField or RecurrenceField with no values gets one empty entry so the editor
            // has a value to bind. The recurrence entry starts with 1 in its second argument and
            // nulls elsewhere.
            if (fieldData.valuesCount() == 0 && fieldData instanceof ValuesField)
            {
                ((ValuesField) fieldData).addValue(new ValuesField.ValueEntry(null, null, null, null));
            }
            else if (fieldData.valuesCount() == 0 && fieldData instanceof RecurrenceField)
            {
                ((RecurrenceField) fieldData).addValue(new RecurrenceField.Value(null, 1, null, null, null, null));
            }
            // The last argument is true here, where the view screen's factory passes false.
            FieldViewModel field = viewModelFactory.createFieldViewModel(application, fieldData, item, true);
            if (field != null)
            {
                fields.add(field);
            }
        }

        // The files model is always added, even with no files: empty for a new item, or the item's
        // files otherwise.
        fields.add(item != null ? new FileFieldModel(item.getFiles()) : new FileFieldModel());

        return fields;
    }
}
