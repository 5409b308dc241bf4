/*
 * Renders Markdown into a TextView with clickable mentions, links and image taps. renderMarkdown
 * runs the whole pipeline in order. It may double newlines, collects image URLs from the raw text,
 * and rewrites mentions into a substitute form. It then renders with Markwon, turns substitute
 * mentions into spans, linkifies, and attaches image-click spans before setting the text. The
 * Markwon instance and compiled patterns are built once per renderer and reused on every call.
 * PicassoImageGetter is a separate Html.ImageGetter that fills placeholder drawables
 * asynchronously, and the nested ClickableSpan classes open the image viewer, a user profile or a
 * space.
 */
package com.jalsalio.mvvm.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.utils.FeatureFlag;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.noties.markwon.Markwon;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkdownTextRenderer {
    private static final String TYPE_USER = "user";
    private static final String TYPE_SPACE = "space";
    private final Markwon markwon;
    // default mentions that look like @[name](user:1234)
    private static final String MENTION_PATTERN_SOURCE = "(?<=^|\\s)@\\[([^$]+?)\\]\\((\\w+):(\\d+)\\)";
    // substitute form of a mention, delimited by pound and euro signs instead of brackets and parentheses
    private static final String MENTION_SUBSTITUTE_PATTERN_SOURCE = "(?<=^|\\s)@£([^$]+?)£€(\\w+):(\\d+)€";
    /**
     * Compiled from the substitute form, because mentions are only searched for after Markwon has
     * rendered the text.
     */
    private Pattern mentionPattern;
    /**
     * Group 1 is the alt text and group 2 the target of Markdown image syntax such as ![alt](url).
     */
    private static final String IMAGE_PATTERN_SOURCE = "!\\[([^\\\\]*?)\\]\\(([^\\)]+?)\\)";
    private Pattern imagePattern;

    public MarkdownTextRenderer(Context context) {
        this.markwon = Markwon.create(context);
        this.mentionPattern = Pattern.compile(MENTION_SUBSTITUTE_PATTERN_SOURCE);
        this.imagePattern = Pattern.compile(IMAGE_PATTERN_SOURCE);
    }

    @NonNull
    private List<String> extractImageUrls(String markdown) {
        List<String> out = new ArrayList<>();
        // URLs are collected in source order, which applyImageSpans relies on to pair them with
        // image spans by position.
        Matcher matcher = this.imagePattern.matcher(markdown);
        while (matcher.find()) {
            String url = matcher.group(2);
            if (!url.isEmpty()) {
                // Only URLs under this file-host prefix get the density suffix and the
                // access-token query, and other URLs are kept as written.
                if (url.startsWith("https://files.example/")) {
                    DisplayMetrics displayMetric = PodioApplication.getAppContext().getResources().getDisplayMetrics();
                    int densityDpi = displayMetric.densityDpi;
                    // On extra-high density and above, the suffix is appended before the token, so
                    // the query string stays last.
                    if (densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
                        url += "_x2";
                    }
                    AccountSession as = AccountSession.getInstance();
                    url += "?oauth_token=" + as.getAccessToken(null);
                }
                out.add(url);
            }
        }
        return out;
    }

    @NonNull
    private SpannableString linkify(SpannableStringBuilder builder) {
        // Spans are read before copying so that their positions can be restored afterwards.
        CharacterStyle[] existingSpans =
                builder.getSpans(
                        0, builder.length(), CharacterStyle.class);
        SpannableString linkifiedContent =
                new SpannableString(builder);
        // Linkify.addLinks removes existing URLSpans from the text, so links Markwon produced
        // would be lost without the loop below.
        Linkify.addLinks(linkifiedContent, Linkify.ALL);
        // re-apply the original spans at their original offsets after linkifying
        for (CharacterStyle span : existingSpans) {
            linkifiedContent.setSpan(span, builder.getSpanStart(span), builder.getSpanEnd(span), 0);
        }
        return linkifiedContent;
    }

    private void applyMentionSpans(TextView textView, SpannableStringBuilder sb) {
        // Matches run on a plain-string snapshot, and replacements change the builder's length, so
        // the matcher is rebuilt after each pass.
        Matcher matcher = this.mentionPattern.matcher(sb.toString());
        int from = 0;

        while (matcher.find(from)) {
            from = matcher.end();
            try {
                String name = matcher.group(1);
                String type = matcher.group(2);
                // An id too large for a long makes the match fail. That text is left as it is and
                // the next find starts after it.
                long id = Long.parseLong(matcher.group(3));
                int start = matcher.start();
                int end = matcher.end();

                SpannableString mention = new SpannableString("@" + name);
                if (type.equals(TYPE_USER)) {
                    mention.setSpan(new UserMentionSpan(textView.getContext(), id), 0,
                            mention.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if (type.equals(TYPE_SPACE)) {
                    mention.setSpan(new SpaceMentionSpan(textView.getContext(), id, name), 0,
                            mention.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // For example, "@£Ann£€user:12€" becomes "@Ann" carrying a UserMentionSpan, while
                // a type other than user or space still becomes "@Ann" but without a span.
                sb.replace(start, end, mention);
                // The search restarts at the replacement's start, because all later text has
                // shifted left by the removed characters.
                from = start;
            } catch (NumberFormatException ignored) {
            }
            // Rebuilt on every pass, including a failed parse, where from still points just past
            // the skipped match.
            matcher = mentionPattern.matcher(sb.toString());
        }
    }

    /**
     * Pairs the n-th ImageSpan, in getSpans order, with the n-th extracted URL. Spans beyond the
     * URL count get no click handler, and surplus URLs are ignored.
     */
    private void applyImageSpans(List<String> imageUrls, SpannableString linkifiedContent) {
        ImageSpan[] imageSpans =
                linkifiedContent.getSpans(
                        0, linkifiedContent.length(), ImageSpan.class);
        int index = 0;
        for (ImageSpan imageSpan : imageSpans) {
            if (index >= imageUrls.size()) {
                break;
            }
            String url = imageUrls.get(index);
            int start = linkifiedContent.getSpanStart(imageSpan);
            int end = linkifiedContent.getSpanEnd(imageSpan);
            // Covers the same range as the image so a tap on the picture opens the viewer, which
            // only works with the clickable movement method.
            linkifiedContent.setSpan(new ImageClickSpan(url), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            index++;
        }
    }

    public void renderMarkdown(TextView textView,
                               String text,
                               boolean clickable,
                               boolean containsMentions,
                               boolean ellipsize,
                               @ColorRes int linkColor) {
        String markdown = text + " ";
        CharSequence spanned = markdown;
        // ClickableSpan subclasses draw in this link color, so mention spans take it too.
        textView.setLinkTextColor(textView.getResources().getColor(linkColor));
        if (FeatureFlag.MARKDOWN_DOUBLE_NEW_LINE.isEnabled()) {
            markdown = markdown.replaceAll("\n", "\n\n"); // turn every single new line into a blank line
            spanned = markdown;
        }
        // Image URLs are taken from the Markdown source, before mention rewriting and before
        // Markwon rendering.
        List<String> imageUrls = extractImageUrls(markdown);

        // Mentions use Markdown link syntax, so they are rewritten first to keep Markwon from
        // treating them as links.
        if (containsMentions) {
            // convert markdown mentions to the substitute form matched by mentionPattern
            markdown = markdown.replaceAll(MENTION_PATTERN_SOURCE, "@£$1£€$2:$3€");
            spanned = markdown;
        }

        // Without LinkMovementMethod taps on spans are not delivered, so a non-clickable view
        // leaves all its spans inert.
        if (clickable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setMovementMethod(null);
        }
        textView.setLinksClickable(clickable);

        // on a Markwon failure the unrendered text is used and the error is reported
        try {
            spanned = this.markwon.toMarkdown(markdown);
        } catch (Throwable t) {
            FirebaseCrashlytics.getInstance().recordException(t);
        }
        // A mutable builder is needed because applyMentionSpans replaces text in place.
        SpannableStringBuilder sb = new SpannableStringBuilder(spanned);
        if (containsMentions) {
            applyMentionSpans(textView, sb);
        }
        // Mentions are replaced first, so their type and id text is gone before Linkify scans for
        // links.
        SpannableString linkifiedContent = linkify(sb);
        applyImageSpans(imageUrls, linkifiedContent);
        textView.setText(linkifiedContent);
        if (ellipsize) {
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Provides support for <img> tags in html text by loading images
     * with picasso.
     */
    public static class PicassoImageGetter implements Html.ImageGetter {

        private TextView textView;

        public PicassoImageGetter(TextView textView) {
            this.textView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            // Returns an empty placeholder at once, and Picasso fills it later through the Target
            // callbacks.
            LoadingImageDrawable drawable = new LoadingImageDrawable(textView, source);

            Picasso.get()
                    .load(ApiIntents.ImageUrls.getAuthenticatedUrl(source))
                    .into(drawable);
            return drawable;
        }

        private static class LoadingImageDrawable extends BitmapDrawable implements Target {
            private Drawable drawable;
            private TextView textView;
            private String url;

            public LoadingImageDrawable(TextView textView, String url) {
                // A null bitmap gives the placeholder no size until an image arrives.
                super(PodioApplication.getAppContext().getResources(), (Bitmap) null);
                this.textView = textView;
                this.url = url;
            }

            @Override
            public void draw(final Canvas canvas) {
                // Draws nothing until a bitmap has loaded.
                if (drawable != null) {
                    drawable.draw(canvas);
                }
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                LoadingImageDrawable that = (LoadingImageDrawable) o;

                if (url != null ? !url.equals(that.url) : that.url != null) return false;

                return true;
            }

            @Override
            public int hashCode() {
                return url != null ? url.hashCode() : 0;
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable arg0) {
                // Releasing the view on failure leaves the placeholder empty and stops holding the
                // TextView.
                textView = null;
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                drawable = new BitmapDrawable(PodioApplication.getAppContext().getResources(), bitmap);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // Both the inner drawable and the placeholder take the bitmap's intrinsic size, so
                // the text layout reserves room for it.
                setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // Setting the same text again makes the TextView lay out and draw with the new
                // image bounds, after which the view reference is released.
                textView.setText(textView.getText());
                textView = null;
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        }
    }

    private static class ImageClickSpan extends ClickableSpan {
        private String url;

        public ImageClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            Intent intent = ActivityIntents.imageViewIntent(this.url);
            // Started from the application context rather than from the tapped view.
            PodioApplication.getAppContext().startActivity(intent);
        }
    }

    private static class UserMentionSpan extends ClickableSpan {
        private Context context;
        private long userId;

        public UserMentionSpan(Context context, long userId) {
            this.context = context;
            this.userId = userId;
        }

        @Override
        public void onClick(View widget) {
            // Uses the same profile intent arguments that AvatarHelper.createIntent uses for
            // users.
            Intent intent = ActivityIntents.profileIntent(userId, true, 2);
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the link color set by the superclass and only removes the underline, as
            // SpaceMentionSpan does.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    private static class SpaceMentionSpan extends ClickableSpan {
        private Context context;
        private long spaceId;
        private String name;

        public SpaceMentionSpan(Context context, long spaceId, String name) {
            this.context = context;
            this.spaceId = spaceId;
            this.name = name;
        }

        @Override
        public void onClick(View widget) {
            // The name taken from the mention text is passed along with the space id.
            Intent intent = ActivityIntents.spaceLongIdIntent(name, spaceId, true);
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
