/*
 * Event that carries an optional attachment and an optional message. The two-argument constructor
 * taking a message always uses the FILE_FAILED type, and the other constructors leave the message
 * null.
 */
package com.jalsalio.mvvm.files;

import com.jalsalio.mvvm.Event2;

public class FileErrorEvent extends Event2 {

    private String message;

    private FileAttachment file;

    FileErrorEvent(EventType eventType) {
        super(eventType);
    }

    FileErrorEvent(EventType eventType, FileAttachment file) {
        super(eventType);
        this.file = file;
    }

    FileErrorEvent(FileAttachment file, String message) {
        super(EventType.FILE_FAILED);

        this.file = file;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public FileAttachment getFile() {
        return file;
    }
}
