/*
 * Presenter for one embed link, which can be built in three ways: from a typed URL and the field
 * it belongs to, from an Embed with an optional file, or from an existing field value. Only the
 * URL constructor registers with an EmbedLinkCreator, so onResult runs only for those instances.
 * On success onResult appends a new value to the parent field, copies the embed's texts and clears
 * isNew; on failure it marks the model invalid and deleted. Listeners receive Event2 objects: an
 * added event, a delete event, or a failure message for an invalid link.
 */
package com.jalsalio.mvvm.embedviewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.utils.FailureMessageAction;
import com.jalsalio.sdk.domain.DownloadableFileInfo;
import com.jalsalio.sdk.domain.Embed;
import com.jalsalio.sdk.domain.field.Field;

public class EmbedViewModel extends BasePresenter<Event2> implements Callback<Embed> {

    public static class DeleteEmbedCommand extends Event2 {
        public DeleteEmbedCommand() {
            super(EventType.DELETE_EMBED);
        }
    }

    public static class EmbedAddedCommand extends Event2 {
        public EmbedAddedCommand() {
            super(EventType.EMBED_ADDED);
        }
    }

    private String originalUrl;
    private String title;
    private String description;
    private boolean valid;
    private boolean deleted = false;

    private Event2 invalidLinkCommand;
    private Event2 deleteCommand;
    private Event2 addedCommand;

    private String thumbnailUrl;
    private boolean isNew;

    private EmbedLinkCreator linkCreator;
    private Field.EmbedValue embed;
    //field to add embed to
    private Field parent;

    /**
     * The listener is added before createEmbed, so a result published straight away is still
     * received; title and description stay null until then.
     */
    public EmbedViewModel(String url, Field field) {
        this.parent = field;
        this.isNew = true;
        this.invalidLinkCommand = new FailureMessageAction(PodioApplication.getAppContext().getResources().getString(R.string.invalid_link));
        this.deleteCommand = new DeleteEmbedCommand();
        this.addedCommand = new EmbedAddedCommand();

        this.linkCreator = new EmbedLinkCreator();
        this.linkCreator.addListener(this);
        this.linkCreator.createEmbed(url);

        this.valid = true;
    }

    /**
     * A null embed gives an invalid model with every text field null.
     */
    public EmbedViewModel(Embed embed, DownloadableFileInfo file) {
        if (embed != null) {
            applyEmbed(embed);
            this.thumbnailUrl = resolveThumbnail(file);
            this.valid = true;
        } else {
            this.valid = false;
        }
    }

    /**
     * embed and its getEmbed() must be non-null; the file may be null, which leaves no thumbnail.
     */
    public EmbedViewModel(Field.EmbedValue embed) {
        this.embed = embed;
        applyEmbed(embed.getEmbed());
        this.thumbnailUrl = resolveThumbnail(embed.getFile());
        this.valid = true;
    }

    private void applyEmbed(Embed embed) {
        this.originalUrl = embed.getOriginalUrl();
        this.title = embed.getTitle();
        this.description = embed.getDescription();
    }

    /**
     * A null file or an empty link gives no thumbnail; otherwise a link L becomes the signed form
     * of L + "/medium".
     */
    private String resolveThumbnail(DownloadableFileInfo file) {
        String link = file == null ? null : file.getLink();
        if (link == null || link.isEmpty()) {
            return null;
        }

        String baseUrl = PodioApplication.g().getSignedLink(link + "/medium");
        return baseUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * The model stops listening to the creator before announcing deletion, so a creation result
     * arriving afterwards is not applied to it.
     */
    public void delete() {
        deleted = true;
        if (linkCreator != null) {
            linkCreator.removeListener(this);
        }
        publish(deleteCommand);
    }

    public void openLink(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(originalUrl)));
    }

    @Override
    public void onResult(Embed embed) {
        // A null result is what EmbedLinkCreator publishes on error, so the link is treated as
        // invalid and the failure message is shown.
        if (embed == null) {
            deleted = true;
            this.valid = false;
            publish(invalidLinkCommand);
        } else {
            // The new value is built without a file, so thumbnailUrl stays null for embeds created
            // this way.
            this.embed = new Field.EmbedValue(embed,null);
            parent.addValue(this.embed);
            applyEmbed(embed);
            // After a successful creation the model stops listening, and isNew flips to false
            // before the added event is sent, so a view updated from that event shows the non-new
            // state.
            linkCreator.removeListener(this);
            this.isNew = false;
            publish(addedCommand);
        }
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Field.EmbedValue getEmbed() {
        return this.embed;
    }
}
