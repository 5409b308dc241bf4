/*
 * Shows a titleless dialog that offers to take a photo, record a video or choose from the library,
 * and reports the pick or a cancel to a Callback. The listener comes from newInstance or, when
 * none was set, from a host context that implements Callback at attach time. It is cleared on
 * detach. The mime type kept in the arguments decides the buttons: image or * keeps the photo
 * option, video or * keeps the video option, and the library option is always wired. onStart sizes
 * the window to a fraction of the display width.
 */
package com.jalsalio.commons.files;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalsalio.R;

public class MediaSourceDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface Callback {

        public enum Option { TAKE_PHOTO, RECORD_VIDEO, CHOOSE_FROM_LIBRARY }

        void onOptionSelected(Option option);

        void onCancelled2();
    }

    private static final String EXTRA_MIME_TYPE = "com.jalsalio.commons.EXTRA_MIME_TYPE";

    /**
     * The mime type survives re-creation because it lives in the arguments. The listener lives
     * only in a field and does not.
     */
    public static MediaSourceDialogFragment newInstance(Callback listener, String mimeType) {
        MediaSourceDialogFragment instance = new MediaSourceDialogFragment();
        Bundle extras = new Bundle();

        extras.putString(EXTRA_MIME_TYPE, mimeType);

        instance.setArguments(extras);
        instance.setListener(listener);

        return instance;
    }

    private Callback listener;

    private TextView imageButton;

    private TextView videoButton;

    private TextView libraryButton;

    private void setListener(Callback callback) {
        listener = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A listener passed to newInstance takes precedence over the host.
        if (listener == null && context instanceof Callback) {
            listener = (Callback) context;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (listener != null) {
            listener.onCancelled2();
        }
    }

    /**
     * A click on an unmatched view still dismisses the dialog without a callback. After
     * re-creation the listener is taken from the host in onAttach.
     */
    @Override
    public void onClick(View v) {
        if (listener != null && v.getId() == imageButton.getId()) {
            listener.onOptionSelected(Callback.Option.TAKE_PHOTO);
        }
        else if (listener != null && v.getId() == videoButton.getId()) {
            listener.onOptionSelected(Callback.Option.RECORD_VIDEO);
        }
        else if (listener != null && v.getId() == libraryButton.getId()) {
            listener.onOptionSelected(Callback.Option.CHOOSE_FROM_LIBRARY);
        }

        // A programmatic dismiss does not trigger onCancel, so a selection never also reports
        // onCancelled2.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_media_source, container, false);
        String mimeType = getArguments().getString(EXTRA_MIME_TYPE);

        imageButton = (TextView) view.findViewById(R.id.take_photo);
        if ((mimeType.startsWith("image") || mimeType.startsWith("*"))) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(this);
        }
        else {
            imageButton.setVisibility(View.GONE);
        }

        videoButton = (TextView) view.findViewById(R.id.record_video);

        // In the matching case visibility stays as the layout sets it, unlike the photo option,
        // which is set VISIBLE explicitly.
        if (mimeType.startsWith("video") || mimeType.startsWith("*")) {
            videoButton.setOnClickListener(this);
        }
        else {
            videoButton.setVisibility(View.GONE);
        }

        libraryButton = (TextView) view.findViewById(R.id.choose_from_library);
        libraryButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops callbacks from reaching a host that has detached.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        // Width equals display width times the dialog_width fraction: a 1080 px display with a
        // fraction of 0.9 would give 972 px. Height wraps the content.
        getDialog().getWindow().setLayout((int) (size.x * getResources().getFraction(R.fraction.dialog_width, 1, 1)), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
