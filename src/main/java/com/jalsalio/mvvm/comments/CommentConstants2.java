/*
 * Declares an empty final class that has no fields, methods or behavior.
 */
package com.jalsalio.mvvm.comments;

public final class CommentConstants2 {
}
